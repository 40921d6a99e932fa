package com.cyratec.renrenfriendslocator;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
