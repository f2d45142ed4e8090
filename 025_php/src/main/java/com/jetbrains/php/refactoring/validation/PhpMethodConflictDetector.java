package com.jetbrains.php.refactoring.validation;

import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** A new method conflicts with a method of the same name in the class or its supers (PHP method names ignore case). */
public class PhpMethodConflictDetector implements PhpNameConflictDetector {
  private final PhpClass myClass;

  public PhpMethodConflictDetector(PhpClass phpClass) {
    myClass = phpClass;
  }

  @Override
  public String findConflicts(String name) {
    // Any method this lookup finds by that name is a conflict. The message gives the new name and
    // this class's name.
    Method method = myClass.findMethodByName(name);
    return method == null ? null : PhpBundle.message("refactoring.conflict.method.already.exists", name, myClass.getName());
  }
}
