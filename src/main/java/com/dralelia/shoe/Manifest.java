/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package com.dralelia.shoe;

public final class Manifest {
  public static final class permission {
    public final static String JPUSH_MESSAGE="com.dralelia.shoe.permission.JPUSH_MESSAGE";
  }
}
