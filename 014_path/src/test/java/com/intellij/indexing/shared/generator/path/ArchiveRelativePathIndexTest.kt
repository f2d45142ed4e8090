/*
 * Checks the archive-relative path index against in-memory virtual files. Entries inside a jar are
 * stored under their path from the archive root, and several puts under one id pile up in order.
 * The stored paths survive disposing the index and reopening its file read-only. A file whose file
 * system is not an archive file system is not recorded.
 */
package com.intellij.indexing.shared.generator.path

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ArchiveRelativePathIndexTest {
  /**
   * Holds only a name, a parent and a file system; the chain of parents ends at a file whose
   * parent is null.
   */
  private class File(private val name: String, private val parent: VirtualFile?, private val fs: VirtualFileSystem) : VirtualFile() {
    override fun getName() = name
    override fun getParent() = parent
    override fun getFileSystem() = fs
  }

  private val jarFs = object : ArchiveFileSystem() {}
  private val jarRoot = File("lib.jar!", null, jarFs)
  /**
   * Names com/a/B.class inside lib.jar!; the expected paths leave out the root's own name and join
   * only the names below it with slashes.
   */
  private val entry = File("B.class", File("a", File("com", jarRoot, jarFs), jarFs), jarFs)

  @Test
  fun `stores archive-relative paths, appends repeats and keeps them after reopening`(@TempDir dir: Path) {
    val file = dir.resolve("paths/index")
    val index = ArchiveRelativePathIndex(file, readonly = false)
    index.putFilePath(1, entry)
    index.putFilePath(1, entry)
    index.putFilePath(2, File("Other.class", jarRoot, jarFs))
    assertEquals(listOf("com/a/B.class", "com/a/B.class"), index.getRelativePath(1))
    index.dispose()

    val reopened = ArchiveRelativePathIndex(file, readonly = true)
    assertEquals(listOf("com/a/B.class", "com/a/B.class"), reopened.getRelativePath(1))
    assertEquals(listOf("Other.class"), reopened.getRelativePath(2))
    reopened.dispose()
  }

  @Test
  fun `skips files outside an archive, so their id stays unknown`(@TempDir dir: Path) {
    val index = ArchiveRelativePathIndex(dir.resolve("index"), readonly = false)
    index.putFilePath(3, File("Local.java", null, object : VirtualFileSystem() {}))
    // An id that was never stored makes the lookup throw NullPointerException instead of returning
    // an empty list.
    assertThrows<NullPointerException> { index.getRelativePath(3) }
    index.dispose()
  }
}
