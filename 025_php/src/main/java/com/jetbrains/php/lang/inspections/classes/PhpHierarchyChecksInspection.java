/*
 * Reports PHP class-hierarchy errors in three passes driven by one visitor. For each method a
 * class declares, it compares the method with every super method that
 * PhpClassHierarchyUtils.processSuperMethods supplies: static versus non-static, abstract, final,
 * visibility, parameter list and return type. For a class that must be concrete, it lists the
 * abstract methods left unimplemented. For a typed field, it checks the field type against the
 * deepest super field. Each type check yields a Compatibility object, which carries both the
 * verdict and the way to register the problem, so language-level and union-type variants can add
 * their own quick fixes. Parameter types are checked contravariantly by calling the covariance
 * check with its arguments swapped.
 */
package com.jetbrains.php.lang.inspections.classes;

import com.google.common.base.Predicates;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpPresentationUtil;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.codeStyle.PhpMethodMayBeStaticInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpChangeMethodModifiersQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpMakeMethodNonAbstractQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.PhpSwitchLanguageLevelQuickFix;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassAlias;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.php.PhpBundle.message;

public class PhpHierarchyChecksInspection extends PhpInspection {
  /**
   * Shared quick-fix instances. FIXES wraps FIX in an array so the unimplemented-methods report
   * can pass it straight to a ProblemDescriptorImpl.
   */
  private static final PhpAddMethodStubsQuickFix FIX = new PhpAddMethodStubsQuickFix();
  private static final PhpChangeFieldTypeToMatchSuperQuickFix CHANGE_FIELD_TYPE_FIX = new PhpChangeFieldTypeToMatchSuperQuickFix();
  private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{FIX};

