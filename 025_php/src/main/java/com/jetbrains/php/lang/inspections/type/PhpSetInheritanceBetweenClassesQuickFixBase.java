/*
 * Builds quick fixes that rewrite a class's header so that it becomes a subtype of another class.
 * getFix checks the pair and returns an anonymous subclass whose applyFix replaces the implements
 * list (for an interface) or the extends list (for a class) with one made by the PSI element
 * factory. Both classes are held in fields that the name and the apply step share.
 */
package com.jetbrains.php.lang.inspections.type;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.elements.PhpClass;

/** Makes the class of an argument extend, or implement, the class a parameter declares. */
public abstract class PhpSetInheritanceBetweenClassesQuickFixBase implements LocalQuickFix {
  protected final PhpClass mySubClass;
  protected final PhpClass mySuperClass;

  protected PhpSetInheritanceBetweenClassesQuickFixBase(PhpClass subClass, PhpClass superClass) {
    mySubClass = subClass;
    mySuperClass = superClass;
  }

  /**
   * The fix for the two classes: implement an interface, or extend a class when the argument's class extends none;
   * null when neither applies or the argument's class cannot be changed.
   */
  public static LocalQuickFix getFix(PhpClass subClass, PhpClass superClass) {
    // A trait as target, or an interface or read-only class as subtype, gives no fix before the
    // target's kind is looked at.
    if (subClass == null || superClass == null || subClass.isInterface() || superClass.isTrait() || !subClass.isWritable()) return null;
    if (superClass.isInterface()) {
      return new PhpSetInheritanceBetweenClassesQuickFixBase(subClass, superClass) {
        @Override
        public void applyFix(Project project, ProblemDescriptor descriptor) {
          // Drops the leading implements keyword, in any case, to keep the names already there:
          // 'implements A, B' gives 'A, B', and the new name is appended after a comma.
          String current = mySubClass.getImplementsList() == null ? "" : mySubClass.getImplementsList().getText().replaceFirst("(?i)^\\s*implements\\s*", "");
          String names = current.isBlank() ? mySuperClass.getFQN() : current + ", " + mySuperClass.getFQN();
          if (mySubClass.getImplementsList() != null) mySubClass.getImplementsList().replace(PhpPsiElementFactory.createImplementsList(project, names));
        }
      };
    }
    // Only reached for a class target: a class extends at most one class, and a final one cannot
    // be extended.
    if (subClass.getSuperClass() != null || superClass.isFinal()) return null;
    return new PhpSetInheritanceBetweenClassesQuickFixBase(subClass, superClass) {
      @Override
      public void applyFix(Project project, ProblemDescriptor descriptor) {
        if (mySubClass.getExtendsList() != null) mySubClass.getExtendsList().replace(PhpPsiElementFactory.createExtendsList(project, mySuperClass.getFQN()));
      }
    };
  }

  @Override
  public String getName() {
    return PhpBundle.message("quickfix.make.0.extend.1", mySubClass.getName(), mySuperClass.getName());
  }

  @Override
  public String getFamilyName() {
    return PhpBundle.message("quickfix.set.inheritance.family");
  }
}
