// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification;

import com.intellij.util.messages.Topic;

/** Receives the notifications that are shown in a project (published on the project's message bus). */
public interface Notifications {
  Topic<Notifications> TOPIC = Topic.create("Notifications", Notifications.class);

  void notify(Notification notification);

  /** Shows notifications: publishes them to the project's listeners, or to the application's when there is no project. */
  final class Bus {
    private Bus() {
    }

    public static void notify(Notification notification) {
      notify(notification, null);
    }

    public static void notify(Notification notification, com.intellij.openapi.project.Project project) {
      com.intellij.util.messages.MessageBus bus = project != null ? project.getMessageBus()
                                                                  : com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus();
      // Published at once here on the calling thread; IntelliJ, outside tests, delivers on the
      // event dispatch thread.
      bus.syncPublisher(TOPIC).notify(notification);
    }
  }
}
