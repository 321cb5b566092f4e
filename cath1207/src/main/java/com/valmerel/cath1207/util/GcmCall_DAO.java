/*
 * Gson data holder for a device registration record: token, os, device, version and registration
 * date, plus a nested "apps" object describing an app entry with its own id, type, version, bundle
 * and url. Every value, dates included, is held as a String exactly as received, so callers parse
 * or compare text themselves.
 */
package com.valmerel.cath1207.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {
    /**
     * Filled from the nested "apps" JSON object; its bundle, type and version are separate from
     * the outer fields with the same keys.
     */
    public class Apps {
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("version")
        public String version;
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("url")
        public String url;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("updatedAt")
        public String updatedAt;
    }

    @SerializedName("bundle")
    public String bundle;
    @SerializedName("apps")
    public Apps apps;
    @SerializedName("type")
    public String type;
    @SerializedName("event")
    public String event;
    @SerializedName("token")
    public String token;
    @SerializedName("os")
    public String os;
    @SerializedName("device")
    public String device;
    @SerializedName("version")
    public String version;
    @SerializedName("regDate")
    public String regDate;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
}
