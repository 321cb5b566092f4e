/*
 * Retrofit error handler that toasts the error body's statusCode and message, or a fixed failure
 * text when the body cannot be used. It then returns the original error unchanged, so the
 * request's failure callback still receives it. Toasts are posted to the main looper because the
 * handler may run off the main thread.
 */
package com.valmerel.ksccm2020;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ResultApiErrorHandler implements ErrorHandler {
    private Context mContext;

    public ResultApiErrorHandler(Context c){
        mContext=c;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        ResultAPI_Error errorResponse;


        try {
            // A conversion failure here reaches the outer catch, and a null result reaches the
            // inner catch when the toast text is built.
            errorResponse = (ResultAPI_Error) cause.getBodyAs(ResultAPI_Error.class);
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> {

                try {
                    Toast.makeText(mContext, "statusCode:" + errorResponse.statusCode +  "message:" + errorResponse.message,Toast.LENGTH_SHORT).show();
                }catch (NullPointerException e){
                    Toast.makeText(mContext,"서버연결 실패", Toast.LENGTH_SHORT).show();
                }

            },0);
        }catch (RuntimeException e){
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> Toast.makeText(mContext,"서버연결 실패", Toast.LENGTH_SHORT).show(),0);
        }

        return cause;
    }

}
