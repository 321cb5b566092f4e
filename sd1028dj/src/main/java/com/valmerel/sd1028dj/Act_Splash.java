/*
 * Splash screen that gets the Firebase messaging token, saves it to shared preferences and then
 * checks the event code against the event server. If the token is not ready yet, a local broadcast
 * receiver waits for a "tokenReceiver" broadcast with a "token" extra and then takes the same
 * path. A successful reply stores the user id and color, opens Act_Home and closes the splash. On
 * Android O and later it also creates the notification channel that FcmListenerService posts to by
 * id, and it asks for external-storage read permission.
 */
package com.valmerel.sd1028dj;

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
import com.valmerel.sd1028dj.util.BudUtil;
import com.valmerel.sd1028dj.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {
    /**
     * Set first thing in onCreate; the token receiver and the Retrofit callbacks read it, so they
     * rely on onCreate having run.
     */
    private Context mContext;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mContext = this;

        //TODO 토큰값 가져오기
        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken returns null until Firebase has produced a token, so in that case the server
        // check is deferred to tokenReceiver instead of running now.
        if(token == null){
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,new IntentFilter("tokenReceiver"));
        }else{
            // The token is stored under USER_GCM before the server call, so it is saved even when
            // that call fails.
            BudUtil.setShareValue(mContext,"USER_GCM",token);
            sendServerEvent(mContext);
        }

        //TODO Permission 권한 요청
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        // Notification channels exist only from API 26; on older versions this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = "sd1028dj";
            String channelName = "알림";
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.setDescription("서비스로 부터 알림을 받습니다.");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableVibration(true);
            // Pattern alternates wait and vibrate in milliseconds: wait 100, vibrate 200, wait
            // 100, vibrate 200.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
            // On a secure lock screen only the notification's existence is shown, not its content.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

    }

    /**
     * Asks for READ_CONTACTS only when it is not yet granted and the system says no rationale
     * needs to be shown first.
     */
    private void requestPermissionDenial(){
        // Should we show an explanation?
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_CONTACTS)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                // MY_PERMISSIONS_REQUEST_READ_CONTACTS is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        }
    }

    // TODO Permission 요청 결과값
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // A cancelled request gives an empty grantResults, which fails the length check and shows
        // the denial toast.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 권한이 허용되면 별도 처리 없음
                } else {
                    Toast.makeText(getApplicationContext(), "자료를 보기 위해서는 저장소 사용권한을 설정하셔야 합니다", Toast.LENGTH_LONG).show();
                }

                return;
            }
        }
    }

    /**
     * A new RestAdapter is built on each call and the event code is sent as the path of GET
     * /event/{eventId}; the reply arrives asynchronously on the callback.
     */
    private void sendServerEvent(final Context mContext) {
        if (BudUtil.getInstance().isNetworkConnected(mContext)) {
            RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://event-api.example:8000").setLogLevel(RestAdapter.LogLevel.BASIC).build();
            Imp_API mAPI = mAdapter.create(Imp_API.class);
            //TODO::접속한 사용자 코드 서버로 전송
            mAPI.getEventId("sd1028dj", new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // USER_ID is set to the event code; Act_Voting and FcmListenerService later
                    // read it to build page URLs and to match the event field of pushes.
                    BudUtil.setShareValue(mContext,"USER_ID","sd1028dj");
                    BudUtil.setShareValue(mContext,"USER_COLOR",event_dao.color);
                            Log.d("Act_Splash",event_dao.color);
                            Intent intent=new Intent(mContext, Act_Home.class);
                            startActivity(intent);
                            // Finishing removes the splash, so Back from Act_Home does not return
                            // to it.
                            finish();
                }
                @Override
                public void failure(RetrofitError error) {
                    // On a server error the user stays on the splash with only a dismiss button,
                    // so the check is not retried from here.
                    new AlertDialog.Builder(mContext).setMessage(getString(R.string.notCode)).setPositiveButton(getString(R.string.ok), (dialog, which) -> { dialog.dismiss(); }).show();
                }
            });
        } else {
            new AlertDialog.Builder(mContext).setTitle(getString(R.string.title_no_internet)).setMessage(getString(R.string.msg_no_internet))
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        dialog.dismiss();
                        // Confirm retries the whole check; if the device is still offline, the
                        // same dialog appears again.
                        sendServerEvent(mContext);
                    }).setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
                // Cancel closes the splash, and the app goes no further.
                this.finish();
            }).show();
        }
    }


    // 토큰을 나중에 받았을 때 저장하고 서버 이벤트를 다시 요청하는 리시버
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "token" extra is ignored, so no server call is made for it.
            String token  = intent.getStringExtra("token");
            if(token != null) {
                BudUtil.setShareValue(mContext, "USER_GCM", token);
                Log.e("Act_Splash",token);
                sendServerEvent(mContext);
            }
        }
    };
}
