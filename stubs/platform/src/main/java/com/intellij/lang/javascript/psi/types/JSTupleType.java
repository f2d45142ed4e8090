// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

/** A tuple type: a fixed list of element types, named or not, of which those from the optional start on may be left out. */
public interface JSTupleType extends JSType {
  List<JSType> getTypes();

  List<String> getNames();

  JSType getTypeByIndex(int index);

  boolean hasTypeByIndex(int index);

  int getMaxLength();

  /** The index of the first optional element; -1 when none is. */
  int getOptionalStart();

  boolean isReadonly();

  boolean allowWidening();

  JSType toArrayType(boolean readonly);
}
