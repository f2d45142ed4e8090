package com.jetbrains.php.lang.psi.resolve.types;

import java.util.function.Predicate;

/** Exclusions that narrow a type, such as after {@code instanceof}. */
public final class PhpExcludeTypeTP {
  private PhpExcludeTypeTP() {
  }

  /**
   * After {@code $a instanceof C}, the types {@code $a} cannot have: every type that is no class, since the value is
   * an object. Class types are kept, as which of them are in C's hierarchy is known only from the project's index.
   */
  public static final class PhpTypesOutsideClassHierarchyExclusion implements Predicate<String> {
    private final String myClassFqn;

    public PhpTypesOutsideClassHierarchyExclusion(String classFqn) {
      myClassFqn = classFqn;
    }

    public String getClassFqn() {
      return myClassFqn;
    }

    @Override
    public boolean test(String type) {
      // True means the type is excluded. `mixed` and `object` are kept because they may hold the
      // object; every other primitive is dropped.
      return PhpType.isPrimitiveType(type) && !PhpType.isObject(type) && !PhpType.isMixedType(type);
    }
  }
}
