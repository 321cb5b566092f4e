/*
 * Starts the app. It gets the Firebase messaging token and stores it, then asks the API server for
 * a fixed event's data; on success it stores the event id and colour and moves to Act_Home. If the
 * token is not ready yet, a local broadcast with action "tokenReceiver" carrying a "token" extra
 * triggers the same steps later. It also requests read-storage permission and, on Android O and
 * later, creates a notification channel. With no network, a dialog offers a retry or finishes the
 * screen.
 */
package com.valmerel.ikoobmkt;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.ikoobmkt.util.BudUtil;
import com.valmerel.ikoobmkt.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {
    private Context mContext;

    /**
     * Request codes. Only the READ_CONTACTS code has its own case in onRequestPermissionsResult,
     * while the storage request below passes the literal 2.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mContext = Act_Splash.this;

        // getToken can return null before registration finishes; in that case the receiver waits
        // for the token to be broadcast.
        String mToken = FirebaseInstanceId.getInstance().getToken();
        if(mToken == null){
            // The receiver is registered through LocalBroadcastManager, so only broadcasts sent
            // within this process reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new
                    IntentFilter("tokenReceiver"));
        }else {
            BudUtil.setShareValue(mContext, "USER_GCM", mToken);
            sendServerEvent(mContext);
        }

        // Storage permission is requested on every launch, independently of the server call, which
        // may already be running.
        ActivityCompat.requestPermissions(Act_Splash.this,new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        // Notification channels exist only from O. Creating a channel with an existing ID updates
        // that channel, so repeating this on each launch keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channel_ID = "ikommunity2019";
            String channel_name = "\uc54c\ub9bc";
            String channel_description = "\uc11c\ube44\uc2a4\ub85c \ubd80\ud130 \uc54c\ub9bc\uc744 \ubc1b\uc2b5\ub2c8\ub2e4.";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(channel_ID, channel_name, importance);
            mChannel.setDescription(channel_description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200,
            // wait 100, vibrate 200.
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // Private visibility shows the notification on a secure lock screen but hides its
            // content.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
    //토큰요청
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            // Broadcasts without a token extra are ignored, and the screen keeps waiting.
            if(token != null){
                BudUtil.setShareValue(mContext, "USER_GCM", token);
                Log.e("Act_Splash", "token received");
                sendServerEvent(mContext);
            }
        }
    };

    /**
     * Requests READ_CONTACTS when it is not granted and the system reports that no rationale is
     * needed.
     */
    private void requestPermissionDenial(){

        if(ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){

            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A denial shows a long toast and a grant does nothing further; code 2 from the
            // storage request goes to default and is not acted on.
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(),"\uc790\ub8cc\ub97c \ubcf4\uae30 \uc704\ud574\uc11c\ub294 \uc800\uc7a5\uc18c \uc0ac\uc6a9\uad8c\ud55c\uc744 \uc124\uc815\ud558\uc154\uc57c \ud569\ub2c8\ub2e4",Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }

    /**
     * Checks connectivity first. The event request is asynchronous, and its callbacks run on the
     * main thread, where they start the next screen or show a dialog.
     */
    private void sendServerEvent(Context mContext){
        if (BudUtil.getInstance().isNetworkConnected(mContext)) {
            RestAdapter mAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://api.example:8000") //API서버 URL
                    .setLogLevel(RestAdapter.LogLevel.BASIC).build();
            Imp_API service = mAdapter.create(Imp_API.class);
            // The event id sent to the server is the same fixed value later stored as USER_ID,
            // which other screens read to build their URLs.
            service.getEventId("ikommunity2019", new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    BudUtil.setShareValue(mContext, "USER_ID", "ikommunity2019");
                    // The colour is stored as returned, without a '#'; the PDF screen adds '#'
                    // before parsing it.
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    Log.d("Act_Splash", event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request only shows a message; the splash screen stays open and does
                    // not retry.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.dismiss()).show();
                }
            });
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.title_no_internet))
                    .setMessage(getString(R.string.msg_no_internet))
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        dialog.dismiss();
                        sendServerEvent(mContext);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        }
    }
}
