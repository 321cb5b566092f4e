/*
 * Declares the calls of a Retrofit 1 REST client for events, device push tokens, file downloads
 * and resource views. Callback methods run asynchronously; the download methods return an RxJava
 * Observable of the raw Response.
 */
package com.valmerel.gts0824;

import com.valmerel.gts0824.util.Event_DAO;
import com.valmerel.gts0824.util.GcmCall_DAO;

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
     * The reply body is converted to Event_DAO before reaching the callback.
     */
    @GET("/event/{eventId}")
    public void getEventId(
            @Path("eventId") String eventId,
            Callback<Event_DAO> response);


    @FormUrlEncoded
    @POST("/device_info")
    public void postGCM(
            @Field("event") String event,
            @Field("type") String type,
            @Field("token") String token,
            @Field("device") String device,
            @Field("os") String os,
            @Field("version") String version,
            @Field("bundle") String bundle,
            Callback<GcmCall_DAO> response);

    /**
     * A raw Response callback skips body conversion, leaving status and body to the caller.
     */
    @GET("/device_info/{token}")
    public void getToken(
            @Path("token") String token,
            Callback<Response> response);

    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    public Observable<Response> getFile(
            @Path("pdfName") String pdfName
    );

    /**
     * The name fills the whole path, so it resolves at the endpoint's root.
     */
    @GET("/{ImageName}")
    public Observable<Response> getImageFile(
            @Path("ImageName") String ImageName
    );

    /**
     * Both ids fill path segments; only the token goes in the form body.
     */
    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    public void postResource(
            @Path("eventId") String eventId,
            @Path("resourceId") String resourceId,
            @Field("token") String token,
            Callback<Response> response
    );
}
