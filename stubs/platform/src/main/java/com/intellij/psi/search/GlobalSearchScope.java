// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/** A set of files to look in. */
public abstract class GlobalSearchScope extends SearchScope {
  public abstract boolean contains(VirtualFile file);

  /** Whether the scope looks in the module's content; the stand-in host has no modules to leave out. */
  public boolean isSearchInModuleContent(com.intellij.openapi.module.Module aModule) {
    return true;
  }

  /** Whether the scope looks in libraries; the stand-in host has no libraries to leave out. */
  public boolean isSearchInLibraries() {
    return true;
  }

  /** All files of the project; the stand-in host has no libraries, so that is every file. */
  public static GlobalSearchScope allScope(com.intellij.openapi.project.Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return true;
      }

      @Override
      public com.intellij.openapi.project.Project getProject() {
        return project;
      }
    };
  }

  /** The project whose files the scope holds; null for a scope of no one project. */
  public com.intellij.openapi.project.Project getProject() {
    return null;
  }

  /** The project's own files; the stand-in host does not tell them from libraries. */
  public static GlobalSearchScope projectScope(com.intellij.openapi.project.Project project) {
    return allScope(project);
  }

  /** Whether the file is in the scope. */
  public boolean accept(VirtualFile file) {
    return contains(file);
  }

  /** The files of both scopes. */
  public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    // The scopes made here and below give null for getProject, unlike the host's, which keep the
    // project; FileTypeIndex then finds no files in them.
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return self.contains(file) && scope.contains(file);
      }
    };
  }

  /** The one file of the PSI file. */
  public static GlobalSearchScope fileScope(com.intellij.psi.PsiFile psiFile) {
    VirtualFile virtualFile = psiFile.getVirtualFile();
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return file != null && file.equals(virtualFile);
      }
    };
  }

  /** The files of the scope that are of one of the types. */
  public static GlobalSearchScope getScopeRestrictedByFileTypes(GlobalSearchScope scope, com.intellij.openapi.fileTypes.FileType... fileTypes) {
    java.util.List<com.intellij.openapi.fileTypes.FileType> types = java.util.Arrays.asList(fileTypes);
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return scope.contains(file) && types.contains(file.getFileType());
      }
    };
  }
}
