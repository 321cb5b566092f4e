/*
 * Plain data holder that Gson fills from a JSON object: each @SerializedName key maps onto a
 * public String field of the same name, and any key missing from the JSON leaves its field null.
 */
package com.valmerel.gts0824.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {


    @SerializedName("color")
    public String color;
    @SerializedName("user")
    public String user;
    @SerializedName("id")
    public String id;
    @SerializedName("map")
    public String map;
    @SerializedName("title")
    public String title;
    @SerializedName("address")
    public String address;
    /**
     * Held as a String, not a boolean, so any flag test must compare text.
     */
    @SerializedName("is_delete")
    public String is_delete;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("eventId")
    public String eventId;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("place")
    public String place;
    @SerializedName("tel")
    public String tel;
    @SerializedName("description")
    public String description;



}
