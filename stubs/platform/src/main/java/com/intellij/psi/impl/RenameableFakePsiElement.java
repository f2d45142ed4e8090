// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import javax.swing.Icon;

/** An element that stands in the code under a name without its own tree, such as a field declared by assignment. */
public abstract class RenameableFakePsiElement extends CompositePsiElement {
  private static final IElementType FAKE = new IElementType("FAKE_ELEMENT", null);
  private final PsiElement myParent;

  protected RenameableFakePsiElement(PsiElement parent) {
    super(FAKE);
    myParent = parent;
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent == null ? null : myParent.getContainingFile();
  }

  public abstract String getName();

  /** What kind of element it is, as shown to the user. */
  public abstract String getTypeName();

  public abstract Icon getIcon();

  @Override
  public boolean isValid() {
    return myParent == null || myParent.isValid();
  }
}
