/*
 * Runs php-cgi as a FastCGI backend for the built-in web server, listening on the loopback address
 * at the port the base service supplies. createProcessHandler resolves the php-cgi path, builds
 * the command line, records the path in currentPhpCgiPath and then subscribes, once, to
 * interpreter changes. When the interpreter later resolves to a different path, the listener
 * clears the recorded path and resets processHandler, so the next request starts a fresh process.
 * Console output gets PHP message filters with a path mapper, and the console tool window gets its
 * own id and icon.
 */
package com.jetbrains.php.builtInWebServer

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.OSProcessHandler
import com.intellij.notification.NotificationType
import com.intellij.notification.SingletonNotificationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.util.PathUtil
import com.jetbrains.php.config.PhpProjectWorkspaceConfiguration
import com.jetbrains.php.config.PhpProjectWorkspaceConfigurationListener
import com.jetbrains.php.run.PhpExecutionUtil
import com.jetbrains.php.util.pathmapper.PhpPathMapper
import icons.PhpIcons
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.Icon
import org.jetbrains.io.fastCgi.FastCgiService

internal class PhpCgiService(project: Project) : FastCgiService(project) {
    /**
     * Volatile because createProcessHandler writes it and the interpreter-change callback reads
     * and clears it.
     */
    @Volatile
    private var currentPhpCgiPath: String? = null
    private val configurationChangedListenerAdded = AtomicBoolean()
    private val notification = SingletonNotificationManager(NOTIFICATION_GROUP, NotificationType.ERROR,
                                                            PhpCgiServiceNotificationListener(project))

    private fun addConfigurationChangedListener() {
        // compareAndSet lets only the first successful start subscribe, even when processes are
        // restarted repeatedly or concurrently.
        if (!configurationChangedListenerAdded.compareAndSet(false, true)) {
            return
        }
        // Connecting with this service as parent disposable ends the subscription when the service
        // is disposed.
        project.messageBus.connect(this)
            .subscribe(PhpProjectWorkspaceConfiguration.TOPIC, object : PhpProjectWorkspaceConfigurationListener {
                override fun interpreterChanged() {
                    // A null path means no process was started or it was already reset, so the
                    // change is ignored.
                    currentPhpCgiPath?.let { currentPhpCgiPath ->
                        val newPhpCgiPath = getPhpCgiPath(project, null)
                        // A null new path also differs from the recorded one, so losing the
                        // interpreter resets the process too.
                        if (newPhpCgiPath?.path != currentPhpCgiPath) {
                            this@PhpCgiService.currentPhpCgiPath = null
                            processHandler.reset()
                        }
                    }
                }
            })
    }

    override fun createProcessHandler(project: Project, port: Int): OSProcessHandler? {
        // If no php-cgi path resolves, no process starts and no listener is added.
        val phpCgi = getPhpCgiPath(project, notification) ?: return null
        val commandLine = GeneralCommandLine()
        currentPhpCgiPath = phpCgi.path
        commandLine.setExePath(currentPhpCgiPath!!)
        commandLine.addParameter("-e")
        commandLine.addParameter("-b")
        commandLine.addParameter("${InetAddress.getLoopbackAddress().hostAddress}:$port")
        val projectDir = project.guessProjectDir()
        // Without a guessable project directory the working directory is left unset.
        if (projectDir != null) {
            commandLine.setWorkDirectory(PathUtil.toSystemDependentName(projectDir.path))
        }
        val handler = OSProcessHandler(commandLine)
        addConfigurationChangedListener()
        return handler
    }

    override fun configureConsole(consoleBuilder: TextConsoleBuilder) {
        consoleBuilder.filters(*PhpExecutionUtil.getConsoleMessageFilters(this.project, PhpPathMapper.create(this.project)))
    }

    override fun getConsoleToolWindowId() = "PHP-CGI Server"

    override fun getConsoleToolWindowIcon(): Icon = PhpIcons.PhpIcon

    companion object {
        internal fun getInstance(project: Project): PhpCgiService = project.getService<PhpCgiService>(PhpCgiService::class.java)
    }
}
