/*
 * Single-method callback contract through which a caller passes one URL string.
 */
package com.valmerel.sd1028dj.util;

public interface CallVerCheck {
    public void callVerCheck(String url);
}
