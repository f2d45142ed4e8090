package com.intellij.lang.css.linter.stylelint.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Stylelint reads its configuration from disk: unsaved changes of a configuration file are saved before it runs. */
public final class StylelintUnsavedConfigFileManager {
  private final Project myProject;

  public StylelintUnsavedConfigFileManager(@NotNull Project project) {
    myProject = project;
  }

  /** True when none of the files has unsaved changes; else their saving is requested, and stylelint should run later. */
  public boolean requestSaveIfNeeded(@NotNull Collection<VirtualFile> configs) {
    FileDocumentManager manager = FileDocumentManager.getInstance();
    List<Document> unsaved = new ArrayList<>();
    for (Document document : manager.getUnsavedDocuments()) {
      // Only unsaved documents of the given files count.
      if (configs.contains(manager.getFile(document))) unsaved.add(document);
    }
    // Nothing unsaved: stylelint may run now.
    if (unsaved.isEmpty()) return true;
    // Saving happens later on the UI thread and is dropped if the project is disposed first; false
    // is returned before anything is saved.
    ApplicationManager.getApplication().invokeLater(() -> unsaved.forEach(manager::saveDocument), myProject.getDisposed());
    return false;
  }
}
