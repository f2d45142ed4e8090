/*
 * Root PSI node of a request file: a composite element of type FILE that answers the PsiFile
 * queries for name, project, virtual file, directory and file type from the values given to its
 * constructor. It can therefore stand for a file that has no virtual file or no directory.
 */
package com.intellij.httpClient.http.request;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The PSI of an HTTP request file: its request blocks, parsed by {@link HttpRequestPsiFactory}. */
public class HttpRequestPsiFile extends CompositePsiElement implements PsiFile {
  /**
   * Element type passed to the superclass, so the tree reports this root node as FILE.
   */
  public static final IElementType FILE = new IElementType("HTTP_REQUEST_FILE", HttpRequestLanguage.INSTANCE);
  private final Project myProject;
  private final String myName;
  private final VirtualFile myVirtualFile;
  /**
   * Returned both as the parent and as the containing directory. It may be null, and so may the
   * virtual file.
   */
  private final PsiDirectory myDirectory;

  public HttpRequestPsiFile(@NotNull Project project, @NotNull String name, @Nullable VirtualFile virtualFile, @Nullable PsiDirectory directory) {
    super(FILE);
    myProject = project;
    myName = name;
    myVirtualFile = virtualFile;
    myDirectory = directory;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public PsiDirectory getParent() {
    return myDirectory;
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    return myDirectory;
  }

  @Override
  public FileType getFileType() {
    return HttpRequestFileType.INSTANCE;
  }
}
