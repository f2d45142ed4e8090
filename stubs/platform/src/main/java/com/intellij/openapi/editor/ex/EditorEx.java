// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.vfs.VirtualFile;

/** An editor that knows the file it shows. */
public interface EditorEx extends Editor {
  VirtualFile getVirtualFile();
}
