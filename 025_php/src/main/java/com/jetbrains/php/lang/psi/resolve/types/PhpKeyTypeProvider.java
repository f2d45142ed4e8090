package com.jetbrains.php.lang.psi.resolve.types;

/** Types of the keys of arrays: a signature marked with this key stands for the key type of an array, not its elements. */
public final class PhpKeyTypeProvider {
  /**
   * The char that marks key-type signatures; `isArrayKeySignature` tests for it.
   */
  private static final PhpCharBasedTypeKey KEY = new PhpCharBasedTypeKey() {
    @Override
    public char getKey() {
      return '\u1d0b';
    }
  };

  private PhpKeyTypeProvider() {
  }

  /** Whether the type is a signature of an array's key type. */
  public static boolean isArrayKeySignature(String type) {
    return KEY.isSigned(type);
  }
}
