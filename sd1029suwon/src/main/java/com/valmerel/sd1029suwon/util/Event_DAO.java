/*
 * Plain data holder for one event record, filled by Gson from the JSON keys named in each
 * @SerializedName; keys absent from the JSON leave their fields null.
 */
package com.valmerel.sd1029suwon.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {

    @SerializedName("tel")
    public String tel;
    @SerializedName("address")
    public String address;
    @SerializedName("map")
    public String map;
    @SerializedName("color")
    public String color;
    /**
     * Held as text like every field here, so callers must compare strings, not booleans.
     */
    @SerializedName("is_delete")
    public String is_delete;
    @SerializedName("user")
    public String user;
    @SerializedName("description")
    public String description;
    @SerializedName("title")
    public String title;
    @SerializedName("eventId")
    public String eventId;
    @SerializedName("place")
    public String place;
    @SerializedName("id")
    public String id;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
}
