// Stand-in of the host's API, written from this project's callers.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

/** Shows one notification of its group at a time: a new one expires the one before. A group switched off shows none. */
class SingletonNotificationManager(private val group: NotificationGroup, private val type: NotificationType,
                                   private val listener: NotificationListener? = null) {
  private var current: Notification? = null

  fun notify(content: String, project: Project?, action: AnAction? = null) {
    if (NotificationsConfiguration.getNotificationsConfiguration().getDisplayType(group) == NotificationDisplayType.NONE) return
    current?.expire()
    val notification = Notification(group.displayId, null, "", null, content, type, listener)
    action?.let { notification.addAction(it) }
    current = notification
    project?.let { notification.notify(it) }
  }
}
