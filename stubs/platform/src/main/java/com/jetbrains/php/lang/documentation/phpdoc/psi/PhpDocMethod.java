// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.Method;

/** A method that a class's doc comment declares with {@code @method}. */
public interface PhpDocMethod extends Method, PhpDocPsiElement {
}
