/*
 * Converts Markdown to HTML with one CommonMark parser and renderer, built once and shared by
 * every call.
 */
package com.jetbrains.php.lang.documentation.phpdoc;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/** Renders the Markdown of doc comment descriptions as HTML. */
public final class PhpDocMarkdownUtil {
  private static final Parser PARSER = Parser.builder().build();
  private static final HtmlRenderer RENDERER = HtmlRenderer.builder().build();

  private PhpDocMarkdownUtil() {
  }

  public static String markdown2Html(String markdown) {
    // trim removes the newline the renderer puts after the last block, e.g. "*a*" gives
    // "<p><em>a</em></p>".
    return RENDERER.render(PARSER.parse(markdown)).trim();
  }
}
