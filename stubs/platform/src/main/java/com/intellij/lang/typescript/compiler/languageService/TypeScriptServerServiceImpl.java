// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.typescript.compiler.languageService;

/** The TypeScript language service; its helpers measure the text sent to the server. */
public final class TypeScriptServerServiceImpl {
  private TypeScriptServerServiceImpl() {
  }

  /** The number of lines of the text: one more than its line breaks. */
  public static int getLineCountForText(CharSequence text) {
    int count = 1;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') count++;
    return count;
  }

  /** The offset where the last of the text's lines starts. */
  public static int getLastLineStartOffsetFromText(CharSequence text, int lineCount) {
    for (int i = text.length() - 1; i >= 0; i--) if (text.charAt(i) == '\n') return i + 1;
    return 0;
  }
}
