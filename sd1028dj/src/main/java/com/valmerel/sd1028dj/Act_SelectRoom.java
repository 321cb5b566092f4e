/*
 * Room selection screen whose three day buttons all lead to Act_CodeCertification, finishing this
 * screen. getEventId fetches the event for the stored USER_ID, saves its color under USER_COLOR
 * and opens Act_Home. On failure it shows a dismissable "soon" dialog and keeps the user here.
 */
package com.valmerel.sd1028dj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.valmerel.sd1028dj.util.BudUtil;
import com.valmerel.sd1028dj.util.Event_DAO;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_SelectRoom extends AppCompatActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_room);

        // BudUtil.BtnRoomColor must be a string that Color.parseColor accepts, or onCreate throws.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));


        mContext = this;

    }
    /**
     * Public View handlers for layout onClick binding. All three start the same screen with no
     * extras.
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
     * Finishing after the start keeps this screen off the back stack.
     */
    private void goActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void getEventId() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api-server.example:8000").setLogLevel(RestAdapter.LogLevel.FULL).build();

        mAdapter.create(Imp_API.class).getEventId(BudUtil.getShareValue(mContext, "USER_ID"), new retrofit.Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // Act_PdfView reads this key and prefixes '#' before parsing it.
                BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                goActivity(new Intent(mContext, Act_Home.class));
            }

            @Override
            public void failure(RetrofitError error) {

                // On failure the user stays on this screen. The dialog button only dismisses it.
                Log.e("aaa", error.getMessage());
                new AlertDialog.Builder(mContext).setMessage(getString(R.string.soon)).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
            }
        });

    }

}
