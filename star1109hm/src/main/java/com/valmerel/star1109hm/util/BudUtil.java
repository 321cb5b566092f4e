/*
 * Holds the app's shared helpers: server addresses and preference keys, string access to one
 * private SharedPreferences file, a network check and device registration. GcmCall reports the
 * push token with device model, SDK level, app version and package name to POST /device_info. When
 * the reply's version is lower, compared part by part, than the version under apps, the caller's
 * CallVerCheck receives apps.url. Failures reach only ResultApiErrorHandler, since the failure
 * callback is empty.
 */
package com.valmerel.star1109hm.util;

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

import com.valmerel.star1109hm.Imp_API;
import com.valmerel.star1109hm.ResultApiErrorHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {


    /**
     * Endpoint of every RestAdapter built in postData.
     */
    public static final String fileUrl = "http://api-server.example:8000";

    public static final String BASE_URL = "http://front-server.example/#/event/";
    public static final String EVENT_CODE = "star1109hm";

    /**
     * Preference keys; other classes also write "USER_ID" and "USER_GCM" as literals, so changing
     * a value here would split reads from writes.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_COLOR = "USER_COLOR";
    public static final String USER_ROOM = "USER_ROOM";

    public static String BtnRoomColor = "#22BDB6";


    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static BudUtil INSTANCE;

    public static  BudUtil getInstance() {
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
     * Brand and model joined with a trailing comma, e.g. BRAND x and MODEL y give "x,y,"; sent as
     * the device field.
     */
    public String getDeviceData() {
        return getBrandAndModel();
    }

    private String getBrandAndModel() {
        String deviceInfo = Build.BRAND + "," + Build.MODEL + ",";
        return deviceInfo;
    }

    /**
     * Returns the versionName, or null after logging the stack trace if the package lookup fails.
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

    /**
     * Same lookup as getVer, returning the package name or null on failure.
     */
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

    // Send GCM registration data and check the server's app version
    private void postData(Context mContext, String vId, String regID,final CallVerCheck mCheck) {

        // A fresh adapter is built for each call with full request logging.
        RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(BudUtil.fileUrl).setLogLevel(RestAdapter.LogLevel.FULL).setErrorHandler(new ResultApiErrorHandler(mContext)).build();
        Imp_API api = mRestAdapter.create(Imp_API.class);

        // Sent as event=vId, type="Android", token=regID, device, os=SDK level,
        // version=versionName, bundle=package name.
        api.postGCM(vId, "Android", regID, getDeviceData(), String.valueOf(Build.VERSION.SDK_INT), getVer(mContext),
                getPackage(mContext), new Callback<GcmCall_DAO>() {
                    @Override
                    public void success(GcmCall_DAO mCallDao, Response response) {
                        Log.e("xxx", "" + response.getStatus());
                        if (mCallDao != null) {
                            try {
                                // A null apps object throws NullPointerException here, which the
                                // catch logs and ignores.
                                if (mCallDao.version != null && mCallDao.apps.version != null) {
                                    // Strings must differ and compare lower: "1.9" against "1.10"
                                    // gives -1, so the url is passed on; "1.0" against "1" differ
                                    // as strings but compare equal, so nothing is called.
                                    if (!mCallDao.version.equals(mCallDao.apps.version)) {
                                        if (compareVersions(mCallDao.version, mCallDao.apps.version) < 0) {
                                            mCheck.callVerCheck(mCallDao.apps.url);
                                        }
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



    /**
     * A non-null gcm is posted directly; a null or empty one goes through registerInBackground,
     * which posts that same value. An empty string passes both checks and is posted twice.
     */
    public void GcmCall(Context mContext, String gcm, Activity mActivity, String vId,final CallVerCheck mCheck) {
        if (gcm != null) {
            postData(mContext, vId, gcm,mCheck);
        }
        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm, vId, mContext,mCheck);
        }

    }

    /**
     * postData only queues the asynchronous request, so doInBackground returns _gcm unchanged and
     * onPostExecute just logs it.
     */
    private void registerInBackground(final String _gcm, final String vId, final Context mContext, final CallVerCheck mCheck) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = _gcm;
                postData(mContext, vId, _gcm,mCheck);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.i(" onPostExecute", "|" + msg + "|");
                Log.e("e", String.valueOf(msg));

            }

        }.execute(null, null, null);
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    /**
     * The one preferences file read and written by getShareValue and setShareValue.
     */
    private static final String PREF_NAME = "com.valmerel.star1109hm";

    // Read value from shared preferences
    public static String getShareValue(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                Activity.MODE_PRIVATE);
        // A missing key gives ""; storing null through setShareValue removes the key, so it also
        // reads back as "".
        String value = sp.getString(key, "");
        return value;
    }

    public static void setShareValue(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // later getShareValue sees the new value.
        editor.apply();
    }

    // Check network connectivity.
    public boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        // No ConnectivityManager or no active connected network counts as offline.
        if (cm != null) {
            netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                return true;
            } else return false;
        }
        return false;
    }

    /** Compares dotted versions part by part, so that 1.10 is newer than 1.9. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0"; a part that is not a whole number
        // throws NumberFormatException, which postData's catch absorbs.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
