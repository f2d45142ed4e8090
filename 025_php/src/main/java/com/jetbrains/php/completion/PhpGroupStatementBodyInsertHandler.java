/*
 * Inserts a space and an empty brace pair after the completed word, then moves the tail offset
 * past the space and the opening brace.
 */
package com.jetbrains.php.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

/** Writes the braces of a block after a completed keyword: {@code try {}}, {@code finally {}}. */
public final class PhpGroupStatementBodyInsertHandler implements InsertHandler<LookupElement> {
  /**
   * Both instances are built alike; the handler does not tell them apart.
   */
  public static final PhpGroupStatementBodyInsertHandler TRY_INSTANCE = new PhpGroupStatementBodyInsertHandler();
  public static final PhpGroupStatementBodyInsertHandler FINALLY_INSTANCE = new PhpGroupStatementBodyInsertHandler();

  private PhpGroupStatementBodyInsertHandler() {
  }

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    Document document = context.getDocument();
    if (document == null) return;
    document.insertString(context.getTailOffset(), " {\n}");
    // Adding 2 skips " " and "{", so the tail sits inside the braces, before the line break.
    context.setTailOffset(context.getTailOffset() + 2);
  }
}
