// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.PhpPsiElement;

/** An element of a PHPDoc comment. */
public interface PhpDocPsiElement extends PhpPsiElement {
}
