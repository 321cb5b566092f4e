/*
 * Gson model of an API error body, mapping error, message and statusCode; statusCode is kept as a
 * String.
 */
package com.valmerel.sd1028dj;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {

    @SerializedName("error")
    public String error;
    @SerializedName("message")
    public String message;
    @SerializedName("statusCode")
    public String statusCode;

}
