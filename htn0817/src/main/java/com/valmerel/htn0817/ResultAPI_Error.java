/*
 * Gson target for an API error body, mapping the error, message and statusCode JSON fields, all as
 * strings.
 */
package com.valmerel.htn0817;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {
    public ResultAPI_Error(){}

    @SerializedName("error")
    public String error;
    @SerializedName("message")
    public String message;
    @SerializedName("statusCode")
    public String statusCode;
}
