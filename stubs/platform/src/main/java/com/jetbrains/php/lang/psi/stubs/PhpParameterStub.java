// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.stubs;

import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

public interface PhpParameterStub extends PhpNamedStub<Parameter>, PhpLanguageTypeMapOwnerStub {
  boolean isPassByRef();

  boolean isOptional();

  boolean isVariadic();

  String getDefaultValuePresentation();

  PhpType getDefaultValueType();

  boolean isPromotedField();

  /** The index of the promoted field's access among {@code PhpModifier.Access.values()}. */
  int getPromotedFieldAccessIndex();
}
