/*
 * A static wrapper that calls the native method rc and nothing else.
 */
package com.fenvoro.lemon_java;

public class Reachability {


  public static void checkReachability() {
    // Call native function
    rc();
  }


  public static native void rc();
}
