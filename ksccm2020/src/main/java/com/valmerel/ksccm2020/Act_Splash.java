/*
 * Splash screen that gets the Firebase messaging token, saves it as USER_GCM and then asks the
 * server for event "0209e". On success it saves USER_ID and USER_COLOR, starts Act_Home and closes
 * itself. If no token exists yet, tokenReceiver waits for a local "tokenReceiver" broadcast
 * carrying a "token" extra and then takes the same path. It also asks for storage read permission
 * and, from Oreo on, creates the notification channel.
 */
package com.valmerel.ksccm2020;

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
import com.valmerel.ksccm2020.util.BudUtil;
import com.valmerel.ksccm2020.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {
    private Context mContext;
    /**
     * The two request codes are told apart in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
         String mToken=   intent.getStringExtra("token");
             // A broadcast without a "token" extra is ignored, so only a real token saves USER_GCM
             // and triggers sendServerEvent.
             if(mToken != null) {
                 BudUtil.setShareValue(mContext, "USER_GCM", mToken);
                 Log.e("Act_Splash", "token received");
                 sendServerEvent(mContext);

             }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mContext = this;

        String mToken = FirebaseInstanceId.getInstance().getToken();

        // getToken returns null until Firebase has issued a token, so the server call waits for
        // the broadcast instead.
        if (mToken == null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        } else {
            BudUtil.setShareValue(mContext, "USER_GCM", mToken);
            sendServerEvent(mContext);

         }


        // The request runs on every launch, but its answer (code 2) is ignored, so the splash flow
        // never waits for it.
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);



        // Notification channels exist only from Oreo. The channel ID is the same string as the
        // event code sent to the server.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // 고유 ID
            String channelId = "0209e";


            // 채널 이름
            String channelName = "알림";


            // 채널 설명
            String channelDescription = "서비스로 부터 알림을 받습니다.";


            // 채널 중요도 (알림음, 알림창 등을 설정)
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // 채널 생성
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);


            // 채널 설명
            notificationChannel.setDescription(channelDescription);

            // 채널 라이트 색상
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);

            // 채널 진동 설정
            notificationChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 200, wait 100, vibrate 200.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});

            // 채널 락스크린에서 보여주기
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);

        }
    }

    /**
     * Asks for READ_CONTACTS with code 1 only when it is not granted and no rationale is due. The
     * answer arrives in the code 1 branch.
     */
    private void requestPermissionDenial() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.READ_CONTACTS)) {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_CONTACTS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:

                // The storage answer is dropped whether granted or not.
                return;
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // A denial or a cancelled request with an empty result array shows this long
                    // toast. A grant does nothing.
                    Toast.makeText(getApplicationContext(), "자료를 보기 위해서는 저장소 사용권한을 설정하셔야 합니다", Toast.LENGTH_LONG).show();

                }
                return;
            }
        }
    }

    private void sendServerEvent(Context mContext) {

        // Without a connection no request is made, and the retry dialog below is shown instead.
        if (BudUtil.getInstance().isNetworkConnected(mContext)) {

            final RestAdapter mAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://api.conference.example:8000")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();

            Imp_API api = mAdapter.create(Imp_API.class);

            api.getEventId("0209e", new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // USER_ID is the fixed event code, not a value from the response. USER_COLOR
                    // is stored without '#', and Act_PdfView adds it before parseColor.
                    BudUtil.setShareValue(mContext, "USER_ID", "0209e");
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    Log.d("Act_Splash", event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    // Finishing keeps the back key on Act_Home from returning to the splash.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {

                    // The failure dialog only dismisses itself, so the splash stays open with no
                    // retry.
                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();

                }

            });


        } else {
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.title_no_internet))
                    .setMessage(getString(R.string.msg_no_internet))
                    .setPositiveButton("Confirm", (dialog, which) -> {
                        dialog.dismiss();
                        // Confirm runs the whole check again, so each round without a network
                        // shows a new dialog.
                        sendServerEvent(mContext);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        dialog.dismiss();
                        // Cancel closes the splash without reaching Act_Home.
                        finish();
                    })
                    .show();
        }
    }

}
