/*
 * Gson data holder for one record whose JSON nests an "apps" object, which is read into the inner
 * Apps type. Every leaf value, timestamps included, is kept as a String.
 */
package com.valmerel.sd1028dj.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {
    @SerializedName("bundle")
    public String bundle;
    @SerializedName("apps")
    public Apps apps;
    @SerializedName("token")
    public String token;
    @SerializedName("os")
    public String os;
    @SerializedName("device")
    public String device;
    @SerializedName("version")
    public String version;
    @SerializedName("event")
    public String event;
    @SerializedName("type")
    public String type;
    @SerializedName("createdAt")
    public String createdAt;
    @SerializedName("updatedAt")
    public String updatedAt;
    @SerializedName("regDate")
    public String regDate;

    /**
     * The keys bundle, type, version and the timestamps repeat here, but they bind only at this
     * nested level. As a non-static inner class, Apps needs an enclosing GcmCall_DAO to be built
     * by hand (outer.new Apps()).
     */
    public class Apps {
        @SerializedName("bundle")
        public String bundle;
        @SerializedName("url")
        public String url;
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("version")
        public String version;
        @SerializedName("createdAt")
        public String createdAt;
        @SerializedName("updatedAt")
        public String updatedAt;
    }
}
