// Stand-in of the host's API, written from this project's callers.
package com.intellij.mock;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

/** A hand-built file: a named root of a stand-in PSI tree in a project. */
public class MockPsiFile extends CompositePsiElement implements PsiFile {
  private final String myName;
  private final Project myProject;

  public MockPsiFile(String name, Language language, Project project) {
    super(new IElementType("FILE", language));
    myName = name;
    myProject = project;
  }

  @Override
  public String getName() {
    return myName;
  }

  /** A hand-built tree is always loaded. */
  public boolean isContentsLoaded() {
    return true;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  /** A file's parent is its directory; a hand-built file has one only when it was put in one. */
  @Override
  public com.intellij.psi.PsiDirectory getParent() {
    com.intellij.psi.PsiElement parent = super.getParent();
    return parent instanceof com.intellij.psi.PsiDirectory ? (com.intellij.psi.PsiDirectory)parent : null;
  }
}
