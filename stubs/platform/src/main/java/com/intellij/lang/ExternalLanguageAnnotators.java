// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.lang.annotation.ExternalAnnotator;

/** The external annotators registered for each language (extension "externalAnnotator"). */
public final class ExternalLanguageAnnotators extends LanguageExtension<ExternalAnnotator<?, ?>> {
  public static final ExternalLanguageAnnotators INSTANCE = new ExternalLanguageAnnotators();

  private ExternalLanguageAnnotators() {
    super("com.intellij.externalAnnotator");
  }
}
