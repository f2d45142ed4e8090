// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.resolve.types;

/** A kind of type signature: it marks a string as a signature of its kind and tells whether one is. */
public interface PhpTypeKey {
  String sign(String signature);

  boolean isSigned(String signature);

  /** Whether signatures of this kind carry the char after their "#". */
  default boolean is(char key) {
    String signed = sign("");
    return signed.length() > 1 && signed.charAt(1) == key;
  }
}
