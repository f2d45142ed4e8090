package com.jetbrains.php.dql.psi;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.php.dql.DqlLanguage;

import org.jetbrains.annotations.NotNull;

/**
 * A DQL token; its debug name is the keyword itself for keyword tokens.
 */
public class DqlTokenType extends IElementType {
  /**
   * Every token type made here belongs to DqlLanguage, and the debug name becomes its toString.
   */
  public DqlTokenType(@NotNull String debugName) {
    super(debugName, DqlLanguage.INSTANCE);
  }
}
