/*
 * Resolves a PHP member access (`->`, `?->` or `::`) to the class members it may name, and derives
 * its access kind, type and type signature from the operand on the left. Local resolution resolves
 * that operand locally and looks its types up among the current file's top-level definitions.
 * Global resolution first searches classes matching the operand's global type, cached per PSI
 * modification count, and falls back to subclasses from the index only when that finds nothing.
 * Both paths end in the abstract resolveMember, and both give up on chains nested 100 or more
 * member references deep.
 */
package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IdempotenceChecker;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;

import gnu.trove.THashSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply resolveMember, which finds the member in a given class, and
 * getTypeSignatureKey, which tags signatures for their member kind.
 */
public abstract class MemberReferenceImpl extends PhpReferenceImpl implements MemberReference {

  protected MemberReferenceImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public PhpExpression getClassReference() {
    // The first PSI child is the operand left of the operator; a first child that is not an
    // expression yields null.
    final PhpPsiElement phpPsiElement = getFirstPsiChild();
    if (phpPsiElement instanceof PhpExpression) {
      return (PhpExpression)phpPsiElement;
    }
    return null;
  }

  @Override
  @NotNull
  public PhpModifier.State getReferenceType() {
    final PhpExpression ref = getClassReference();
    if (ref != null) {
      // Variables and field references are excluded, so `$parent::x` or `$a->parent::x` are not
      // taken as `parent::`; this check runs before the `::` test, so `parent::x` reports PARENT,
      // not STATIC.
      if (!(ref instanceof Variable) && !(ref instanceof FieldReference) && "parent".equals(ref.getName())) {
        final PhpModifier.State state = PhpModifier.State.PARENT;
        return state;
      }
      final PsiElement nextSibling = ref.getNextSibling();
      // Only the sibling directly after the operand is checked here, with no whitespace skipped.
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.SCOPE_RESOLUTION)) {
        final PhpModifier.State state = PhpModifier.State.STATIC;
        return state;
      }
    }
    // Every other case, including a missing operand, counts as DYNAMIC.
    final PhpModifier.State state = PhpModifier.State.DYNAMIC;
    return state;
  }

  @Override
  public boolean hasNullSafeDereference() {
    PhpExpression reference = getClassReference();
    // Recurses down the chain, so in `$a?->b->c` the outer `->c` also reports true because its
    // operand `$a?->b` does.
    return isNullSafeDereference() || (reference instanceof MemberReference && ((MemberReference)reference).hasNullSafeDereference());
  }

  /**
   * Checks that member reference is something like {@code $x?->b}
   */
  public boolean isNullSafeDereference() {
    PhpExpression classReference = getClassReference();
    // Whitespace after the operand is skipped, then the `?` token must come next, as in `$x?->b`.
    return PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true), PhpTokenTypes.opQUEST);
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveLocal() {
    return resolveLocal(this);
  }

  @NotNull
  @Override
  public PhpType resolveLocalType() {
    final PhpType type = getType(resolveLocal());
    return type;
  }

  @NotNull
  protected PhpType getType(final Collection<? extends PhpNamedElement> phpNamedElements) {
    // First pass: `$this` or `static` on a class member is replaced by that member's containing
    // class, so a method of `\A` declared to return static contributes `\A`.
    final PhpType resultType = new PhpType();
    for (PhpNamedElement thisRef : phpNamedElements) {
      final PhpType type = thisRef.getType();
      for (String s : type.getTypes()) {
        if ((!"$this".equals(s) && !"static".equals(s)) || !(thisRef instanceof PhpClassMember)) {
          resultType.add(s);
        }
        else {
          resultType.add(((PhpClassMember)thisRef).getContainingClass());
        }
      }
    }

    final PhpExpression classReference = getClassReference();
    final PhpType type = new PhpType();

    // Second pass: a leftover `static`, from an element that is not a class member, becomes the
    // operand's local type when the operand is a class reference; the method returns at that
    // point, so type strings after it in iteration order are not added.
    for (String typeString : resultType.getTypes()) {
      if (typeString.equals("static") && (classReference instanceof ClassReference)) {
        final PhpType phpType = ((ClassReference)classReference).resolveLocalType();
        final PhpType addedPhpType = type.add(phpType);
        return addedPhpType;
      } else {
        type.add(typeString);
      }
    }
    return type;
  }

  @NotNull
  private static Collection<? extends PhpNamedElement> resolveLocal(@NotNull MemberReferenceImpl reference) {
    // A set, so a member reached through several operand types or definitions appears once.
    final Set<PhpNamedElement> result = new THashSet<PhpNamedElement>();

    final PhpExpression op = reference.getClassReference();
    if (op instanceof PhpReference) {
      if (getDepth(op) >= 100) {
        final Set<PhpNamedElement> elements = Collections.emptySet();
        return elements;
      }

      // `$this` resolves against the enclosing class; when that yields null (no class, or a trait)
      // the operand is resolved like any other reference below.
      if (PhpLangUtil.isThisReference(op)) {
        final Set<? extends PhpNamedElement> c = resolveThisReference(reference);
        if (c != null) {
          result.addAll(c);
          return result;
        }
      }

      final Collection<? extends PhpNamedElement> phpNamedElements = ((PhpReference)op).resolveLocal();

      for (PhpNamedElement phpNamedElement : phpNamedElements) {
        // skip the variable being assigned when the reference sits inside its own assigned value
        if (phpNamedElement instanceof Variable && op instanceof Variable) {
          // For example, in `$x = $x->foo()` the `$x` defined by this very assignment is dropped,
          // so its own value cannot feed its type.
          AssignmentExpression parentAssignment = ObjectUtils.tryCast(phpNamedElement.getParent(), AssignmentExpression.class);
          if (parentAssignment != null && parentAssignment.getVariable() == phpNamedElement && PsiTreeUtil.isAncestor(parentAssignment.getValue(), op, false)) continue;
        }
        final PhpType type = phpNamedElement.getType();
        final Collection<String> types = type.getTypes(); // FQN expected
        final PsiFile file = reference.getContainingFile();
        if (file instanceof PhpFile) {
          // Only definitions in this file are consulted, keyed by fully qualified name, so classes
          // declared elsewhere are not found on the local path.
          final MultiMap<String, PhpNamedElement> defs = ((PhpFile)file).getTopLevelDefs();

          for (String fqn : types) {
            Collection<PhpNamedElement> aClasses;

            if (fqn.startsWith("__anonymous@")) { // top-level anonymous classes
              aClasses = Collections.singleton(PhpCompletionContributor.findAnonymousClass(reference, fqn));
            }
            else {
              aClasses = defs.get(fqn);
            }

            for (PhpNamedElement aClass : aClasses) {
              // Traits are skipped; matching classes are searched with byInterface set to true.
              if (aClass instanceof PhpClass && !(((PhpClass)aClass).isTrait())) {
                final Set<? extends PhpNamedElement> elements = reference.resolveMember((PhpClass)aClass, true);
                result.addAll(elements);
              }
            }
          }
        }
      }
    }

    return result;
  }

  @Nullable
  public static Set<? extends PhpNamedElement> resolveThisReference(@NotNull MemberReferenceImpl reference) {
    // Nearest enclosing class, not counting the reference itself; null outside any class, and null
    // is also returned inside a trait.
    final PhpClass aClass = (PhpClass)PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    if (aClass != null && !(aClass.isTrait())) {
      return reference.resolveMember(aClass, true);
    }
    return null;
  }

  @Override
  @NotNull
  public Collection<? extends PhpNamedElement> resolveGlobal(boolean incompleteCode) {
    final Set<PhpNamedElement> result = new THashSet<PhpNamedElement>();
    final PhpExpression op = getClassReference();

    if (op != null) {
      // Same depth cap as local resolution, which keeps pathological chains from recursing through
      // operand types.
      if (getDepth(op) >= 100) {
        final Set<PhpNamedElement> elements = Collections.emptySet();
        return elements;
      }

      final Project project = getProject();
      // Subclasses are searched only when the hierarchy search is empty, e.g. `$a->foo()` where
      // `$a` is typed as an interface and only implementors declare foo.
      result.addAll(resolveInHierarchy(this));
      if (result.isEmpty()) {

        final PhpType phpType = op.getGlobalType();

        for (String fqn : phpType.getTypes()) {
          lookInSubclasses(project, this, fqn).forEach(result::add);
        }
      }
    }
    // Runs even when there is no operand, in which case it receives an empty set.
    Collection<? extends PhpNamedElement> collection = extendedResolve2(this, result);
    return collection;
  }

  public static Collection<? extends PhpNamedElement> resolveInHierarchy(@NotNull MemberReference memberReference) {
    // Cached on the reference element and dropped on any PSI modification, so the same text
    // resolves again after every edit.
    return CachedValuesManager.getCachedValue(memberReference, () -> {
      PhpExpression classReference = memberReference.getClassReference();
      // Plural types are filtered out of the operand's global type before lookup; a missing
      // operand gives no types.
      Collection<String> classReferenceTypes = classReference != null ?
                                               classReference.getGlobalType().filterPlurals().getTypes() :
                                               Collections.emptySet();
      // Trace output for idempotence checking, so inconsistent cached results can be matched to
      // their input.
      if (classReference != null && IdempotenceChecker.isLoggingEnabled()) {
        IdempotenceChecker.logTrace(
          String.format("Resolve member reference: %s\nClass reference: %s\n Class type: %s", memberReference.getText(),
                        classReference.getText(), classReferenceTypes));
      }
      return CachedValueProvider.Result.createSingleDependency(resolveInHierarchyInner(memberReference, classReferenceTypes), PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  private static Collection<? extends PhpNamedElement> resolveInHierarchyInner(MemberReference memberReference,
                                                                               Collection<String> classReferenceTypes) {
    final Project project = memberReference.getProject();
    final Set<PhpNamedElement> result = new THashSet<>();

    PhpClass aClass = (PhpClass)PhpPsiUtil.getParentByCondition(memberReference, true, PhpClass.INSTANCEOF);

    for (String fqn : classReferenceTypes) {
      // When the operand's type names the enclosing class, that class is searched directly,
      // without going through the index.
      if (aClass != null && PhpLangUtil.equalsClassNames(aClass.getFQN(), fqn)) {
        result.addAll(((MemberReferenceImpl)memberReference).resolveMember(aClass, false));
        if (result.isEmpty() && aClass.isTrait()) {
          // A trait with no direct match is searched through the classes that use it; the callback
          // stops once 100 members are collected or 1000 usages are visited.
          final AtomicInteger count = new AtomicInteger(0);
          PhpIndex.getInstance(project).processNestedTraitUsages(
            aClass,
            null,
            usage -> {
              final Set<? extends PhpNamedElement> elements = ((MemberReferenceImpl)memberReference).resolveMember((PhpClass)usage, false);
              result.addAll(elements);
              return result.size() < 100 && count.incrementAndGet() < 1000;
            }
          );
        }
      }
      else {
        Collection<PhpClass> classes = ((MemberReferenceImpl)memberReference).findClasses(project, fqn);
        // If the enclosing class is among the candidates for this name only it is searched, so
        // other classes sharing the FQN do not add members.
        if (aClass != null && classes.contains(aClass)) {
          result.addAll(((MemberReferenceImpl)memberReference).resolveMember(aClass, false));
        }
        else {
          for (PhpClass phpClass : classes) {
            result.addAll(((MemberReferenceImpl)memberReference).resolveMember(phpClass, false));
          }
        }
      }
    }

    return extendedResolve2(memberReference, result);
  }

  public static Stream<? extends PhpNamedElement> lookInSubclasses(Project project,
                                                                   @NotNull MemberReference memberReference,
                                                                   @NotNull String classFqn) {
    if (memberReference.isStatic()) {
      PhpExpression classReference = memberReference.getClassReference();
      // Static access through an explicit class name, like `A::foo()`, never searches subclasses;
      // `static::foo()` still does.
      if (classReference instanceof ClassReference && !PhpLangUtil.isStaticReference((ClassReference)classReference)) {
        return Stream.empty();
      }
    }

    // `\stdClass` is excluded from subclass search; other references not built on this class get
    // no subclass results since resolveMember is unavailable.
    if (memberReference instanceof MemberReferenceImpl && !PhpLangUtil.equalsClassNames("\\stdClass", classFqn)) {
      return PhpIndex.getInstance(project).getAllSubclasses(classFqn).stream()
        .flatMap(subclass -> ((MemberReferenceImpl)memberReference).resolveMember(subclass, true).stream())
        .distinct();
    }

    return Stream.empty();
  }

  @NotNull
  private Collection<PhpClass> findClasses(Project project, @NotNull String fqn) {
    Collection<PhpClass> classes;
    if (fqn.startsWith("__anonymous@")) {
      final PhpClass phpClass =
        PsiTreeUtil.findElementOfClassAtOffset(this.getContainingFile(), Integer.parseInt(fqn.substring("__anonymous@".length())),
                                               PhpClass.class, true);
      classes = phpClass != null ? Collections.singletonList(phpClass) : ContainerUtil.emptyList();
    }
    else {
      PhpIndex phpIndex = PhpIndex.getInstance(project);
      classes = phpIndex.getAnyByFQN(fqn);
    }
    // Classes local to this reference are merged with those found by FQN, and the set removes
    // duplicates.
    Set<PhpClass> set = ContainerUtil.union(PhpLangUtil.getLocalClasses(this, fqn), classes);
    return set;
  }

  /**
   * Counts nested member references: for the operand `$a->b` of `$a->b->c` it returns 1; it stops
   * after 102 so callers can test against 100.
   */
  public static int getDepth(PhpExpression op) {
    int d = 0;
    while (op instanceof MemberReference) {
      if (++d > 101) {
        break;
      }
      op = ((MemberReference)op).getClassReference();
    }
    return d;
  }

  protected abstract PhpTypeSignatureKey getTypeSignatureKey();

  @Override
  @NotNull
  public String getSignature() {
    final PhpExpression reference = getClassReference();
    // For `parent::` the signature is built from the containing class of the enclosing method,
    // e.g. in class `\B`, `parent::foo` signs `\B` plus `.foo` with this kind's key and wraps the
    // result in the PARENT key.
    if (reference instanceof ClassReference && PhpLangUtil.isParentReference(reference)) {
      final Function method = (Function)PhpPsiUtil.getParentByCondition(reference, Function.INSTANCEOF);
      final PhpClass containingClass = method instanceof Method ? ((Method)method).getContainingClass() : null;
      if (containingClass != null) {
        final String rs = PhpTypeSignatureKey.CLASS.sign(containingClass.getFQN());
        final String s = PhpTypeSignatureKey.PARENT.sign(getTypeSignatureKey().sign(rs + "." + getName()));
        return s;
      }
    }
    final StringBuilder result = new StringBuilder();
    if (reference != null) {
      for (final String type : reference.getType().getTypes()) {
        // Primitive types that cannot be extended cannot own members, so they add nothing to the
        // signature.
        if (PhpType.isNotExtendablePrimitiveType(type)) {
          continue;
        }
        final String rs = PhpTypeSignatureKey.CLASS.signIfUnsigned(type);
        if (rs.length() > 2) { // more than the bare signature key
          if (result.length() > 0) result.append('|');
          // Alternatives are joined with `|`; a type that is already this member's own signature,
          // built on another such signature, is kept as it is instead of being wrapped again.
          result.append(isFluentMethodCall(rs) ? rs : getTypeSignatureKey().sign(rs + "." + getName()));
        }
      }
    }
    final String s = result.toString();
    return s;
  }

  private boolean isFluentMethodCall(final String signature) {
    return isSignedByCurrentMemberReference(signature) && isSignedByCurrentMemberReference(extractClassReference(signature));
  }

  @NotNull
  private static String extractClassReference(final String signature) {
    // Drops the first two characters, the signature key prefix, and everything from the last dot,
    // leaving the signed class part.
    final String s = signature.substring(2, signature.lastIndexOf('.'));
    return s;
  }

  private boolean isSignedByCurrentMemberReference(final String rs) {
    // True when the string carries this kind's key and the text after its last dot equals this
    // member's name.
    return getTypeSignatureKey().isSigned(rs) && rs.substring(rs.lastIndexOf('.') + 1).equals(getName());
  }

  @Override
  public boolean isStatic() {
    // Looks for a `::` token anywhere among the direct children, unlike getReferenceType, which
    // checks only the token right after the operand.
    return findChildByType(PhpTokenTypes.SCOPE_RESOLUTION) != null;
  }

  /**
   * The local and subclass paths pass byInterface as true, while the hierarchy search passes
   * false.
   */
  public abstract Set<? extends PhpNamedElement> resolveMember(@NotNull final PhpClass phpClass, boolean byInterface);

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only class members can match; every valid result of a full multi-resolve is compared by
    // equality with the element.
    return element instanceof PhpClassMember &&
           Arrays.stream(multiResolve(false))
             .filter(ResolveResult::isValidResult)
             .map(ResolveResult::getElement)
             .anyMatch(element::equals);
  }
}
