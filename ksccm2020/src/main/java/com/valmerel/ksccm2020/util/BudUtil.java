/*
 * Shared helpers: endpoint constants, string preferences kept in one private file, device and app
 * details, and a push-token registration that doubles as an update check. GcmCall decides how
 * postData is reached. postData sends the token with device model, SDK level, version name and
 * package name, and when the reply reports a newer apps version it calls back with that version's
 * URL. compareVersions supplies the numeric ordering for that check.
 */
package com.valmerel.ksccm2020.util;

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

import com.valmerel.ksccm2020.Imp_API;
import com.valmerel.ksccm2020.ResultApiErrorHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {

    //baseUrl
    public static final String BASE_URL = "http://web.conference.example/#/event/";
    public static String BtnRoomColor = "#22BDB6";
    public static final String EVENT_CODE = "0209e";
    public static final String fileUrl ="http://api.conference.example:8000";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    //SharePreferences
    private static final String PREF_NAME = "com.valmerel.ksccm2020";
    public static final String USER_ID = "USER_ID";
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_COLOR = "USER_COLOR";
    public static final String USER_ROOM = "USER_ROOM";

    // Lazily created singleton with double-checked locking
    public static BudUtil getInstance() {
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
     * volatile makes the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private static volatile BudUtil INSTANCE;

    public String getDeviceData() {
        return getBrandAndModel();
    }

    private String getBrandAndModel() {
        // Returns brand, a comma, model and a trailing comma, so brand B and model M give "B,M,".
        return Build.BRAND + "," + Build.MODEL + ",";
    }

    /**
     * Returns null when the package lookup fails.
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
        String packageName  = null;
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageName = packageInfo.packageName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;

    }

    private void postData(Context mContext,String vId, String regID, CallVerCheck mCheck) {
        // A new adapter is built on every call; its error handler shows a toast before failure
        // runs.
        RestAdapter mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(fileUrl)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setErrorHandler(new ResultApiErrorHandler(mContext)).build();
        Imp_API mImp_API = mRestAdapter.create(Imp_API.class);
        mImp_API.postGCM(vId,
                "Android",
                regID,
                BudUtil.getInstance().getDeviceData(),
                String.valueOf(Build.VERSION.SDK_INT),
                getVer(mContext),
                getPackage(mContext),new Callback<GcmCall_DAO>() {
                    @Override
                    public void success(GcmCall_DAO mCallDao, Response response) {
                        Log.e("xxx",response.getStatus()+"");
                        try {
                            if (mCallDao!=null) {
                                if (mCallDao.version!=null && mCallDao.apps.version!=null) {
                                    // Calls back only when both versions are present, differ as
                                    // strings and version sorts lower than apps.version, as "1.9"
                                    // does against "1.10". A part that is not a number makes
                                    // parseInt throw, and the catch below swallows it, so no
                                    // callback is made.
                                    if (!mCallDao.version.equals(mCallDao.apps.version) && compareVersions(mCallDao.version, mCallDao.apps.version) < 0) {
                                        mCheck.callVerCheck(mCallDao.apps.url);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Nothing more is done on failure; the toast from ResultApiErrorHandler is the
                    // only feedback.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    public void GcmCall(Context mContext, String gcm, Activity mActivity, String vId , CallVerCheck mCheck) {
        // A non-null token is posted directly. An empty one also matches the next check, so "" is
        // posted twice, once here and once from the background task, while null is posted only
        // from the background task.
        if(gcm!=null){
            postData(mContext,vId,gcm,mCheck);
        }

        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm,vId,mContext,mCheck);
        }

    }

    /**
     * Posts the registration token to the server from a background task.
     */
    private void registerInBackground(final String _gcm, final String vId, final Context mContext, final CallVerCheck mCheck) {
        // postData runs on the task's worker thread and only enqueues the request; the token
        // passed in is returned unchanged and logged in onPostExecute.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                postData(mContext,vId,_gcm,mCheck);
                return _gcm;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|");
                Log.e("e", "" + msg);
            }
        }.execute(null, null, null);
    }

    public static String getShareValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Missing keys read as the empty string, so callers get "" rather than null before a value
        // is saved.
        return sp.getString(key, "");
    }

    public static void setShareValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new value.
        editor.apply();
    }


    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager gives false.
     */
    public boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /** Compares dotted versions part by part, so that 1.10 is newer than 1.9. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0". Tracing "2.0.1" against "2.1": first
        // parts 2 and 2 tie, then 0 is below 1, so the result is negative.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
