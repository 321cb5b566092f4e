/*
 * Gson data holder that maps a JSON event record onto public fields, one per serialized key. Every
 * field, timestamps and flags included, is a String, so callers must parse or compare values as
 * text themselves.
 */
package com.valmerel.gts615.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("id")
    public String id;
    @SerializedName("eventId")
    public String eventId;
    @SerializedName("place")
    public String place;
    @SerializedName("title")
    public String title;
    @SerializedName("color")
    public String color;
    @SerializedName("map")
    public String map;
    @SerializedName("address")
    public String address;
    @SerializedName("tel")
    public String tel;
    @SerializedName("description")
    public String description;
    /**
     * The deletion flag arrives as text, not a boolean, and is left unparsed.
     */
    @SerializedName("is_delete")
    public String is_delete;


    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("updatedAt")
    public String updatedAt;

    @SerializedName("user")
    public String user;
}
