// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

/** The parser definitions of languages (extension {@code lang.parserDefinition}). */
public final class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private LanguageParserDefinitions() {
    super("com.intellij.lang.parserDefinition");
  }
}
