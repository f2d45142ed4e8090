// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.phpunit;

import com.jetbrains.php.lang.psi.elements.PhpClass;

/** PHPUnit facts about PHP classes. */
public final class PhpUnitUtil {
  private PhpUnitUtil() {
  }

  /** Whether the class is PHPUnit's base of test cases, of the namespaced or the old name. */
  public static boolean isRootTestClass(PhpClass aClass) {
    String fqn = aClass.getFQN();
    return "\\PHPUnit\\Framework\\TestCase".equalsIgnoreCase(fqn) || "\\PHPUnit_Framework_TestCase".equalsIgnoreCase(fqn);
  }
}
