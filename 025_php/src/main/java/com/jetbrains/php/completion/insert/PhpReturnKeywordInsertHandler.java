/*
 * Picks what follows a completed return keyword by looking up the function around the keyword. A
 * declared void return type hands the insertion to the shared semicolon handler, and anything else
 * falls back to the inherited space insertion. One shared instance serves every completion.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** After {@code return}: a semicolon in a function that returns nothing (void), else a space for the value. */
public final class PhpReturnKeywordInsertHandler extends PhpSymbolInsertHandler {
  private static final PhpReturnKeywordInsertHandler INSTANCE = new PhpReturnKeywordInsertHandler();

  private PhpReturnKeywordInsertHandler() {
    // The space passed up is what the fallback branch of handleInsert writes when the function is
    // not void.
    super(" ");
  }

  public static PhpReturnKeywordInsertHandler getInstance() {
    return INSTANCE;
  }

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    // The element at the start offset is the completed keyword's own token, so its enclosing
    // function is the one the return belongs to.
    PsiElement position = context.getFile().findElementAt(context.getStartOffset());
    Function function = PsiTreeUtil.getParentOfType(position, Function.class);
    // A return outside any function, or in a function without a declared return type, gets no
    // return type here and so gets the space.
    PhpReturnType returnType = function == null ? null : function.getReturnType();
    // Only an exact void type takes the semicolon; a nullable or union type such as ?int compares
    // unequal and keeps the space for a value.
    if (returnType != null && PhpType.VOID.equals(returnType.getType())) SEMICOLON.handleInsert(context, item);
    else super.handleInsert(context, item);
  }
}
