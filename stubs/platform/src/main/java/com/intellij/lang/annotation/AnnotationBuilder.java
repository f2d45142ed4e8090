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

  default AnnotationBuilder range(com.intellij.psi.PsiElement element) {
    return range(element.getTextRange());
  }

  /** Drops the annotation once the file is typed in; the stand-in host's holders keep what was made, so it changes nothing. */
  default AnnotationBuilder needsUpdateOnTyping() {
    return this;
  }

  /** Colours the annotation with these attributes instead of its severity's; the stand-in host draws nothing. */
  default AnnotationBuilder enforcedTextAttributes(com.intellij.openapi.editor.markup.TextAttributes attributes) {
    return this;
  }

  default AnnotationBuilder range(com.intellij.lang.ASTNode node) {
    return range(node.getTextRange());
  }

  /** The colours of the annotated text, by the key of the colour scheme; holders that keep colours override this. */
  default AnnotationBuilder textAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) {
    return this;
  }
}
