// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered file types, found by name or by the extension of a file name. */
public class FileTypeManager {
  private final Map<String, FileType> myTypesByName = new ConcurrentHashMap<>();
  private final Map<String, FileType> myTypesByExtension = new ConcurrentHashMap<>();
  private final Map<String, FileType> myTypesByFileName = new ConcurrentHashMap<>();

  public static FileTypeManager getInstance() {
    return ApplicationManager.getApplication().getService(FileTypeManager.class);
  }

  public void associateExtension(FileType type, String extension) {
    registerFileType(type, java.util.List.of(extension), java.util.List.of());
  }

  /** Registers a type with the file-name extensions and the exact file names that are of it (a plugin.xml's fileType). */
  public void registerFileType(FileType type, java.util.List<String> extensions, java.util.List<String> fileNames) {
    myTypesByName.put(type.getName(), type);
    for (String extension : extensions) myTypesByExtension.put(extension, type);
    for (String fileName : fileNames) myTypesByFileName.put(fileName, type);
  }

  public FileType findFileTypeByName(String fileTypeName) {
    return myTypesByName.get(fileTypeName);
  }

  /** The type registered for the exact name, else for the name's extension, or null when there is none. */
  public FileType getFileTypeByFileName(CharSequence fileName) {
    // This stub gives null on no match; IntelliJ's method never gives null but UnknownFileType.
    String name = fileName.toString();
    FileType type = myTypesByFileName.get(name);
    if (type != null) return type;
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : myTypesByExtension.get(name.substring(dot + 1));
  }

  /** The name matchers of the type: one per exact file name, one per extension registered for it. */
  public java.util.List<FileNameMatcher> getAssociations(FileType type) {
    java.util.List<FileNameMatcher> matchers = new java.util.ArrayList<>();
    myTypesByFileName.forEach((name, t) -> {
      if (t == type) matchers.add(new ExactFileNameMatcher(name));
    });
    myTypesByExtension.forEach((extension, t) -> {
      if (t == type) matchers.add(new ExtensionFileNameMatcher(extension));
    });
    return matchers;
  }

  public boolean isFileOfType(com.intellij.openapi.vfs.VirtualFile file, FileType type) {
    return FileTypeRegistry.getInstance().isFileOfType(file, type);
  }
}
