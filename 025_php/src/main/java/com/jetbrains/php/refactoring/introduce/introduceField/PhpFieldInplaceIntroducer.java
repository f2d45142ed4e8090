package com.jetbrains.php.refactoring.introduce.introduceField;

import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

/** Introduce Field in the editor. */
public final class PhpFieldInplaceIntroducer {
  private PhpFieldInplaceIntroducer() {
  }

  /** Whether the field can get its value in the test's setUp(): the class has a setUp method, its own or inherited. */
  public static boolean allowInitInSetUp(PhpIntroduceContext context) {
    // The nearest enclosing class is taken; with no class around the element, the answer is false.
    PhpClass phpClass = PhpPsiUtil.getParentByCondition(context.getPhysicalElement(), PhpClass.INSTANCEOF);
    return phpClass != null && phpClass.findMethodByName("setUp") != null;
  }
}
