/*
 * Gson fills these three fields from matching JSON keys of an error response; keys missing from
 * the JSON leave them null.
 */
package com.valmerel.sd1029suwon;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {

    @SerializedName("statusCode")
    public String statusCode;

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;
}
