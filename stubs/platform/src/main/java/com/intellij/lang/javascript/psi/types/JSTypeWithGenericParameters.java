// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import java.util.Collection;

/** A type that declares generic parameters of its own. */
public interface JSTypeWithGenericParameters extends JSType {
  Collection<JSTypeSubstitutor.JSTypeGenericId> getGenericIds();
}
