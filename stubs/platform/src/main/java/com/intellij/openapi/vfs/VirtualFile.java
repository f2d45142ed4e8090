// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

/** A file or directory of the host's virtual file system. */
public abstract class VirtualFile extends com.intellij.openapi.util.UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract @NotNull String getName();

  public abstract VirtualFile getParent();

  public @NotNull CharSequence getNameSequence() {
    return getName();
  }

  /** Whether names on this file's file system differ by case; the stand-in's file systems all do. */
  public boolean isCaseSensitive() {
    return true;
  }

  /** The file system the file belongs to; each kind of file names its own. */
  public @NotNull VirtualFileSystem getFileSystem() {
    throw new UnsupportedOperationException(getClass().getName() + " names no file system");
  }

  public @NotNull String getPath() {
    VirtualFile parent = getParent();
    return parent == null ? getName() : parent.getPath() + "/" + getName();
  }

  @Override
  public String toString() {
    return "VirtualFile: " + getPath();
  }

  public boolean isDirectory() {
    return false;
  }

  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  /** The child of this directory with the given name, or null. */
  public VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
    return null;
  }

  public boolean isValid() {
    return true;
  }

  public @NotNull String getPresentableUrl() {
    return getPath();
  }

  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(getName());
  }

  /** The existing child, or a new empty file; file systems that can write override it. */
  public @NotNull VirtualFile findOrCreateChildData(Object requestor, @NotNull String name) throws java.io.IOException {
    VirtualFile child = findChild(name);
    if (child != null) return child;
    throw new java.io.IOException("Cannot create " + name + " in read-only " + getPath());
  }

  public void delete(Object requestor) throws java.io.IOException {
    throw new java.io.IOException("Cannot delete read-only " + getPath());
  }

  public void setBinaryContent(byte @NotNull [] content) throws java.io.IOException {
    throw new java.io.IOException("Cannot write read-only " + getPath());
  }

  /** The file's bytes; file systems that hold contents override it. */
  public byte @NotNull [] contentsToByteArray() throws java.io.IOException {
    throw new java.io.IOException("No contents in " + getPath());
  }

  public boolean isWritable() {
    return true;
  }

  /** A stream whose bytes become the file's content when it is closed. */
  public @NotNull java.io.OutputStream getOutputStream(Object requestor) throws java.io.IOException {
    return new java.io.ByteArrayOutputStream() {
      @Override
      public void close() throws java.io.IOException {
        setBinaryContent(toByteArray());
      }
    };
  }

  /** The file's URL: its file system's protocol and its path. */
  public @NotNull String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  /** The file at the '/'-separated path below this one ("." and ".." allowed), or null. */
  public VirtualFile findFileByRelativePath(@NotNull String relPath) {
    VirtualFile file = this;
    for (String part : relPath.split("/")) {
      if (file == null) return null;
      if (part.isEmpty() || part.equals(".")) continue;
      file = part.equals("..") ? file.getParent() : file.findChild(part);
    }
    return file;
  }

  public boolean isInLocalFileSystem() {
    return getFileSystem() instanceof LocalFileSystem;
  }

  /** When the file was last changed, in milliseconds; 0 for a file not on disk. */
  public long getTimeStamp() {
    if (!isInLocalFileSystem()) return 0;
    try {
      return java.nio.file.Files.getLastModifiedTime(java.nio.file.Path.of(getPath())).toMillis();
    }
    catch (java.io.IOException e) {
      return 0;
    }
  }

  /** Changes whenever the file's content does. */
  public long getModificationCount() {
    return getTimeStamp();
  }

  /** Creates a directory of the name in this one; file systems that can create directories override this. */
  public @NotNull VirtualFile createChildDirectory(Object requestor, @NotNull String name) throws java.io.IOException {
    throw new java.io.IOException("Read-only file system: " + getPath());
  }
}
