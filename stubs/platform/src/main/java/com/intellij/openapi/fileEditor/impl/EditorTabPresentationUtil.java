// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;

/** How editor tabs are drawn. The stand-in host tracks no file status, so no file gets its own tab colour. */
public final class EditorTabPresentationUtil {
  private EditorTabPresentationUtil() {
  }

  public static Color getFileForegroundColor(Project project, VirtualFile file) {
    return null;
  }
}
