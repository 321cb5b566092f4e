package com.valmerel.htn0817;

import com.valmerel.htn0817.util.Event_DAO;
import com.valmerel.htn0817.util.GcmCall_DAO;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

/**
 * Declares the Retrofit calls the app makes: the callback methods run asynchronously and report
 * through their Callback, while the Observable methods send their request only when subscribed.
 * Paths are resolved against each RestAdapter's endpoint, so getImageFile fetches a file name
 * relative to the per-user photo endpoint built in Act_PhotoView.
 */
public interface Imp_API {

    @GET("/event/{eventId}")
    void getEventId(@Path("eventId") String eventId,
                    Callback<Event_DAO> cb);

    /**
     * This is a form-encoded POST, and each annotated parameter becomes one form field under the
     * key shown.
     */
    @POST("/device_info")
    @FormUrlEncoded
    void postGCM(@Field("event")    String eventId,
                 @Field("type")     String stype,
                 @Field("token")    String stoken,
                 @Field("device")   String sdevice,
                 @Field("os")       String sos,
                 @Field("version")  String sversion,
                 @Field("bundle")   String sbundle,
                 Callback<GcmCall_DAO> cb);

    @GET("/device_info/{token}")
    void getToken(@Path("token") String sToken,
                  Callback<Response> cb);

    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    @FormUrlEncoded
    void postResource(@Path("eventId") String eventId,
                      @Path("resourceId") String resourceId,
                      @Field("token") String token,
                      Callback<Response> cb);

    /**
     * Returns the raw Response so the caller can stream the body itself.
     */
    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(@Path("pdfName") String pdfName);

    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String pdfName);
}
