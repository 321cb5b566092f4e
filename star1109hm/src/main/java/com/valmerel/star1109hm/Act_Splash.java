/*
 * Splash screen that registers the device with the event server before opening Act_Home. It reads
 * the Firebase messaging token, or, if none is ready yet, waits for a local "tokenReceiver"
 * broadcast carrying one. With a token it stores it as USER_GCM and calls sendServerEvent. That
 * call fetches the event data and saves USER_ID and USER_COLOR for later screens, then starts
 * Act_Home. onCreate also asks for storage read permission and, from Android O on, creates the
 * notification channel.
 */
package com.valmerel.star1109hm;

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
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.star1109hm.util.BudUtil;
import com.valmerel.star1109hm.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {

    private Context mContext;

    /**
     * Request codes for permission results; onRequestPermissionsResult matches only the contacts
     * code.
     */
    final public int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    final public int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mContext = this;

        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            // The receiver is registered with the local broadcast manager only, so a token must be
            // sent through LocalBroadcastManager with this exact action to reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        } else {
            // Stored before the server call so later screens can read the token from the shared
            // values.
            BudUtil.setShareValue(mContext, "USER_GCM", token);
            sendServerEvent(mContext);
        }

        //권한확인
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        // Notification channels exist only from Android O, where notifications posted on this
        // app's channel id need the channel created here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("star1109hm", "알림", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("서비스로 부터 알림을 받습니다.");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // pause.
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // Private visibility hides the notification's content on a secure lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mManager.createNotificationChannel(mChannel);
        }

    }

    /*
     * 권한을 한번 거절시 두번 다시 권한물어보지 않게 할때
     */
    private void requestPermissionDenial() {
        // Contacts access is requested only when it is missing and the system would not show a
        // rationale.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // 퍼미션을 거부 하면서 다시 보지 않기에 체크 하지 않았을때
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // An empty result means the request was cancelled and is treated like a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "\uC790\uB8CC\uB97C \uBCF4\uAE30 \uC704\uD574\uC11C\uB294 \uC800\uC7A5\uC18C \uC0AC\uC6A9\uAD8C\uD55C\uC744 \uC124\uC815\uD558\uC154\uC57C \uD569\uB2C8\uB2E4", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * A field initialiser, so the receiver already exists when onCreate registers it.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String token = intent.getStringExtra("token");
            if (token != null) {
                BudUtil.setShareValue(mContext, "USER_GCM", token);
                Log.e("Act_Splash", token);
                sendServerEvent(mContext);
            }
        }

    };
    //server connect part
    private void sendServerEvent(final Context mContext) {
        // Without a network the dialog offers a retry, which calls this method again, or a cancel
        // that closes the splash.
        if (BudUtil.getInstance().isNetworkConnected(mContext)) {

            //Connect server
            RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://api-server.example:8000").setLogLevel(RestAdapter.LogLevel.BASIC).build();
            Imp_API mImp_API = mAdapter.create(Imp_API.class);
            mImp_API.getEventId("star1109hm", new Callback<Event_DAO>() {

                @Override
                public void success(Event_DAO event_dao, Response response) {

                    // USER_ID is fixed; Act_PhotoView and Act_Voting build their addresses from
                    // it.
                    BudUtil.setShareValue(mContext, "USER_ID", "star1109hm");
                    // Saved without a leading hash; Act_PdfView adds one before parsing.
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    Log.d("Act_Splash", event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    finish();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    // On failure the dialog only dismisses, so the splash stays open and no retry
                    // is made.
                    new AlertDialog.Builder(mContext).setMessage( getString(R.string.notCode)).setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss()).show();
                }
            });
        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.title_no_internet))
                    .setMessage(getString(R.string.msg_no_internet))
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        dialog.dismiss();// confirm
                        sendServerEvent(mContext);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();// cancel
                        finish();
                    })
                    .show();
        }

    }

}
