/*
 * Supplies a service instance to use as a parent Disposable. Cleanup can be tied to the project
 * when one is passed, or to the application otherwise. Its own dispose does nothing.
 */
package com.intellij.docker

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

@Service
class DockerPluginDisposable : Disposable {
  override fun dispose() {}

  companion object {

  @JvmStatic
  @JvmOverloads
  fun getInstance(project: Project? = null): Disposable {
    return if (project == null) {
      ServiceManager.getService(DockerPluginDisposable::class.java)
    }
    else {
      ServiceManager.getService(project, DockerPluginDisposable::class.java)
    }
  }
  }
}
