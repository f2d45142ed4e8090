/*
 * Models a PHP call expression in the syntax tree and finds what it calls, whether the callee is
 * written as a name or is an expression such as a variable, a closure, a `new` expression or a
 * callback array. resolveLocal searches only the containing file's top-level definitions; for a
 * variable callee it also follows control flow back to closures assigned to it. resolveGlobal
 * starts from those local results, follows a function import to its target, and otherwise queries
 * the project-wide PhpIndex. getSignature builds a type-signature string for type inference, and
 * resolveLocalType merges the targets' types while keeping a recursive self-call from inferring
 * through itself. getFQN and isReferenceTo both build on resolveLocal, so a change there also
 * changes them.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowBuilder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpCallbackReferenceBase;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.PhpReferenceContributor;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpPotentialGlobalEntryTP;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunctionReferenceImpl extends PhpReferenceImpl implements FunctionReference {
  public FunctionReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  protected void accept(@NotNull PhpElementVisitor phpElementVisitor) {
    // Dispatches to the visitor's function-call hook rather than a generic reference visit.
    phpElementVisitor.visitPhpFunctionCall(this);
  }

  @Override
  @Nullable
  public ParameterList getParameterList() {
    // Returns the first ParameterList child, or null when the node has none.
    return (ParameterList)PsiTreeUtil.getChildOfType(this, ParameterList.class);
  }

  @Override
  public PsiElement @NotNull [] getParameters() {
    ParameterList parameterList = getParameterList();
    // A call without an argument list yields the shared empty array, never null.
    PsiElement[] parameters = parameterList != null ? parameterList.getParameters() : PsiElement.EMPTY_ARRAY;
    return parameters;
  }

  @Override
  @Nullable
  public String getName() {
    // For a string-literal callee such as `'foo'()`, the name is the literal's contents; otherwise
    // the superclass derives it from the name token.
    PhpPsiElement firstChild = getFirstPsiChild();
    return firstChild instanceof StringLiteralExpression ? ((StringLiteralExpression)firstChild).getContents() : super.getName();
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    String name = getName();
    String namespaceName = getNamespaceName();
    // Library fallback starts as whatever allowGlobal permits, but it is turned off once a
    // function import redirects the lookup.
    boolean libAllowed = allowGlobal(this);
    Collection<? extends PhpNamedElement> locals = this.resolveLocal();
    Set<PhpNamedElement> globals = new THashSet<>();

    // An import redirects the search to its target's name and namespace; if several imports match,
    // the last one processed wins. Functions found locally are kept as they are.
    for (PhpNamedElement local : locals) {
      if (local instanceof PhpUse) {
        PhpReference targetReference = ((PhpUse)local).getTargetReference();
        if (targetReference != null) {
          name = targetReference.getName();
          namespaceName = targetReference.getNamespaceName();
          libAllowed = false;
        }
      } else if (local instanceof Function) {
        globals.add(local);
      }
    }

    // The index is consulted only when nothing local was a Function, so a same-file definition
    // hides any indexed one.
    if (globals.size() == 0) {
      if (StringUtil.isNotEmpty(name)) {
        PhpIndex phpIndex = PhpIndex.getInstance(this.getProject());
        Collection<Function> functions = phpIndex.getFunctionsByName(name);
        // filterByNamespace narrows the name matches to the computed namespace, and libAllowed
        // controls whether library entries may also pass.
        Collection<Function> filtered = phpIndex.filterByNamespace(functions, namespaceName, libAllowed);
        globals.addAll(filtered);
      } else {
        // Nameless callee such as `$obj()` or `(new Foo)()`: each class in the callee's global
        // type that has an `__invoke`, possibly inherited, contributes that method.
        PhpPsiElement firstPsiChild = this.unparenthesize(this.getFirstPsiChild());
        PhpReference ref = this.getReference(firstPsiChild);
        if (ref != null) {
          PhpIndex index = PhpIndex.getInstance(this.getProject());

          for (String r : ref.getGlobalType().getTypes()) {
            for (PhpClass clazz : index.getAnyByFQN(r)) {
              Method invoke = clazz.findMethodByName("__invoke");
              if (invoke != null) {
                PhpClass realClazz = invoke.getContainingClass();
                // An `__invoke` whose containing class is the object type is skipped, so only
                // concrete invokable classes count.
                if (realClazz != null && !PhpLangUtil.isObject(realClazz)) {
                  globals.add(invoke);
                }
              }
            }
          }
        }
      }
    }

    return PhpReferenceImpl.extendedResolve2(this, globals);
  }

  @Override
  @NotNull
  public String getSignature() {
    String name = this.getName();
    if (StringUtil.isNotEmpty(name)) {
      String sign = PhpTypeSignatureKey.FUNCTION.sign(this.getFQN());
      // An unqualified call that is not in the root namespace is wrapped as a potential global
      // entry, because PHP falls back to the global function when the namespaced one is missing.
      if (this.getImmediateNamespaceName().isEmpty() && !"\\".equals(this.getNamespaceName())) {
        return PhpPotentialGlobalEntryTP.TYPE_KEY.sign(sign);
      } else {
        return sign;
      }
    } else {
      PhpPsiElement firstChild = this.getFirstPsiChild();
      if (firstChild instanceof ArrayCreationExpression) {
        // A callback array like `[$obj, 'm']()` becomes a method signature on the array's class
        // reference and method name.
        PhpCallbackReferenceBase.PhpClassMemberCallbackReference ref = PhpReferenceContributor.getCallbackRefFromArray((ArrayCreationExpression)firstChild);
        if (ref != null) {
          return getSignature(ref.getClassRef(), ref.getValue());
        }
      }

      // Otherwise the callee is treated as an invokable object, giving an `__invoke` signature; if
      // no reference can be found, an empty string means no signature.
      PhpReference reference = this.getReference(this.unparenthesize(this.getFirstPsiChild()));
      if (reference != null) {
        return getSignature(reference, "__invoke");
      } else {
        return "";
      }
    }
  }

  @NotNull
  private static String getSignature(PsiElement classReference, String methodName) {
    StringBuilder signature = new StringBuilder();

    for (String classFqn : (Set<String>)(Set)(new PhpType()).add(classReference).getTypes()) {
      if (!PhpType.isNotExtendablePrimitiveType(classFqn)) {
        if (signature.length() > 0) {
          signature.append("|");
        }

        // signIfUnsigned leaves an already-signed type unchanged, so lazily inferred types are not
        // signed twice.
        signature.append(PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.signIfUnsigned(classFqn) + "." + methodName));
      }
    }

    return signature.toString();
  }

  @Override
  @NotNull
  public PhpType resolveLocalType() {
    // Recursive targets add only their declared and doc types, while the others go through full
    // local inference; this keeps a function's own call inside its body from feeding its inferred
    // return type back into itself.
    Collection<? extends PhpNamedElement> targets = this.resolveLocal();
    Collection<PhpNamedElement> targetsWithNonRecursiveCalls = getNonRecursiveTargets(this, targets);
    PhpType res = getTypeFromRecursiveTargets(targets, targetsWithNonRecursiveCalls);
    PhpType type = res.add(PhpCodeInsightUtil.getLocalType(this, targetsWithNonRecursiveCalls));
    return type;
  }

  @NotNull
  public static PhpType getTypeFromRecursiveTargets(Collection<? extends PhpNamedElement> targets, Collection<PhpNamedElement> targetsWithNonRecursiveCalls) {
    PhpType res = new PhpType();
    targets.stream().filter((t) -> !targetsWithNonRecursiveCalls.contains(t)).map((t) -> (new PhpType()).add(t.getDeclaredType()).add(t.getDocType())).forEach(res::add);
    return res;
  }

  @NotNull
  public static Collection<PhpNamedElement> getNonRecursiveTargets(FunctionReference reference, Collection<? extends PhpNamedElement> targets) {
    Collection<PhpNamedElement> targetsWithNonRecursiveCalls = new HashSet<>();

    for (PhpNamedElement target : targets) {
      if (!(target instanceof Function) || !PhpLangUtil.equalsFunctionNames(reference.getName(), target.getName()) || !PsiTreeUtil.isAncestor(target, reference, false)) {
        targetsWithNonRecursiveCalls.add(target);
      }
    }

    return targetsWithNonRecursiveCalls;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    // Nameless callee: one level of parentheses is removed first; a reference yields assigned
    // closures (for variables) plus same-file `__invoke` methods, and a closure literal such as
    // `(function(){})()` yields its function.
    Set<PhpNamedElement> result = new THashSet<>();
    String name = this.getName();
    if (StringUtil.isEmpty(name)) {
      PhpPsiElement target = this.getFirstPsiChild();
      PhpPsiElement element = this.unparenthesize(target);
      PhpReference reference = this.getReference(element);
      if (reference != null) {
        if (reference instanceof Variable) {
          addAssignedClosures((Variable)reference, result);
        }

        this.addResolvedInvokeMethods(reference, result);
      } else if (PhpPsiUtil.isOfType(element, PhpElementTypes.CLOSURE)) {
        result.add((PhpNamedElement)element.getFirstPsiChild());
      }

      return result;
    } else {
      String immediateNamespace = this.getImmediateNamespaceName();
      // `uses` is true for a fully qualified name, or for a reference inside a use statement that
      // has no enclosing class; either case blocks matching against function imports below.
      boolean uses = immediateNamespace.length() > 0 && immediateNamespace.charAt(0) == '\\' || PhpPsiUtil.getParentByCondition(this, false, PhpUse.INSTANCEOF) != null && PhpPsiUtil.getParentByCondition(this, true, PhpClass.INSTANCEOF) == null;
      PsiFile file = this.getContainingFile();
      if (file instanceof PhpFile) {
        MultiMap<String, PhpNamedElement> map = ((PhpFile)file).getTopLevelDefs();
        // The key is the namespace plus the name, e.g. "\A\" and "f" give "\A\f". Only an
        // unqualified name with no hit there falls back to the global "\f".
        String fqn = this.getNamespaceName() + name;
        Collection<PhpNamedElement> its = map.get(fqn);
        if (immediateNamespace.isEmpty() && its.isEmpty()) {
          its = map.get("\\" + name);
        }

        for (PhpNamedElement it : its) {
          // function imports are only taken for unqualified names outside of use statements
          if (it instanceof Function || it instanceof PhpUse && !uses && PhpUseImpl.isOfFunction((PhpUse)it) && immediateNamespace.isEmpty()) {
            result.add(it);
          }
        }
      }

      return result;
    }
  }

  /**
   * Looks only at classes defined at the top level of this same file, and only at an `__invoke`
   * that the class declares itself, not an inherited one.
   */
  private void addResolvedInvokeMethods(PhpReference reference, Set<PhpNamedElement> result) {
    PsiFile file = this.getContainingFile();
    if (file instanceof PhpFile) {
      MultiMap<String, PhpNamedElement> definitions = ((PhpFile)file).getTopLevelDefs();

      for (String type : reference.resolveLocalType().getTypes()) {
        for (PhpNamedElement definition : definitions.get(type)) {
          if (definition instanceof PhpClass) {
            Method method = ((PhpClass)definition).findOwnMethodByName("__invoke");
            if (method != null) {
              result.add(method);
            }
          }
        }
      }
    }

  }

  public static void addAssignedClosures(@NotNull Variable reference, Set<? super PhpNamedElement> result) {
    // The search starts in the scope holder that directly encloses the variable.
    addAssignedClosures(reference, result, PhpPsiUtil.getScopeHolder(reference));
  }

  @Nullable
  public static PhpNamedElement getAssignedClosure(PsiElement variable) {
    // The search for the assignment stops at the enclosing statement, so an assignment further out
    // is never used.
    AssignmentExpression ae = (AssignmentExpression)PhpPsiUtil.getParentByCondition(variable, true, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
    return ae != null ? getAssignedClosure(variable, ae) : null;
  }

  @Nullable
  private static PhpNamedElement getAssignedClosure(PsiElement variable, @NotNull AssignmentExpression assignmentExpression) {
    // Matches by identity, so the variable must be the assignment's target node itself and not
    // just a variable with the same name.
    if (assignmentExpression.getVariable() == variable) {
      PhpPsiElement value = assignmentExpression.getValue();
      if (PhpPsiUtil.isOfType(value, PhpElementTypes.CLOSURE)) {
        return (PhpNamedElement)value.getFirstPsiChild();
      }
    }

    return null;
  }

  private static void addAssignedClosures(Variable reference, Set<? super PhpNamedElement> result, @Nullable PhpScopeHolder scope) {
    // Walks control flow backwards from this access; the first write to a variable of the same
    // name that sits inside an assignment ends the walk, adding its closure if the assigned value
    // is one.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstructionInScopeHolder(scope, reference, PhpAccessVariableInstruction.class);
    Ref<Boolean> processedAssignment = new Ref(Boolean.FALSE);
    final String variableName = reference.getName();
    if (instruction != null) {
      PhpControlFlowUtil.processPredecessors(instruction, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
          if (PhpLangUtil.equalsVariableNames(instruction.getVariableName(), variableName) && instruction.getAccess().isWrite()) {
            AssignmentExpression ae = (AssignmentExpression)PhpPsiUtil.getParentByCondition(instruction.getAnchor(), true, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
            if (ae != null) {
              PhpNamedElement closure = FunctionReferenceImpl.getAssignedClosure(instruction.getAnchor(), ae);
              if (closure != null) {
                result.add(closure);
              }

              processedAssignment.set(Boolean.TRUE);
              // Returning false halts the walk at this write, so earlier assignments on that path
              // are not examined.
              return false;
            }
          }

          return true;
        }
      });
    }

    // When no assignment was found and the scope is a closure, the same-named variable it captures
    // from the outer scope is resolved there, recursively, scope by scope.
    if (!(Boolean)processedAssignment.get()) {
      Function function = (Function)ObjectUtils.tryCast(scope, Function.class);
      if (function != null && function.isClosure()) {
        PhpScopeHolder outerScope = (PhpScopeHolder)PhpPsiUtil.getParentByCondition(function, PhpScopeHolder.INSTANCE_OF);
        final boolean shortArrow = FunctionImpl.isShortArrowFunction(function);
        Variable usedVariable = (Variable)ContainerUtil.find(PhpControlFlowBuilder.getUsedVariables(function, outerScope), (v) -> {
          // For a regular closure the reference itself is excluded, so the match comes from the
          // capture list; an arrow function captures implicitly, so the reference itself may match
          // and is then resolved in the outer scope.
          return (shortArrow || v != reference) && PhpLangUtil.equalsVariableNames(((Variable)v).getName(), variableName);
        });
        if (usedVariable != null) {
          addAssignedClosures(usedVariable, result, outerScope);
        }

      }
    }
  }

  @Nullable
  private static PhpReference getReference(PhpPsiElement element) {
    if (element instanceof NewExpression) {
      // For `new Foo` the class reference is used, so `(new Foo)()` resolves through Foo's
      // `__invoke`.
      return ((NewExpression)element).getClassReference();
    } else {
      return (PhpReference)ObjectUtils.tryCast(element, PhpReference.class);
    }
  }

  private static PhpPsiElement unparenthesize(PhpPsiElement element) {
    if (element instanceof ParenthesizedExpression) {
      // Unwraps the parenthesized callee so `($f)()` is handled like `$f()`.
      element = ((ParenthesizedExpression)element).extract();
    }

    return element;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only functions and imports can be targets; a matching FQN answers at once, before the more
    // costly full resolve.
    if (element instanceof Function || element instanceof PhpUse) {
      if (element instanceof Function && PhpLangUtil.equalsFunctionNames(this.getFQN(), ((Function)element).getFQN())) {
        return true;
      }

      ResolveResult[] resolveResults = this.multiResolve(false);

      for (ResolveResult resolveResult : resolveResults) {
        // Compares by identity against valid results only, so an element that merely resembles a
        // result does not count.
        if (resolveResult.isValidResult() && resolveResult.getElement() == element) {
          return true;
        }
      }
    }

    return false;
  }

  @Override
  @Nullable
  public String getFQN() {
    Collection<? extends PhpNamedElement> elements = this.resolveLocal();
    // Exactly one local target supplies its own FQN; with zero or several targets the name-based
    // FQN from the superclass is used. Each call runs resolveLocal again.
    return elements.size() == 1 ? ((PhpNamedElement)ContainerUtil.getFirstItem(elements)).getFQN() : super.getFQN();
  }

  @Nullable
  public static Function resolveFunction(PhpReference reference) {
    // Returns the first Function among all resolve results, or null if none of them is a Function.
    return (Function)StreamEx.of(reference.multiResolve(false)).map(ResolveResult::getElement).select(Function.class).findFirst().orElse(null);
  }
}
