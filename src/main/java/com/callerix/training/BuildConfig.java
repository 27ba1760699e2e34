package com.callerix.training;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
