package dev.env.grouppro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
