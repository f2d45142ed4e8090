// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

/** Names a kind of highlighted text, with its default attributes. */
public final class TextAttributesKey {
  private final String myName;
  private final TextAttributes myDefaults;

  private TextAttributesKey(String name, TextAttributes defaults) {
    myName = name;
    myDefaults = defaults;
  }

  public static TextAttributesKey createTextAttributesKey(String name, TextAttributes defaults) {
    // A new key on every call; the platform keeps one key per name.
    return new TextAttributesKey(name, defaults);
  }

  public String getExternalName() {
    return myName;
  }

  public TextAttributes getDefaultAttributes() {
    return myDefaults;
  }
}
