package com.dralelia.shoe;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
