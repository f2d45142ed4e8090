// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

/** A server version, major and minor. */
public final class Version {
  private final int myMajor;
  private final int myMinor;

  private Version(int major, int minor) {
    myMajor = major;
    myMinor = minor;
  }

  public static @NotNull Version of(int major, int minor) {
    return new Version(major, minor);
  }

  public boolean isOrGreater(int major, int minor) {
    return myMajor > major || myMajor == major && myMinor >= minor;
  }

  public boolean isOrGreater(@NotNull Version version) {
    return isOrGreater(version.myMajor, version.myMinor);
  }

  @Override
  public String toString() {
    return myMajor + "." + myMinor;
  }
}
