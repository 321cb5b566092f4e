/*
 * Holds an error response decoded by Gson, mapping the JSON keys statusCode, message and error
 * onto public string fields.
 */
package com.valmerel.star1109hm;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {

    @SerializedName("statusCode"/*entry 항목*/)
    public String statusCode;

    @SerializedName("message"/*entry 항목*/)
    public String message;

    @SerializedName("error"/*entry 항목*/)
    public String error;


}
