// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

/**
 * Types "()" after an inserted item, with the caret inside when the item may take parameters. The stand-in host has
 * no editor to type into, so handling an insert changes nothing here.
 */
public class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  public static final ParenthesesInsertHandler<LookupElement> WITH_PARAMETERS = new ParenthesesInsertHandler<>(true);

  private final boolean myMayHaveParameters;

  protected ParenthesesInsertHandler(boolean mayHaveParameters) {
    myMayHaveParameters = mayHaveParameters;
  }

  @Override
  public void handleInsert(InsertionContext context, T item) {
  }
}
