/*
 * Holds a JSON error reply, each field read by Gson from its annotated key.
 */
package com.valmerel.gts0824;

import com.google.gson.annotations.SerializedName;

public class ResultAPI_Error {
	@SerializedName("statusCode")
	public String statusCode;
	@SerializedName("error")
	public String error;
	@SerializedName("message")
	public String message;

}
