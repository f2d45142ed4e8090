// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.util.containers.MultiMap;

/** The types inferred for generic parameters while arguments are matched against parameters. */
public final class JSGenericMappings {
  private final MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> myMapping = MultiMap.create();

  public MultiMap<JSTypeSubstitutor.JSTypeGenericId, JSType> getMapping() {
    return myMapping;
  }
}
