package com.valsafen.tthero.dl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
