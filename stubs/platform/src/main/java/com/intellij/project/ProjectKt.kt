// Stand-in of the host's API, written from this project's callers.
@file:JvmName("ProjectKt")
package com.intellij.project

import com.intellij.openapi.components.impl.stores.IProjectStore
import com.intellij.openapi.project.Project
import java.nio.file.Path

/**
 * The settings store of a project. The stand-in host keeps every project directory-based: the settings live in
 * `<base path>/.idea`, the default project's in the working directory's.
 */
val Project.stateStore: IProjectStore
  get() {
    val base = Path.of(basePath ?: "").toAbsolutePath()
    return object : IProjectStore {
      override fun getProjectFilePath(): Path = base.resolve(".idea").resolve("misc.xml")
      override fun isDirectoryBased(): Boolean = true
    }
  }

val Project.isDirectoryBased: Boolean
  get() = !isDefault && stateStore.isDirectoryBased
