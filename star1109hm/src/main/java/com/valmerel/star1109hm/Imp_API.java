/*
 * Declares the back end's HTTP calls for Retrofit 1, which turns each annotated method into a
 * request against the endpoint set when the RestAdapter is built. Methods taking a Callback run
 * asynchronously and report through it; the two file downloads return an Observable of the raw
 * response instead.
 */
package com.valmerel.star1109hm;

import com.valmerel.star1109hm.util.Event_DAO;
import com.valmerel.star1109hm.util.GcmCall_DAO;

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
    @GET("/event/{eventId}")
    public void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> response);

    /**
     * Values are form-encoded under the field names given, not the Java parameter names, so "os"
     * carries osV and "version" carries verS.
     */
    @FormUrlEncoded
    @POST("/device_info")
    public void postGCM(@Field("event") String event, @Field("type") String type, @Field("token") String token, @Field("device") String device, @Field("os") String osV, @Field("version") String verS, @Field("bundle") String bundleV, Callback<GcmCall_DAO> response);


    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    public void postResource(@Path("eventId") String eventId, @Path("resourceId") String resourceId, @Field("token") String token, Callback<Response> response);


    @GET("/device_info/{token}")
    public void getToken(@Path("token") String token, Callback<Response> response);

    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(@Path("pdfName") String pdfName);

    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String imageName);
}
