/*
 * Models a class method on top of the function element, built either from a parsed tree node or
 * from a method stub. getModifier reads access, abstractness and static state from the stub flags
 * when a stub is loaded, and otherwise scans the modifier keywords in the tree. getFQN,
 * getModifier and getMethodType all find the owning class through getContainingClass.
 * getMethodType sorts methods into constructors, destructors and regular methods by name, with an
 * optional rule for old-style constructors.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.stubs.PhpMethodStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

/** A method of a class: a function with modifiers, from the tree or from its stub. */
public class MethodImpl extends FunctionImpl implements Method {
  public MethodImpl(ASTNode node) {
    super(node);
  }

  public MethodImpl(PhpMethodStub stub) {
    super(stub, PhpStubElementTypes.CLASS_METHOD);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    // PHP visitors get visitPhpMethod so they can treat methods apart from plain functions; any
    // other visitor falls back to visitElement.
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpMethod(this);
    else visitor.visitElement(this);
  }

  /** The modifiers written before {@code function}; null for a method from its stub. */
  public PhpModifierList getModifierList() {
    return PsiTreeUtil.getChildOfType(this, PhpModifierList.class);
  }

  @Override
  public PhpModifier getModifier() {
    // A loaded stub answers from its flags without parsing the file. Private is checked before
    // protected and abstract before final, so a stub flagged both abstract and final yields
    // ABSTRACT.
    if (getGreenStub() instanceof PhpMethodStub) {
      PhpMethodStub stub = (PhpMethodStub)getGreenStub();
      return PhpModifier.instance(stub.isPrivate() ? PhpModifier.Access.PRIVATE : stub.isProtected() ? PhpModifier.Access.PROTECTED : PhpModifier.Access.PUBLIC,
                                  stub.isAbstract() ? PhpModifier.Abstractness.ABSTRACT : stub.isFinal() ? PhpModifier.Abstractness.FINAL : PhpModifier.Abstractness.IMPLEMENTED,
                                  stub.isStatic() ? PhpModifier.State.STATIC : PhpModifier.State.DYNAMIC);
    }
    PhpModifierList list = getModifierList();
    // These defaults stand when no keyword is written, so a bare `function f()` gives PUBLIC,
    // IMPLEMENTED, DYNAMIC; the public keyword is never matched because it equals the default.
    PhpModifier.Access access = PhpModifier.Access.PUBLIC;
    PhpModifier.Abstractness abstractness = PhpModifier.Abstractness.IMPLEMENTED;
    PhpModifier.State state = PhpModifier.State.DYNAMIC;
    // A null list skips the loop and keeps the defaults; a later keyword of the same kind
    // overwrites an earlier one, so `protected private` ends as PRIVATE.
    for (PsiElement child = list == null ? null : list.getFirstChild(); child != null; child = child.getNextSibling()) {
      ASTNode node = child.getNode();
      if (node == null) continue;
      if (node.getElementType() == PhpTokenTypes.kwPRIVATE) access = PhpModifier.Access.PRIVATE;
      else if (node.getElementType() == PhpTokenTypes.kwPROTECTED) access = PhpModifier.Access.PROTECTED;
      else if (node.getElementType() == PhpTokenTypes.kwABSTRACT) abstractness = PhpModifier.Abstractness.ABSTRACT;
      else if (node.getElementType() == PhpTokenTypes.kwFINAL) abstractness = PhpModifier.Abstractness.FINAL;
      else if (node.getElementType() == PhpTokenTypes.kwSTATIC) state = PhpModifier.State.STATIC;
    }
    PhpClass containingClass = getContainingClass();
    // Interface methods count as abstract even without the keyword, overriding FINAL; this runs
    // only on the tree path, since the stub path has already returned.
    if (containingClass != null && containingClass.isInterface()) abstractness = PhpModifier.Abstractness.ABSTRACT;
    return PhpModifier.instance(access, abstractness, state);
  }

  /** The class's FQN, a dot and the name, e.g. {@code \App\Mailer.send}; a method outside a class has the function's. */
  @Override
  public String getFQN() {
    PhpClass containingClass = getContainingClass();
    return containingClass != null ? containingClass.getFQN() + "." + getName() : super.getFQN();
  }

  @Override
  public PhpClass getContainingClass() {
    // The direct-parent check is a fast path; otherwise the nearest class among all ancestors is
    // used, or null when there is none.
    return getParent() instanceof PhpClass ? (PhpClass)getParent() : PsiTreeUtil.getParentOfType(this, PhpClass.class);
  }

  @Override
  public MethodType getMethodType(boolean allowDeprecated) {
    String name = getName();
    // Names are compared ignoring case, so `__CONSTRUCT` is a constructor too.
    if ("__construct".equalsIgnoreCase(name)) return MethodType.CONSTRUCTOR;
    if ("__destruct".equalsIgnoreCase(name)) return MethodType.DESTRUCTOR;
    PhpClass containingClass = getContainingClass();
    // An old-style constructor must meet every check: allowDeprecated is set, the class is not a
    // trait, the class is in the global namespace "\" and it has no own `__construct`. For
    // example, method foo of a global class Foo is a CONSTRUCTOR, while the same method in
    // namespace `\App\` is a REGULAR_METHOD.
    if (allowDeprecated && containingClass != null && !containingClass.isTrait() && containingClass.getNamespaceName().equals("\\") &&
        PhpLangUtil.equalsMethodNames(name, containingClass.getName()) && containingClass.findOwnMethodByName("__construct") == null) {
      return MethodType.CONSTRUCTOR;
    }
    return MethodType.REGULAR_METHOD;
  }
}
