/*
 * Holds the name of the custom C2D_MESSAGE permission as a string constant.
 */
package com.valmerel.ksccm2020;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valmerel.ksccm2020.permission.C2D_MESSAGE";
    }
}
