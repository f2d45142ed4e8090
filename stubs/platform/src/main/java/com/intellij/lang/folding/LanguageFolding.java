// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.folding;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The folding builders of languages. */
public class LanguageFolding {
  public static final LanguageFolding INSTANCE = new LanguageFolding();
  private final Map<Language, FoldingBuilder> myBuilders = new ConcurrentHashMap<>();

  public void addExplicitExtension(Language language, FoldingBuilder builder) {
    myBuilders.put(language, builder);
  }

  public FoldingBuilder forLanguage(Language language) {
    return myBuilders.get(language);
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
