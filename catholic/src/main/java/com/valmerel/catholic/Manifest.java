/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.valmerel.catholic;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.valmerel.catholic.permission.C2D_MESSAGE";
    }
}
