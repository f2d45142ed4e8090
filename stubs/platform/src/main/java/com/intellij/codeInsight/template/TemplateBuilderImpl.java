// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds a template from the text of an element, with parts of it turned into variables. */
public class TemplateBuilderImpl {
  private final PsiElement myContainer;
  private final Map<TextRange, ConstantNode> myVariables = new LinkedHashMap<>();

  public TemplateBuilderImpl(PsiElement container) {
    myContainer = container;
  }

  public void replaceElement(PsiElement element, ConstantNode value) {
    myVariables.put(element.getTextRange().shiftLeft(myContainer.getTextRange().getStartOffset()), value);
  }

  /** The container's text with each variable written as {@code $VARn$}, its value as the default. */
  public Template buildInlineTemplate() {
    String text = myContainer.getText();
    StringBuilder result = new StringBuilder();
    int last = 0;
    int index = 0;
    for (TextRange range : myVariables.keySet()) {
      // The values are dropped here, unlike the platform, which gives each variable its value as
      // the default.
      result.append(text, last, range.getStartOffset()).append("$VAR").append(index++).append('$');
      last = range.getEndOffset();
    }
    String string = result.append(text.substring(last)).toString();
    return new Template() {
      @Override
      public String getString() {
        return string;
      }
    };
  }
}
