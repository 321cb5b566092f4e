/*
 * Lazily created singleton together with static helpers shared by the activities and the messaging
 * service. It holds the preference key names and reads and writes string values in one private
 * preferences file. It also checks connectivity and registers the push token with the server. When
 * the server reports a newer app version, it passes the update URL to a CallVerCheck callback.
 */
package com.valmerel.sd1028dj.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valmerel.sd1028dj.Imp_API;
import com.valmerel.sd1028dj.ResultApiErrorHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {

    public static String BtnRoomColor = "#22BDB6";
    public static final String fileUrl = "http://cf2-api.events.example:8000";
    public static final String USER_ROOM = "USER_ROOM";
    public static final String USER_ID = "USER_ID";
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_COLOR = "USER_COLOR";
    //*********************해당 이벤트 ID값을 넣어줌************************
    public static final String EVENT_CODE = "sd1028dj";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String BASE_URL = "http://cf2-front.events.example/#/event/";
    private static final String PREF_NAME = "com.valmerel.sd1028dj";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile BudUtil INSTANCE;

    public static BudUtil getInstance(){
        if(INSTANCE == null){
            synchronized (BudUtil.class){
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if(null == INSTANCE){
                    INSTANCE= new BudUtil();
                }
            }
        }
        return INSTANCE;
    }
    public String getDeviceData(){
        return getBrandAndModel();
    }

    private String getBrandAndModel(){
        // Gives the brand and the model joined by commas, with a trailing comma.
        return Build.BRAND + "," + Build.MODEL+",";
    }
    /**
     * Returns null when the package lookup fails; that null is then sent as the version field.
     */
    private String getVer(Context mContext){
        String versionName = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private String getPackage(Context mContext){
        String packageName = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }
    /**
     * Sends the token and device details with full logging and ResultApiErrorHandler, which
     * already toasts failures, so the failure callback does nothing. On success the update
     * callback fires only when both versions are non-null, they differ and compareVersions ranks
     * mCallDao.version lower. Example: "1.9" against "1.10" compares 9 with 10, gives -1 and
     * passes apps.url to callVerCheck. Parsing errors, such as a non-numeric part, are caught and
     * skip the check.
     */
    private void postData(final  Context mContext, final String vId, String regID, final CallVerCheck mCheck){
        //빌드한 Retrofit 설정값을 binding 한다.
        final RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(fileUrl).setLogLevel(RestAdapter.LogLevel.FULL).setErrorHandler(new ResultApiErrorHandler(mContext)).build();
        //Interface 와 mRestAdapter 연결;
        Imp_API apiService = mRestAdapter.create(Imp_API.class);
        // Api 인터페이스에 정의해놓은 메소드를 호출
        apiService.postGCM(vId, "Android", regID,getDeviceData(), String.valueOf(Build.VERSION.SDK_INT), getVer(mContext), getPackage(mContext), new Callback<GcmCall_DAO>() {
            @Override
            public void success(GcmCall_DAO mCallDao, Response response) {
                Log.e("xxx", response.getStatus() + "");
                if (mCallDao != null) {
                    try {
                        if (mCallDao.version != null && mCallDao.apps.version != null) {
                            if (!mCallDao.version.equals(mCallDao.apps.version) && compareVersions(mCallDao.version, mCallDao.apps.version) < 0) {
                                mCheck.callVerCheck(mCallDao.apps.url);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    public void GcmCall(Context mContext,String gcm,Activity mActivity,String vId,CallVerCheck mCheck){
        // A non-null token is posted right away; a null or empty one goes through
        // registerInBackground.
        if (gcm != null) {
            postData(mContext, vId,gcm,mCheck);
        }

        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm, vId, mContext, mCheck);
        }
    }

    private  void registerInBackground(final String _gcm, final String vId,final Context mContext,final CallVerCheck mCheck) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                postData(mContext, vId,_gcm,mCheck);
                msg = _gcm;
                return msg;
            }
            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|" );
                Log.e("e",msg);
            }

        }.execute(null, null, null);
    }
    public static String getShareValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return sp.getString(key, "");
    }

    public static void setShareValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply writes to disk asynchronously, but getShareValue in the same process sees the new
        // value at once.
        editor.apply();
    }
    public boolean isNetworkConnected(Context mContext){
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Returns false when there is no connectivity service, no active network, or the
            // active network is not connected.
            if(netInfo != null && netInfo.isConnected()){
                return true;
            }
        }
        return false;
    }//end of isNetworkConnected(Context mContext)

    /** Compares dotted versions part by part, so that 1.10 is newer than 1.9. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as 0, so "1.2" equals "1.2.0"; a non-numeric part throws
            // NumberFormatException, and the result is negative, zero or positive, like compareTo.
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
