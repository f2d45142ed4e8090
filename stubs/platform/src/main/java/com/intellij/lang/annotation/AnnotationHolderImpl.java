// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.annotation;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

/** The host's holder: it keeps the annotations made, in order. */
public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
  @Override
  public AnnotationBuilder newAnnotation(HighlightSeverity severity, String message) {
    return new AnnotationBuilder() {
      // When range is never called, this stub annotates the empty range at offset 0, whereas the
      // platform uses the range of the element being annotated.
      private TextRange myRange = TextRange.EMPTY_RANGE;
      private boolean myFileLevel;
      private final List<IntentionAction> myFixes = new ArrayList<>();
      private com.intellij.openapi.editor.colors.TextAttributesKey myTextAttributes;

      @Override
      public AnnotationBuilder textAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) {
        myTextAttributes = key;
        return this;
      }

      @Override
      public AnnotationBuilder range(TextRange range) {
        myRange = range;
        return this;
      }

      @Override
      public AnnotationBuilder fileLevel() {
        myFileLevel = true;
        return this;
      }

      @Override
      public AnnotationBuilder withFix(IntentionAction fix) {
        myFixes.add(fix);
        return this;
      }

      @Override
      public void create() {
        Annotation annotation = new Annotation(myRange.getStartOffset(), myRange.getEndOffset(), severity, message, myFileLevel, myFixes);
        annotation.setTextAttributes(myTextAttributes);
        add(annotation);
      }
    };
  }
}
