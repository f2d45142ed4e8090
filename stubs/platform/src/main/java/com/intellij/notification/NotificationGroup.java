// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

/** A named kind of notifications, shown in one way unless the user changes it. */
public class NotificationGroup {
  private final String myDisplayId;
  private final NotificationDisplayType myDisplayType;

  public NotificationGroup(String displayId, NotificationDisplayType displayType) {
    myDisplayId = displayId;
    myDisplayType = displayType;
  }

  public static NotificationGroup balloonGroup(String displayId) {
    return new NotificationGroup(displayId, NotificationDisplayType.BALLOON);
  }

  public String getDisplayId() {
    return myDisplayId;
  }

  public NotificationDisplayType getDisplayType() {
    return myDisplayType;
  }
}
