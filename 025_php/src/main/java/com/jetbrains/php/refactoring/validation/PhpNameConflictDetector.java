package com.jetbrains.php.refactoring.validation;

/** Tells why a name cannot be taken where a refactoring puts a new element. */
public interface PhpNameConflictDetector {
  /** The conflicts of the name as a message; null when there is none. */
  String findConflicts(String name);
}
