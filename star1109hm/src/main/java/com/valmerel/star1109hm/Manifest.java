/*
 * Exposes the app's custom permission name as a compile-time string constant, grouped under a
 * nested permission class.
 */
package com.valmerel.star1109hm;

public final class Manifest {
    public static final class permission {
        /**
         * Permission Name : com.valmerel.star1109hm.permission.C2D_MESSAGE
         */
        public static final String C2D_MESSAGE = "com.valmerel.star1109hm.permission.C2D_MESSAGE";
    }
}
