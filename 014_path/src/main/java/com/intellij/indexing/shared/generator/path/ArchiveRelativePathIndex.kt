/*
 * Stores, for each integer hash id, the paths of archive entries relative to their archive root in
 * an on-disk persistent map. putFilePath appends a path under the map's lock, getRelativePath
 * reads the list back, and dispose closes the map, compacting it when writable.
 */
package com.intellij.indexing.shared.generator.path

import com.intellij.openapi.Disposable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.ArchiveFileSystem
import com.intellij.util.io.EnumeratorIntegerDescriptor
import com.intellij.util.io.PersistentMapBuilder
import com.intellij.util.io.PersistentMapImpl
import com.intellij.util.io.externalizer.StringCollectionExternalizer
import java.io.IOException
import java.nio.file.Path

class ArchiveRelativePathIndex(
  path: Path,
  val readonly: Boolean,
) : Disposable {
  private val map: PersistentMapImpl<Int, List<String>> = PersistentMapImpl(
    PersistentMapBuilder.newBuilder(
      path,
      EnumeratorIntegerDescriptor.INSTANCE,
      StringCollectionExternalizer.STRING_LIST_EXTERNALIZER
    )
        .withReadonly(readonly)
        .withCompactOnClose(!readonly)
  )

  @Throws(IOException::class)
  fun putFilePath(hashId: Int, file: VirtualFile) {
    val relativePath = getRelativePath(file) ?: return

    // The read, append and write share one lock so concurrent calls for one id don't lose paths; a
    // repeated path is stored twice.
    synchronized(map.dataAccessLock) {
      val paths = map.get(hashId).orEmpty()
      val newPaths = paths + relativePath
      map.put(hashId, newPaths)
    }
  }

  @Throws(IOException::class)
  fun getRelativePath(hashId: Int): List<String> {
    // Throws NullPointerException if nothing was stored for this id.
    return map.get(hashId)!!
  }

  @Throws(IOException::class)
  override fun dispose() {
    map.close()
  }

  /**
   * Null, meaning skip, for files outside an archive or without a root.
   */
  private fun getRelativePath(file: VirtualFile): String? {
    val fileSystem = file.fileSystem
    if (fileSystem !is ArchiveFileSystem) {
      return null
    }

    val root = fileSystem.getRootByEntry(file)
    if (root == null) {
      return null
    }
    return VfsUtil.getRelativePath(file, root)
  }
}
