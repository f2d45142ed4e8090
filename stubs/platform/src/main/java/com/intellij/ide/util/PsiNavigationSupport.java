// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.util;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

/** Makes navigatables that open a file at an offset in the project's editors. */
public class PsiNavigationSupport {
  private static final PsiNavigationSupport ourInstance = new PsiNavigationSupport();

  public static PsiNavigationSupport getInstance() {
    return ourInstance;
  }

  public Navigatable createNavigatable(Project project, VirtualFile vFile, int offset) {
    return requestFocus -> FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, vFile, offset), requestFocus);
  }
}
