// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

/** Receives the notifications that are shown in a project (published on the project's message bus). */
public interface Notifications {
  Topic<Notifications> TOPIC = Topic.create("Notifications", Notifications.class);

  void notify(Notification notification);
}
