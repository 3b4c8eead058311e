package com.dalvorio.sctstore;

public final class Manifest {
  /**
   * Permission name strings; this one is prefixed with the application id.
   */
  public static final class permission {
    /**
     * Internal permission protecting receiving of JPush messages
     */
    public static final String JPUSH_MESSAGE = "com.gxal.qqg.permission.JPUSH_MESSAGE";
  }
}
