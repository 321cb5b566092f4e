/*
 * Shared helpers for preferences, connectivity and registering the device's push token with the
 * event server. The static getShareValue and setShareValue store string values in one private
 * preferences file, and other classes use the same key strings. GcmCall sends the token along with
 * brand, model, SDK level, app version and package name. When the server's answer shows a newer
 * app version, it passes the update URL to the CallVerCheck callback. Instance methods are reached
 * through the lazily created singleton.
 */
package com.valmerel.gts615.util;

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

import com.valmerel.gts615.Imp_API;
import com.valmerel.gts615.ResultApiErrorHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {

    /**
     * 싱글톤
     */
    private static volatile BudUtil INSTANCE = null;
    public static final String fileUrl = "http://api.event-app.example:8000";
    /**
     * 싱글톤
     */
    public static BudUtil getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the locked second check keeps two threads from each creating one.
        if (INSTANCE == null) {
            synchronized (BudUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BudUtil();
                }
            }
        }
        return INSTANCE;

    }

    /**
     * PREF_NAME
     */
    private static final String PREF_NAME = "com.valmerel.gts615";

    //GCM result
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_ID = "USER_ID";
    public static final String USER_ROOM = "USER_ROOM";

    public static final String USER_COLOR = "USER_COLOR";

    /**
     * Public and not final, so any class may change this shared colour string.
     */
    public static String BtnRoomColor="#22BDB6";
    public String getDeviceData() {
        return getBrandAndModel();
    }

    /**
     * For brand acme and model X1 this returns "acme,X1," with a trailing comma.
     */
    private String getBrandAndModel() {
        // 브랜드 + 모델명
        String brandAndModel = "";
        brandAndModel += Build.BRAND + ",";
        brandAndModel += Build.MODEL + ",";
        return brandAndModel;
    }

    /**
     * Returns the versionName of the running package, or null if the lookup fails.
     */
    private String getVer(Context mContext) {
        String version = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getPackage(Context mContext) {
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
     * Sends the registration with vId as the event. The error handler shows a toast on failure, so
     * the failure callback here does nothing.
     */
    private void postData(Context mContext, String vId, String _gcm, CallVerCheck mCheck) {
        String type = "Android";

        String device = getDeviceData();
        String os = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String version = getVer(mContext);
        String bundle = getPackage(mContext);
        String token = _gcm;
        String event = vId;

        RestAdapter mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(fileUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL) // log 설정
                .setErrorHandler(new ResultApiErrorHandler(mContext))
                .build();

        Imp_API restApi = mRestAdapter.create(Imp_API.class);
        restApi.postGCM(event, type, token, device, os,
                version, bundle, new Callback<GcmCall_DAO>() {
                    @Override
                    public void success(GcmCall_DAO mCallDao, Response response) {
                        Log.e("xxx", "" + response.getStatus());
                        if (mCallDao != null) {
                            try {
                                // The comparison runs only when both versions exist and differ.
                                // With 1.9 and 1.10, compareVersions returns -1 and callVerCheck
                                // receives apps.url. A part that is not a number throws
                                // NumberFormatException, which is caught and logged.
                                if (mCallDao.version != null && mCallDao.apps.version != null && !mCallDao.version.equals(mCallDao.apps.version)) {
                                    if (compareVersions(mCallDao.version, mCallDao.apps.version) < 0) {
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


    static final private int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * A non-null token is posted directly; a null or empty one goes through registerInBackground.
     */
    public void GcmCall(Context mContext, String _gcm, Activity mActivity, String vId, CallVerCheck mCheck) {
        if (_gcm != null) {
            postData(mContext, vId, _gcm, mCheck);
        }
        if (TextUtils.isEmpty(_gcm)) {
            registerInBackground(_gcm, vId, mContext, mCheck);
        }


    }

    /**
     * Runs postData on an AsyncTask worker. postData itself only queues the Retrofit call, and
     * onPostExecute just logs the token.
     */
    private void registerInBackground(String _gcm, String vId, Context mContext, CallVerCheck mCheck) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                postData(mContext, vId, _gcm, mCheck);
                return _gcm;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|");
                Log.e("e", "" + msg);
            }
        }.execute(null, null, null);

    }

    /**
     * 쉐어 그 값이 없을 때 빈문자로
     *
     * @param context
     * @param key     유니크하게 되야함
     */
    public static String getShareValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);

        // Missing keys read as an empty string, never null, so callers can concatenate the result.
        return sp.getString(key, "");
    }

    /**
     * @param context
     * @param key     유니크하게 되야함
     * @param value
     */
    public static void setShareValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getShareValue in this process sees the new value.
        edit.apply();
    }


    /**
     * True only when an active network exists and reports itself connected; a null manager or no
     * active network gives false.
     */
    public boolean isNetworkConnected(Context mContext) {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final String BASE_URL = "http://web.event-app.example/#/event/";
    public static final String EVENT_CODE = "gts615";

    /** Compares dotted versions part by part, so that 1.10 is newer than 1.9. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as 0, so 1.2 and 1.2.0 compare equal.
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
