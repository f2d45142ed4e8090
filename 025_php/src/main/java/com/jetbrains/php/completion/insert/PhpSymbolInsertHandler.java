/*
 * Appends a fixed symbol at the completion's tail offset and moves the tail past it; if the next
 * character already equals the symbol, the document is left as it is. Three shared instances cover
 * the semicolon, colon and space, and subclasses pass their own symbol.
 */
package com.jetbrains.php.completion.insert;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Document;

/** Writes a symbol after the completed keyword, unless it is there already: {@code ;}, {@code :} or a space. */
public class PhpSymbolInsertHandler implements InsertHandler<LookupElement> {
  public static final PhpSymbolInsertHandler SEMICOLON = new PhpSymbolInsertHandler(";");
  public static final PhpSymbolInsertHandler COLON = new PhpSymbolInsertHandler(":");
  public static final PhpSymbolInsertHandler SPACE = new PhpSymbolInsertHandler(" ");

  private final String mySymbol;

  protected PhpSymbolInsertHandler(String symbol) {
    mySymbol = symbol;
  }

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    Document document = context.getDocument();
    if (document == null) return;
    int tail = context.getTailOffset();
    CharSequence text = document.getCharsSequence();
    // The tail < length guard keeps charAt inside the text; at the very end of the document
    // nothing follows, so the symbol is written. E.g. completing a keyword right before an
    // existing ";" writes nothing.
    if (tail < text.length() && mySymbol.equals(String.valueOf(text.charAt(tail)))) return;
    document.insertString(tail, mySymbol);
    // The tail is moved by the symbol's length so that it again points just after all inserted
    // text.
    context.setTailOffset(tail + mySymbol.length());
  }
}
