/*
 * Callback BudUtil invokes with a download URL when a newer version exists.
 */
package com.valmerel.htn0817.util;

public interface CallVerCheck {
    void callVerCheck(String _Url);
}
