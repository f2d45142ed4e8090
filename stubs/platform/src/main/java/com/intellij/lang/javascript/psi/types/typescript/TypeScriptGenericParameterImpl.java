// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;

/** A generic parameter declared in TypeScript code. */
public class TypeScriptGenericParameterImpl extends JSGenericParameterImpl {
  public TypeScriptGenericParameterImpl(JSTypeSubstitutor.JSTypeGenericId id, JSTypeSource source, JSType constraint) {
    super(id, source, JSGenericState.NON, constraint);
  }
}
