// Stand-in of the host's API, written from this project's callers.
package com.intellij.diff;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

/** Makes the sides of a diff. */
public class DiffContentFactory {
  public static DiffContentFactory getInstance() {
    return ApplicationManager.getApplication().getService(DiffContentFactory.class);
  }

  public DiffContent createEmpty() {
    return () -> "";
  }

  public DiffContent create(Project project, String text, FileType type, boolean respectLineSeparators) {
    // The project, file type and separator flag are ignored here; the platform's content keeps the
    // file type as its content type.
    return () -> text;
  }
}
