/*
 * Gson fills these string fields from the "error", "statusCode" and "message" keys of an error
 * response.
 */
package com.valmerel.cath1207;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {

    @SerializedName("error")
    public String error;
    @SerializedName("statusCode")
    public String statusCode;
    @SerializedName("message")
    public String message;

}
