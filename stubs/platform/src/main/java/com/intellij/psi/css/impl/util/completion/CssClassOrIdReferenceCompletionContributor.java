// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.css.impl.util.completion;

import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.PatternCondition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.Set;

/** Finds references to CSS classes and ids in markup: the words of class, className and id attribute values. */
public class CssClassOrIdReferenceCompletionContributor {
  private static final Set<String> CLASS_OR_ID_ATTRIBUTES = Set.of("class", "className", "id");

  /** Elements at a class or id reference of markup. */
  public static final PatternCondition<PsiElement> HTML_CLASS_OR_ID_REFERENCE_PATTERN = new PatternCondition<>("htmlClassOrIdReference") {
    @Override
    public boolean accepts(PsiElement element, ProcessingContext context) {
      PsiFile file = element.getContainingFile();
      return file != null && getCssClassOrIdReference(element.getTextRange().getStartOffset(), file) != null;
    }
  };

  /**
   * The reference at the offset of the file: the word of a class or id attribute value that holds the offset. The
   * stand-in host indexes no stylesheets, so it resolves to nothing.
   */
  public static PsiReference getCssClassOrIdReference(int offset, PsiFile file) {
    XmlAttributeValue value = PsiTreeUtil.getParentOfType(file.findElementAt(offset), XmlAttributeValue.class, false);
    if (value == null || !(value.getParent() instanceof XmlAttribute) ||
        !CLASS_OR_ID_ATTRIBUTES.contains(((XmlAttribute)value.getParent()).getName())) {
      return null;
    }
    String text = value.getText();
    int start = offset - value.getTextRange().getStartOffset();
    int end = start;
    while (start > 0 && isWordChar(text.charAt(start - 1))) start--;
    while (end < text.length() && isWordChar(text.charAt(end))) end++;
    TextRange range = new TextRange(start, end);
    return new PsiReference() {
      @Override
      public PsiElement getElement() {
        return value;
      }

      @Override
      public TextRange getRangeInElement() {
        return range;
      }

      @Override
      public PsiElement resolve() {
        return null;
      }
    };
  }

  private static boolean isWordChar(char c) {
    return !Character.isWhitespace(c) && c != '"' && c != '\'';
  }
}
