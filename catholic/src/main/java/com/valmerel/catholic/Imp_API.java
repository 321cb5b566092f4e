/*
 * Declares the server endpoints as a Retrofit interface, from which Retrofit generates the client.
 * Methods taking a Callback run asynchronously and pass the parsed body or raw Response to it,
 * while getFile and getImageFile return an Observable emitting the raw Response.
 */
package com.valmerel.catholic;

import com.valmerel.catholic.util.Event_DAO;
import com.valmerel.catholic.util.GcmCall_DAO;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

@SuppressWarnings("ALL")
public interface Imp_API {

    @GET("/event/{eventId}")
    void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> callback);

    @GET("/device_info/{token}")
    void getToken(@Path("token") String token, Callback<Response> callback);

    /**
     * Returning Response rather than a model leaves the PDF body unparsed for the caller to read.
     */
    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(@Path("pdfName") String pdfName); //Rx method

    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String ImageName);

    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(@Path("eventId") String eventId, @Path("resourceId") String resourceId,
                      @Field("token") String token, Callback<Response> callback);

    @FormUrlEncoded
    @POST("/device_info")
    void postGCM(@Field("event") String eventID, @Field("type") String type,
                 @Field("token") String token, @Field("device") String device, @Field("os") String os,
                 @Field("version") String version, @Field("bundle") String bundle, Callback<GcmCall_DAO> callback);


}
