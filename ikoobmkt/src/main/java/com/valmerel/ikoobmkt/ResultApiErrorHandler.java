/*
 * Turns Retrofit failures into a short toast on the main thread and hands the original error back
 * unchanged, so failure callbacks still receive it.
 */
package com.valmerel.ikoobmkt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ResultApiErrorHandler implements ErrorHandler {

    private Context mContext;

    public ResultApiErrorHandler(Context context) {
        mContext = context;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        cause.getResponse();
        try {
            // When the error body parses, the toast shows its statusCode and message. With no
            // body, errorResponse is null and the inner catch shows the fixed message instead.
            final ResultAPI_Error errorResponse = (ResultAPI_Error) cause.getBodyAs(ResultAPI_Error.class);
            // Posting to the main looper lets the toast appear even when handleError runs on a
            // background thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> {
                try {
                    //말단 handler - retrofit에서 넘어온 에러에대한 toast
                    Toast.makeText(mContext, "statusCode:" + errorResponse.statusCode + "message:" + errorResponse.message, Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    //말단 handler - 서버와 연결 시도 중 서버가 닫혀있는 경우
                    Toast.makeText(mContext, "\uc11c\ubc84\uc5f0\uacb0 \uc2e4\ud328", Toast.LENGTH_SHORT).show();
                }
            }, 0);
        } catch (RuntimeException e) {
            // If reading the body as ResultAPI_Error throws, the same fixed message is shown.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> Toast.makeText(mContext, "\uc11c\ubc84\uc5f0\uacb0 \uc2e4\ud328", Toast.LENGTH_SHORT).show(), 0);
        }
        return cause;
    }
}
