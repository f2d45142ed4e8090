// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

/** How the notifications of a group are shown; NONE shows them not at all. */
public enum NotificationDisplayType {
  NONE, BALLOON, STICKY_BALLOON, TOOL_WINDOW
}
