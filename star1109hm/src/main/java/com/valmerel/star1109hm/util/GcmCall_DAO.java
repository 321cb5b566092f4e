/*
 * Plain data holder that Gson fills from a JSON registration record. Device, os, token, bundle,
 * version, type, event and timestamps map to String fields, and the nested apps object maps to the
 * inner Apps type. A field whose key is absent from the JSON stays null.
 */
package com.valmerel.star1109hm.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {

    @SerializedName("device")
    public String device;
    @SerializedName("os")
    public String os;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    @SerializedName("token")
    public String token;
    @SerializedName("bundle")
    public String bundle;
    @SerializedName("version")
    public String version;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("createdAt")
    public String createdAt;
    /**
     * Stays null when the JSON has no apps key.
     */
    @SerializedName("apps")
    public Apps apps;

    /**
     * Fields of the nested apps object, which carries its own bundle, type and version apart from
     * the outer record's.
     */
    public class Apps {
        @SerializedName("url")
        public String url;
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("type")
        public String type;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("updatedAt")
        public String updatedAt;
        @SerializedName("id")
        public String id;
        @SerializedName("version")
        public String version;
    }
}
