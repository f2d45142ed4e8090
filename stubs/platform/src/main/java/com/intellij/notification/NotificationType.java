// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
