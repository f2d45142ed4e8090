// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

/** Tells the type of a file from its name, through the types registered with {@link FileTypeManager}. */
public class FileTypeRegistry {
  private static final FileTypeRegistry ourInstance = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return ourInstance;
  }

  public FileType getFileTypeByFileName(CharSequence fileName) {
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(fileName);
    return type == null ? UnknownFileType.INSTANCE : type;
  }

  /** The file's own type: that of its name, unless the file tells its type itself (as a {@code uml://} file does). */
  public FileType getFileTypeByFile(VirtualFile file) {
    return file.getFileType();
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    return getFileTypeByFile(file) == type;
  }
}
