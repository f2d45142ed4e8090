// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;

/** A type whose value owns properties of its own, as a module's exports. */
public interface JSPropertiesOwnerType extends JSType {
}
