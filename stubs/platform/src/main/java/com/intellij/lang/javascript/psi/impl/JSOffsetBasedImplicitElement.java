// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** An implicit element found by an index at an offset of its file; it stands for the element there. */
public class JSOffsetBasedImplicitElement extends JSImplicitElementImpl {
  private final PsiFile myFile;
  private final int myOffset;
  private final String myUserString;

  public JSOffsetBasedImplicitElement(JSImplicitElementImpl.Builder builder, PsiFile file, int offset, String userString) {
    super(builder);
    myFile = file;
    myOffset = offset;
    myUserString = userString;
  }

  @Override
  public String getUserString() {
    return myUserString;
  }

  /** The element at the offset. */
  public PsiElement getElementAtOffset() {
    return myFile.findElementAt(myOffset);
  }

  @Override
  public PsiFile getContainingFile() {
    return myFile;
  }
}
