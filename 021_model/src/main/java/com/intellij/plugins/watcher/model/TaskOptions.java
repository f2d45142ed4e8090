/*
 * Value object for one watcher, holding its name, its file type name and its immediate-sync flag.
 * It writes and reads itself as option children of an XML element that TasksPersistentComponent
 * provides. It finds its FileType by name when asked, falling back to a placeholder type, and it
 * builds a search scope of the files whose type name matches.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/** One file watcher: its name, the file type it watches, and whether it runs on every change at once. */
public class TaskOptions {
  /**
   * These option names are used for both writing and reading, so renaming one would stop saved
   * state from loading that value.
   */
  private static final String NAME = "name";
  private static final String FILE_TYPE = "fileType";
  private static final String IMMEDIATE_SYNC = "immediateSync";

  private final String myName;
  private final String myFileTypeName;
  private final boolean myImmediateSync;

  public TaskOptions(@NotNull String name, @NotNull String fileTypeName, boolean immediateSync) {
    myName = name;
    myFileTypeName = fileTypeName;
    myImmediateSync = immediateSync;
  }

  public @NotNull String getName() {
    return myName;
  }

  /** The saved file type; one that is not installed is an unknown type that keeps the saved name. */
  public FileType getFileType() {
    FileType type = FileTypeManager.getInstance().findFileTypeByName(myFileTypeName);
    // The placeholder is a new instance on every call, so two calls never return the same object;
    // it has an empty default extension and no icon.
    return type != null ? type : new FileType() {
      @Override public @NotNull String getName() { return myFileTypeName; }
      @Override public @NotNull String getDescription() { return myFileTypeName; }
      @Override public @NotNull String getDefaultExtension() { return ""; }
      @Override public Icon getIcon() { return null; }
    };
  }

  public boolean isImmediateSync() {
    return myImmediateSync;
  }

  /** The files this watcher runs on: those of its file type. */
  public @NotNull GlobalSearchScope getFileScope(@NotNull Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        // Matching is by type name: a.css, whose type is named "CSS", is in the scope of a watcher
        // saved with "CSS", but only if the names are exactly equal.
        FileType type = FileTypeManager.getInstance().getFileTypeByFileName(file.getNameSequence());
        return type != null && type.getName().equals(myFileTypeName);
      }

      @Override
      public boolean isSearchInModuleContent(@NotNull Module aModule) {
        // The scope covers both module content and libraries.
        return true;
      }

      @Override
      public boolean isSearchInLibraries() {
        return true;
      }
    };
  }

  /**
   * Writes the name, file type and immediateSync options in that order, each as an option child
   * with name and value attributes.
   */
  void writeExternal(@NotNull Element element) {
    element.addContent(option(NAME, myName));
    element.addContent(option(FILE_TYPE, myFileTypeName));
    element.addContent(option(IMMEDIATE_SYNC, String.valueOf(myImmediateSync)));
  }

  static @NotNull TaskOptions readExternal(@NotNull Element element) {
    // A missing option keeps its default: empty name, empty file type, no immediate sync. An
    // option with an unknown name is ignored, and a repeated option keeps its last value.
    String name = "", fileType = "";
    boolean immediateSync = false;
    for (Element option : element.getChildren("option")) {
      String value = option.getAttributeValue("value", "");
      switch (option.getAttributeValue("name", "")) {
        case NAME: name = value; break;
        case FILE_TYPE: fileType = value; break;
        // Boolean.parseBoolean gives true only for "true", in any letter case; any other value,
        // such as "yes", reads as false.
        case IMMEDIATE_SYNC: immediateSync = Boolean.parseBoolean(value); break;
      }
    }
    return new TaskOptions(name, fileType, immediateSync);
  }

  private static Element option(String name, String value) {
    // setAttribute returns the element, which lets the two calls chain.
    return new Element("option").setAttribute("name", name).setAttribute("value", value);
  }
}
