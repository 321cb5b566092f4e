package com.valmerel.gts615;

// should be permission of FCM
public  final class Manifest {
    public  static final class permission {
        public static final String C2D_MESSAGE="com.valmerel.gts615.permission.C2D_MESSAGE";
    }
}
