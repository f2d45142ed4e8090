// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;

/** Finds files by URL (protocol://path) in the file system registered for the protocol. */
public class VirtualFileManager {
  /** The file systems, registered as extensions. */
  public static final ExtensionPointName<VirtualFileSystem> FILE_SYSTEMS = new ExtensionPointName<>("com.intellij.virtualFileSystem");

  public static VirtualFileManager getInstance() {
    return ApplicationManager.getApplication().getService(VirtualFileManager.class);
  }

  public VirtualFileSystem getFileSystem(String protocol) {
    for (VirtualFileSystem fs : FILE_SYSTEMS.getExtensionList()) if (protocol != null && protocol.equals(fs.getProtocol())) return fs;
    return null;
  }

  public VirtualFile findFileByUrl(String url) {
    int separator = url.indexOf("://");
    if (separator < 0) return null;
    VirtualFileSystem fs = getFileSystem(url.substring(0, separator));
    return fs == null ? null : fs.findFileByPath(url.substring(separator + 3));
  }
}
