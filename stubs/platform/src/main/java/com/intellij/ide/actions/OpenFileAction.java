// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.actions;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileAction {
  /** Opens the file at the path in an editor, when it exists. */
  public static void openFile(String filePath, Project project) {
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filePath);
    if (file != null) FileEditorManager.getInstance(project).openFile(file, true);
  }
}