  /**
   * The range starts at offset 0 of the method and ends where the identifier ends in its parent.
   * The highlight therefore spans any modifiers, the keyword and the name, but not the parameters
   * or the body, as long as the identifier is a direct child of the method.
   */
  @NotNull
  public static ProblemDescriptor getMethodSignatureDescriptor(@NotNull Method method, @NotNull PsiElement identifier, @InspectionMessage String descriptionTemplate, boolean isOnTheFly, LocalQuickFix... fixes) {
    final ProblemDescriptor descriptor = InspectionManager.getInstance(method.getProject()).createProblemDescriptor(method,
        TextRange.create(0, identifier.getTextRangeInParent().getEndOffset()), descriptionTemplate, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, isOnTheFly, fixes);
    return descriptor;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new PhpElementVisitor() {
      // Runs both the per-method super checks and the unimplemented-abstract check for every
      // class, interface and trait visited.
      @Override
      public void visitPhpClass(PhpClass clazz) {
        for (final Method method : clazz.getOwnMethods()) {
          final String name = method.getName();
          final PhpClass containingClass = method.getContainingClass();
          final PsiElement node = method.getNameIdentifier();
          // Skips methods named after their class (case-insensitive), PhpDoc @method entries,
          // trait members and methods without a name node, because none of them has a signature
          // position to highlight or a normal override relation.
          if (containingClass == null || node == null || name.equalsIgnoreCase(containingClass.getName()) ||
            method instanceof PhpDocMethod || containingClass.isTrait()) {
            continue;
          }
          final PhpModifier modifier = method.getModifier();

          // '__clone', '__construct' and '__destruct' bindings cannot be 'static'
          if (method.isStatic() && ("__clone".equalsIgnoreCase(name) || "__construct".equalsIgnoreCase(name) ||
                                      "__destruct".equalsIgnoreCase(name))) {
            // Picks one of three messages. The outer condition already guarantees that the name is
            // one of __construct, __destruct or __clone, ignoring case.
            final String text = "__construct".equalsIgnoreCase(name)
                                ? message("inspection.message.constructor.cannot.be.static")
                                : "__destruct".equalsIgnoreCase(name)
                                  ? message("inspection.message.destructor.cannot.be.static")
                                  : message("inspection.message.clone.method.cannot.be.static");
            // Keeps the current access and abstractness and only switches the state to DYNAMIC.
            // Inside an interface the quick fix is built with null instead of this modifier.
            final PhpModifier newMod = PhpModifier.instance(modifier.getAccess(), modifier.getAbstractness(), PhpModifier.State.DYNAMIC);
            holder.registerProblem(getMethodSignatureDescriptor(method, node, text, isOnTheFly,
              new PhpChangeMethodModifiersQuickFix(containingClass.isInterface() ? null : newMod)));
          }

          // Every branch of this callback returns true, so the callback never cuts the walk over
          // super methods short.
          PhpClassHierarchyUtils.processSuperMethods(method, (superMethod, subClass, baseClass) -> {
            // super method is magic, skip checks
            if (superMethod instanceof PhpDocMethod) {
              return true;
            }
            final PhpClass superContainingClass = superMethod.getContainingClass();
            if (superContainingClass == null) {
              return true;
            }
            // A trait's super method is checked only from PHP 8.0 onward, and then only when it is
            // abstract. Below 8.0, or for a concrete trait method, nothing is compared.
            if (superContainingClass.isTrait() && (!PhpLanguageLevel.current(holder.getProject()).isAtLeast(PhpLanguageLevel.PHP800) || !superMethod.isAbstract())) {
              return true;
            }
            // The readable super name is built only on the fly, where the messages include it. In
            // batch mode it stays null and the templates without a name are used.
            String superName = isOnTheFly ? buildSuperName(superMethod, superContainingClass) : null;
            if (superMethod.isStatic() != method.isStatic()) {
              final String methodName = isOnTheFly ? superName : "";
              // A static super method overridden by an instance method gets the make-static fix
              // only when PhpMethodMayBeStaticInspection finds the body free of instance use. The
              // reverse case always offers the make-non-static fix.
              final ProblemDescriptor descriptor = superMethod.isStatic()
                                                   ? getMethodSignatureDescriptor(method, node, message("inspection.message.cannot.make.static.method.non.static", methodName), isOnTheFly,
                                                                                  PhpMethodMayBeStaticInspection.methodMayBeStatic(method)
                                                                                  ? new LocalQuickFix[]{PhpMethodMayBeStaticInspection.MAKE_METHOD_STATIC_FIX}
                                                                                  : LocalQuickFix.EMPTY_ARRAY)
                                                   : getMethodSignatureDescriptor(method, node, message("inspection.message.cannot.make.non.static.method.static", methodName), isOnTheFly,
                                                                                  PhpMakeMethodNonStaticQuickFix.INSTANCE);
              holder.registerProblem(descriptor);
            }
            // Only a concrete super method of a regular class triggers this. Abstract methods in
            // interfaces and traits may be redeclared abstract.
            if (!baseClass.isInterface() && !baseClass.isTrait() && !superMethod.isAbstract() && method.isAbstract()) {
              String descriptionTemplate = isOnTheFly ? message("inspection.message.cannot.make.non.abstract.method.abstract.1", superName) : message("inspection.message.cannot.make.non.abstract.method.abstract");
              holder.registerProblem(getMethodSignatureDescriptor(method, node, descriptionTemplate, isOnTheFly,
                                                                  PhpMakeMethodNonAbstractQuickFix.INSTANCE));
            }
            // The fix is bound to the super method, so it edits the parent's declaration rather
            // than the override.
            if (superMethod.isFinal()) {
              String descriptionTemplate =  isOnTheFly ? message("inspection.message.cannot.override.final.method.1", superName) : message("inspection.message.cannot.override.final.method");
              holder.registerProblem(getMethodSignatureDescriptor(method, node, descriptionTemplate, isOnTheFly,
                                                                  new PhpMakeMethodNonFinalQuickFix(superMethod)));
            }
            // A higher access level is taken as wider visibility. __construct and __destruct
            // (case-sensitive here) are exempt in the class that PhpLangUtil.isObject matches.
            // Elsewhere a narrowed __destruct is always reported, and a narrowed __construct only
            // below PHP 7.2. Trait super methods are never checked here.
            if (!superContainingClass.isTrait() && superMethod.getAccess().getLevel() > method.getAccess().getLevel() && (
                (!"__construct".equals(superMethod.getName()) && !"__destruct".equals(superMethod.getName())) || (
                  (!PhpLangUtil.isObject(superContainingClass) &&
                   (!"__construct".equals(superMethod.getName()) || !PhpProjectConfigurationFacade.getInstance(superMethod.getProject())
                     .getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP720)))))) {
              String descriptionTemplate = isOnTheFly
                                           ? message("inspection.message.cannot.make.method", superMethod.getAccess(), superName, method.getAccess())
                                           : message("inspection.message.cannot.make.method.visibility.lower.than.super.s");
              // getAccessFixes offers one change-modifier fix per access level at least as wide as
              // the super method's.
              holder.registerProblem(getMethodSignatureDescriptor(method, node, descriptionTemplate, isOnTheFly, getAccessFixes(modifier, superMethod.getAccess())));
            }
            // Signature checks apply to any super method from PHP 8.0, and only to abstract ones
            // below it. Constructors are further filtered by shouldCheckConstructor.
            if ((PhpLanguageLevel.current(superMethod.getProject()).isAtLeast(PhpLanguageLevel.PHP800) || superMethod.isAbstract()) &&
                (!"__construct".equalsIgnoreCase(name) || shouldCheckConstructor(clazz, subClass, baseClass, superMethod))) {
              final Pair<Compatibility, Parameter> result = checkDeclarationsCompatibility(superMethod, method);
              if (!result.first.isCompatible()) {
                final String descriptionTemplate = isOnTheFly ? message("declaration.must.be.compatible.with.0", superName)
                                                              : message("declaration.must.be.compatible.with.super");

                // When the mismatch is pinned to a parameter, only that parameter is highlighted
                // and no fixes are attached. Otherwise the method header is used.
                final ProblemDescriptor descriptor = result.second != null
                              ? InspectionManager.getInstance(result.second.getProject()).createProblemDescriptor(
                    result.second,
                    descriptionTemplate,
                    isOnTheFly,
                    LocalQuickFix.EMPTY_ARRAY,
                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
                       : getMethodSignatureDescriptor(method, node, descriptionTemplate, isOnTheFly);
                // Registration goes through the Compatibility object so language-level or union
                // variants can rewrite the message and append their fixes.
                result.first.registerProblem(holder, descriptor);
              }
            }

            // Runs for every super method. A missing return type declaration yields an empty child
            // type, which passes only if the super method declares no type either, so `function
            // f()` overriding `function f(): int` is reported.
            Compatibility compatibility = compatibleByReturnType(method.getProject(), (PhpReturnType) method.getTypeDeclaration(), superMethod.getDeclaredType());
            if (!compatibility.isCompatible()) {
                final PsiElement returnType = method.getTypeDeclaration();
                final String descriptionTemplate = isOnTheFly
                                                   ? message("inspection.message.return.type.declaration.must.be.compatible.with", superName, superMethod.getDeclaredType().global(method.getProject()).toString())
                                                   : message("return.type.declaration.must.be.compatible.with.super");

                // Highlights the return type declaration when there is one, and falls back to the
                // method header otherwise.
                final ProblemDescriptor descriptor = returnType != null
                                                     ? InspectionManager.getInstance(returnType.getProject())
                                                       .createProblemDescriptor(returnType,
                                                                                descriptionTemplate,
                                                                                isOnTheFly,
                                                                                LocalQuickFix.EMPTY_ARRAY,
                                                                                ProblemHighlightType.GENERIC_ERROR_OR_WARNING)
                                                     : getMethodSignatureDescriptor(method, node, descriptionTemplate, isOnTheFly);
                compatibility.registerProblem(holder, descriptor);
            }

            return true;
          });
        }
        final boolean clazzIsAbstract = clazz.isAbstract();
        // Abstract classes take part only when they use traits, because private abstract methods
        // coming from a trait must be implemented even there.
        if (!clazz.isInterface() && (!clazzIsAbstract || clazz.hasTraitUses()) && !clazz.isTrait()) {
          // Because getMethods is used rather than getOwnMethods, methods reaching the class from
          // outside it are included. Abstract methods are dropped if a class with the same FQN
          // defines a non-abstract copy, so a duplicate definition does not cause a false report.
          Collection<Method> methods = ContainerUtil.filter(clazz.getMethods(),
                                                            method -> !method.isAbstract() || isAbstractInAllMultiResolvedClasses(method));
          final List<Method> abstractMethods = new ArrayList<>();
          for (Method method : methods) {
            final PhpClass containingClass = method.getContainingClass();
            // an abstract class only has to implement private abstract methods of its traits
            if (clazzIsAbstract && (containingClass == null || !containingClass.isTrait() || !method.getModifier().isPrivate())) {
              continue;
            }
            if (method.isAbstract()) {
              abstractMethods.add(method);
            }
          }

          if (abstractMethods.isEmpty()) {
            return;
          }

          StringBuilder methodList = new StringBuilder();
          // Builds `method 'a'` for one name, or `methods 'a', 'b', 'c'` with comma separators for
          // several, inserted into the bundle message.
          if (abstractMethods.size() == 1) {
            methodList.append("method '").append(abstractMethods.get(0).getName()).append("'");
          }
          else {
            methodList.append("methods ");
            for (Iterator<Method> methodIterator = abstractMethods.iterator(); methodIterator.hasNext();) {
              Method abstractMethod = methodIterator.next();
              methodList.append("'").append(abstractMethod.getName()).append("'");
              if (methodIterator.hasNext()) {
                methodList.append(", ");
              }
            }
          }
          // Attribute lists are skipped so the highlight begins at the modifiers or the class
          // keyword, not at `#[...]`.
          PsiElement startNode = clazz.getFirstChild();
          while (startNode instanceof PhpAttributesList) {
            startNode = PhpPsiUtil.getNextSiblingIgnoreWhitespace(startNode, true);
          }

          final PsiElement endNode;
          // The range ends at the implements list if there is one, else at the extends list, else
          // at the name. With none of these it collapses to startNode alone.
          if (clazz.getImplementedInterfaces().length > 0) {
            endNode = PsiTreeUtil.getChildOfType(clazz, ImplementsList.class);
          }
          else if (!clazz.getSuperClasses().isEmpty()) {
            endNode = PsiTreeUtil.getChildOfType(clazz, ExtendsList.class);
          }
          else if (clazz.getNameNode() != null) {
            endNode = clazz.getNameNode().getPsi();
          }
          else {
            endNode = startNode;
          }
          // The add-stubs fix is offered only on the fly, and only if at least one listed method
          // is declared in a class other than this one. The make-abstract fix is appended unless
          // the class is final.
          final boolean hasMethodsToImplement = ContainerUtil.exists(abstractMethods, method -> shouldAddMethodStub(method, clazz));
          final ProblemDescriptor descriptor = new ProblemDescriptorImpl(startNode,
                                                                   endNode,
                                                                   clazzIsAbstract ? message("inspection.hierarchyChecks.should.implement", methodList.toString())
                                                                                   : message("inspection.hierarchyChecks.descr", methodList.toString()),
                                                                   appendMakeClassAbstractQuickFix(isOnTheFly && hasMethodsToImplement ? FIXES : LocalQuickFix.EMPTY_ARRAY, clazz),
                                                                   ProblemHighlightType.GENERIC_ERROR_OR_WARNING,
                                                                   false,
                                                                   null, isOnTheFly);
          holder.registerProblem(descriptor);
        }
      }

      // Runs only when typed properties are supported. Constants and PhpDoc @property entries are
      // ignored.
      @Override
      public void visitPhpField(Field field) {
        final Project project = field.getProject();
        if (!PhpLanguageFeature.TYPED_PROPERTIES.isSupported(project)) {
          return;
        }

        if (field.isConstant() || field instanceof PhpDocProperty) {
          return;
        }

        // Compares against the deepest real super field rather than the nearest one. A field with
        // no super field is never reported.
        final Field superField = findDeepestSuperField(field);
        if (superField == null) {
          return;
        }

        // Both types are globalised first, then each must accept the other, so `int` against
        // `int|string` fails.
        if (compatibleByInvariance(project, field.getDeclaredType().global(project), superField.getDeclaredType().global(project))) {
          return;
        }

        // A null message happens only when the super field has no containing class, and the
        // problem is then dropped.
        String message = getMessage(superField);
        if (message == null) {
          return;
        }

        final PsiElement nameIdentifier = field.getNameIdentifier();
        final PhpClassFieldsList fieldsList = field.getParentList();
        // The type declaration is looked up among the field's previous siblings.
        final PhpTypeDeclaration typeDeclaration = (PhpTypeDeclaration) PhpPsiUtil.getPrevSiblingByCondition(
          field,
          PhpTypeDeclaration.class::isInstance
        );

        // With one typed field per declaration, the type itself is highlighted. In `public int $a,
        // $b;` the type is shared, so the field name is highlighted instead.
        if (fieldsList != null && !isGroupedDeclarations(fieldsList) && typeDeclaration != null) {
          holder.registerProblem(fieldsList, typeDeclaration.getTextRangeInParent(), message, CHANGE_FIELD_TYPE_FIX);
        }
        else if (nameIdentifier != null) {
          holder.registerProblem(nameIdentifier, message, CHANGE_FIELD_TYPE_FIX);
        }
      }
    };
  }

