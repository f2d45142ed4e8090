// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.ArrayList;
import java.util.List;

/** Builds a notification of a group: its title, content, type and actions. */
public class NotificationBuilder {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final List<AnAction> myActions = new ArrayList<>();

  public NotificationBuilder(String groupId, String title, String content, NotificationType type) {
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public NotificationBuilder addAction(AnAction action) {
    myActions.add(action);
    return this;
  }

  public Notification build() {
    Notification notification = new Notification(myGroupId, myTitle, myContent, myType);
    myActions.forEach(notification::addAction);
    return notification;
  }
}
