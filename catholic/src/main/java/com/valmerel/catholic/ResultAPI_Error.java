/*
 * Gson model for an API error body; absent JSON keys leave the matching field null.
 */
package com.valmerel.catholic;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class ResultAPI_Error {

    @SerializedName( "statusCode" )
    public String statusCode;
    @SerializedName( "error" )
    public String error;
    @SerializedName( "message" )
    public String message;

}
