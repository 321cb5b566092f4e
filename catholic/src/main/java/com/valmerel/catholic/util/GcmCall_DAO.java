/*
 * Reply to the token post: the top-level version is compared with apps.version, and apps.url is
 * offered when apps.version is newer.
 */
package com.valmerel.catholic.util;

import com.google.gson.annotations.SerializedName;

public class GcmCall_DAO {

    @SerializedName("version")
    public String version;

    @SerializedName("apps")
    public Apps apps;

    public class Apps {
        @SerializedName("version")
        public String version;
        @SerializedName("url")
        public String url;
    }
}
