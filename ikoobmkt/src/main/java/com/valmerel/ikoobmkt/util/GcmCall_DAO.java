/*
 * Gson-mapped data holder for a JSON record with bundle, type, device, event, OS, token, version
 * and timestamp strings, plus a nested object read into the inner Apps class. Each field is filled
 * from the JSON key named in its annotation.
 */
package com.valmerel.ikoobmkt.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {


    /**
     * Filled from the nested "apps" JSON object, whose keys map to the fields of Apps.
     */
    @SerializedName("apps")
    public Apps apps;


    @SerializedName("bundle")
    public String bundle;

    @SerializedName("type")
    public String type;

    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("device")
    public String device;


    @SerializedName("event")
    public String event;


    @SerializedName("os")
    public String os;

    @SerializedName("regDate")
    public String regDate;

    @SerializedName("token")
    public String token;

    @SerializedName("updatedAt")
    public String updatedAt;

    @SerializedName("version")
    public String version;

    /**
     * Non-static inner class, so Java ties each instance to an enclosing GcmCall_DAO object.
     */
    public class Apps {

        @SerializedName("bundle")
        public String bundle;

        @SerializedName("createdAt")
        public String createdAt;

        @SerializedName("id")
        public String id;

        @SerializedName("type")
        public String type;

        @SerializedName("updatedAt")
        public String updatedAt;

        @SerializedName("url")
        public String url;

        @SerializedName("version")
        public String version;


    }
}
