// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;

/** Finds files by URL (protocol://path) in the file system registered for the protocol. */
public class VirtualFileManager {
  /**
   * The file systems, registered as extensions: a plugin.xml's {@code <virtualFileSystem key="protocol"
   * implementationClass="…"/>} gives a bean keyed by the protocol; a file system may also be registered as it is.
   */
  public static final ExtensionPointName<VirtualFileSystem> FILE_SYSTEMS = new ExtensionPointName<>("com.intellij.virtualFileSystem");

  public static VirtualFileManager getInstance() {
    return ApplicationManager.getApplication().getService(VirtualFileManager.class);
  }

  public VirtualFileSystem getFileSystem(String protocol) {
    if (protocol == null) return null;
    for (Object extension : (java.util.List<?>)FILE_SYSTEMS.getExtensionList()) {
      if (extension instanceof com.intellij.openapi.util.KeyedLazyInstance<?> bean && protocol.equals(bean.getKey())) {
        return (VirtualFileSystem)bean.getInstance();
      }
      if (extension instanceof VirtualFileSystem fs && protocol.equals(fs.getProtocol())) return fs;
    }
    return null;
  }

  public VirtualFile findFileByUrl(String url) {
    int separator = url.indexOf("://");
    if (separator < 0) return null;
    VirtualFileSystem fs = getFileSystem(url.substring(0, separator));
    return fs == null ? null : fs.findFileByPath(url.substring(separator + 3));
  }

  private final java.util.List<AsyncFileListener> myAsyncListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

  /** Listens to file changes until the disposable is disposed; the stand-in's files report no changes of their own. */
  public void addAsyncFileListener(AsyncFileListener listener, com.intellij.openapi.Disposable parentDisposable) {
    myAsyncListeners.add(listener);
    com.intellij.openapi.util.Disposer.register(parentDisposable, () -> myAsyncListeners.remove(listener));
  }

  /** Counts changes of the files' structure (created, deleted, moved); the stand-in VFS reports none. */
  public static final com.intellij.openapi.util.ModificationTracker VFS_STRUCTURE_MODIFICATIONS =
    new com.intellij.openapi.util.SimpleModificationTracker();
}
