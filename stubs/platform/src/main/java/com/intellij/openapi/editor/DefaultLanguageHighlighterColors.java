// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;

/** The highlighting keys all languages share. */
public interface DefaultLanguageHighlighterColors {
  TextAttributesKey KEYWORD = TextAttributesKey.createTextAttributesKey("DEFAULT_KEYWORD", new TextAttributes(new Color(0x000080), Font.BOLD));
}
