/*
 * Plain data holder that Gson fills from a JSON object, matching each key named in an annotation
 * to a public String field. Every field, including ids and timestamps, stays text, so any parsing
 * is left to the callers.
 */
package com.valmerel.ikoobmkt.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {

    @SerializedName("address")
    public String address;

    @SerializedName("color")
    public String color;

    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("description")
    public String description;

    @SerializedName("eventId")
    public String eventId;

    @SerializedName("id")
    public String id;

    @SerializedName("is_delete")
    public String is_delete;

    /**
     * Like the other fields, this holds the raw JSON value for its key.
     */
    @SerializedName("map")
    public String map;

    @SerializedName("place")
    public String place;

    @SerializedName("tel")
    public String tel;

    @SerializedName("title")
    public String title;

    @SerializedName("updatedAt")
    public String updatedAt;

    @SerializedName("user")
    public String user;

}
