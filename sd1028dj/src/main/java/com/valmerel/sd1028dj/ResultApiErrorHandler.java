/*
 * Retrofit error handler that tries to read the server's error body as ResultAPI_Error and toasts
 * its status code and message, or a general connection-failure text when that fails. It hands back
 * the same RetrofitError, so the caller's failure callback still gets it.
 */
package com.valmerel.sd1028dj;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ResultApiErrorHandler implements ErrorHandler {
    private Context mContext;

    public ResultApiErrorHandler(Context context) {
        // 網路錯誤處理
        mContext = context;

    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        cause.getResponse();
        try {
            // 從伺服端取得Respone內容，並將其轉換成ResultAPI_Error
            ResultAPI_Error errorResponse = (ResultAPI_Error) cause.getBodyAs(ResultAPI_Error.class);
            // Toasts are posted to the main looper because handleError can run on a background
            // thread; a null errorResponse raises NullPointerException inside the lambda and falls
            // back to the general toast.
            final Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> {
                try {
                    Toast.makeText(mContext, "statusCode:" + errorResponse.statusCode + "message:" + errorResponse.message, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    Toast.makeText(mContext, "서버연결 실패", Toast.LENGTH_SHORT).show();
                }
            }, 0L);
        } catch (RuntimeException e) {
            final Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> Toast.makeText(mContext, "서버연결 실패", Toast.LENGTH_SHORT).show(), 0L);
        }
        return cause;
    }
}
