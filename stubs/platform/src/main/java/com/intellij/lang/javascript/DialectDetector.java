// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Tells the dialect of an element: that of the language of its file. */
public final class DialectDetector {
  private DialectDetector() {
  }

  public static JSLanguageDialect languageDialectOfElement(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    if (file == null) return null;
    Language language = file.getLanguage();
    if (language instanceof JSLanguageDialect) return (JSLanguageDialect)language;
    return language == JavascriptLanguage.INSTANCE ? JavaScriptSupportLoader.ECMA_SCRIPT_6 : null;
  }

  public static DialectOptionHolder dialectOfElement(PsiElement element) {
    JSLanguageDialect dialect = languageDialectOfElement(element);
    return dialect == null ? null : dialect.getOptionHolder();
  }

  public static boolean isTypeScript(PsiElement element) {
    DialectOptionHolder holder = dialectOfElement(element);
    return holder != null && holder.isTypeScript;
  }

  public static boolean isActionScript(PsiElement element) {
    DialectOptionHolder holder = dialectOfElement(element);
    return holder != null && holder.isECMA4;
  }

  /** The dialect of a file of the name: TypeScript (JSX) for .ts, .mts, .cts and .tsx, else plain JavaScript. */
  public static JSLanguageDialect dialectOfFile(VirtualFile file) {
    String name = file.getName();
    if (name.endsWith(".tsx")) return JavaScriptSupportLoader.TYPESCRIPT_JSX;
    if (name.endsWith(".ts") || name.endsWith(".mts") || name.endsWith(".cts")) return JavaScriptSupportLoader.TYPESCRIPT;
    return JavaScriptSupportLoader.ECMA_SCRIPT_6;
  }
}
