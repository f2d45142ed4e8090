// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** Icons of PHP code elements. */
public final class PhpIcons {
  public static final Icon FUNCTION = load("icons/function.svg");
  public static final Icon PHP_FILE = load("icons/php.svg");
  public static final Icon CLASS = load("icons/class.svg");
  public static final Icon ABSTRACT_CLASS = load("icons/abstractClass.svg");
  public static final Icon FINAL_CLASS = load("icons/finalClass.svg");
  public static final Icon INTERFACE = load("icons/interface.svg");
  public static final Icon TRAIT = load("icons/trait.svg");
  public static final Icon EXCEPTION = load("icons/exceptionClass.svg");
  public static final Icon ABSTRACT_EXCEPTION = load("icons/abstractException.svg");
  public static final Icon FINAL_EXCEPTION = load("icons/finalException.svg");
  public static final Icon PHP_TEST_CLASS = load("icons/testClass.svg");
  public static final Icon ABSTRACT_TEST_CLASS = load("icons/abstractTestClass.svg");
  public static final Icon FINAL_TEST_CLASS = load("icons/finalTestClass.svg");
  public static final Icon FIELD = load("icons/field.svg");
  public static final Icon PARAMETER = load("icons/parameter.svg");
  public static final Icon METHOD = load("icons/method.svg");
  public static final Icon CONSTRUCTOR = load("icons/constructor.svg");
  public static final Icon CONSTANT = load("icons/constant.svg");
  public static final Icon VARIABLE = load("icons/variable.svg");

  /** The icon of the class with a mark for its attributes; the stand-in's icons are blank, so the class icon as it is. */
  public static Icon withAttribute(com.jetbrains.php.lang.psi.elements.PhpClass aClass, Icon icon) {
    return icon;
  }

  private static Icon load(String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, PhpIcons.class.getClassLoader(), 0L, 0);
  }
}
