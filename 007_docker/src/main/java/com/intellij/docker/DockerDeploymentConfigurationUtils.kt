/*
 * Converts between files and the path strings a deployment configuration stores. A path is saved
 * relative to the project base when the file lies under it and absolute otherwise, always with
 * forward slashes. On reading, a relative path is resolved against the base again. A separate
 * helper splits a joined tag list.
 */
package com.intellij.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ArrayUtil
import java.io.File

fun Project.setSourceFile(model: DockerDeploymentConfiguration, sourceFile: File?) {
  model.setSourceFilePath(sourceFile?.let { getPathToStore(it) })
}

fun Project.setManySourceFiles(model: DockerDeploymentConfiguration, sourceFiles: List<File>) {
  val mainFile = sourceFiles.getOrNull(0)
  // The first file becomes the main source and the rest become secondary; a single file leaves the
  // secondary list empty.
  val secondaryFiles = if (sourceFiles.isEmpty()) emptyList() else sourceFiles.subList(1, sourceFiles.size)

  setSourceFile(model, mainFile)
  model.secondarySourceFiles = secondaryFiles.map { getPathToStore(it) }
}

fun Project.setSourceFile(model: DockerDeploymentConfiguration, sourceFile: VirtualFile?) {
  model.setSourceFilePath(sourceFile?.let { getPathToStore(it) })
}

fun Project.isForSameFile(model: DockerDeploymentConfiguration, file: VirtualFile): Boolean {
  return FileUtil.filesEqual(VfsUtilCore.virtualToIoFile(file), getSourceFile(model))
}

fun Project.getSourceFile(model: DockerDeploymentConfiguration): File? {
  return getSourceFile(model.getSourceFilePath())
}

fun Project.getSourceFile(path: String?): File? {
  if (path == null || path.isBlank()) return null
  val file = File(FileUtil.toSystemDependentName(path))
  // A relative path is joined to the base, so "docker/Dockerfile" with base /home/p gives
  // /home/p/docker/Dockerfile; a null base leaves the path relative.
  return if (file.isAbsolute) file else File(getBasePath(), file.path)
}

fun Project.getPathToStore(file: VirtualFile): String {
  return getPathToStore(VfsUtilCore.virtualToIoFile(file))
}

fun Project.getPathToStore(file: File): String {
  return FileUtil.toSystemIndependentName(makeProjectRelative(file))
}

private fun Project.makeProjectRelative(ioFile: File): String {
  val basePath = getBasePath()
  if (basePath != null) {
    // getRelativePath gives null when no relative form exists, and then the absolute path is
    // stored.
    val relativePath = FileUtil.getRelativePath(File(basePath), ioFile)
    if (relativePath != null) return relativePath
  }
  return ioFile.absolutePath
}

fun splitTags(allTagsJoined: String?): Array<String> {
  if (allTagsJoined == null || allTagsJoined.isBlank()) return ArrayUtil.EMPTY_STRING_ARRAY
  // Any run of whitespace and commas is one separator, so "a, b  c" gives [a, b, c].
  val result = allTagsJoined.split("(\\s|,)+".toRegex()).toTypedArray()
  // leading or trailing separators leave blank entries behind
  if (result.any { s: String -> s.isBlank() }) {
    return result.filter { s: String -> !s.isBlank() }.toTypedArray()
  }
  return result
}
