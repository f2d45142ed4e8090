package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.Global;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.PhpVariableStub;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A variable, {@code $a}; a variable variable ({@code $$a}, <code>${'a'}</code>) has no name of its own. */
public class VariableImpl extends PhpNamedElementImpl<PhpVariableStub> implements Variable {
  public VariableImpl(ASTNode node) {
    super(node);
  }

  public VariableImpl(PhpVariableStub stub) {
    super(stub, PhpStubElementTypes.VARIABLE);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof PhpElementVisitor) ((PhpElementVisitor)visitor).visitPhpVariable(this);
    else visitor.visitElement(this);
  }

  /** The variable is its own reference, as other PHP references are. */
  @Override
  public PsiReference getReference() {
    return this;
  }

  /** The {@code $name} token; null for a variable variable. */
  @Override
  public ASTNode getNameNode() {
    // Only a plain "$name" token counts. "$$a" and "${'a'}" have no such child.
    return getNode().findChildByType(PhpTokenTypes.VARIABLE);
  }

  @Override
  public String getName() {
    return super.getName();
  }

  @Override
  public CharSequence getNameCS() {
    return getName();
  }

  @Override
  public String getFQN() {
    // Variables are not namespaced, so the FQN is the bare name and the namespace is always the
    // global one.
    return getName();
  }

  @Override
  public String getNamespaceName() {
    return "\\";
  }

  @Override
  public String getSignature() {
    return PhpTypeSignatureKey.VARIABLE.sign(getName());
  }

  @Override
  public boolean isDeclaration() {
    PsiElement parent = getParent();
    // Besides plain writes, a variable counts as a declaration as a parameter, a catch variable,
    // in global or static, in a closure's use list, or as a list/[...] assignment target.
    return isWriteAccess(false) || parent instanceof Parameter || parent instanceof Catch || parent instanceof Global ||
           parent instanceof PhpStaticStatement || parent instanceof PhpUseList || inMultiAssignment(parent);
  }

  /** The declarations of the variable in its function or file. */
  @Override
  public Collection<? extends PhpNamedElement> resolveLocal() {
    // The variable-variable check is needed: its null name would make collectDeclarations return
    // every declaration in scope.
    return isVariableVariable(this) ? List.of() : collectDeclarations(this, true, getName());
  }

  @Override
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    List<ResolveResult> results = new ArrayList<>();
    // Resolving stays local; every declaration found becomes a result.
    for (PhpNamedElement declaration : resolveLocal()) results.add(new PsiElementResolveResult(declaration));
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /**
   * The variables declared in the function or file of the position, and with includeParameters the function's
   * parameters: those of the name, or all of them for a null name.
   */
  public static Set<PhpNamedElement> collectDeclarations(PsiElement position, boolean includeParameters, String name) {
    PhpScopeHolder scope = PhpPsiUtil.getScopeHolder(position);
    // The insertion order holds: matching parameters first, then variables in tree order. Repeats
    // collapse.
    Set<PhpNamedElement> result = new LinkedHashSet<>();
    if (scope == null) return result;
    if (includeParameters && scope instanceof Function) {
      for (Parameter parameter : ((Function)scope).getParameters()) {
        if (name == null || PhpLangUtil.equalsVariableNames(parameter.getName(), name)) result.add(parameter);
      }
    }
    for (Variable variable : PsiTreeUtil.findChildrenOfType(scope, Variable.class)) {
      // Variables inside nested closures or functions have a scope holder of their own, so they
      // are skipped here.
      if (PhpPsiUtil.getScopeHolder(variable) != scope || !variable.isDeclaration()) continue;
      if (name == null || PhpLangUtil.equalsVariableNames(variable.getName(), name)) result.add(variable);
    }
    return result;
  }

  /** The signatures, still to be resolved, in the variable's type. */
  public static Collection<String> getSignatures(VariableImpl variable) {
    List<String> signatures = new ArrayList<>();
    for (String type : variable.getType().getTypes()) if (PhpType.isUnresolved(type)) signatures.add(type);
    return signatures;
  }

  /** Whether an element with this parent is a target of {@code list(...) = } or {@code [...] = }. */
  public static boolean inMultiAssignment(PsiElement parent) {
    if (parent instanceof MultiassignmentExpression) return true;
    // Only an array value can lead up to a multi-assignment.
    if (!PhpPsiUtil.isOfType(parent, PhpElementTypes.ARRAY_VALUE)) return false;
    PsiElement array = parent.getParent();
    if (!(array instanceof ArrayCreationExpression)) return false;
    PsiElement owner = array.getParent();
    // The recursion follows nested patterns. In "[[$a, $b], $c] = $x", $a goes value, inner array,
    // value, outer array, assignment.
    return owner instanceof MultiassignmentExpression || inMultiAssignment(owner);
  }

  /** Whether the element is a variable written here, not by reference. */
  public static boolean isLocalWriteAccess(PsiElement element) {
    // A variable in "global $a" only binds the global one, so it is not a local write.
    return element instanceof Variable && ((Variable)element).isWriteAccess(false) && !(element.getParent() instanceof Global);
  }

  /** Whether the variable's name is computed: {@code $$a} or <code>${'a'}</code>. */
  public static boolean isVariableVariable(Variable variable) {
    // The name test is the single criterion; any Variable without a VARIABLE token counts.
    return variable.getNameNode() == null;
  }

  /** A foreach's value variable is written by the loop. */
  @Override
  public boolean isWriteAccess(boolean includeRef) {
    PsiElement parent = getParent();
    // In a foreach, every variable child except the iterated array is written by the loop, key and
    // value alike.
    if (parent instanceof ForeachStatement) return ((ForeachStatement)parent).getArray() != this;
    // A list/[...] target is written even when the base check says otherwise.
    return Variable.super.isWriteAccess(includeRef) || inMultiAssignment(parent);
  }

  /**
   * Results of the visitors that resolve variables, in a scope and globally, cached per element; {@code PhpCaches} drops
   * them whenever PSI changes or memory runs low.
   */
  public static final java.util.Map<PsiElement, Object> VISITOR_RESULT_CACHE = new java.util.concurrent.ConcurrentHashMap<>();
  /**
   * ConcurrentHashMap rejects null keys and values, so a null visitor result cannot be stored.
   */
  public static final java.util.Map<PsiElement, Object> VISITOR_RESULT_CACHE_GLOBAL = new java.util.concurrent.ConcurrentHashMap<>();
}
