// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi;

import java.util.Set;

/** Names of types of the core library. */
public final class JSCommonTypeNames {
  public static final Set<String> TYPED_ARRAY_NAMES = Set.of("Int8Array", "Uint8Array", "Uint8ClampedArray", "Int16Array", "Uint16Array",
                                                             "Int32Array", "Uint32Array", "Float32Array", "Float64Array", "BigInt64Array",
                                                             "BigUint64Array");

  private JSCommonTypeNames() {
  }
}
