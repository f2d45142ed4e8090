// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public interface PsiFile extends PsiElement, PsiNamedElement, UserDataHolder {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  /** User data of files that keep none of their own, held while the file is reachable. */
  Map<PsiFile, UserDataHolderBase> USER_DATA = Collections.synchronizedMap(new WeakHashMap<>());

  @Override
  default <T> T getUserData(Key<T> key) {
    UserDataHolderBase data = USER_DATA.get(this);
    return data == null ? null : data.getUserData(key);
  }

  @Override
  default <T> void putUserData(Key<T> key, T value) {
    USER_DATA.computeIfAbsent(this, file -> new UserDataHolderBase()).putUserData(key, value);
  }

  String getName();

  @Override
  Project getProject();

  @Override
  default PsiFile getContainingFile() {
    return this;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  /** Null for a file that is not stored on disk, such as a hand-built one. */
  default com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
    return null;
  }

  /** The directory of the file; null for a file outside any directory. */
  default PsiDirectory getContainingDirectory() {
    return null;
  }

  @Override
  default PsiDirectory getParent() {
    return getContainingDirectory();
  }

  /** The type registered for the file's name. */
  default com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeRegistry.getInstance().getFileTypeByFileName(getName());
  }

  /** The file's view provider; a file with one tree answers for itself. */
  default FileViewProvider getViewProvider() {
    PsiFile file = this;
    // A new provider on each call, unlike IntelliJ, which keeps one provider per file.
    return new FileViewProvider() {
      @Override
      public PsiManager getManager() {
        return PsiManager.getInstance(getProject());
      }

      @Override
      public com.intellij.openapi.vfs.VirtualFile getVirtualFile() {
        return file.getVirtualFile();
      }

      @Override
      public com.intellij.lang.Language getBaseLanguage() {
        return file.getLanguage();
      }

      @Override
      public CharSequence getContents() {
        return file.getText();
      }

      @Override
      public PsiFile getPsi(com.intellij.lang.Language language) {
        return language == file.getLanguage() ? file : null;
      }
    };
  }

  /** The file this one is a copy of; a file that is no copy is its own original. */
  default PsiFile getOriginalFile() {
    return this;
  }

  /** Whether the file's content can be written: it has no file on disk, or that file is writable. */
  @Override
  default boolean isWritable() {
    return getVirtualFile() == null || getVirtualFile().isWritable();
  }
}
