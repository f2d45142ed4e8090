// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.util.IncorrectOperationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The PSI of a directory of the VFS: its files are those the manager builds PSI for, its parent the parent folder's. */
public class PsiDirectoryImpl implements PsiDirectory {
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(PsiManager manager, VirtualFile file) {
    myManager = manager;
    myFile = file;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  @Override
  public PsiDirectory getParent() {
    return myFile.getParent() == null ? null : myManager.findDirectory(myFile.getParent());
  }

  @Override
  public PsiFile[] getFiles() {
    List<PsiFile> files = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      PsiFile file = child.isDirectory() ? null : myManager.findFile(child);
      if (file != null) files.add(file);
    }
    return files.toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public PsiDirectory[] getSubdirectories() {
    List<PsiDirectory> directories = new ArrayList<>();
    for (VirtualFile child : myFile.getChildren()) {
      if (child.isDirectory()) directories.add(myManager.findDirectory(child));
    }
    return directories.toArray(new PsiDirectory[0]);
  }

  /** Writes the file into the folder and gives its PSI (its text alone where its type has no parser); a name that exists is refused. */
  @Override
  public PsiElement add(PsiElement element) {
    PsiFile file = (PsiFile)element;
    if (myFile.findChild(file.getName()) != null) throw new IncorrectOperationException(file.getName() + " already exists in " + myFile.getPath());
    try {
      VirtualFile child = myFile.findOrCreateChildData(this, file.getName());
      child.setBinaryContent(file.getText().getBytes(StandardCharsets.UTF_8));
      PsiFile psi = myManager.findFile(child);
      return psi != null ? psi : new PsiPlainTextFileImpl(new SingleRootFileViewProvider(myManager, child, file.getLanguage(), file.getText()));
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
  }

  @Override
  public Project getProject() {
    return myManager.getProject();
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl)o).myFile.equals(myFile) && ((PsiDirectoryImpl)o).myManager == myManager;
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }

  @Override
  public String toString() {
    return "PsiDirectory:" + myFile.getPath();
  }
}
