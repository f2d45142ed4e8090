package com.intellij.tailwind.service;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Tailwind classes of a project and the config files they come from. Listing the classes means running Tailwind
 * (a Node.js tool) over the config, which this build does not do: it knows no classes.
 */
public class TailwindService {
  private static final Set<String> CONFIG_FILE_NAMES =
    Set.of("tailwind.config.js", "tailwind.config.cjs", "tailwind.config.mjs", "tailwind.config.ts");

  /**
   * The declarations of one CSS rule that Tailwind generates for a class, as (property, value) pairs in order.
   */
  public static class CssClassInfo {
    public final List<Couple<String>> myProperties;

    public CssClassInfo(List<Couple<String>> properties) {
      myProperties = properties;
    }
  }

  private final Project myProject;

  public TailwindService(Project project) {
    myProject = project;
  }

  public static TailwindService getInstance(Project project) {
    return project.getService(TailwindService.class);
  }

  /**
   * Class name to the rules Tailwind generates for it, for the config that applies to the context.
   */
  public Map<String, List<CssClassInfo>> getAllCssClassInfos(PsiElement context) {
    return Collections.emptyMap();
  }

  /**
   * Saves the unsaved Tailwind config files that apply to the file, that is, those in one of its parent directories.
   */
  public static void ensureTailwindConfigFileSaved(Project project, VirtualFile file) {
    FileDocumentManager manager = FileDocumentManager.getInstance();
    for (Document document : manager.getUnsavedDocuments()) {
      VirtualFile config = manager.getFile(document);
      if (config == null || !CONFIG_FILE_NAMES.contains(config.getName()) || config.getParent() == null) continue;
      for (VirtualFile dir = file.getParent(); dir != null; dir = dir.getParent()) {
        if (dir.equals(config.getParent())) {
          manager.saveDocument(document);
          break;
        }
      }
    }
  }
}
