/*
 * Gson data holder for a device registration record that carries a device's OS, type, version,
 * bundle, token and event, plus its timestamps. The "apps" key maps to a nested object of type
 * Apps rather than a string; every other value is kept as a String.
 */
package com.valmerel.gts615.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {

    @SerializedName("device")
    public String device;

    @SerializedName("os")
    public String os;

    @SerializedName("type")
    public String type;

    @SerializedName("version")
    public String version;


    @SerializedName("regDate")
    public String regDate;

    @SerializedName("bundle")
    public String bundle;

    @SerializedName("token")
    public String token;

    /**
     * Filled from the nested "apps" JSON object; it stays null when the key is absent.
     */
    @SerializedName("apps")
    public Apps apps;

    @SerializedName("event")
    public String event;


    @SerializedName("createdAt")
    public String createdAt;

    @SerializedName("updatedAt")
    public String updatedAt;


    /**
     * Shape of the nested "apps" object: its own id, type, version, bundle, url and timestamps,
     * all read as strings.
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
}
