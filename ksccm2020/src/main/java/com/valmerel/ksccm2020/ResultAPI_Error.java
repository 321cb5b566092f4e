/*
 * Gson maps the statusCode, error and message keys of an error body onto these string fields.
 */
package com.valmerel.ksccm2020;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {

    @SerializedName("statusCode")
    public String statusCode;

    @SerializedName("error")
    public String error;

    @SerializedName("message")
    public String message;
}
