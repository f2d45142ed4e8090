/*
 * Defines the non-closeable build log tab, which prefers position 0 and connects to the
 * deployment's deploy log pipe while its content is being built.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerDeployingDeploymentRuntime
import com.intellij.ui.content.Content

internal class DockerBuildLogTab(tabManager: ITabManager) :
  DockerLoggingHandlerTab.Piped(
    tabManager = tabManager,
    title = DockerBundle.message("DockerBuildLogTab.title"),
    closeable = false,
    preferredPosition = 0
  ) {
  override fun createContent(): Content {
    val content = super.createContent()
    val runtime = tabManager.deployment.runtime as? DockerDeployingDeploymentRuntime
    val pipe = runtime?.deployLogPipe
    // Only a deploying runtime with a non-null deployLogPipe gets a pipe attached.
    if (pipe != null) {
      attachPipe(pipe)
    }
    return content
  }
}
