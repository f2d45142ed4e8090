package com.jetbrains.php.lang.inspections.type;

import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.phpdoc.PhpUpdateSignatureFromPhpDocQuickFix;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Functions without a declared return type; its helper writes the type a function returns as a declaration. */
public abstract class PhpMissingReturnTypeInspection extends PhpInspection {
  /** The return type declaration for the type, written relative to the function's namespace; null when it cannot be declared. */
  public static String createTypeHint(Function function, PhpType type) {
    // The function is passed as the place the written names are made relative to.
    return PhpUpdateSignatureFromPhpDocQuickFix.getTypeString(function, type, PhpType.EMPTY);
  }
}
