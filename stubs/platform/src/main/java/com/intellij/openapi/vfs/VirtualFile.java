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
}
