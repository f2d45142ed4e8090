// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script;

import org.jetbrains.annotations.NotNull;

public class SimpleCompositeText implements CompositeText {
  private final String myText;
  private final Kind myKind;

  public SimpleCompositeText(@NotNull String text, @NotNull Kind kind) {
    myText = text;
    myKind = kind;
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  public @NotNull Kind getKind() {
    return myKind;
  }
}
