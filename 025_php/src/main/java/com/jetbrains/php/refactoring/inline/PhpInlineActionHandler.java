/*
 * Restricts the PHP Inline refactoring to the PHP language; subclasses decide which elements they
 * inline and how.
 */
package com.jetbrains.php.refactoring.inline;

import com.intellij.lang.Language;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.jetbrains.php.lang.PhpLanguage;

/** The Inline refactoring of PHP elements. */
public abstract class PhpInlineActionHandler extends InlineActionHandler {
  @Override
  public boolean isEnabledForLanguage(Language language) {
    // Compared by identity with the single PHP language instance.
    return language == PhpLanguage.INSTANCE;
  }
}
