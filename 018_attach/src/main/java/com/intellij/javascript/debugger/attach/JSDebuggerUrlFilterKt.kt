/*
 * Holds shared values for JSDebuggerUrlFilter: the loopback URL prefixes it treats as debuggable,
 * and the balloon notification group and manager it uses for the shortcut hint.
 */
@file:JvmName("JSDebuggerUrlFilterKt")

package com.intellij.javascript.debugger.attach

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.notification.SingletonNotificationManager

internal val DEBUGGABLE_URL_PREFIXES = arrayOf("http://localhost", "http://127.0.0.1", "http://::1")
@Suppress("HardCodedStringLiteral")
internal val toolWindowGroup = NotificationGroup.balloonGroup("JavaScript Debugger Console URL Starter")
internal val notificationManager = SingletonNotificationManager(toolWindowGroup, NotificationType.INFORMATION)
