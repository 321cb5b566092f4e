/*
 * Callback contract: an implementer receives a URL string through callVerCheck.
 */
package com.valmerel.cath1207.util;

public interface CallVerCheck {
    void callVerCheck(String url);
}
