/*
 * Lets the user pick one of three day options, each of which opens Act_CodeCertification and
 * closes this screen. A separate Retrofit request looks up the event for the stored USER_ID, saves
 * its color and opens Act_Home, or shows a notice on failure.
 */
package com.valmerel.star1109hm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.valmerel.star1109hm.util.BudUtil;
import com.valmerel.star1109hm.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_SelectRoom extends AppCompatActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_room);
        // Color.parseColor throws IllegalArgumentException if BudUtil.BtnRoomColor is not a valid
        // color string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        mContext = this;
    }

    /**
     * The public (View) signature is what an XML onClick binding requires; all three handlers open
     * the same screen.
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
     * Finishing after starting the next activity drops this screen from the back stack, so Back
     * does not return here.
     */
    private void goActivity(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void getEventId() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://files.example:8000")
                .setLogLevel(RestAdapter.LogLevel.FULL).build();
        mAdapter.create(Imp_API.class)
                .getEventId(BudUtil.getShareValue(mContext, "USER_ID"), new Callback<Event_DAO>() {

                    @Override
                    public void success(Event_DAO event_dao, Response response) {
                        // The color is saved before navigating, so Act_Home can read USER_COLOR.
                        BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                        goActivity(new Intent(mContext, Act_Home.class));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("aaa", error.getMessage());
                        // Dismissing only closes the dialog, so the user stays on this screen.
                        new AlertDialog.Builder(mContext).setMessage(getString(R.string.soon)).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
                    }
                });
    }
}
