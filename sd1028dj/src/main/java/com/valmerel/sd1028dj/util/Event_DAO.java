/*
 * Gson data holder for one event record, each JSON key mapped by @SerializedName onto a public
 * String field. Gson leaves a field null when its key is absent from the JSON.
 */
package com.valmerel.sd1028dj.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("color")
    public String color;

    @SerializedName("title")
    public  String title;

    @SerializedName("description")
    public  String description;

    @SerializedName("place")
    public  String place;

    @SerializedName("address")
    public  String address;

    @SerializedName("tel")
    public  String tel;

    @SerializedName("map")
    public  String map;

    @SerializedName("eventId")
    public  String eventId;

    @SerializedName("user")
    public  String user;

    @SerializedName("updatedAt")
    public  String updatedAt;

    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("id")
    public String id;

    /**
     * The deletion flag arrives as text rather than a boolean, so any check on it must compare
     * strings.
     */
    @SerializedName("is_delete")
    public String is_delete;

}