  /**
   * Returns true when the class is unknown or indexed only once. With several definitions of the
   * same FQN, every one must declare this method as its own and abstract, e.g. one abstract and
   * one concrete `foo` gives false.
   */
  private static boolean isAbstractInAllMultiResolvedClasses(Method method) {
    PhpClass aClass = method.getContainingClass();
    if (aClass == null) return true;
    Collection<PhpClass> classes = PhpIndex.getInstance(method.getProject()).getAnyByFQN(aClass.getFQN());
    if (classes.size() <= 1) return true;

    return ContainerUtil.all(classes, c -> {
      Method m = c.findOwnMethodByName(method.getName());
      return (m != null && m.isAbstract());
    });
  }

  /**
   * Concrete constructors are never signature-checked. Abstract ones always are from PHP 7.4.
   * Below 7.4 they are checked only when the visited class is the subclass reported by the walk or
   * the base is an interface.
   */
  private static boolean shouldCheckConstructor(PhpClass clazz, PhpClass subClass, PhpClass baseClass, Method constructor) {
    if (constructor.isAbstract()) {
      if (PhpLanguageLevel.current(clazz.getProject()).isAtLeast(PhpLanguageLevel.PHP740)) {
        return true;
      }
      return clazz == subClass || baseClass.isInterface();
    }
    return false;
  }

