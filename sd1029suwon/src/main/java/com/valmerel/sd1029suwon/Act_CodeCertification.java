/*
 * Asks for an event code and checks it against the event API. An empty code shows a dialog that
 * closes the screen. Otherwise Retrofit calls getEventId asynchronously. On success the code is
 * saved as USER_ID and the event color as USER_COLOR, then the home screen opens and this one
 * finishes. On failure only a dialog is shown, so the user can try again.
 */
package com.valmerel.sd1029suwon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import com.valmerel.sd1029suwon.util.BudUtil;
import com.valmerel.sd1029suwon.util.Event_DAO;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_CodeCertification extends AppCompatActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_certification);
        // Color.parseColor throws IllegalArgumentException if BtnRoomColor is not a valid color
        // string, and the screen would then fail to open.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        (findViewById(R.id.bt_send)).setBackgroundColor(Color.parseColor(BudUtil.BtnRoomColor));
        (findViewById(R.id.bt_send)).setOnClickListener(v -> isCheck());
        ((EditText) findViewById(R.id.et_input)).setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Both the keyboard action id 6 and a hardware Enter key submit the code. The event
            // argument is null for soft keyboard actions, hence the null check.
            if (actionId == 6 || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                isCheck();
                handled = true;
            }
            return handled;
        });
        // mContext is read only inside the click and network callbacks, which run after onCreate
        // returns, so setting it last is enough.
        this.mContext=this;
    }

    private void isCheck() {
        final String inputText=((EditText)findViewById(R.id.et_input)).getText().toString().trim();
        if (inputText.length() == 0) {
            new AlertDialog.Builder(Act_CodeCertification.this)
                    .setMessage(getString(R.string.EmptyCode))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
        } else {
            //빌드한 Retrofit 설정값을 binding 한다.
            final RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://cf2-api.events.example:8000").setLogLevel(RestAdapter.LogLevel.FULL).build();
            //Interface 와 mRestAdapter 연결;
            Imp_API apiService = mAdapter.create(Imp_API.class);
            // Api 인터페이스에 정의해놓은 메소드를 호출
            apiService.getEventId(inputText, new retrofit.Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // The trimmed input is stored as the user id, so Act_Home and other screens
                    // build their page addresses from exactly this code.
                    BudUtil.setShareValue(mContext, "USER_ID",inputText);
                    BudUtil.setShareValue(mContext, "USER_COLOR",event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("aaa",error.getMessage());
                    //에러
                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                            .show();
                }
            });
        }
    }//end of isCheck()
}
