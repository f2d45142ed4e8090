// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import java.util.Collection;

/** A TypeScript class. */
public interface TypeScriptClass extends JSClass, TypeScriptTypeParameterListOwner {
  TypeScriptFunction[] getConstructors();

  /** The constructors of the classes further up the hierarchy. */
  Collection<JSFunction> getIndirectSuperConstructors();
}
