// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Field;

/** A field that a class's doc comment declares with {@code @property}. */
public interface PhpDocProperty extends Field, PhpDocPsiElement {
}
