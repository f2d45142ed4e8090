package com.jetbrains.php.lang.psi.resolve.types;

/** Types of doc comments that name a callback: the signature of what the callback returns. */
public final class PhpDocCallbackTP {
  /**
   * The char that marks signatures from this provider. Signatures built with one char are only
   * recognised by a key with the same char.
   */
  private static final PhpCharBasedTypeKey KEY = new PhpCharBasedTypeKey() {
    @Override
    public char getKey() {
      return '\u1d9c';
    }
  };

  private PhpDocCallbackTP() {
  }

  /** Marks a type of a callback so that it is completed to the type the callback returns. */
  public static String sign(String type) {
    // The result is the type with this key's mark, left for completion to resolve.
    return KEY.sign(type);
  }
}
