/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.valmerel.ikoobmkt;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valmerel.ikoobmkt.permission.C2D_MESSAGE";
    }
}
