/*
 * Day selection screen. Each of the three handlers opens Act_CodeCertification and closes this
 * screen, and the action bar takes the colour BudUtil.BtnRoomColor. getEventId fetches the event
 * for the stored USER_ID, saves its colour, and opens Act_Home.
 */
package com.valmerel.catholic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.valmerel.catholic.util.BudUtil;
import com.valmerel.catholic.util.Event_DAO;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_SelectRoom extends AppCompatActivity {


    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_room);

        // parseColor throws IllegalArgumentException if the constant is not a valid colour string.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));

        mContext = this;

    }

    public void oneDay(View v) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void twoDay(View v) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void threeDay(View v) {
        goActivity(new Intent(mContext, Act_CodeCertification.class));
    }


    private void goActivity(Intent intent) {
        startActivity(intent);
        // Finishing after the start removes this screen from the back stack, so Back does not
        // return here.
        finish();
    }



    private void getEventId() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api.example:8000").setLogLevel(RestAdapter.LogLevel.FULL).build();
        mAdapter.create(Imp_API.class).getEventId(BudUtil.getShareValue(mContext, "USER_ID"), new retrofit.Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // Stored without '#', because Act_PdfView adds the prefix before parsing; the next
                // screen opens only after the colour is saved.
                BudUtil.setShareValue(mContext,"USER_COLOR",event_dao.color);
                goActivity(new Intent(mContext, Act_Home.class));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("aaa", error.getMessage());
                // The dialog only dismisses, which leaves the user on this screen.
                new AlertDialog.Builder(mContext).setMessage(getString(R.string.soon)).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
            }
        });
    }
}
