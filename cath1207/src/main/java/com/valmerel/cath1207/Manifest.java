/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.valmerel.cath1207;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.valmerel.cath1207.permission.C2D_MESSAGE";
    }
}
