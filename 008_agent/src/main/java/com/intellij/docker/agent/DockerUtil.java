package com.intellij.docker.agent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reading Docker's status texts ("Up 5 minutes", "Exited (0) 2 hours ago", "Created") and ids.
 */
public final class DockerUtil {
  public static final int SHORT_ID_LENGTH = 12;
  private static final String SHA256_PREFIX = "sha256:";

  private DockerUtil() {
  }

  public static boolean isStartedStatus(@NotNull String status) {
    // Matched by prefix because Docker appends the uptime, e.g. "Up 5 minutes".
    return status.startsWith("Up");
  }

  public static boolean isExitedStatus(@NotNull String status) {
    return status.startsWith("Exited");
  }

  public static boolean isCreatedStatus(@NotNull String status) {
    return status.startsWith("Created");
  }

  /**
   * The short form Docker prints: the first 12 characters, without a "sha256:" prefix.
   */
  public static @Nullable String shortedId(@Nullable String id) {
    if (id == null) return null;
    String plain = id.startsWith(SHA256_PREFIX) ? id.substring(SHA256_PREFIX.length()) : id;
    // E.g. "sha256:0123456789abcdef" gives "0123456789ab". Ids of 12 characters or fewer come back
    // whole.
    return plain.length() > SHORT_ID_LENGTH ? plain.substring(0, SHORT_ID_LENGTH) : plain;
  }
}
