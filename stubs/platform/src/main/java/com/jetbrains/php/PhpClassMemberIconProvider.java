// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.jetbrains.php.lang.psi.elements.Field;

import javax.swing.Icon;

/** The icons of class members. */
public final class PhpClassMemberIconProvider {
  private PhpClassMemberIconProvider() {
  }

  public static Icon getFieldIcon(Field field) {
    return field.isConstant() ? PhpIcons.CONSTANT : PhpIcons.FIELD;
  }
}
