/*
 * Gson fills these fields from an error JSON body by annotated key; missing keys stay null.
 */
package com.valmerel.ikoobmkt;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {
    @SerializedName("statusCode")
    public String statusCode;

    @SerializedName("message")
    public String message;

    @SerializedName("error")
    public String error;
}
