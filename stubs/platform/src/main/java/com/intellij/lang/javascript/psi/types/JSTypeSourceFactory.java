// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;

/** Makes type sources for elements, in the language of the file they are in. */
public final class JSTypeSourceFactory {
  private JSTypeSourceFactory() {
  }

  public static JSTypeSource createTypeSource(PsiElement element, boolean strict) {
    return new JSTypeSource(element, element == null ? JSTypeSource.SourceLanguage.JS : getSourceLanguage(element), strict);
  }

  /** A source that is strict when the element is in TypeScript. */
  public static JSTypeSource createTypeSource(PsiElement element) {
    JSTypeSource.SourceLanguage language = getSourceLanguage(element);
    return new JSTypeSource(element, language, language == JSTypeSource.SourceLanguage.TS);
  }

  public static JSTypeSource.SourceLanguage getSourceLanguage(PsiElement element) {
    return DialectDetector.isTypeScript(element) ? JSTypeSource.SourceLanguage.TS : JSTypeSource.SourceLanguage.JS;
  }
}
