/*
 * Turns loopback http URLs printed in console output into links that can start a JavaScript debug
 * session. applyFilter drops lines that contain no local prefix, then the base URL filter finds
 * the links and calls buildHyperlinkInfo, which wraps local URLs in
 * JSDebuggerStarterHyperlinkInfo. When a link is clicked with Ctrl+Shift, read from the current
 * mouse event, it runs a debug configuration whose uri equals the URL. A plain click shows a hint
 * about that shortcut and opens the URL as usual.
 */
package com.intellij.javascript.debugger.attach

import com.intellij.execution.RunManager
import com.intellij.execution.compound.ConfigurationSelectionUtil
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.execution.runners.ExecutionUtil
import com.intellij.ide.IdeBundle
import com.intellij.ide.IdeEventQueue
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationDisplayType
import com.intellij.notification.NotificationsConfiguration
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.awt.RelativePoint
import com.intellij.util.ui.UIUtil
import java.awt.event.MouseEvent
import java.util.function.BiConsumer

class JSDebuggerUrlFilter(project: Project) : UrlFilter(project) {

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    // This cheap check runs first, so lines without any http URL skip the prefix scan.
    if (!line.contains("http://")) return null
    if (!DEBUGGABLE_URL_PREFIXES.any { line.contains(it) }) return null
    return super.applyFilter(line, entireLength)
  }

  override fun buildHyperlinkInfo(url: String): HyperlinkInfo {
    val baseHyperlinkInfo = super.buildHyperlinkInfo(url)
    // Only links that start with a loopback prefix get the debugger handler. Other URLs in a line
    // that passed applyFilter keep the base behaviour.
    if (DEBUGGABLE_URL_PREFIXES.any { url.startsWith(it) }) {
      return JSDebuggerStarterHyperlinkInfo(url, baseHyperlinkInfo)
    }
    return baseHyperlinkInfo
  }

  class JSDebuggerStarterHyperlinkInfo(val url: String, val baseHyperlinkInfo: HyperlinkInfo) : HyperlinkInfo {

    override fun navigate(project: Project?) {
      // With no project there is no run manager, so the click falls back to plain navigation.
      if (project == null) {
        baseHyperlinkInfo.navigate(project)
        return
      }

      // Ctrl+Shift+click starts a debug session instead of just opening the URL
      val currentEvent = IdeEventQueue.getInstance().trueCurrentEvent
      // All three conditions must hold. A keyboard-triggered navigation is not a MouseEvent, so it
      // always takes the plain path.
      if (currentEvent is MouseEvent
          && UIUtil.isControlKeyDown(currentEvent)
          && currentEvent.isShiftDown) {
        startRunConfiguration(project)
      }
      else {
        // The hint is shown before the URL opens, so the user learns about the shortcut on every
        // plain click until they turn it off.
        showNotification(project)
        baseHyperlinkInfo.navigate(project)
      }
    }

    private fun startRunConfiguration(project: Project) {
      val factory = JavascriptDebugConfigurationType.getTypeInstance()
      (RunManager.getInstance(project) as? RunManagerImpl)?.let { runManager ->
        val availableConfigurationSettings = runManager
          .getConfigurationSettingsList(factory)
          .filter {
            // The uri must match the clicked URL exactly. Configurations that are not
            // JavaScriptDebugConfiguration yield null here and never match.
            return@filter (it.configuration as? JavaScriptDebugConfiguration)?.uri == url
          }
        // Exactly one match runs straight away under the debug executor, with no prompt.
        if (availableConfigurationSettings.size == 1) {
          ExecutionUtil.runConfiguration(availableConfigurationSettings[0], DefaultDebugExecutor.getDebugExecutorInstance())
        }
        else if (availableConfigurationSettings.size > 1) {
          // With several matches the user picks one. Only the first selected configuration is run,
          // after it is mapped back to its settings.
          ConfigurationSelectionUtil.createPopup(project,
                                                 runManager,
                                                 availableConfigurationSettings.map { it.configuration },
                                                 BiConsumer { selectedConfigurations, _ ->
                                                   selectedConfigurations.firstOrNull()
                                                     ?.let { runManager.findSettings(it) }
                                                     ?.let { ExecutionUtil.runConfiguration(it, DefaultDebugExecutor.getDebugExecutorInstance()) }
                                                 })
            .let {
              // The popup opens at the mouse position when the triggering event is a mouse event,
              // and otherwise in the centre of the focused component.
              val event = IdeEventQueue.getInstance().trueCurrentEvent
              if (event is MouseEvent) {
                it.show(RelativePoint(event))
              }
              else {
                it.showInFocusCenter()
              }
            }
        }
        else {
          // When nothing matches, a temporary configuration is created for this URL.
          val configurationSettings = runManager.createConfiguration("JavaScript Debug", factory)
          configurationSettings.isTemporary = true
          val configuration = configurationSettings.configuration as JavaScriptDebugConfiguration
          configuration.uri = url
          // The generated name is set only after the uri has been assigned.
          configuration.setGeneratedName()
          // The configuration is registered and selected before it runs, so it shows up as the
          // current run configuration.
          runManager.addConfiguration(configurationSettings)
          runManager.setSelectedConfiguration(configurationSettings)
          ExecutionUtil.runConfiguration(configurationSettings, DefaultDebugExecutor.getDebugExecutorInstance())
        }
      }
    }

    @Suppress("HardCodedStringLiteral")
    private fun showNotification(project: Project) {
      // The shortcut hint names Cmd on macOS and Ctrl elsewhere.
      val message = JSDebuggerBundle.message("js.debugger.terminal.start.debugger.from.url", if (SystemInfo.isMac) "Cmd" else "Ctrl")
      notificationManager.notify(content = message, project = project,
                                 action = object : NotificationAction(IdeBundle.message("do.not.ask.me.again")) {
                                   override fun actionPerformed(e: AnActionEvent, notification: Notification) {
                                     // This switches the whole notification group to display type
                                     // NONE, so later hints are suppressed as well, not just this
                                     // balloon.
                                     NotificationsConfiguration.getNotificationsConfiguration()
                                       .changeSettings(toolWindowGroup.displayId,
                                                       NotificationDisplayType.NONE, false, false)
                                     notification.hideBalloon()
                                   }
                                 })
    }
  }
}
