// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

/** Bars shown above editors, made by the registered providers (extension "editorNotificationProvider"). */
public abstract class EditorNotifications {
  public abstract static class Provider<T extends JComponent> {
    public abstract Key<T> getKey();

    /** The bar for the file, or null for none. */
    public abstract T createNotificationPanel(VirtualFile file, FileEditor fileEditor, Project project);
  }
}
