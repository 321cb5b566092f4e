/*
 * Holds app-wide helpers: a lazily created singleton, string settings kept in one private
 * SharedPreferences file, a network check, and push-token registration. GcmCall sends the device
 * token with brand, model, OS level, app version and package name to the device_info endpoint.
 * When the reply's version compares lower than the version in its apps entry, the caller's
 * CallVerCheck receives the apps URL. compareVersions decides that order numerically, part by
 * part.
 */
package com.valmerel.sd1029suwon.util;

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

import com.valmerel.sd1029suwon.Imp_API;
import com.valmerel.sd1029suwon.ResultApiErrorHandler;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {

    /**
     * Double-checked locking: the volatile field lets a thread that sees a non-null instance skip
     * the lock. The second check stops two threads that both saw null from each creating an
     * instance.
     */
    public static BudUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (BudUtil.class) {
                if (INSTANCE == null)
                    INSTANCE = new BudUtil();
            }
            return INSTANCE;
        } else
            return INSTANCE;
    }

    private static volatile BudUtil INSTANCE;

    public String getDeviceData() {
        return getBrandAndModel();
    }


    /**
     * Each part ends in a comma, so the result has the form brand,model, with a trailing comma.
     */
    private String getBrandAndModel() {
        String brandAndModel = "";
        brandAndModel += android.os.Build.BRAND + ",";
        brandAndModel += android.os.Build.MODEL + ",";
        return brandAndModel;
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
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


    private static final String PREF_NAME = "com.valmerel.sd1029suwon";
    public static final String USER_GCM = "USER_GCM";
    public final static String USER_ROOM = "USER_ROOM";
    public final static String USER_ID = "USER_ID";
    public final static String USER_COLOR = "USER_COLOR";

    public static final String fileUrl = "http://api.example:8000";
    public static final String EVENT_CODE = "sd1029suwon";
    public static final String BASE_URL = "http://web.example/#/event/";

    /**
     * Missing keys read as an empty string, never null.
     */
    public static String getShareValue(Context _context, String _name) {
        SharedPreferences sp = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String strValue = sp.getString(_name, "");
        return strValue;
    }

    public static void setShareValue(Context _context, String _name, String _value) {
        SharedPreferences sp = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(_name, _value);
        // apply writes to disk asynchronously, but the new value is visible to getShareValue right
        // away.
        editor.apply();
    }

    /**
     * Returns false when the connectivity service is unavailable, when there is no active network,
     * or when the active network is not yet connected.
     */
    public boolean isNetworkConnected(Context mContext) {
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }


    private void postData(Context mContext, String vId, String regID, CallVerCheck mCheck) {
        // A new adapter is built on each call. Its error handler toasts failed requests, which is
        // the only feedback, since failure below does nothing.
        RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(fileUrl).setLogLevel(RestAdapter.LogLevel.FULL).setErrorHandler(new ResultApiErrorHandler(mContext)).build();
        // The type is fixed to Android, and the os field carries the numeric SDK level as text.
        mRestAdapter.create(Imp_API.class).postGCM(vId, "Android", regID, getDeviceData(), String.valueOf(Build.VERSION.SDK_INT), getVer(mContext), getPackage(mContext), new Callback<GcmCall_DAO>() {
            @Override
            public void success(GcmCall_DAO mCallDao, Response response) {
                Log.e("xxx", "" + response.getStatus());
                if (mCallDao != null) {
                    try {
                        // Tell the caller when the server offers a newer app version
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

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public void GcmCall(Context mContext, String _gcm, Activity mActivity, String vId, CallVerCheck mCheck) {
        // A non-null empty token passes both checks, so it is posted once here and once more from
        // the background task.
        if (_gcm != null) {
            postData(mContext, vId, _gcm, mCheck);
        }
        if (TextUtils.isEmpty(_gcm)) {
            registerInBackground(_gcm, vId, mContext, mCheck);
        }
    }

    /**
     * Runs postData off the main thread with the same token it was given, then passes that token
     * to onPostExecute only for logging.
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
                Log.e("e", String.valueOf(msg));
            }
        }.execute(null, null, null);
    }

    public static String BtnRoomColor = "#22BDB6";

    /** Compares dotted versions part by part, so that 1.10 is newer than 1.9. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as zero, so 2.0 against 2 compares equal. A part that is not a plain
        // integer makes parseInt throw NumberFormatException.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // The first differing part decides: 1.2.9 against 1.3.0 stops at index 1 with 2 < 3
            // and returns a negative value.
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
