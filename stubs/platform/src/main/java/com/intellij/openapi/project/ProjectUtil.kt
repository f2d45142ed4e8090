// Stand-in of the host's API, written from this project's callers.
@file:JvmName("ProjectUtilKt")
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

/** The project's base folder, when it is on disk. */
fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)
