// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.psi.PsiElement;

/** References from callbacks written as strings or arrays to the functions and methods they name. */
public final class PhpCallbackReferenceBase {
  private PhpCallbackReferenceBase() {
  }

  /** A callback array {@code [$object, 'method']}: the object or class, and the method's name. */
  public static final class PhpClassMemberCallbackReference {
    private final PsiElement myClassRef;
    private final String myValue;

    public PhpClassMemberCallbackReference(PsiElement classRef, String value) {
      myClassRef = classRef;
      myValue = value;
    }

    public PsiElement getClassRef() {
      return myClassRef;
    }

    /** The method's name. */
    public String getValue() {
      return myValue;
    }
  }
}
