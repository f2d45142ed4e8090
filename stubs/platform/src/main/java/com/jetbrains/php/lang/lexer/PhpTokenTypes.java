// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.php.lang.PhpLanguage;

public interface PhpTokenTypes {
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", PhpLanguage.INSTANCE);
  IElementType STRING_LITERAL_SINGLE_QUOTE = new IElementType("STRING_LITERAL_SINGLE_QUOTE", PhpLanguage.INSTANCE);
  IElementType HEREDOC_CONTENTS = new IElementType("HEREDOC_CONTENTS", PhpLanguage.INSTANCE);
  IElementType NOWDOC_CONTENTS = new IElementType("NOWDOC_CONTENTS", PhpLanguage.INSTANCE);
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", PhpLanguage.INSTANCE);

  TokenSet tsSTRINGS = TokenSet.create(STRING_LITERAL, STRING_LITERAL_SINGLE_QUOTE, HEREDOC_CONTENTS, NOWDOC_CONTENTS);
}
