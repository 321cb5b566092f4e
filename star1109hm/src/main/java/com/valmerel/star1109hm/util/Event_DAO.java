/*
 * Plain data holder that Gson fills from JSON describing an event, binding each public String
 * field to the key named in its SerializedName annotation. A field whose key is missing from the
 * JSON stays null.
 */
package com.valmerel.star1109hm.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("title")
    public String title;
    @SerializedName("map")
    public String map;
    @SerializedName("is_delete")
    public String is_delete;
    @SerializedName("tel")
    public String tel;
    @SerializedName("user")
    public String user;
    @SerializedName("id")
    public String id;
    @SerializedName("description")
    public String description;
    @SerializedName("place")
    public String place;
    @SerializedName("color")
    public String color;
    @SerializedName("address")
    public String address;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
    /**
     * Read from its own eventId key, apart from id above.
     */
    @SerializedName("eventId")
    public String eventId;
}
