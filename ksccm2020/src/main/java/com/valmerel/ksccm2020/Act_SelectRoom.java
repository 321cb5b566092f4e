/*
 * Day selection screen. Each of the three day buttons opens Act_CodeCertification and closes this
 * screen. getEventId fetches event data for the stored USER_ID, saves its color as USER_COLOR and
 * opens Act_Home, or shows a "soon" dialog on failure.
 */
package com.valmerel.ksccm2020;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.valmerel.ksccm2020.util.BudUtil;
import com.valmerel.ksccm2020.util.Event_DAO;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_SelectRoom extends AppCompatActivity {
    
    private Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_room);
        // BudUtil.BtnRoomColor must be a string that parseColor accepts, such as '#rrggbb'.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        mContext = this;
        
    }
    
    
    /**
     * oneDay, twoDay and threeDay all lead to the same Act_CodeCertification screen, with no extra
     * to tell the days apart.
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
     * Calling finish after the start removes this screen, so pressing back from the next screen
     * does not return to the day selection.
     */
    private void goActivity(Intent intent) {
        startActivity(intent);
        finish();
    }
    
    
    private void getEventId() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example:8000")
                .setLogLevel(RestAdapter.LogLevel.FULL).build();
        
        mAdapter.create(Imp_API.class).getEventId(BudUtil.getShareValue(mContext, "USER_ID"), new retrofit.Callback<Event_DAO>() {
            @Override
            public void success(Event_DAO event_dao, Response response) {
                
                // The color is stored under USER_COLOR without a '#'. Act_PdfView reads it and
                // adds the '#' before parsing.
                BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                
                goActivity(new Intent(mContext, Act_Home.class));
            }
            
            @Override
            public void failure(RetrofitError error) {
                // On failure the error message is logged, and only a dismissible dialog appears,
                // so the user stays on this screen.
                Log.e("aaa",error.getMessage());
                new AlertDialog.Builder(mContext)
                        .setMessage(getString(R.string.soon))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
            }
        });
    }
    
    
}
