// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered file types, found by name or by the extension of a file name. */
public class FileTypeManager {
  private final Map<String, FileType> myTypesByName = new ConcurrentHashMap<>();
  private final Map<String, FileType> myTypesByExtension = new ConcurrentHashMap<>();

  public static FileTypeManager getInstance() {
    return ApplicationManager.getApplication().getService(FileTypeManager.class);
  }

  public void associateExtension(FileType type, String extension) {
    myTypesByName.put(type.getName(), type);
    myTypesByExtension.put(extension, type);
  }

  public FileType findFileTypeByName(String fileTypeName) {
    return myTypesByName.get(fileTypeName);
  }

  /** The type registered for the name's extension, or null when there is none. */
  public FileType getFileTypeByFileName(CharSequence fileName) {
    String name = fileName.toString();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : myTypesByExtension.get(name.substring(dot + 1));
  }
}
