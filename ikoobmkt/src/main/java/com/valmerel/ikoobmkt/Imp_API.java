/*
 * Declares the server's HTTP endpoints as a Retrofit interface: each void method runs
 * asynchronously and hands its parsed model or raw Response to the given Callback. The two file
 * methods instead return an Observable of the raw Response, leaving the body unparsed. Every path
 * is relative, and each @Path argument replaces its matching brace in the path.
 */
package com.valmerel.ikoobmkt;

import com.valmerel.ikoobmkt.util.Event_DAO;
import com.valmerel.ikoobmkt.util.GcmCall_DAO;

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

    /**
     * 이벤트 아이디 가져오기
     */
    @GET("/event/{eventId}")
    void getEventId(@Path("eventId") String eventId,
                    Callback<Event_DAO> result_API);

    /**
     * Post Device
     *
     * @param event       event From URL
     * @param type        type Type of Application
     * @param token       device_info
     * @param device      device_info
     * @param os          device_info
     * @param version     device_info
     * @param bundle      device_info
     * @param result_API  CallBack
     */
    @POST("/device_info")
    @FormUrlEncoded
    void postGCM(@Field("event") String event,
                 @Field("type") String type,
                 @Field("token") String token,
                 @Field("device") String device,
                 @Field("os") String os,
                 @Field("version") String version,
                 @Field("bundle") String bundle,
                 Callback<GcmCall_DAO> result_API);


    /**
     * The Content-Type header is sent on this GET request; the reply is still returned as a raw
     * Response.
     */
    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(@Path("pdfName") String pdfName);

    /**
     * ImageName fills the only path segment, so the image is fetched from the top level of the
     * endpoint.
     */
    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String ImageName);

    /**
     * The form-encoded body carries only the token, while both ids are placed in the path.
     */
    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(@Path("eventId") String eventId,
                                   @Path("resourceId") String resourceId,
                                   @Field("token") String token,
                                   Callback<Response> result_API);


    /**
     * Unlike postGCM, the token travels in the path here, and the raw Response goes to the
     * callback.
     */
    @GET("/device_info/{token}")
    void getToken(@Path("token") String token,
                  Callback<Response> result_API);
}
