// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.folding;

import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

/** The folding builders of languages (extension {@code lang.foldingBuilder}). */
public class LanguageFolding extends LanguageExtension<FoldingBuilder> {
  public static final LanguageFolding INSTANCE = new LanguageFolding();

  private LanguageFolding() {
    super("com.intellij.lang.foldingBuilder");
  }

  /** The builder's descriptors, each with its placeholder text; none without a builder. */
  public static FoldingDescriptor[] buildFoldingDescriptors(FoldingBuilder builder, PsiElement root, Document document, boolean quick) {
    if (builder == null) return FoldingDescriptor.EMPTY_ARRAY;
    FoldingDescriptor[] descriptors = builder.buildFoldRegions(root, document, quick);
    for (FoldingDescriptor descriptor : descriptors) {
      if (descriptor.getPlaceholderText() == null) {
        descriptor.setPlaceholderText(builder.getPlaceholderText(descriptor.getElement(), descriptor.getRange()));
      }
    }
    return descriptors;
  }
}
