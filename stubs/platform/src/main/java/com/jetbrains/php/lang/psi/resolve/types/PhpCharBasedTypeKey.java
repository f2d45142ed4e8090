// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.resolve.types;

/** A kind of signature marked by "#" and a char. */
public abstract class PhpCharBasedTypeKey implements PhpTypeKey {
  public abstract char getKey();

  @Override
  public String sign(String signature) {
    return "#" + getKey() + signature;
  }

  @Override
  public boolean isSigned(String signature) {
    return signature != null && signature.length() > 1 && signature.charAt(0) == '#' && signature.charAt(1) == getKey();
  }
}
