package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.util.PhpStringUtil;

import gnu.trove.THashMap;
import gnu.trove.THashSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Annotates PHP class, interface and trait declarations with errors on their names, extends and
 * implements lists, inherited constants and fields, and trait method conflicts.
 */
public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  private final AnnotationHolder holder;

  @Override
  public void visitPhpClass(PhpClass clazz) {
    super.visitPhpClass(clazz);

    final ASTNode nameNode = clazz.getNameNode();
    final boolean _interface = clazz.isInterface();
    final String className = clazz.getName();

    if (PhpLangUtil.isPhpReservedClassName(className)) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("annotator.reserved.class.name", className));
    }

    highlightInfo(nameNode, _interface ? PhpHighlightingData.INTERFACE : PhpHighlightingData.CLASS);


    // Looks past the class itself for an enclosing class, which means the declaration is nested.
    if (PhpPsiUtil.getParentByCondition(clazz, true, PhpClass.INSTANCEOF) != null) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("class.declarations.may.not.be.nested"));
    }


    Collection<PhpClass> superClasses = clazz.getSuperClasses();
    // Reported only when every superclass is final and the name node is present and not empty, so
    // the annotation always has a range to cover.
    if (!superClasses.isEmpty() && ContainerUtil.all(superClasses, (superClass) -> superClass.isFinal()) && nameNode != null && nameNode.getTextLength() != 0) {
      AnnotationBuilder annotationBuilder = holder
        .newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.class.may.inherit.from.final.class"))
        .range(nameNode);
      // The make-non-final fix is offered only when there is a single superclass it can target.
      if (superClasses.size() == 1) {
        annotationBuilder.withFix(new PhpMakeClassNonFinalQuickFix(ContainerUtil.getFirstItem(superClasses))).create();
      }
      else {
        annotationBuilder.create();
      }
    }

    // extends list
    final ExtendsList extendsList = clazz.getExtendsList();
    List<ClassReference> referenceElements = extendsList.getReferenceElements();
    final Set<String> extendedClasses = new HashSet<>();
    for (final ClassReference reference : referenceElements) {
      final String referenceFqn = reference.getFQN();

      // A reserved name is an error only when written without a namespace qualifier; a namespaced
      // class may reuse it.
      if (PhpLangUtil.isPhpReservedClassName(reference.getName()) && reference.getImmediateNamespaceName().isEmpty()) {
        createErrorAnnotation(holder, reference, PhpBundle.message("annotator.reserved.class.name", reference.getName()));
      }
      else if (PhpLangUtil.equalsClassNames(clazz.getFQN(), referenceFqn)) {
        createErrorAnnotation(holder, extendsList, PhpBundle.message("0.should.not.extend.itself", _interface ? "Interface" : "Class"));
      }

      final PsiElement element = reference.resolve();
      if (element instanceof PhpClass && ((PhpClass)element).isTrait() && !clazz.isTrait()) {
        createErrorAnnotation(holder, extendsList, PhpBundle.message("class.cannot.extend.from.trait"));
      }

      // For interfaces each extended interface and all of its parents are added to the set, so
      // naming an interface already reached through an earlier entry is reported.
      if (_interface) {
        if (extendedClasses.contains(referenceFqn)) {
          createErrorAnnotation(holder, reference, PhpBundle.message("interface.cannot.extend.previously.extended.interface"));
        }

        addAllSuperInterfaces(reference, extendedClasses);
      }
    }

    checkClassRefsOfAppropriateType(clazz, _interface, referenceElements);

    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, extendsList, PhpBundle.message("a.trait.cannot.extend.a.class"));
    }

    // The keyword is present but no class follows it.
    if (extendsList.getFirstChild() != null && referenceElements.isEmpty()) {
      createErrorAnnotation(holder, extendsList, PhpBundle.message("empty.extends.list"));
    }

    // implements list
    final ImplementsList implementsList = clazz.getImplementsList();
    referenceElements = implementsList.getReferenceElements();
    final Set<String> implementedInterfaces = new HashSet<>();

    for (final ClassReference reference : referenceElements) {
      final String referenceFqn = reference.getFQN();
      if (PhpLangUtil.equalsClassNames(clazz.getFQN(), referenceFqn)) {
        createErrorAnnotation(holder, implementsList, PhpBundle.message("class.should.not.implement.itself"));
      }

      // Like extends for interfaces, an interface already implemented through an earlier entry's
      // parents counts as a repeat.
      if (implementedInterfaces.contains(referenceFqn)) {
        createErrorAnnotation(holder, reference, PhpBundle.message("class.cannot.implement.previously.implemented.interface"));
      }

      addAllSuperInterfaces(reference, implementedInterfaces);
    }

    // Implemented names must all resolve to interfaces, so true is passed no matter what kind of
    // class this is.
    checkClassRefsOfAppropriateType(clazz, true, referenceElements);

    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, PhpBundle.message("a.trait.cannot.implement.an.interface"));
    }

    if (implementsList.getFirstChild() != null && referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, PhpBundle.message("empty.implements.list"));
    }

    markDuplicateMethods(clazz, false);
    markDuplicateFields(clazz, false);

    PhpClassHierarchyUtils.processFields(clazz, clazz, new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Map<String, Pair<Field, PhpModifier.Access>> classConstants = new THashMap<>();

      final Map<String, Field> myStaticSet = new THashMap<>();
      final Map<String, Field> myNonStaticSet = new THashMap<>();
      final Map<String, Pair<Field, PhpModifier.Access>> myFieldMap = new THashMap<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        // Don't annotate doc properties
        if (field instanceof PhpDocProperty) {
          // Returning false here stops the hierarchy walk at the first doc property.
          return false;
        }

        // Do not process PhpClassImpl.MyRenamableFakePsiElement
        if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) {
          // Fake renamable elements are skipped but the walk goes on.
          return true;
        }

        final String fieldName = field.getName();
        final PhpModifier modifier = field.getModifier();
        PhpModifier.Access superAccess = modifier.getAccess();

        if (field.isConstant()) {
          if (PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableByRemovedTag(field) ||
              PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableBySinceTag(field)) {
            // Constants hidden by since or removed tags for the current PHP version are ignored in
            // the checks below.
            return true;
          }
          ASTNode nameNode = clazz.getNameNode();
          if (classConstants.containsKey(fieldName)) {
            Field existingField = classConstants.get(fieldName).first;
            PhpClass containingClass = existingField.getContainingClass();
            // The error goes on the constant itself only when the earlier occurrence is declared
            // in this class; otherwise it goes on the class name.
            if (containingClass == clazz) {
              nameNode = existingField.getNameNode();
            }

            // PHP forbids overriding a constant inherited from an interface, so a redefinition is
            // an error when either side is an interface and the two declarations are in different
            // classes.
            if (!haveSameFQNs(subClass, containingClass) && (_interface || subClass.isInterface())) {
              createErrorAnnotation(holder,
                                    nameNode,
                                    PhpBundle.message("cannot.inherit.previously.inherited.or.override.constant.0.from.interface.1",
                                                      fieldName, subClass.getName()));
            }
            final PhpModifier.Access childAccess = classConstants.get(fieldName).second;
            // The first occurrence stored is the one nearest this class; a parent declaration with
            // weaker access than the child's means the child narrowed visibility, which PHP
            // rejects. Returning false stops further processing.
            if (superAccess.isWeakerThan(childAccess)) {
              createErrorAnnotation(holder, nameNode,
                                    PhpBundle.message("access.level.to.0.1.must.be.2.as.in.class.3.or.weaker2", clazz.getName(), fieldName,
                                                      superAccess, subClass.getName()));
              return false;
            }
          }
          else {
            classConstants.put(fieldName, Pair.create(field, superAccess));
          }
        }
        else {
          // Stays null unless the earlier field belongs to this class, so the annotation then
          // falls on the null range handled by createErrorAnnotation.
          ASTNode nameNode = null;
          if (myFieldMap.containsKey(fieldName)) {
            Field existingField = myFieldMap.get(fieldName).first;
            if (existingField != null && existingField.getContainingClass() == clazz) {
              nameNode = existingField.getNameNode();
            }

            final PhpModifier.Access childAccess = myFieldMap.get(fieldName).second;
            if (superAccess.isWeakerThan(childAccess)) {
              createErrorAnnotation(holder, nameNode,
                                    PhpBundle.message("access.level.to.0.1.must.be.2.as.in.class.3.or.weaker", clazz.getName(), fieldName,
                                                      superAccess, subClass.getName()));
              return false;
            }
            // A trait property clashes with a class property only when the class really uses that
            // trait and the access or default value differs.
            if (subClass.isTrait() && !baseClass.isTrait() && !fieldsAreCompatible(field, existingField)) {
              if (ArrayUtil.contains(subClass.getFQN(), baseClass.getTraitNames())) {
                createErrorAnnotation(holder, nameNode, PhpBundle
                  .message("0.and.1.define.the.same.property.2", baseClass.getName(), subClass.getName(), fieldName));
              }
            }
          }
          else {
            myFieldMap.put(fieldName, Pair.create(field, superAccess));
          }

          // The static and non-static maps keep the first declaration of each name; a later
          // declaration elsewhere in the hierarchy that flips staticness is an error unless it is
          // private.
          if (myStaticSet.containsKey(fieldName)) {
            final PhpClass containingClass = myStaticSet.get(fieldName).getContainingClass();
            if (!haveSameFQNs(subClass, containingClass) && !modifier.isStatic() && !modifier.isPrivate()) {
              createErrorAnnotation(holder, nameNode,
                                    PhpBundle.message("cannot.redeclare.non.static.0.1.as.static.2.3", subClass.getName(), fieldName,
                                                      clazz.getName(), fieldName));
              return false;
            }
          }
          else if (myNonStaticSet.containsKey(fieldName)) {
            final PhpClass containingClass = myNonStaticSet.get(fieldName).getContainingClass();
            if (!haveSameFQNs(subClass, containingClass) && modifier.isStatic() && !modifier.isPrivate()) {
              createErrorAnnotation(holder, nameNode,
                                    PhpBundle.message("cannot.redeclare.static.0.1.as.non.static.2.3", subClass.getName(), fieldName,
                                                      clazz.getName(), fieldName));
              return false;
            }
          }
          else if (modifier.isStatic()) {
            myStaticSet.put(fieldName, field);
          }
          else {
            myNonStaticSet.put(fieldName, field);
          }
        }

        return true;
      }

      private boolean haveSameFQNs(PhpClass subClass, PhpClass containingClass) {
        return containingClass != null && PhpLangUtil.equalsClassNames(subClass.getFQN(), containingClass.getFQN());
      }
    }, false);

    // Trait conflicts are checked last, after the field and method duplicate checks.
    if (clazz.hasTraitUses()) {
      checkTraitMethodsConflictsWithAppliedMethods(clazz, holder);
    }
  }

  private static boolean fieldsAreCompatible(@Nullable Field field, @Nullable Field another) {
    // A missing field on either side counts as compatible, so no error is raised.
    if (field == null || another == null) return true;

    if (!field.getModifier().getAccess().equals(another.getModifier().getAccess())) return false;

    final PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher matcher =
      PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher(field);
    final PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher anotherMatcher =
      PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher(another);

    // When either field has no default-value matcher, the defaults are not compared and only the
    // access levels decide.
    return anotherMatcher == null || matcher == null || anotherMatcher.equals(matcher);
  }

  private void markDuplicateFields(final PhpClass clazz, final boolean docProperties) {
    PhpClassHierarchyUtils.processFields(clazz, clazz, new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Set<String> propNames = new THashSet<>();
      final Set<String> fieldNames = new THashSet<>();
      final Set<String> constantNames = new THashSet<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        Set<String> names =
          field.isConstant()
          ? constantNames
          : (PhpPsiUtil.getParentByCondition(field, true, PhpDocComment.INSTANCEOF) != null) ? propNames : fieldNames;
        final String name = field.getName();
        // An empty or null name is treated as newly added, so unnamed members never produce a
        // duplicate error.
        final boolean add = StringUtil.isEmpty(name) || names.add(name);
        // Only duplicates of the requested kind are reported: doc properties when docProperties is
        // true, real members otherwise.
        if (!add && (docProperties == field instanceof PhpDocProperty)) {
          createErrorAnnotation(holder, field.getNameIdentifier(),
                                PhpBundle.message("0.with.same.name.already.defined.in.this.class", (field.isConstant() ? "Constant" : "Field")));
        }

        // Non-constant, non-doc members of an interface are errors; constants in interfaces are
        // allowed.
        if (!docProperties &&
            subClass.isInterface() &&
            !(field instanceof PhpDocProperty) &&
            !field.isConstant()) {
          createErrorAnnotation(holder, field, PhpBundle.message("interfaces.may.not.include.member.variables"), getFix(field, clazz));
        }

        return true;
      }
    }, true);
  }

  @NotNull
  private static IntentionAction getFix(Field field, PhpClass clazz) {
    // Offers replacing the field with a constant only when it has a default value and no field
    // with that name exists higher in the hierarchy; otherwise the fix deletes the field.
    return field.getDefaultValue() != null && clazz.findFieldByName(field.getName(), true) == null
           ? new PhpReplaceWithConstantQuickFix(field)
           : new PhpDeleteFieldQuickFix(field);
  }

  private static void checkTraitMethodsConflictsWithAppliedMethods(@NotNull PhpClass phpClass,
                                                                   AnnotationHolder holder) {
    PhpIndex index = PhpIndex.getInstance(phpClass.getProject());
    Set<String> traitMethodsExcludedFromConflicts = getTraitsExcludedFromConflicts(phpClass, index, new HashSet<>());
    // Keys are method names compared case-insensitively, as PHP method names are; values are the
    // FQNs of the traits that supplied them.
    Map<String, String> usedMethodsFromTraits = new THashMap<>(CaseInsensitiveStringHashingStrategy.INSTANCE);
    Collection<PhpUseList> useListElements = PhpPsiUtil.getChildren(phpClass, PhpUseList.INSTANCEOF);
    Collection<String> ownMethodNames = Arrays.stream(phpClass.getOwnMethods())
      .map(PhpNamedElement::getName)
      .collect(PhpStringUtil.toCaseInsensitiveSet());

    for (PhpUseList useList : useListElements) {
      for (PhpUse declaration : useList.getDeclarations()) {
        String traitFqn = getTargetReferenceFqn(declaration);
        if (traitFqn != null) {
          // Methods the class declares itself override trait methods, and abstract or doc-only
          // methods cannot clash, so both are filtered out before checking.
          index.getTraitsByFQN(traitFqn).stream()
            .flatMap((trait) -> getMethods(trait, new HashSet<>(), new HashSet<>()))
            .filter((traitMethod) -> canConflict(traitMethod) && !ownMethodNames.contains(traitMethod.getName()))
            .distinct()
            .forEach(traitMethod ->
                       checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, declaration, traitMethodsExcludedFromConflicts,
                                                                 traitMethod.getName(), getConflictingTraitFqn(traitMethod, traitFqn)));
        }
      }

      for (PhpTraitUseRule rule : PsiTreeUtil.getChildrenOfTypeAsList(useList, PhpTraitUseRule.class)) {
        String alias = rule.getAlias();
        // An alias creates a new method name, so it is checked like any other imported method
        // unless the class declares a method with that name; insteadof rules are skipped because
        // they resolve conflicts instead of adding names.
        if (alias != null && !rule.isInsteadOf() && !ownMethodNames.contains(alias)) {
          Method original = rule.getOriginal();
          if (!canConflict(original)) {
            continue;
          }

          PhpClass containingClass = original.getContainingClass();
          if (containingClass == null) {
            continue;
          }

          checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, rule, Collections.emptySet(),
                                                    alias, containingClass.getFQN());
        }
      }
    }
  }

  @NotNull
  private static Set<String> getTraitsExcludedFromConflicts(@NotNull PhpClass phpClass,
                                                            PhpIndex index,
                                                            Collection<PhpClass> visited) {
    // Returns an empty set for a trait already visited, which ends recursion when traits use each
    // other.
    if (!visited.add(phpClass)) return Collections.emptySet();

    THashSet<String> res = new THashSet<>(CaseInsensitiveStringHashingStrategy.INSTANCE);

    Set<String> exclusions = PhpClassHierarchyUtils.getTraitUseRulesConflictResolutions(phpClass.traitUseRules().toList()).keySet();
    // From PHP 7.3 on, resolution keys are turned into method signatures and resolved through the
    // index, so exclusions hold method FQNs and can be compared with the FQN of the trait that
    // actually declares the method.
    if (PhpLanguageLevel.current(phpClass.getProject()).isAtLeast(PhpLanguageLevel.PHP730)) {
      exclusions = exclusions.stream()
        .map((s) -> PhpTypeSignatureKey.METHOD.sign(PhpTypeSignatureKey.CLASS.sign(s)))
        .flatMap((s) -> index.getBySignature(s).stream())
        .map(PhpNamedElement::getFQN)
        .collect(Collectors.toSet());
    }
    res.addAll(exclusions);

    for (PhpClass trait : phpClass.getTraits()) {
      res.addAll(getTraitsExcludedFromConflicts(trait, index, visited));
    }

    return res;
  }

  @NotNull
  private static String getConflictingTraitFqn(@NotNull Method traitMethod, @NotNull String originalTraitFqn) {
    // From PHP 7.3 on, the conflict is reported against the trait that declares the method, not
    // the trait named in the use statement, so the same method reached through two paths is not
    // flagged twice.
    if (PhpProjectConfigurationFacade.getInstance(traitMethod.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP730)) {
      PhpClass containingClass = traitMethod.getContainingClass();
      if (containingClass != null) {
        return containingClass.getFQN();
      }
    }

    return originalTraitFqn;
  }

  private static Stream<Method> getMethods(@NotNull PhpClass trait, Set<PhpClass> visited,
                                           Collection<String> alreadyImplementedNames) {
    List<Method> methods = ContainerUtil.filter(trait.getOwnMethods(), (method) -> !alreadyImplementedNames.contains(method.getName()));
    StreamEx<Method> result = StreamEx.of(methods);
    // Names of methods already taken from outer traits are passed down, so a nested trait method
    // with the same name is hidden and not reported as a second conflict.
    Collection<String> alreadyImplementedNamesWithCurrent = unionMethodsNames(alreadyImplementedNames, methods);

    Set<String> conflictResolutions = PhpClassHierarchyUtils.getTraitUseRulesConflictResolutions(trait.traitUseRules().toList()).keySet();

    for (PhpClass usedTrait : trait.getTraits()) {
      // The shared visited set stops cycles in trait use and makes a trait reached along two paths
      // contribute its methods only once.
      if (visited.add(usedTrait)) {
        result = result.append(getMethods(usedTrait, visited, alreadyImplementedNamesWithCurrent));
      }
    }
    // Methods named as the target of an insteadof resolution inside this trait are dropped from
    // the result, so a resolution made inside a nested trait never reaches the using class as a
    // conflict.
    return result.filter(m -> !conflictResolutions.contains(m.getFQN()));
  }

  @NotNull
  private static Collection<String> unionMethodsNames(Collection<String> names, List<Method> methods) {
    Set<String> union = ContainerUtil.union(names, ContainerUtil.map2Set(methods, method -> method.getName()));
    return union;
  }

  private static boolean canConflict(@Nullable Method traitMethod) {
    return traitMethod != null && !(traitMethod instanceof PhpDocMethod) && !traitMethod.isAbstract();
  }

  @Nullable
  private static String getTargetReferenceFqn(@NotNull PhpUse declaration) {
    PhpReference reference = declaration.getTargetReference();
    return reference != null ? reference.getFQN() : null;
  }
}
