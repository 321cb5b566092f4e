/*
 * Callback interface whose single method receives one URL string.
 */
package com.valmerel.ikoobmkt.util;

public interface CallVerCheck {
    void callVerCheck(String url);
}
