// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;

/** Builds one annotation of a holder: its range, or the whole file, and its fixes; {@link #create()} adds it. */
public interface AnnotationBuilder {
  AnnotationBuilder range(TextRange range);

  /** Shows the annotation for the whole file, above the editor, instead of at a range. */
  AnnotationBuilder fileLevel();

  AnnotationBuilder withFix(IntentionAction fix);

  void create();
}
