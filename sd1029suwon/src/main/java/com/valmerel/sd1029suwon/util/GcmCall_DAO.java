/*
 * Gson-filled holder for a device record whose nested apps object is mapped to Apps; JSON keys
 * that are absent leave their fields null.
 */
package com.valmerel.sd1029suwon.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {
    @SerializedName("version")
    public String version;
    @SerializedName("token")
    public String token;
    @SerializedName("device")
    public String device;
    @SerializedName("bundle")
    public String bundle;
    /**
     * Null when the JSON has no apps object.
     */
    @SerializedName("apps")
    public Apps apps;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("os")
    public String os;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;


    /**
     * Holds the nested apps object; its bundle, version and type are separate from the outer
     * fields of the same names.
     */
    public class Apps {
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("id")
        public String id;
        @SerializedName("version")
        public String version;
        @SerializedName("type")
        public String type;
        @SerializedName("url")
        public String url;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("updatedAt")
        public String updatedAt;
    }
}
