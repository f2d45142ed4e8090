// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VfsUtil {
  private VfsUtil() {
  }

  /** The file at the '/'-separated path segments below {@code base} ("." and ".." allowed), or null when missing. */
  public static @Nullable VirtualFile findRelativeFile(@Nullable VirtualFile base, String @NotNull ... path) {
    VirtualFile file = base;
    for (String segment : path) {
      for (String name : segment.split("/")) {
        if (file == null) return null;
        if (name.isEmpty() || name.equals(".")) continue;
        file = name.equals("..") ? file.getParent() : file.findChild(name);
      }
    }
    return file;
  }

  /** The '/'-separated path of {@code file} below {@code ancestor}, "" for the ancestor itself, null if not below it. */
  /** The file and, for a directory, everything below it. */
  public static java.util.List<VirtualFile> collectChildrenRecursively(@NotNull VirtualFile root) {
    java.util.List<VirtualFile> result = new java.util.ArrayList<>();
    result.add(root);
    for (VirtualFile child : root.getChildren()) result.addAll(collectChildrenRecursively(child));
    return result;
  }

  public static @Nullable String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor) {
    StringBuilder path = new StringBuilder();
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return path.toString();
      path.insert(0, path.length() == 0 ? current.getName() : current.getName() + "/");
    }
    return null;
  }

  /** The local directory at the path, created with its parents when missing. */
  public static VirtualFile createDirectoryIfMissing(String directoryPath) throws java.io.IOException {
    java.nio.file.Path path = java.nio.file.Path.of(directoryPath);
    java.nio.file.Files.createDirectories(path);
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public static void saveText(@NotNull VirtualFile file, @NotNull String text) throws java.io.IOException {
    file.setBinaryContent(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
  }

  public static @Nullable VirtualFile findFileByIoFile(@NotNull java.io.File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
