/*
 * Lets the user enter an event code and checks it against the backend. The send button and the
 * keyboard's done or enter action both call isCheck. An empty code gets a dialog whose button also
 * closes the screen. Any other code is sent to the API. On success the code is stored as USER_ID
 * and the event's color as USER_COLOR, then Act_Home opens. On failure a dialog leaves the user
 * here to try again.
 */
package com.valmerel.cath1207;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valmerel.cath1207.util.BudUtil;
import com.valmerel.cath1207.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_CodeCertification extends AppCompatActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_certification);
        // The action bar and send button are tinted from the color string in BudUtil.BtnRoomColor;
        // Color.parseColor throws IllegalArgumentException if that string is malformed.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));

        findViewById(R.id.bt_send).setBackgroundColor(Color.parseColor(BudUtil.BtnRoomColor));
        findViewById(R.id.bt_send).setOnClickListener(v -> isCheck());
        ((EditText) findViewById(R.id.et_input)).setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // The IME done action and an Enter key event both trigger the check. The returned flag
            // tells the framework whether this listener consumed the action.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                isCheck();
                handled = true;
            }

            return handled;
        });
        // mContext is assigned after the listeners are registered; it is only read inside
        // callbacks that run once onCreate has returned.
        mContext = this;

    }

    private void isCheck() {
        // The input is trimmed, so a code made only of spaces counts as empty.
        String inputText = ((EditText) findViewById(R.id.et_input)).getText().toString().trim();
        if (inputText.length() == 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.EmptyCode))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        } else {
            // A new RestAdapter with full request and response logging is built on every check.
            RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://backend.example:8000")  // API 주소
                    .setLogLevel(RestAdapter.LogLevel.FULL).build();
            Imp_API api = mAdapter.create(Imp_API.class);
            api.getEventId(inputText, new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // Both values are saved before Act_Home starts, because its onCreate builds
                    // the page address from USER_ID. Act_PdfView later reads USER_COLOR.
                    BudUtil.setShareValue(mContext, "USER_ID", inputText);
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("aaa", error.getMessage());
                    new AlertDialog.Builder(mContext).setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
                }
            });
        }
    }
}
