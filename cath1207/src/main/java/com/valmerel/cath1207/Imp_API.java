/*
 * Declares the REST endpoints as a Retrofit interface. Each `@Path` value is put into its URL
 * template, and `@FormUrlEncoded` posts send their `@Field` values as a form body. The methods
 * that take a `Callback` return nothing and hand their parsed result to that callback. The two
 * file getters instead return RxJava Observables of the raw response.
 */
package com.valmerel.cath1207;

import com.valmerel.cath1207.util.Event_DAO;
import com.valmerel.cath1207.util.GcmCall_DAO;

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

    @GET("/event/{eventId}") void getEventId(@Path("eventId") String eventId, Callback<Event_DAO> callback);

    /**
     * Both ids go into the URL path, and only the token is sent in the form body.
     */
    @FormUrlEncoded @POST("/m/event/{eventId}/resource/{resourceId}/resource_views")
    void postResource(@Path("eventId") String eventId, @Path("resourceId") String resourceId, @Field("token")String token, Callback<Response> callback);

    @GET("/device_info/{token}") void getToken(@Path("token") String token, Callback<Response> callback);
    @FormUrlEncoded @POST("/device_info") void postGCM(@Field("event") String PID,
                                                       @Field("type") String TYPE,
                                                       @Field("token") String TOKEN,
                                                       @Field("device") String DEVICE,
                                                       @Field("os") String OS,
                                                       @Field("version") String VER,
                                                       @Field("bundle") String BND,
                                                       Callback<GcmCall_DAO> callback);

    /**
     * `ImageName` fills the single path segment, so the image is requested from the server root.
     */
    @GET("/{ImageName}")
    Observable<Response> getImageFile(@Path("ImageName") String ImageName);
    @GET("/files/resource/{pdfName}")
    @Headers({
            "Content-Type: application/pdf"
    })
    Observable<Response> getFile(@Path("pdfName") String pdfName);



}
