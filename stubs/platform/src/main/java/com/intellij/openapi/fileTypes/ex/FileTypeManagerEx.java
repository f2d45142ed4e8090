// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileTypeManager;

/** The file type manager with the members the platform keeps for itself: the stand-in host's registered manager is one. */
public class FileTypeManagerEx extends FileTypeManager {
  public static FileTypeManagerEx getInstanceEx() {
    return (FileTypeManagerEx)FileTypeManager.getInstance();
  }
}
