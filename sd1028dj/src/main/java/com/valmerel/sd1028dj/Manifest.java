/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.valmerel.sd1028dj;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valmerel.sd1028dj.permission.C2D_MESSAGE";
    }
}
