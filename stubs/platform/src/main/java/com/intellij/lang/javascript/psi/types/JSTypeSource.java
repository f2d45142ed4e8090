// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Objects;

/** Where a type comes from: the element it was written or inferred at, its language, and whether it is strict (declared). */
public final class JSTypeSource {
  /** The language whose rules a type follows. */
  public enum SourceLanguage {
    JS, TS, FLOW
  }

  public static final JSTypeSource EMPTY = new JSTypeSource(null, SourceLanguage.JS, false);
  public static final JSTypeSource EMPTY_TS = new JSTypeSource(null, SourceLanguage.TS, true);

  private final PsiElement mySourceElement;
  private final SourceLanguage myLanguage;
  private final boolean myStrict;

  public JSTypeSource(PsiElement sourceElement, SourceLanguage language, boolean strict) {
    mySourceElement = sourceElement;
    myLanguage = language;
    myStrict = strict;
  }

  public PsiElement getSourceElement() {
    return mySourceElement;
  }

  public SourceLanguage getLanguage() {
    return myLanguage;
  }

  public boolean isStrict() {
    return myStrict;
  }

  public boolean isTypeScript() {
    return myLanguage == SourceLanguage.TS;
  }

  public boolean isJavaScript() {
    return myLanguage == SourceLanguage.JS;
  }

  /** Whether the type follows plain ECMAScript rules. */
  public boolean isEcma() {
    return myLanguage != SourceLanguage.FLOW;
  }

  /** The file the source element is in. */
  public PsiFile getScope() {
    if (mySourceElement == null) return null;
    return mySourceElement instanceof PsiFile ? (PsiFile)mySourceElement : mySourceElement.getContainingFile();
  }

  public JSTypeSource copyWithStrict(boolean strict) {
    return strict == myStrict ? this : new JSTypeSource(mySourceElement, myLanguage, strict);
  }

  public JSTypeSource copyWithLanguage(SourceLanguage language) {
    return language == myLanguage ? this : new JSTypeSource(mySourceElement, language, myStrict);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof JSTypeSource)) return false;
    JSTypeSource other = (JSTypeSource)o;
    return mySourceElement == other.mySourceElement && myLanguage == other.myLanguage && myStrict == other.myStrict;
  }

  @Override
  public int hashCode() {
    return Objects.hash(mySourceElement, myLanguage, myStrict);
  }
}
