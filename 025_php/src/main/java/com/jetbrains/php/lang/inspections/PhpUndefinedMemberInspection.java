package com.jetbrains.php.lang.inspections;

import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/** The base of the inspections of members (methods, fields, class constants) that a reference names and no class declares. */
public abstract class PhpUndefinedMemberInspection extends PhpInspection {
  /** Report a member as a weak warning only when the class has a magic method (__call, __get, ...) that could answer it. */
  public boolean DOWNGRADE_SEVERITY = true;
  /** Report members of values typed mixed or object too. */
  public boolean WARN_ON_MIXED = false;

  /**
   * Read through this method, so a subclass may answer differently from the field.
   */
  public boolean isWarnOnMixed() {
    return WARN_ON_MIXED;
  }

  /**
   * Whether members of a value of this type are left alone: when the type is unknown, or, unless warnings on mixed
   * are asked for, when it holds mixed or object, which any class may stand behind.
   */
  protected boolean shouldNotProcessForType(PhpType type) {
    // A null or empty type tells nothing about the class, so it is skipped whatever WARN_ON_MIXED
    // says.
    if (type == null || type.isEmpty()) return true;
    // A type that only holds mixed, as mixed|Foo, is skipped too.
    return !isWarnOnMixed() && (type.contains(PhpType._MIXED) || type.contains(PhpType._OBJECT));
  }
}