  /**
   * Invariance is covariance both ways. Each member of type must fit superType, and each member of
   * superType must fit type contravariantly. For `int` against `int|string`, the super member
   * `string` fails the second part.
   */
  private static boolean compatibleByInvariance(@NotNull Project project, @NotNull PhpType type, @NotNull PhpType superType) {
    return streamOfTypes(type).map(t -> compatibleByCovariance(project, t, superType)).allMatch(Compatibility::isCompatible) &&
           streamOfTypes(superType).map(superT -> compatibleByContravariance(project, type, superT)).allMatch(Compatibility::isCompatible);
  }

  /**
   * Splits a union into single-member types. An empty type yields one EMPTY element so that
   * allMatch and mapToEntry still evaluate once.
   */
  @NotNull
  public static StreamEx<@NotNull PhpType> streamOfTypes(@NotNull PhpType type) {
    if (type.isEmpty()) {
      return StreamEx.of(PhpType.EMPTY);
    }

    return StreamEx.of(type.getTypes()).map(t -> new PhpType().add(t));
  }

  /**
   * A result that is incompatible at the project's current level but acceptable from
   * myCompatibleLanguageLevel. It is reported with the version in the message and a
   * switch-language-level fix.
   */
  private static final class LanguageBasedCompatibility extends Compatibility {
    /**
     * Shared instances, used for widening and iterable cases (7.2) and class covariance (7.4).
     */
    private static final Compatibility COMPATIBLE_IN_72 = new LanguageBasedCompatibility(false, PhpLanguageLevel.PHP720);
    private static final Compatibility COMPATIBLE_IN_74 = new LanguageBasedCompatibility(false, PhpLanguageLevel.PHP740);

    @NotNull
    private final PhpLanguageLevel myCompatibleLanguageLevel;

    private LanguageBasedCompatibility(boolean compatible, @NotNull PhpLanguageLevel level) {
      super(compatible);
      myCompatibleLanguageLevel = level;
    }

