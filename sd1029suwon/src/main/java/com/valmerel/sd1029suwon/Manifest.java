/*
 * Exposes the app-scoped C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.valmerel.sd1029suwon;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valmerel.sd1029suwon.permission.C2D_MESSAGE";
    }
}
