// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.parser;

import com.intellij.openapi.util.Key;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/** Runtime support of generated parsers. */
public class GeneratedParserUtilBase {
  /** Put on a file before it is parsed, the state collects what the parser expects at the completion offset. */
  public static final Key<CompletionState> COMPLETION_STATE_KEY = Key.create("COMPLETION_STATE_KEY");

  public static class CompletionState {
    public final int offset;
    public final Collection<String> items = new LinkedHashSet<>();

    public CompletionState(int offset) {
      this.offset = offset;
    }

    /** The text of an expected item: a token type's name, or a token set's names joined; null to leave it out. */
    public String convertItem(Object o) {
      if (o instanceof IElementType[]) {
        List<String> texts = new ArrayList<>();
        for (IElementType type : (IElementType[])o) {
          String text = convertItem(type);
          if (text != null) texts.add(text);
        }
        return texts.isEmpty() ? null : String.join(", ", texts);
      }
      return o == null ? null : o.toString();
    }
  }
}
