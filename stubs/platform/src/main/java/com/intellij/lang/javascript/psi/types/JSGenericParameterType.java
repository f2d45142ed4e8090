// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/** A generic parameter used as a type. */
public interface JSGenericParameterType extends JSType {
  /** Whether a generic parameter is being inferred from the arguments it is applied to. */
  enum JSGenericState {
    NON, APPLYING
  }

  JSTypeSubstitutor.JSTypeGenericId getGenericId();

  /** The type the parameter is constrained to ({@code T extends C}); null when unconstrained. */
  JSType getConstraintType();
}
