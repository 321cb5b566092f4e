/*
 * Declares the Retrofit 1 endpoints the app calls, resolved against the endpoint of whichever
 * RestAdapter creates it. Methods that take a Callback run asynchronously and report through it.
 * The two file fetches instead return an RxJava Observable of the raw Response, which the caller
 * must subscribe to.
 */
package com.valmerel.sd1029suwon;

import com.valmerel.sd1029suwon.util.Event_DAO;
import com.valmerel.sd1029suwon.util.GcmCall_DAO;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface Imp_API {

    //app Start api
    @GET("/event/{eventId}")
    void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> cb);

    @GET("/device_info/{token}")
    void getToken(@Path("token") String gcmToken, Callback<Response> cb);

    /**
     * The Content-Type header is sent on the request itself, and the PDF bytes come back unparsed
     * in the Response body.
     */
    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(@Path("pdfName") String pdfName);

    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName")String imageName);

    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(@Path("eventId")String eventId
            , @Path("resourceId") String resourceId
            , @Field("token")String token
            , Callback<Response> cb);

    /**
     * Form fields are sent url-encoded, and the userId parameter fills the type field.
     */
    @FormUrlEncoded
    @POST("/device_info")
    void postGCM(@Field("event")String eventId
            , @Field("type") String userId
            , @Field("token") String gcm
            , @Field("device") String deviceModel
            , @Field("os") String deviceOs
            , @Field("version") String appVersion
            , @Field("bundle") String bundleId
            , Callback<GcmCall_DAO> cb);
}
