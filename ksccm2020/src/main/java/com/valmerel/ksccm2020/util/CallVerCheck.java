/*
 * Single-method callback through which an implementer receives a URL string.
 */
package com.valmerel.ksccm2020.util;

public interface CallVerCheck {
    public void callVerCheck(String url);
}
