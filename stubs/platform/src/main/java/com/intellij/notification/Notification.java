// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A balloon message with actions; notify() hands it to the project's Notifications.TOPIC subscribers. */
public class Notification {
  public static final DataKey<Notification> KEY = DataKey.create("Notification");
  private final String myTitle;
  private final List<AnAction> myActions = new ArrayList<>();
  private final List<Runnable> myWhenExpired = new ArrayList<>();
  private boolean myExpired;

  public Notification(String groupId, Icon icon, String title, String subtitle, String content, NotificationType type,
                      NotificationListener listener) {
    myTitle = title;
    myContent = content;
    myListener = listener;
  }

  private final NotificationListener myListener;

  /** Hears of clicks on the links of the content. */
  public NotificationListener getListener() {
    return myListener;
  }

  public Notification(String groupId, String title, String content, NotificationType type) {
    this(groupId, null, title, null, content, type, null);
  }

  public String getTitle() {
    return myTitle;
  }

  private final String myContent;

  public String getContent() {
    return myContent;
  }

  /** The stand-in host shows no balloon, so there is none to hide. */
  public void hideBalloon() {
  }

  public Notification addAction(AnAction action) {
    myActions.add(action);
    return this;
  }

  public List<AnAction> getActions() {
    return Collections.unmodifiableList(myActions);
  }

  public Notification whenExpired(Runnable whenExpired) {
    myWhenExpired.add(whenExpired);
    return this;
  }

  public void notify(Project project) {
    // A null project throws here, while the platform's Notification accepts null and posts to the
    // application instead.
    project.getMessageBus().syncPublisher(Notifications.TOPIC).notify(this);
  }

  public void expire() {
    if (myExpired) return;
    myExpired = true;
    myWhenExpired.forEach(Runnable::run);
  }

  public boolean isExpired() {
    return myExpired;
  }
}
