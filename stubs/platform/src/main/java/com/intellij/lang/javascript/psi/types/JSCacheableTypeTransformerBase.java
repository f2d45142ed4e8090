// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.Function;

/** A transformation for {@link JSType#transformTypeHierarchy} whose results depend on the type only. */
public abstract class JSCacheableTypeTransformerBase implements Function<JSType, JSType> {
}
