/*
 * Callback interface whose single method passes an implementer a URL string.
 */
package com.valmerel.gts0824.util;

public interface CallVerCheck {
    void callVerCheck(String mUrl);
}
