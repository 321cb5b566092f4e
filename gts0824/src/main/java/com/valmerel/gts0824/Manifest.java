package com.valmerel.gts0824;

public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive Google Cloud Messaging messages from this application.
     */
    public static final String C2D_MESSAGE = "com.valmerel.gts0824.permission.C2D_MESSAGE";
  }
}
