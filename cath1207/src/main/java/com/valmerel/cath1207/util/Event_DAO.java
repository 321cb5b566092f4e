/*
 * Gson data holder for an event record: each public String field is filled from the JSON key named
 * in its @SerializedName annotation, so ids, timestamps and the delete flag arrive as raw text.
 */
package com.valmerel.cath1207.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("user")
    public String user;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("place")
    public String place;
    @SerializedName("address")
    public String address;
    @SerializedName("tel")
    public String tel;
    @SerializedName("map")
    public String map;
    @SerializedName("color")
    public String color;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("id")
    public String id;
    /**
     * This flag is a String, so callers must compare its text rather than a boolean.
     */
    @SerializedName("is_delete")
    public String is_delete;
    @SerializedName("eventId")
    public String eventId;

}
