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
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        mContext = this;
    }

    public void oneDay(View view) {
        this.goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void twoDay(View view) {
        this.goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    public void threeDay(View view) {
        this.goActivity(new Intent(mContext, Act_CodeCertification.class));
    }

    private void goActivity(Intent intent) {
        this.startActivity(intent);
        this.finish();
    }

    private void getEventId() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://files.example:8000")
                .setLogLevel(RestAdapter.LogLevel.FULL).build();
        mAdapter.create(Imp_API.class)
                .getEventId(BudUtil.getShareValue(this.mContext, "USER_ID"), new Callback<Event_DAO>() {

                    @Override
                    public void success(Event_DAO event_dao, Response response) {
                        BudUtil.setShareValue(Act_SelectRoom.this.mContext, "USER_COLOR", event_dao.color);
                        Act_SelectRoom.this.goActivity(new Intent(Act_SelectRoom.this.mContext, Act_Home.class));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("aaa", error.getMessage());
                        new AlertDialog.Builder(Act_SelectRoom.this.mContext).setMessage(Act_SelectRoom.this.getString(R.string.soon)).setPositiveButton(Act_SelectRoom.this.getString(R.string.ok), (dialog1, which) -> dialog1.dismiss()).show();
                    }
                });
    }
}
