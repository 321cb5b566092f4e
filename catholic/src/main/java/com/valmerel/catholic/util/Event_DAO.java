/*
 * Gson maps the reply's "color" value into this single field.
 */
package com.valmerel.catholic.util;

import com.google.gson.annotations.SerializedName;

public class Event_DAO {
    @SerializedName("color")
    public String color;
}
