package com.intellij.indexing.shared.download

import com.intellij.openapi.extensions.ExtensionPointName

/** Gives access to a server that shared indexes are downloaded from; project settings name it by [id]. */
interface IndexDownloadAuthExtension {
  /**
   * Matched exactly, case included; if several extensions share an id, the first in the extension
   * list wins.
   */
  val id: String

  companion object {
    val EP_NAME: ExtensionPointName<IndexDownloadAuthExtension> = ExtensionPointName("com.intellij.indexing.shared.downloadAuth")
  }
}

/** The registered auth extension with this id, or null if none is available. */
fun resolveIndexDownloadAuthExtension(id: String): IndexDownloadAuthExtension? =
  IndexDownloadAuthExtension.EP_NAME.extensionList.firstOrNull { it.id == id }
