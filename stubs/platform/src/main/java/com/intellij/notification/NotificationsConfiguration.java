// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The user's choice of how each notification group is shown, kept by the application. */
public class NotificationsConfiguration {
  private final Map<String, NotificationDisplayType> myDisplayTypes = new ConcurrentHashMap<>();

  public static NotificationsConfiguration getNotificationsConfiguration() {
    return ApplicationManager.getApplication().getService(NotificationsConfiguration.class);
  }

  public void changeSettings(String groupId, NotificationDisplayType displayType, boolean shouldLog, boolean shouldReadAloud) {
    // Unlike IntelliJ, this stub drops shouldLog and shouldReadAloud.
    myDisplayTypes.put(groupId, displayType);
  }

  /** The display type the user chose for the group, else the group's own. */
  public NotificationDisplayType getDisplayType(NotificationGroup group) {
    return myDisplayTypes.getOrDefault(group.getDisplayId(), group.getDisplayType());
  }
}
