// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.openapi.vfs.VirtualFile;

public final class PackageJsonUtil {
  public static final String FILE_NAME = "package.json";

  private PackageJsonUtil() {
  }

  public static boolean isPackageJsonFile(VirtualFile file) {
    return file != null && !file.isDirectory() && isPackageJsonFileName(file.getNameSequence());
  }

  public static boolean isPackageJsonFileName(CharSequence fileName) {
    return fileName != null && FILE_NAME.contentEquals(fileName);
  }
}
