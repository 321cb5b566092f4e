/*
 * Declares the server calls as a Retrofit service: event lookup, file and image downloads, device
 * token registration and resource-view reporting. Methods taking a Callback run asynchronously and
 * hand back either a Gson-parsed object or the raw Response. The two download methods instead
 * return RxJava Observables that emit the raw Response, leaving the body bytes to the subscriber.
 */
package com.valmerel.gts615;

import com.valmerel.gts615.util.Event_DAO;
import com.valmerel.gts615.util.GcmCall_DAO;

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
	void getEventId(@Path(value = "eventId") String eventId, Callback<Event_DAO> callback);

	@GET("/files/resource/{pdfName}")
	@Headers("Content-Type: application/pdf")
	Observable<Response> getFile(@Path("pdfName")String pdfName);

	/**
	 * Fetches a file stored at the server root under the given name.
	 */
	@GET("/{ImageName}")
	Observable<Response> getImageFile(@Path("ImageName") String ImageName);

	@FormUrlEncoded
	@POST("/device_info")
	void postGCM(@Field("event") String event, @Field("type") String type, @Field("token") String token, @Field("device") String device, @Field("os") String os, @Field("version") String version, @Field("bundle") String bundle, Callback<GcmCall_DAO> callback);

	@FormUrlEncoded
	@POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
	void postResource(@Path(value = "eventId") String eventId, @Path(value = "resourceId") String resId, @Field("token") String token, Callback<Response> callback);

	@GET("/device_info/{token}")
	void getToken(@Path(value = "token") String token, Callback<Response> callback);
}
