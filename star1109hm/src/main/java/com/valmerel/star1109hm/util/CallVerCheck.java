/*
 * Callback contract: implementers receive a URL string through one method.
 */
package com.valmerel.star1109hm.util;

public interface CallVerCheck {
    void callVerCheck(String url);
}
