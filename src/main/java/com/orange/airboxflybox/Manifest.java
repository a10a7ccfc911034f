/*
 * Holds the C2D_MESSAGE permission name under the application's package id.
 */
package com.orange.airboxflybox;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.orange.labs.airboxlite.permission.C2D_MESSAGE";
  }
}
