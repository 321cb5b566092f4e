/*
 * Startup screen that gets the push token, registers it with the event server and then opens the
 * home screen. onCreate either uses the token Firebase already holds or waits for a local
 * broadcast named tokenReceiver that carries it. Both paths store the token under USER_GCM and
 * call sendServerEvent. sendServerEvent fetches the event record, saves USER_ID and USER_COLOR to
 * shared preferences, and only then starts Act_Home and closes itself. onCreate also asks for
 * storage permission and, on Android 8.0 and later, creates the notification channel gts615 that
 * push notifications are posted to.
 */
package com.valmerel.gts615;

import android.annotation.SuppressLint;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.gts615.util.BudUtil;
import com.valmerel.gts615.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Splash extends Activity {

    /**
     * Set to this activity in onCreate; the receiver and the server callbacks use it for
     * preferences, dialogs and intents.
     */
    private Context mContext;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    public final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 2;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mContext = this;

        // May be null on a fresh install while Firebase is still creating the token; in that case
        // the server call waits until the token broadcast arrives.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));

        } else {
            BudUtil.setShareValue(mContext, "USER_GCM", token);
            sendServerEvent(mContext);
        }

        // 권한 부여
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);

        // Channels exist only from Android 8.0; the id must stay gts615 because FcmListenerService
        // builds its notifications with that channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
// 고유한 아이디를 지정해야 한다.
            String channel = "gts615";
// 중요도는 기본(소리 알림)으로 설정
            int imp = NotificationManager.IMPORTANCE_DEFAULT;
// 새로운 채설을 만들고 설명을 추가한다.
            NotificationChannel mChannel = new NotificationChannel(channel, "알림", imp);
            mChannel.setDescription("서비스로 부터 알림을 받습니다.");
// 채널의 불빛 색상을 설정하여 알림이 도착했음을 알려준다.
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
// 알림이 도착했을 때 진동이 울리도록 설정
            mChannel.enableVibration(true);
            // The pattern alternates waiting and vibrating in milliseconds: wait 100, buzz 200,
            // wait 100, buzz 200.
            mChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
// 알림이 고객의 잠금화면에 노출되도록 설정
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
// 채널을 노티피케이션 매니저에 등록
            manager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Asks for contacts permission only when it is not yet granted and the system would not show a
     * rationale; if a rationale would be shown, nothing happens.
     */
    private void requestPermissionDenial() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the contacts request code is handled, so results for the storage request (code 2)
        // fall through with no action. An empty result array, as on a cancelled request, counts as
        // a denial and shows the toast.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(getApplicationContext(), "자료를 보기 위해서는 저장소 사용권한을 설정하셔야 합니다", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Receives the token broadcast when the token was not ready in onCreate; a broadcast without a
     * token extra is ignored.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");

            if (token != null) {
                BudUtil.setShareValue(mContext, "USER_GCM", token);
                Log.e("Act_Splash", "token received");
                sendServerEvent(mContext);
            }
        }
    };


    /**
     * The parameter shadows the field of the same name. The network check runs first, so no
     * request is made offline, and a retry from the dialog runs this method again and checks
     * again.
     */
    private void sendServerEvent(Context mContext) {
        if (BudUtil.getInstance().isNetworkConnected(mContext)) {
            RestAdapter mAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://cf2-api.service.example:8000")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();
            Imp_API api = mAdapter.create(Imp_API.class);
            api.getEventId("gts615", new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // The event code is stored as USER_ID; other screens build their page URLs
                    // from it, and push messages are matched against it.
                    BudUtil.setShareValue(mContext, "USER_ID", "gts615");
                    BudUtil.setShareValue(mContext, "USER_COLOR", event_dao.color);
                    Log.d("Act_Splash", event_dao.color);
                    // Act_Home starts only after the preferences are written, and finish removes
                    // the splash from the back stack.
                    Intent mIntent = new Intent(mContext, Act_Home.class);
                    startActivity(mIntent);
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On an error answer or no reply, this dialog can only be dismissed, which
                    // leaves the user on the splash screen with no retry.
                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage(getString(R.string.notCode));
                    alert.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
                    alert.show();
                }
            });
        } else {
            AlertDialog.Builder alert_internet_not_connected = new AlertDialog.Builder(mContext);
            alert_internet_not_connected.setTitle(getString(R.string.title_no_internet));
            alert_internet_not_connected.setMessage(getString(R.string.msg_no_internet));
            // Confirm dismisses the dialog and retries the whole request; Cancel closes the
            // activity.
            alert_internet_not_connected.setPositiveButton("Confirm", (dialog, which) -> {
                dialog.dismiss();
                sendServerEvent(mContext);
            });
            alert_internet_not_connected.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.dismiss();
                finish();
            });
            alert_internet_not_connected.show();
        }
    }
}
