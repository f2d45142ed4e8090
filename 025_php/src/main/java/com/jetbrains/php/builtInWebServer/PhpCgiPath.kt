package com.jetbrains.php.builtInWebServer

import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationListener
import com.intellij.notification.SingletonNotificationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.php.PhpBundle
import com.jetbrains.php.config.PhpProjectConfigurable
import com.jetbrains.php.config.PhpProjectWorkspaceConfiguration
import com.jetbrains.php.config.interpreters.PhpInterpretersManagerImpl
import com.jetbrains.php.ui.PhpUiUtil
import java.io.File
import javax.swing.event.HyperlinkEvent

/**
 * One balloon group for every php-cgi notification of the built-in server.
 */
internal val NOTIFICATION_GROUP = NotificationGroup.balloonGroup("PHP-CGI Server")

/**
 * The php-cgi executable beside the php executable of the project's interpreter. When there is none (no interpreter, a
 * remote one, no php-cgi in its folder), the notification, if given, tells why, with a link to the PHP settings.
 */
internal fun getPhpCgiPath(project: Project, notification: SingletonNotificationManager?): File? {
  val interpreterName = PhpProjectWorkspaceConfiguration.getInstance(project).interpreterName
  // The interpreter is looked up by the name in the workspace configuration; an unknown or empty
  // name gives null.
  val interpreter = PhpInterpretersManagerImpl.getInstance(project).findInterpreter(interpreterName)
  val error = when {
    interpreter == null -> PhpBundle.message("php.cgi.no.interpreter")
    interpreter.isRemote -> PhpBundle.message("php.cgi.remote.interpreter", interpreter.name)
    else -> {
      // php-cgi is sought beside the interpreter's executable: a home path of /usr/bin/php gives
      // /usr/bin/php-cgi, and on Windows the name ends in .exe.
      val phpCgi = File(File(interpreter.homePath).parentFile, if (SystemInfo.isWindows) "php-cgi.exe" else "php-cgi")
      // Returning here skips the notification; only the failing branches reach it.
      if (phpCgi.isFile) return phpCgi
      PhpBundle.message("php.cgi.not.found", phpCgi.path)
    }
  }
  // With no notification manager the caller gets null and no message.
  notification?.notify(error, project)
  return null
}

/** Opens the PHP settings when the link of a php-cgi notification is clicked. */
internal class PhpCgiServiceNotificationListener(private val project: Project) : NotificationListener {
  override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
    // Any link in the notification opens the settings; the event itself is not examined.
    PhpUiUtil.editConfigurable(project, PhpProjectConfigurable(project))
  }
}
