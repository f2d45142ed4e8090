package com.jetbrains.php.lang.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/**
 * PHP code typed outside any file, with the element it is read in the context of. The stand-in host has no PHP parser:
 * the fragment keeps its text without a tree.
 */
public class PhpCodeFragmentImpl extends PhpFileImpl {
  private final PsiElement myContext;
  private final boolean myPhysical;
  private final String myText;

  public PhpCodeFragmentImpl(Project project, String name, CharSequence text, PsiElement context, boolean isPhysical) {
    super(name, project);
    myContext = context;
    myPhysical = isPhysical;
    // Copied to a String once, so later changes to a mutable CharSequence passed in do not change
    // the fragment's text.
    myText = text.toString();
  }

  @Override
  public String getText() {
    return myText;
  }

  public PsiElement getContext() {
    return myContext;
  }

  /**
   * Set by the creator; it does not depend on any file on disk.
   */
  @Override
  public boolean isPhysical() {
    return myPhysical;
  }
}
