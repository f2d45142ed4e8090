/*
 * Base for the Docker run configuration actions: actionPerformed calls execute, and the project is
 * read from the helper once, at construction.
 */
package com.intellij.docker

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

abstract class RunConfigActionBase(private val helper: DockerRunConfigurationCreator) : AnAction() {
  protected val project: Project = helper.getProject()

  override fun actionPerformed(e: AnActionEvent) {
    execute()
  }

  abstract fun execute()

  protected fun getHelper(): DockerRunConfigurationCreator {
    return helper
  }

}
