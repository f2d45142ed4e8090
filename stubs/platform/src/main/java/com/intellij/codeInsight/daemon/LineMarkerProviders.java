// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon;

import com.intellij.lang.LanguageExtension;

/** The line marker providers of languages (extension {@code codeInsight.lineMarkerProvider}). */
public final class LineMarkerProviders extends LanguageExtension<LineMarkerProvider> {
  private static final LineMarkerProviders INSTANCE = new LineMarkerProviders();

  private LineMarkerProviders() {
    super("com.intellij.codeInsight.lineMarkerProvider");
  }

  public static LineMarkerProviders getInstance() {
    return INSTANCE;
  }
}
