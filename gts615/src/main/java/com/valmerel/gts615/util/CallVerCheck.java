/*
 * Callback contract whose single method receives a URL string from the caller.
 */
package com.valmerel.gts615.util;

public interface CallVerCheck {
    void callVerCheck(String _Url);
}
