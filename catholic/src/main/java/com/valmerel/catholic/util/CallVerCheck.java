/*
 * Callback that receives the download URL when a newer app version exists.
 */
package com.valmerel.catholic.util;

public interface CallVerCheck {
    void callVerCheck(String _Url);
}
