package com.jetbrains.php.lang.inspections;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** Functions that return a value on some paths only; its helpers tell the return types of generators. */
public abstract class PhpInconsistentReturnPointsInspection extends PhpInspection {
  public static final PhpType GENERATOR_TYPE = new PhpType().add("\\Generator").createImmutableType();
  private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType().add("\\Iterator").add("\\Traversable").add("\\iterable").createImmutableType();

  /** Whether a function of the declared type may be a generator: it returns an iterator, traversable or iterable. */
  public static boolean isProbablyGenerator(PhpType declaredType) {
    // Any overlap is enough: a declared type of Iterator|int may still be a generator.
    return PhpType.intersects(PROBABLY_GENERATOR_TYPE, declaredType);
  }
}
