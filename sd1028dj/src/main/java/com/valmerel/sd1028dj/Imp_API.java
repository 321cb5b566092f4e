/*
 * Retrofit interface for the event server. Methods that take a Callback run asynchronously and
 * report through success or failure, while the methods that return an Observable give an RxJava
 * stream of the raw Response. The base URL comes from the RestAdapter that creates the interface,
 * and Act_Splash and BudUtil build theirs with different endpoints.
 */
package com.valmerel.sd1028dj;

import com.valmerel.sd1028dj.util.Event_DAO;
import com.valmerel.sd1028dj.util.GcmCall_DAO;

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

    //TODO 이벤트 서버에 일치 여부 확인  GET
    @GET("/event/{eventId}")
    void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> result);

    /**
     * Sent as a url-encoded form; BudUtil.postData fills it with the event code, "Android", the
     * token, the device string, the SDK level, the version name and the package name, and the
     * reply is parsed into GcmCall_DAO.
     */
    @FormUrlEncoded
    @POST("/device_info")
    void postGCM(@Field("event") String event, @Field("type") String type,
                 @Field("token") String token, @Field("device") String device,
                 @Field("os") String os, @Field("version") String version,
                 @Field("bundle") String bundle, Callback<GcmCall_DAO> result);

    //TODO Reactive Retrofit Model
    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String ImageName);

    //TODO PDF file Down
    @GET("/files/resource/{pdfName}")
    @Headers("Content-Type: application/pdf")
    Observable<Response> getFile(@Path("pdfName")String pdfName);

    //TODO do Request Token API
    @GET("/device_info/{token}")
    void getToken(@Path("token")String token, Callback<Response> response);

    //TODO Analysis Resource Api
    @FormUrlEncoded
    @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(@Path("eventId")String eventId, @Path("resourceId")String resourceId,@Field("token") String token,Callback<Response> callback);

}
