/*
 * Implements the PSI element for a PHP method call reference, giving access to its name token,
 * argument list and class qualifier, and resolving it to Method declarations. Resolution first
 * defers to the member-reference base class. When that finds nothing inside a trait use rule, it
 * looks the name up in the traits of the enclosing class. When a class has several overloaded
 * methods of one name, the call's arguments are checked against each signature with
 * PhpParamsInspection's checks, and the first method that fits is kept; if none fits, all of them
 * are kept.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodReferenceImpl extends MemberReferenceImpl implements MethodReference {
  /**
   * The name node may be a plain identifier or any keyword token, so a method whose name is a PHP
   * keyword still yields a name node.
   */
  private static final TokenSet NN = TokenSet.orSet(PhpTokenTypes.tsKEYWORDS, TokenSet.create(PhpTokenTypes.IDENTIFIER));

  public MethodReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    phpElementVisitor.visitPhpMethodReference(this);
  }

  @Override
  public ParameterList getParameterList() {
    // This is null when the call has no argument list child.
    return PhpPsiUtil.getChildByCondition(this, ParameterList.INSTANCEOF);
  }

  @Override
  @Nullable
  public ASTNode getNameNode() {
    return getNode().findChildByType(NN);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    ParameterList list = getParameterList();
    // A call without an argument list reports no arguments instead of null.
    return list != null ? list.getParameters() : PsiElement.EMPTY_ARRAY;
  }

  @Nullable
  @Override
  public PhpExpression getClassReference() {
    PhpExpression reference = super.getClassReference();
    if (reference != null) return reference;
    // The parent search stops at the enclosing statement. The qualifier comes from the use list
    // only when it declares exactly one trait; with zero or several declarations the result is
    // null.
    PhpTraitUseRule rule = PhpPsiUtil.getParentByCondition(this, true, PhpTraitUseRule.INSTANCEOF, Statement.INSTANCEOF);
    if (rule != null) {
      // The cast assumes a trait use rule's parent is always a PhpUseList.
      PhpUse[] declarations = ((PhpUseList)rule.getParent()).getDeclarations();
      if (declarations.length == 1) return declarations[0].getTargetReference();
    }
    return null;
  }

  @NotNull
  @Override
  public Collection<? extends PhpNamedElement> resolveLocal() {
    Collection<? extends PhpNamedElement> result = super.resolveLocal();
    if (!result.isEmpty()) {
      return result;
    }
    // An empty base result falls back to the traits of the enclosing class, searching only each
    // trait's own methods.
    return resolveTraitUseRule(true);
  }

  @Override
  public @NotNull PhpType resolveLocalType() {
    Collection<? extends PhpNamedElement> targets = resolveLocal();
    // The FunctionReferenceImpl helpers separate recursive targets. The type taken from the
    // recursive targets is then combined with the type of the remaining targets.
    Collection<PhpNamedElement> targetsWithNonRecursiveCalls = FunctionReferenceImpl.getNonRecursiveTargets(this, targets);
    PhpType res = FunctionReferenceImpl.getTypeFromRecursiveTargets(targets, targetsWithNonRecursiveCalls);
    return res.add(getType(targetsWithNonRecursiveCalls));
  }

  @NotNull
  @Override
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    // Only a bare name inside a trait use rule switches to trait lookup. With an explicit
    // ClassReference qualifier, the normal member resolution applies.
    if (getParent() instanceof PhpTraitUseRule && !(getFirstPsiChild() instanceof ClassReference)) {
      return resolveTraitUseRule(false);
    }
    return super.resolveGlobal(incompleteCode);
  }

  @NotNull
  private Collection<? extends PhpNamedElement> resolveTraitUseRule(boolean localOnly) {
    if (!(getParent() instanceof PhpTraitUseRule)) return Collections.emptyList();
    // The LinkedHashSet keeps the traits' order and drops a method that several traits yield more
    // than once.
    final Collection<PhpNamedElement> res = new LinkedHashSet<>();
    PhpClass containingClass = PhpPsiUtil.getParentByCondition(this, true, PhpClass.INSTANCEOF);
    if (containingClass != null) {
      for (PhpClass trait : containingClass.getTraits()) {
        res.addAll(resolveMember(trait, localOnly));
      }
    }
    return res;
  }

  @Override
  public Set<PhpNamedElement> resolveMember(@NotNull final PhpClass klass, boolean localOnly) {
    // With localOnly set, only methods declared in klass itself count. Otherwise findMethodsByName
    // also searches inherited members, starting with an empty visited set.
    if (localOnly) {
      PhpClass.PhpOverloadedMethods methods = klass.findOwnMethodsByName(getName());
      return new HashSet<>(methods.getMethods());
    }
    else {
      PhpClass.PhpOverloadedMethods methods = PhpClassImpl.findMethodsByName(klass, getName(), new HashSet<>());
      if (!methods.isEmpty()) {
        PhpClass containingClass = methods.getAny().getContainingClass();
        if (containingClass != null) {
          // The class of one arbitrary found method decides the outcome. If PhpLangUtil.isObject
          // holds for it, an empty set is returned.
          if (!PhpLangUtil.isObject(containingClass)) return chooseOverloadedMethods(this, methods);
        }
      }
      return Collections.emptySet();
    }
  }

  /**
   * Candidates are grouped by declaring class so that overload choice happens per class. For
   * example, with two foo in A and one foo in B, B's foo is kept as is and A's pair is narrowed by
   * signature.
   */
  public static Set<PhpNamedElement> chooseOverloadedMethods(ParameterListOwner reference, PhpClass.PhpOverloadedMethods overloadedMethods) {
    return StreamEx.of(overloadedMethods.getMethods()).groupingBy(PhpClassMember::getContainingClass).values().stream()
            .flatMap((m) -> chooseOverloadedMethods(reference, m).stream()).collect(Collectors.toSet());
  }

  @NotNull
  private static Set<PhpNamedElement> chooseOverloadedMethods(ParameterListOwner reference, Collection<Method> methods) {
    // A single candidate is kept without any signature check.
    if (methods.size() == 1) {
      return new HashSet<>(methods);
    }
    // The first candidate whose signature matches wins. If no candidate matches, the whole group
    // is returned.
    Method methodWithMatchingSignatures = ContainerUtil.find(methods, (m) -> signatureMatches(reference, m));
    return methodWithMatchingSignatures != null ? Collections.singleton(methodWithMatchingSignatures) : new HashSet<>(methods);
  }

  // A method matches when argument count, missing parameters and argument types all check out
  // and no argument has an ambiguous type.
  private static boolean signatureMatches(ParameterListOwner call, Method method) {
    // The inspection checks record their findings in this map, and any entry means the method does
    // not fit.
    HashMap<PsiElement, ProblemDescriptor> problems = new HashMap<>();
    PsiElement[] arguments = call.getParameters();
    Parameter[] parameters = method.getParameters();
    // Extra arguments are rejected unless the last parameter is variadic. For example, three
    // arguments fit method(a, ...rest) but fail method(a, b) and a method with no parameters.
    if (arguments.length > parameters.length
        && (parameters.length <= 0 || !ArrayUtil.getLastElement(parameters).isVariadic())) {
      return false;
    }
    PhpParamsInspection.checkMissingParameter(call, Arrays.asList(arguments), Arrays.asList(parameters), problems, true, true);
    if (!problems.isEmpty()) return false;
    PhpParamsInspection.checkParametersTypes(PhpParamsInspection.createCachedTypeFunc(arguments), call,
                                             Arrays.asList(arguments), Arrays.asList(parameters), problems, true);
    if (!problems.isEmpty()) return false;
    // Even after both checks pass, an argument whose type is ambiguous rejects the match, so an
    // unknown type cannot select an overload.
    return !ContainerUtil.exists(arguments, (argument) -> isTypeAmbiguous(argument));
  }

  private static boolean isTypeAmbiguous(PsiElement argument) {
    // The argument's type is resolved globally. It counts as ambiguous when it is empty or
    // contains unknown parts.
    PhpType t = new PhpType().add(argument).global(argument.getProject());
    return t.isEmpty() || t.hasUnknown();
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (element instanceof PhpTraitUseRule) {
      List<? extends PsiElement> methods = ((PhpTraitUseRule)element).getMethods();
      // For a trait use rule, the reference matches when any element it resolves to is among the
      // rule's methods.
      return Arrays.stream(multiResolve(false)).map(ResolveResult::getElement).anyMatch(methods::contains);
    }
    return super.isReferenceTo(element);
  }

  @Override
  protected PhpTypeSignatureKey getTypeSignatureKey() {
    return PhpTypeSignatureKey.METHOD;
  }
}
