/*
 * Day selection screen whose three buttons all open Act_CodeCertification and close this screen.
 * The action bar is tinted with BudUtil.BtnRoomColor. getEventId looks up the event for the stored
 * USER_ID. On success it saves the event color as USER_COLOR, which Act_PdfView later reads, and
 * opens Act_Home; on failure it logs and shows a dialog.
 */
package com.valmerel.htn0817;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.valmerel.htn0817.util.BudUtil;
import com.valmerel.htn0817.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_SelectRoom extends AppCompatActivity{
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_room);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        mContext = this;
    }

    /**
     * All three day handlers take a View so they can be click-bound, and they lead to the same
     * screen.
     */
    public void oneDay(View view) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void twoDay(View view) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void threeDay(View view) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }
    /**
     * Finishing after the start keeps Back from returning to this screen.
     */
    private void goActivity(Intent intent){
        startActivity(intent);
        finish();
    }

    private void getEventId(){
        // FULL logging records complete requests and responses.
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();
        Imp_API mImp = mAdapter.create(Imp_API.class);
        mImp.getEventId(BudUtil.getShareValue(mContext, "USER_ID"), new Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // The color is stored before navigating, so Act_Home and later screens can read
                // it.
                BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                goActivity(new Intent(mContext, Act_Home.class));
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure is logged, then a dialog opens with only a dismiss button, and the
                // user stays on this screen.
                Log.e("aaa", error.getMessage());
                (new AlertDialog.Builder(mContext))
                        .setMessage(getString(R.string.soon))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                        .show();
            }
        });
    }
}
