package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * One key of a type, as {@code keyof} of the type yields it: the property name as a string literal type, with the type
 * it is a key of.
 */
public class JSTypeKeyTypeImpl extends JSLiteralKeyTypeBaseImpl {
  private final @NotNull JSType myOwnerType;

  public JSTypeKeyTypeImpl(@NotNull String key, @NotNull JSType ownerType, @NotNull JSTypeSource source) {
    super(key, source);
    myOwnerType = ownerType;
  }

  /** The type the key is a key of. */
  public @NotNull JSType getOwnerType() {
    return myOwnerType;
  }

  @Override
  protected @NotNull JSLiteralKeyTypeBaseImpl createInstance(@NotNull String literal, @NotNull JSTypeSource source) {
    // A copy with another literal keeps the owner type, so the new key still knows which type it
    // is a key of.
    return new JSTypeKeyTypeImpl(literal, myOwnerType, source);
  }

  @Override
  public @NotNull String getTypeParserPrefix() {
    // Marks this key type in the type parser's text form.
    return "#key";
  }
}
