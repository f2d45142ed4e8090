package com.intellij.docker;

/**
 * Which images {@code docker compose down} removes: none, all images of the services, or only
 * those built locally (without a custom tag).
 */
public enum DockerComposeRemoveImagesOnDown {
  /**
   * Case and order differ from DockerComposeDownCliBuilder.ImageKind, so ordinals do not carry
   * over between the two.
   */
  NONE, ALL, LOCAL
}