    @Override
    public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
      // The descriptor's own fixes are not carried over. The only fix attached is the
      // language-level switch.
      final LocalQuickFix[] fixes = {PhpSwitchLanguageLevelQuickFix.getInstance(myCompatibleLanguageLevel)};
      holder.registerProblem(descriptor.getPsiElement(), descriptor.getTextRangeInElement(), message(
        "inspection.message.from.php.this.allowed",
        descriptor.getDescriptionTemplate(),
        myCompatibleLanguageLevel.getPresentableName()
      ), fixes);
    }
  }

  /**
   * Requires both the return type and the parameter list to pass. A LanguageBasedCompatibility
   * result counts as incompatible here, because its flag is false.
   */
  public static boolean areDeclarationsFullyCompatible(@NotNull Method method, @NotNull Method superMethod) {
    return compatibleByReturnType(method.getProject(), (PhpReturnType) method.getTypeDeclaration(), superMethod.getDeclaredType()).isCompatible() &&
           checkDeclarationsCompatibility(superMethod, method).first.isCompatible();
  }

  /**
   * Wraps the verdict together with how a failure is registered. Subclasses override
   * registerProblem to add fixes or rewrite the message, while callers only test isCompatible.
   */
  public static class Compatibility {
    private final static Compatibility COMPATIBLE = new Compatibility(true);
    private final static Compatibility NON_COMPATIBLE = new Compatibility(false);

    /**
     * The verdict. Instances are built with false except the shared COMPATIBLE singleton.
     */
    protected final boolean myCompatible;

    protected Compatibility(boolean compatible) {
      this.myCompatible = compatible;
    }

    public boolean isCompatible() {
      return myCompatible;
    }

    public static Compatibility from(boolean value) {
      return value ? COMPATIBLE : NON_COMPATIBLE;
    }

    /**
     * Re-registers the descriptor's element, range, template and fixes, casting the fixes to
     * LocalQuickFix[].
     */
    public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
      holder.registerProblem(descriptor.getPsiElement(), descriptor.getTextRangeInElement(), descriptor.getDescriptionTemplate(), (LocalQuickFix[]) descriptor.getFixes());
    }

    /**
     * Takes the failing members of a child return type, keyed by single-member type. No failures
     * means compatible. Otherwise it returns a failure that reports each member separately,
     * delegating to that member's own Compatibility so language-level fixes survive.
     */
    private static Compatibility createUnionTypeCompatibility(Map<PhpType, Compatibility> nonCompatibleReferences, @Nullable PhpTypeDeclaration typeDeclaration) {
      if (nonCompatibleReferences.isEmpty()) {
        return COMPATIBLE;
      }

      // A declaration with exactly one class reference is treated as standalone. The whole
      // declaration is highlighted and no remove fix is added, since removing the only type would
      // leave nothing.
      final boolean standaloneTypeDeclaration = typeDeclaration != null && typeDeclaration.getClassReferences().size() == 1;

      return new Compatibility(false) {
        @Override
        public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
          final InspectionManager manager = InspectionManager.getInstance(holder.getProject());

          for (Map.Entry<PhpType, Compatibility> e : nonCompatibleReferences.entrySet()) {
            // In a union, the reference whose resolved local type equals the failing member is
            // highlighted. A member that matches no reference is skipped.
            final PsiElement element = typeDeclaration != null && !standaloneTypeDeclaration
                                       ? ContainerUtil.find(
                                         typeDeclaration.getClassReferences(),
                                         ref -> ref.resolveLocalType().equals(e.getKey())
                                       )
                                       : typeDeclaration;

            if (element == null) {
              continue;
            }

            // For unions, a fix to remove that single reference is appended to the incoming fixes.
            final LocalQuickFix[] fixes = !standaloneTypeDeclaration ? ArrayUtil.append((LocalQuickFix[]) descriptor.getFixes(),
                                                                                         new PhpRemoveClassReferenceFromTypeDeclaration(
                                                                                           element))
                                                                     : (LocalQuickFix[]) descriptor.getFixes();

            e.getValue()
              .registerProblem(
              holder,
              manager.createProblemDescriptor(element, descriptor.getDescriptionTemplate(), holder.isOnTheFly(), fixes,
                                              descriptor.getHighlightType())
            );
          }
        }
      };
    }
  }

  /**
   * Builds the child type from the class references in the return type declaration, which may be
   * null.
   */
  public static Compatibility compatibleByReturnType(@NotNull final Project project, final PhpReturnType childReturnType, final PhpType superMethodDeclaredType) {
    PhpType type = getTypeFromReferences(childReturnType);
    return getCompatibility(project, superMethodDeclaredType, type, childReturnType);
  }

  public static Compatibility getCompatibility(@NotNull Project project,
                                               PhpType superMethodDeclaredType,
                                               PhpType childType,
                                               @Nullable final PhpReturnType childReturnType) {
    // A missing child return type passes only if the super type is empty too.
    if (childType.isEmpty()) {
      return superMethodDeclaredType.isEmpty() ? Compatibility.COMPATIBLE : Compatibility.NON_COMPATIBLE;
    }

    // Each child member is tested alone against the whole super type. For `A|int` against `A`,
    // only `int` lands in the map and gets its own highlight.
    Map<PhpType, Compatibility> referenceCompatibilityMap = StreamEx.of(childType.getTypes())
      .mapToEntry(r -> new PhpType().add(r),
                  r -> compatibleByReturnType(project, superMethodDeclaredType, new PhpType().add(r), childReturnType))
      .filterValues(Predicates.not(Compatibility::isCompatible))
      .toMap();

    return Compatibility.createUnionTypeCompatibility(referenceCompatibilityMap, childReturnType);
  }

  @NotNull
  private static PhpType getTypeFromReferences(PhpReturnType childReturnType) {
    Collection<ClassReference> classReferences = childReturnType != null ? childReturnType.getClassReferences() : Collections.emptyList();
    PhpType type = new PhpType();
    classReferences.forEach(type::add);
    return type;
  }

  /**
   * Checks one child member against the super return type, working through the special cases in
   * order before falling back to covariance.
   */
  private static Compatibility compatibleByReturnType(Project project, PhpType superMethodReturnType, PhpType child, @NotNull PhpReturnType childReturnType) {
    boolean nullable = childReturnType.isNullable();
    PhpType superType = superMethodReturnType.global(project);
    // Mixed accepts every return type except void.
    if (superType.equals(PhpType.MIXED)) {
      return child.equals(PhpType.VOID) ? Compatibility.NON_COMPATIBLE : Compatibility.COMPATIBLE;
    }
    // A `?T` child needs a nullable super type unless the super type is empty.
    if (nullable && !superType.isEmpty() && !superType.isNullable()) {
      return Compatibility.NON_COMPATIBLE;
    }
    // If the child does not include null, null is stripped from the super type, so `A` overriding
    // `?A` compares `A` with `A`.
    if (!PhpType.intersectsGlobal(project, PhpType.NULL, child)) {
      superType = superType.filterNull();
    }
    // An empty super type, whether undeclared or only null once stripped, accepts any child.
    if (superType.isEmpty()) {
      return Compatibility.COMPATIBLE;
    }

    PhpType childType = child.global(project);
    // When the unresolved super type has a polymorphic-class member, the child passes if it has
    // one too. Otherwise the child must be covariant with the remaining super members.
    if (hasStaticReference(superMethodReturnType)) {
      PhpType superTypeWithoutStatic = superMethodReturnType.filterOut(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned).global(project);
      return !child.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)
             && !compatibleByCovariance(project, childType, superTypeWithoutStatic).isCompatible()
             ? Compatibility.NON_COMPATIBLE
             : Compatibility.COMPATIBLE;
    }

    // Below PHP 7.4, a method declared in a trait only needs to share some type with the super
    // type.
    PhpClass childClass = PhpPsiUtil.getParentByCondition(childReturnType, PhpClass.INSTANCEOF);
    if (!PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP740) &&
        childClass != null && childClass.isTrait() && PhpType.intersects(childType, superType)) {
      return Compatibility.COMPATIBLE;
    }

    return compatibleByCovariance(project, childType, superType);
  }

  /**
   * Works on the unresolved type, because the signature would be lost after global().
   */
  private static boolean hasStaticReference(PhpType superTypeUnresolved) {
    return superTypeUnresolved.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned);
  }

  /**
   * Produces one change-modifier fix for each access level whose value is not lower than the super
   * method's, keeping the rest of the modifier via copy.
   */
  private static LocalQuickFix[] getAccessFixes(final PhpModifier currentMethodModifier, final PhpModifier.Access superMethodAccess) {
    return StreamEx.of(PhpModifier.Access.values())
      .filter(access -> access.getLevel() >= superMethodAccess.getLevel())
      .map(targetAccess -> new PhpChangeMethodModifiersQuickFix(currentMethodModifier.copy(targetAccess)))
      .toArray(LocalQuickFix.EMPTY_ARRAY);
  }

  private static LocalQuickFix @NotNull [] appendMakeClassAbstractQuickFix(LocalQuickFix[] fixes, @NotNull PhpClass clazz) {
    // A final class cannot be made abstract, so the fix list is returned unchanged.
    if (clazz.isFinal()) return fixes;
    LocalQuickFix[] fixs = ArrayUtil.append(fixes, new PhpMakeClassAbstractQuickFix(clazz));
    return fixs;
  }


  /**
   * Chooses between two messages. If the super field is untyped, the redeclaration must not
   * declare a type. If it is typed, the message cites the super type and the declaring class FQN.
   */
  @Nullable
  @InspectionMessage
  private static String getMessage(@NotNull Field superField) {
    PhpClass containingClass = superField.getContainingClass();
    if (containingClass == null) return null;

    String fqn = containingClass.getFQN();
    PhpType superType = superField.getDeclaredType().global(superField.getProject());
    if (superType.isEmpty()) {
      return message("inspection.hierarchyChecks.field.type.redeclaration.must.not.be.defined", fqn);
    }
    else {
      return message("inspection.hierarchyChecks.field.type.redeclaration.match.super.type", superType, fqn);
    }
  }

  /**
   * True only for a list holding more than one field, as in `public int $a, $b;`. Null gives
   * false.
   */
  public static boolean isGroupedDeclarations(@Nullable final PhpClassFieldsList fieldsList) {
    return fieldsList != null && fieldsList.getFields().size() > 1;
  }

  /**
   * Overwrites the Ref with each super field the walk passes, so the last one visited is kept. The
   * callback returns false for a PhpDoc property, so such entries are never stored. Whether the
   * result is the deepest one depends on the order in which processSuperFields visits ancestors.
   */
  @Nullable
  public static Field findDeepestSuperField(@NotNull Field field) {
    final Ref<Field> superField = new Ref<>();
    PhpClassHierarchyUtils.processSuperFields(
      field,
      (superMember, superClass, baseClass) -> {
        //we shouldn't look into superfields in phpdoc
        if (superMember instanceof PhpDocProperty) {
          return false;
        }
        superField.set(superMember);
        return true;
      }
    );

    return superField.get();
  }

  /**
   * Builds a label such as `Base->run` or `Base::create` and lets PhpPresentationUtil append the
   * formatted parameters.
   */
  @NotNull
  public static String buildSuperName(@NotNull Method superMethod, @NotNull PhpClass superContainingClass) {
    return PhpPresentationUtil.formatParameters(
      new StringBuilder()
        .append(superContainingClass.getName())
        .append(superMethod.isStatic() ? "::" : "->")
        .append(superMethod.getName()),
      superMethod.getParameters()
    ).toString();
  }

  /**
   * Returns the verdict plus the parameter to highlight. A null parameter means the whole
   * signature is highlighted. The first failing rule wins.
   */
  @NotNull
  public static Pair<@NotNull Compatibility, @Nullable Parameter> checkDeclarationsCompatibility(Method superMethod, Method method) {
    // A super method that returns by reference requires the override to return by reference as
    // well.
    if (superMethod.isReturningByReference() && !method.isReturningByReference()) {
      return Pair.create(Compatibility.NON_COMPATIBLE, null);
    }

    final Parameter[] parameters = method.getParameters();
    final Parameter[] superParameters = superMethod.getParameters();
    PhpLanguageLevel languageLevel = PhpProjectConfigurationFacade.getInstance(method.getProject()).getLanguageLevel();

    final int paramsLen = parameters.length;
    final int superParamsLen = superParameters.length;

    // Dropping all parameters always fails. Dropping only some fails below PHP 8.0; from 8.0 the
    // later loop still requires a variadic last parameter to cover them.
    if (paramsLen == 0 && superParamsLen != 0 || paramsLen < superParamsLen && !languageLevel.isAtLeast(PhpLanguageLevel.PHP800)) {
      return Pair.create(Compatibility.NON_COMPATIBLE, null);
    }

    final int minParamsLen = Math.min(superParamsLen, paramsLen);
    // Compares the positions both methods share.
    for (int i = 0; i < minParamsLen; i++) {
      final Parameter superParameter = superParameters[i];
      final Parameter parameter = parameters[i];

      // params without names (incomplete code)
      if (parameter.getName().isEmpty() || superParameter.getName().isEmpty()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, null);
      }

      if (parameter.isPassByRef() != superParameter.isPassByRef()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, parameter);
      }

      // if super param is optional, subclass param should be optional
      if (superParameter.isOptional() && !parameter.isOptional()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, parameter);
      }

      final Compatibility compatibility = compatibleByType(parameter, superParameter);
      if (!compatibility.isCompatible()) {
        return Pair.create(compatibility, parameter);
      }
    }

    // If the super method ends with a variadic, the override must end with one. paramsLen is at
    // least 1 here, since an empty child list with a non-empty super list returned earlier.
    final boolean superVariadic = superParamsLen > 0 && superParameters[superParamsLen - 1].isVariadic();
    if (superVariadic) {
      final Parameter lastParameter = parameters[paramsLen - 1];
      if (!lastParameter.isVariadic()) {
        return Pair.create(Compatibility.NON_COMPATIBLE, !lastParameter.getName().isEmpty() ? lastParameter : null);
      }
    }

    // additional parameters are allowed only if they are optional or variadic; missing ones only if the last parameter is variadic
    final int maxParamsLen = Math.max(superParamsLen, paramsLen);
    // Each extra child parameter must be optional or variadic, and must match the type of a super
    // variadic. Each missing child position is covered only by the child's last parameter being
    // variadic. For example, at PHP 8 `f(...$args)` overriding `f($a, $b)` compares $args with $a
    // in the first loop and with $b here.
    for (int j = minParamsLen; j < maxParamsLen; j++) {
      if (j < paramsLen) {
        final Parameter parameter = parameters[j];
        if (parameter.getName().isEmpty()) {
          return Pair.create(Compatibility.NON_COMPATIBLE, null);
        }
        // check additional variadic parameter type with super variadic parameter type
        if (superVariadic) {
          final Compatibility compatibility = compatibleByType(parameter, superParameters[superParamsLen - 1]);
          if (!compatibility.isCompatible()) {
            return Pair.create(compatibility, parameter);
          }
        }

        if (!parameter.isOptional() && !parameter.isVariadic()) {
          return Pair.create(Compatibility.NON_COMPATIBLE, parameter);
        }
      }
      else {
        final Parameter lastParameter = parameters[paramsLen - 1];
        if (!lastParameter.isVariadic()) {
          return Pair.create(Compatibility.NON_COMPATIBLE, null);
        }

        final Compatibility compatibility = compatibleByType(lastParameter, superParameters[j]);
        if (!compatibility.isCompatible()) {
          return Pair.create(compatibility, lastParameter);
        }
      }
    }

    return Pair.create(Compatibility.COMPATIBLE, null);
  }

  /**
   * Checks one parameter pair: mixed on the child accepts anything, then null handling, variadic
   * agreement and untyped cases are settled before each super member is tested contravariantly.
   */
  private static Compatibility compatibleByType(@NotNull Parameter parameter, @NotNull Parameter superParameter) {
    PhpType superType = getParameterType(superParameter);
    PhpType type = getParameterType(parameter);

    PhpType typeDefaultNullAware;
    if (PhpType.intersects(PhpType.MIXED, type)) {
      return Compatibility.COMPATIBLE;
    }

    // Null is stripped from the child type only when the super type includes null through a
    // declared nullable type and the child is untyped with a null default. For example, `$x =
    // null` overriding `?A $x` becomes empty and is then accepted as widening.
    if (PhpType.intersects(PhpType.NULL, superType) &&
        (!parameter.getDeclaredType().isEmpty() || superParameter.getDeclaredType().isEmpty() || !superType.isNullable() ||
         !PhpType.NULL.equals(((ParameterImpl)parameter).getDefaultValueType()))) {
      typeDefaultNullAware = type;
    }
    else {
      typeDefaultNullAware = type.filterNull();
    }

    boolean isVariadic = parameter.isVariadic();
    boolean isSuperVariadic = superParameter.isVariadic();
    PhpLanguageLevel languageLevel = PhpLanguageLevel.current(parameter.getProject());
    // Mismatched variadic flags fail when the child has no default, except for a variadic child
    // replacing a non-variadic super parameter from PHP 8.0.
    if (isVariadic != isSuperVariadic && parameter.getDefaultValue() == null && (!isVariadic || !languageLevel.isAtLeast(PhpLanguageLevel.PHP800))) {
      return Compatibility.NON_COMPATIBLE;
    }
    // An untyped child overriding a typed super parameter is a widening allowed from 7.2. A typed
    // child overriding an untyped one always fails.
    if (typeDefaultNullAware.isEmpty() != superType.isEmpty()) {
      if (typeDefaultNullAware.isEmpty() && !superType.isEmpty()) {
        return languageLevel.isAtLeast(PhpLanguageLevel.PHP720) ? Compatibility.COMPATIBLE : LanguageBasedCompatibility.COMPATIBLE_IN_72;
      }

      return Compatibility.NON_COMPATIBLE;
    }

    // Every member of the super type must be accepted by the child type. The failing super members
    // are collected.
    Map<PhpType, Compatibility> nonCompatible = streamOfTypes(superType)
      .mapToEntry(superT -> parameterTypeSuperCompatible(typeDefaultNullAware, superT, parameter.getProject()))
      .filterValues(Predicates.not(Compatibility::isCompatible))
      .toMap();

    return createAddNonCompatibleTypes(parameter.getProject(), nonCompatible);
  }

  /**
   * With no failures the result is compatible. Without union types, the first collected failure is
   * returned as it is. Otherwise the fix appends the failing super types to the child parameter's
   * declaration.
   */
  @NotNull
  private static Compatibility createAddNonCompatibleTypes(Project project,
                                                           Map<PhpType, Compatibility> nonCompatible) {
    if (nonCompatible.isEmpty()) {
      return Compatibility.COMPATIBLE;
    }

    if (!PhpLanguageFeature.UNION_TYPES.isSupported(project)) {
      return ContainerUtil.getFirstItem(nonCompatible.values());
    }

    return new Compatibility(false) {
      @Override
      public void registerProblem(ProblemsHolder holder, ProblemDescriptor descriptor) {
        final LocalQuickFix[] fixes =
          ArrayUtil.append((LocalQuickFix[]) descriptor.getFixes(), new PhpAppendNonCompatibleClassReferencesToParameterQuickFix(nonCompatible.keySet()));
        super.registerProblem(holder,
                              InspectionManager.getInstance(holder.getProject())
                                .createProblemDescriptor(descriptor.getStartElement(), descriptor.getDescriptionTemplate(),
                                                         holder.isOnTheFly(), fixes, descriptor.getHighlightType()));
      }
    };
  }

  /**
   * Holds the merged failing types, and a short-name form joined with `|` for the fix title.
   */
  private static final class PhpAppendNonCompatibleClassReferencesToParameterQuickFix implements LocalQuickFix {
    private final PhpType myNonCompatibleType;
    private final String myNonCompatibleTypePresentation;

    private PhpAppendNonCompatibleClassReferencesToParameterQuickFix(Set<PhpType> nonCompatibleTypes) {
      // Merges the set into one PhpType by adding each member to a fresh type.
      myNonCompatibleType = nonCompatibleTypes.stream().reduce(new PhpType(), (type, type2) -> type.add(type2));
      myNonCompatibleTypePresentation = StreamEx.of(myNonCompatibleType.getTypes())
        .map(PhpLangUtil::toShortName)
        .joining("|");
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      // When the merged type is exactly mixed, the declaration is replaced rather than appended
      // to, since mixed cannot be combined in a union.
      if (myNonCompatibleType.equals(PhpType.MIXED)) {
        return message("intention.family.name.change.to.mixed");
      }
      return message("intention.family.name.append", myNonCompatibleTypePresentation);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // Climbs from the highlighted element to its enclosing parameter and takes that parameter's
      // type declaration child. The assert requires one to exist.
      Parameter parameter = PhpPsiUtil.getParentByCondition(descriptor.getStartElement(), false, Parameter.class::isInstance);
      final PhpTypeDeclarationImpl typeDeclaration = (PhpTypeDeclarationImpl) PhpPsiUtil.getChildByCondition(
        parameter,
        PhpTypeDeclaration.class::isInstance
      );

      assert typeDeclaration != null;

      if (myNonCompatibleType.equals(PhpType.MIXED)) {
        typeDeclaration.update(PhpType.MIXED);
        return;
      }

      for (String type : myNonCompatibleType.getTypes()) {
        typeDeclaration.addTypeReference(type);
      }
    }
  }

  /**
   * Returns the type a parameter accepts per argument. When nullables are supported, a null
   * default adds null. For a variadic, a plain `array` becomes empty and anything else is
   * unpluralized.
   */
  @NotNull
  private static PhpType getParameterType(@NotNull Parameter parameter) {
    PhpType type = parameter.getDeclaredType();

    if (PhpLanguageFeature.NULLABLES.isSupported(parameter.getProject()) &&
        PhpType.NULL.equals(((ParameterImpl) parameter).getDefaultValueType())) {
      type = new PhpType().add(type).add(PhpType.NULL);
    }

    if (parameter.isVariadic()) {
      type = PhpType.ARRAY.equals(type) ? PhpType.EMPTY : type.unpluralize();
    }

    return type;
  }

  /**
   * Equal types match, as do types that become equal after class aliases are resolved.
   */
  private static boolean typeSuperCompatible(PhpType type, PhpType superType, Project project) {
    return type.equals(superType) || unwrapAlias(type, project).equals(unwrapAlias(superType, project));
  }

  /**
   * An exact or alias match short-circuits. Otherwise the child must accept the super member
   * contravariantly.
   */
  private static Compatibility parameterTypeSuperCompatible(PhpType type, PhpType superType, Project project) {
    if (typeSuperCompatible(type, superType, project)) {
      return Compatibility.COMPATIBLE;
    }

    return compatibleByContravariance(project, type, superType);
  }

  /**
   * Contravariance is covariance with the arguments swapped, so the super member must fit within
   * the child type.
   */
  private static Compatibility compatibleByContravariance(Project project, PhpType type, PhpType superType) {
    return compatibleByCovariance(project, superType, type);
  }

  /**
   * A stub is only worth adding for an abstract method declared outside the class being fixed.
   */
  public static boolean shouldAddMethodStub(@NotNull Method abstractMethod, @NotNull PhpClass klass) {
    return abstractMethod.getContainingClass() != klass;
  }

  /**
   * Asks whether type fits within superType. Empty against non-empty fails, and a match with any
   * super member passes. Beyond that, only complete types can pass, through the iterable or
   * subtype rules, each gated by a language level.
   */
  private static Compatibility compatibleByCovariance(Project project, PhpType type, PhpType superType) {
    if (type.isEmpty() && !superType.isEmpty()) {
      return Compatibility.NON_COMPATIBLE;
    }

    if (streamOfTypes(superType).anyMatch(superT -> typeSuperCompatible(type, superT, project))) {
      return Compatibility.COMPATIBLE;
    }

    if (type.isComplete() && superType.isComplete()) {
      // A nullable child cannot fit a super type that neither allows null nor is mixed.
      if (!superType.isNullable() && !superType.equals(PhpType.MIXED) && type.isNullable()) {
        return Compatibility.NON_COMPATIBLE;
      }

      //compatible by iterable, but to lower php versions
      if (compatibleByIterable(type, superType)) {
        return PhpLanguageFeature.ITERABLE_TYPE_HINT.isSupported(project)
               ? Compatibility.COMPATIBLE
               : LanguageBasedCompatibility.COMPATIBLE_IN_72;
      }
      else if (isCompatibleByCovariance(project, superType, type)) {
        return PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP740)
               ? Compatibility.COMPATIBLE
               : LanguageBasedCompatibility.COMPATIBLE_IN_74;
      }
    }

    return Compatibility.NON_COMPATIBLE;
  }

  /**
   * Passes if any pair of members matches: equal names ignoring case, `\false` against `\bool`, a
   * non-primitive against `\object`, or an index-based super-type relation. A single matching pair
   * is enough.
   */
  private static boolean isCompatibleByCovariance(@NotNull Project project, @NotNull PhpType superType, @NotNull PhpType type) {
    PhpIndex index = PhpIndex.getInstance(project);
    for (String t : type.getTypes()) {
      for (String superT : superType.getTypes()) {
        if (superT.equalsIgnoreCase(t) ||
            superT.equalsIgnoreCase("\\bool") && t.equalsIgnoreCase("\\false") ||
            "\\object".equalsIgnoreCase(superT) && !PhpType.isPrimitiveType(t) ||
            PhpType.findSuper(superT, t, index)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Two cases count as iterable-compatible. In the first, the child includes array or Traversable
   * and the super type includes iterable. In the second, the super type includes both array and
   * Traversable and the child includes iterable.
   */
  private static boolean compatibleByIterable(@NotNull PhpType type, @NotNull PhpType superType) {
    return (PhpType.intersects(type, PhpType.ARRAY) || PhpType.intersects(type, PhpType.TRAVERSABLE)) && PhpType.intersects(superType, PhpType.ITERABLE) ||
           PhpType.intersects(superType, PhpType.ARRAY) && PhpType.intersects(superType, PhpType.TRAVERSABLE) && PhpType.intersects(type, PhpType.ITERABLE);
  }

  /**
   * Only a complete single-member class type is considered. It is unwrapped when exactly one
   * indexed class has that FQN and that class is an alias with a resolvable original. Any other
   * type comes back unchanged.
   */
  public static PhpType unwrapAlias(@NotNull PhpType type, @NotNull Project project) {
    if (type.isComplete() && type.getTypes().size() == 1) {
      String fqn = ContainerUtil.getFirstItem(type.getTypes());
      if (!PhpType.isPrimitiveType(fqn) && !PhpType.isPluralType(fqn)) {
        Collection<PhpClass> classes = PhpIndex.getInstance(project).getAnyByFQN(fqn);
        if (classes.size() == 1) {
          final PhpClass phpClass = ContainerUtil.getFirstItem(classes);
          if (phpClass instanceof PhpClassAlias) {
            PhpClass original = ((PhpClassAlias)phpClass).getOriginal();
            return original != null ? original.getType() : type;
          }
        }
      }
    }

    return type;
  }

  /**
   * Removes one class reference from a union type declaration.
   */
  private static class PhpRemoveClassReferenceFromTypeDeclaration extends LocalQuickFixOnPsiElement {
    private final String myElementText;

    protected PhpRemoveClassReferenceFromTypeDeclaration(@NotNull PsiElement element) {
      super(element);

      // The text is captured at construction so the fix title still reads correctly after the
      // element changes.
      myElementText = element.getText();
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return message("annotator.fix.remove", myElementText);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Removes the reference, passing the `|` operator token type to removeStatementWithDelivery.
      PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opBIT_OR);
    }

    @Override
    public @IntentionFamilyName @NotNull String getFamilyName() {
      return getText();
    }
  }
}
