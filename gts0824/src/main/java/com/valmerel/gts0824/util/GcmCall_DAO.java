/*
 * Gson data holder for one JSON object; every field is a String except apps, which is read from a
 * nested object into the inner Apps class.
 */
package com.valmerel.gts0824.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {


    @SerializedName("version")
    public String version;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("device")
    public String device;
    @SerializedName("bundle")
    public String bundle;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("token")
    public String token;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    /**
     * Filled from the nested "apps" object; stays null when that key is absent.
     */
    @SerializedName("apps")
    public Apps apps;
    @SerializedName("os")
    public String os;

    /**
     * Shape of the nested apps object; its bundle, type and version keys repeat outer names but
     * are stored separately from the outer fields.
     */
    public class Apps {
        @SerializedName("updatedAt")
        public String updatedAt;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("id")
        public String id;
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("type")
        public String type;
        @SerializedName("version")
        public String version;
        @SerializedName("url")
        public String url;
    }
}
