// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayFactory;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.List;

public interface PhpTraitUseRule extends PhpPsiElement {
  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpTraitUseRule(this);
    else visitor.visitElement(this);
  }
  Condition<PsiElement> INSTANCEOF = element -> element instanceof PhpTraitUseRule;
  PhpTraitUseRule[] EMPTY_ARRAY = new PhpTraitUseRule[0];
  ArrayFactory<PhpTraitUseRule> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new PhpTraitUseRule[count];

  /** The methods the rule names. */
  default List<Method> getMethods() {
    List<Method> methods = new ArrayList<>();
    for (MethodReference reference : PsiTreeUtil.getChildrenOfTypeAsList(this, MethodReference.class)) {
      if (reference.resolve() instanceof Method) methods.add((Method)reference.resolve());
    }
    return methods;
  }

  /** The method the rule is about. */
  default MethodReference getOriginalReference() {
    return PsiTreeUtil.getChildOfType(this, MethodReference.class);
  }

  default Method getOriginal() {
    MethodReference reference = getOriginalReference();
    com.intellij.psi.PsiElement method = reference == null ? null : reference.resolve();
    return method instanceof Method ? (Method)method : null;
  }

  /** Whether the rule is {@code A::foo insteadof B}. */
  default boolean isInsteadOf() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) if ("insteadof".equalsIgnoreCase(child.getText())) return true;
    return false;
  }

  /** The traits whose method the rule overrides: those after {@code insteadof}. */
  default java.util.Collection<ClassReference> getOverrides() {
    java.util.List<ClassReference> overrides = new java.util.ArrayList<>();
    boolean after = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if ("insteadof".equalsIgnoreCase(child.getText())) after = true;
      else if (after && child instanceof ClassReference) overrides.add((ClassReference)child);
    }
    return overrides;
  }

  /** The alias's name node: the last identifier after {@code as}; null when the rule gives none. */
  default com.intellij.lang.ASTNode getNameNode() {
    com.intellij.lang.ASTNode name = null;
    boolean after = false;
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if ("as".equalsIgnoreCase(child.getText())) after = true;
      else if (after && !(child instanceof PhpPsiElement) && child.getText().matches("[A-Za-z_][A-Za-z0-9_]*") &&
               !child.getText().matches("(?i)public|protected|private")) {
        name = child.getNode();
      }
    }
    return name;
  }

  default String getAlias() {
    com.intellij.lang.ASTNode name = getNameNode();
    return name == null ? null : name.getText();
  }
}
