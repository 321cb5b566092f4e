/*
 * Single-method callback that passes a URL string to its implementer.
 */
package com.valmerel.sd1029suwon.util;

public interface CallVerCheck {
    void callVerCheck(String url);
}
