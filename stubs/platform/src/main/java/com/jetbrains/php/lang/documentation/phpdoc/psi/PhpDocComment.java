// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.documentation.phpdoc.psi;

import com.intellij.psi.PsiElement;

public interface PhpDocComment extends PsiElement {
}
