/*
 * Start screen that gets the Firebase messaging token, stores it as USER_GCM, and then asks the
 * server for the event before opening Act_Home. If the token is not ready yet, it registers
 * tokenReceiver for the local "tokenReceiver" broadcast that FcmInstanceIDListenerService sends
 * when the token refreshes, and continues from there. sendServerEvent stores USER_ID and
 * USER_COLOR, which the other screens read. On Android 8.0 and later it also creates the
 * "sd1029suwon" notification channel that FcmListenerService posts to.
 */
package com.valmerel.sd1029suwon;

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
import com.valmerel.sd1029suwon.util.BudUtil;
import com.valmerel.sd1029suwon.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult uses them to tell
     * requests apart.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    private Context mContext;
    /**
     * Ignores broadcasts that carry no token; otherwise it saves the token and starts the server
     * request, the same way onCreate does when the token is already available.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            if(token != null) {

                BudUtil.setShareValue(mContext, "USER_GCM", token);
                Log.e(Act_Splash.class.getSimpleName(), "token received");
                sendServerEvent(mContext);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mContext = Act_Splash.this;

        // getToken can return null before registration has finished, which is why the broadcast
        // path exists.
        String token = FirebaseInstanceId.getInstance().getToken();
        if(token == null) {

            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
            lbm.registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        }else {
            BudUtil.setShareValue(mContext, "USER_GCM", token);
            sendServerEvent(mContext);
        }
        // Storage permission is requested with code 2; onRequestPermissionsResult has no case for
        // that code, so its result causes no action.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);




        // Notification channels exist only from Android 8.0; the id "sd1029suwon" must match the
        // id FcmListenerService passes to NotificationCompat.Builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("sd1029suwon", "알림"
                    , NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            channel.setDescription("서비스로 부터 알림을 받습니다.");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: wait 100, vibrate 200,
            // wait 100, vibrate 200.
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Asks for READ_CONTACTS only when it is not granted and the system says no rationale should
     * be shown; otherwise it does nothing.
     */
    private void requestPermissionDenial(){
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // 다시 묻지 않음 클릭 시 (permission denied + should not show request)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; an empty or denied result shows a long toast, and a
        // grant does nothing.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(),"자료를 보기 위해서는 저장소 사용권한을 설정하셔야 합니다",
                            Toast.LENGTH_LONG).show();
                }
                return;
            }
            }
        }

    /**
     * Checks connectivity first; with a connection it fetches the event for the fixed code
     * "sd1029suwon", and without one it shows a dialog that can retry.
     */
    private void sendServerEvent(final Context mContext){
        if (BudUtil.getInstance().isNetworkConnected(mContext)) {
            String ApiServerName = "http://backend.example:8000";

            RestAdapter mAdapter = new RestAdapter.Builder()
                    .setEndpoint(ApiServerName)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            Imp_API api = mAdapter.create(Imp_API.class);

            api.getEventId("sd1029suwon", new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // USER_ID is set to the same code that was requested; other screens use it to
                    // build URLs and to filter push messages.
                    BudUtil.setShareValue(mContext,"USER_ID","sd1029suwon");
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    Log.d(Act_Splash.class.getSimpleName(), event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the dialog only closes itself, so the user stays on the splash
                    // screen with no automatic retry.
                    final android.support.v7.app.AlertDialog.Builder mBuilderOk = new android.support.v7.app.AlertDialog.Builder(mContext);
                    mBuilderOk.setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok),(dialog, which) -> dialog.dismiss())
                            .show();
                }
            });
        }else{
            // Confirm calls sendServerEvent again, which repeats the connectivity check and can
            // show this dialog again; Cancel closes the app's splash screen.
            final android.support.v7.app.AlertDialog.Builder mBuilderNetwork = new android.support.v7.app.AlertDialog.Builder(mContext);
            mBuilderNetwork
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
