// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileNameMatcher;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;

import java.util.List;

/** The file type manager with the members the platform keeps for itself; it answers through the registered manager. */
public abstract class FileTypeManagerEx extends FileTypeManager {
  public static FileTypeManagerEx getInstanceEx() {
    FileTypeManager manager = FileTypeManager.getInstance();
    if (manager instanceof FileTypeManagerEx) return (FileTypeManagerEx)manager;
    return new FileTypeManagerEx() {
      @Override
      public void associateExtension(FileType type, String extension) {
        manager.associateExtension(type, extension);
      }

      @Override
      public void registerFileType(FileType type, List<String> extensions, List<String> fileNames) {
        manager.registerFileType(type, extensions, fileNames);
      }

      @Override
      public FileType findFileTypeByName(String fileTypeName) {
        return manager.findFileTypeByName(fileTypeName);
      }

      @Override
      public FileType getFileTypeByFileName(CharSequence fileName) {
        return manager.getFileTypeByFileName(fileName);
      }

      @Override
      public List<FileNameMatcher> getAssociations(FileType type) {
        return manager.getAssociations(type);
      }
    };
  }
}
