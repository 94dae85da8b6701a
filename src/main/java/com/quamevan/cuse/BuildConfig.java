package com.quamevan.cuse;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
