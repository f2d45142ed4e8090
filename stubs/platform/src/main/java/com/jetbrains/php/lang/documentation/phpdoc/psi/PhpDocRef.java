// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.jetbrains.php.lang.psi.elements.PhpReference;

/** A name in a PHPDoc comment that refers to code. */
public interface PhpDocRef extends PhpDocPsiElement, PhpReference {
}
