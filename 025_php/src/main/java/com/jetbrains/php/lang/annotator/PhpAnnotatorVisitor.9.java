package com.jetbrains.php.lang.annotator;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.completion.PhpKeywordsCompletionContributor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpExchangeExtendsImplementsQuickFix;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpTypeCodeFragment;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {

  private final AnnotationHolder holder;

  private static class PhpDeleteElementQuickFixLowPriority extends PhpDeleteElementQuickFix implements LowPriorityAction {
    private PhpDeleteElementQuickFixLowPriority(@NotNull PsiElement element, @Nls String text) {
      super(element, text);
    }
  }

  private static IntentionAction[] getFixesForIncorrectVoidUsages(
    PhpTypeDeclaration typeDeclaration,
    ClassReference reference
  ) {
    ArrayList<IntentionAction> fixes = new ArrayList<>();
    PhpType type = typeDeclaration.getType();
    PhpType nonNullableType = type.filterNull();

    // With union types unsupported, a multi-member type is already an error in its own right, so
    // no void-related fix is offered here.
    if (
      nonNullableType.size() > 1 &&
      !PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject())
    ) {
      return IntentionAction.EMPTY_ARRAY;
    }

    // false|void (ignoring null) gets no fix: dropping void leaves a standalone false and adding
    // null does not help either.
    if (nonNullableType.equals(PhpType.or(PhpType.FALSE, PhpType.VOID))) {
      return IntentionAction.EMPTY_ARRAY;
    }

    // Removing the void reference is offered when void is one of several members, or when a bare
    // void appears anywhere other than a return type.
    if (nonNullableType.size() > 1 || type.equals(PhpType.VOID) && !(typeDeclaration instanceof PhpReturnType)) {
      fixes.add(new PhpChangeTypeQuickFix(reference, null));
    }

    // Offer replacing void with null only when the type is not already nullable; a bare void is
    // excluded.
    if (!type.isNullable() && !type.equals(PhpType.VOID)) {
      fixes.add(new PhpChangeTypeQuickFix(reference, PhpType.NULL.toString()));
    }

    return fixes.toArray(IntentionAction.EMPTY_ARRAY);
  }

  /**
   * Each reference is compared only with earlier, still unpaired references. When a pair is found,
   * both sides are annotated and the earlier one is removed from the pool, so a third equal
   * reference starts a new pair instead of re-reporting the first.
   */
  private void checkDuplicateTypes(Collection<ClassReference> references) {
    Collection<ClassReference> processedReferences = new HashSet<>();

    for (ClassReference reference : references) {
      ClassReference duplicatedReference = ContainerUtil.find(processedReferences, processed -> isDuplicatedBy(reference, (ClassReference)processed));

      if (duplicatedReference != null) {
        processedReferences.remove(duplicatedReference);
        registerDuplicatedReference(reference, duplicatedReference);
        registerDuplicatedReference(duplicatedReference, reference);
      } else {
        processedReferences.add(reference);
      }
    }
  }

  private static boolean isDuplicatedBy(@NotNull ClassReference reference, @NotNull ClassReference possibleDuplicate) {
    PhpType referenceFQN = reference.resolveLocalType();
    PhpType possibleDuplicateFQN = possibleDuplicate.resolveLocalType();

    // Coverage is checked both ways, so the pair is flagged whichever of the two is the wider
    // type.
    return coveredBy(reference.getProject(), referenceFQN, possibleDuplicateFQN)
        || coveredBy(reference.getProject(), possibleDuplicateFQN, referenceFQN);
  }

  private static boolean coveredBy(@NotNull Project project, PhpType referenceFQN, PhpType possibleDuplicateFQN) {
    // A polymorphic class type such as static only counts as covered by object; it is never
    // compared by name with other types.
    if (referenceFQN.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)) {
      return PhpType.OBJECT.equals(possibleDuplicateFQN);
    }

    if (referenceFQN.equals(possibleDuplicateFQN)) {
      return true;
    }

    // The types are made global only after the cheap equality check fails. The checks below then
    // compare fully resolved names.
    referenceFQN = referenceFQN.global(project);
    possibleDuplicateFQN = possibleDuplicateFQN.global(project);

    if (PhpType.BOOLEAN.equals(referenceFQN) && PhpType.FALSE.equals(possibleDuplicateFQN)) {
      return true;
    }

    // Any non-primitive (class) type is already included in object.
    if (!referenceFQN.filterOut(PhpType::isPrimitiveType).isEmpty() && PhpType.OBJECT.equals(possibleDuplicateFQN)) {
      return true;
    }

    // iterable already includes both Traversable and array.
    if (PhpType.ITERABLE.equals(referenceFQN)) {
      return PhpType.TRAVERSABLE.equals(possibleDuplicateFQN) || PhpType.ARRAY.equals(possibleDuplicateFQN);
    }

    return false;
  }

  private void registerDuplicatedReference(ClassReference reference, ClassReference duplicatedReference) {
    createErrorAnnotation(
      holder,
      reference,
      PhpBundle.message("is.duplicated.by.0", duplicatedReference.getText()),
      new PhpRemoveUnionTypeReference(reference, duplicatedReference));
  }

  private void registerInvalidNullabilityNotationError(
    PsiElement quest,
    boolean nullReferenceExists
  ) {
    // Deleting the "?" is always offered, as a low-priority fix.
    PhpDeleteElementQuickFix deleteQuestionMark = new PhpDeleteElementQuickFixLowPriority(quest, PhpBundle.message("quick.fix.delete", "?"));

    final IntentionAction[] fixes;
    // If null is already spelled out in the union, converting "?" into a "|null" member would
    // duplicate it, so that fix is left out.
    if (nullReferenceExists) {
      fixes = new IntentionAction[]{deleteQuestionMark};
    } else {
      fixes = new IntentionAction[]{
        deleteQuestionMark,
        new PhpReplaceNullableNotationWithNullAsPartOfUnionType(quest)
      };
    }

    createErrorAnnotation(
      holder,
      quest,
      PhpBundle.message("union.types.and.the.nullable.type.notation.cannot.be.mixed"),
      fixes);
  }

  private static boolean isVoid(final @Nullable ClassReference classReference) {
    if (classReference == null) {
      return false;
    }

    return PhpType.VOID.equals(classReference.resolveLocalType());
  }

  private static PsiElement getDeclaredTypeNode(final @Nullable PsiElement element) {
    if (element == null) {
      return null;
    }

    // The element may itself be the type hint; otherwise its first child of one of these types is
    // used, or null when there is none.
    if (PhpPsiUtil.isOfType(element, POSSIBLE_TYPE_HINT)) {
      return element;
    } else {
      return PhpPsiUtil.getChildOfType(element, POSSIBLE_TYPE_HINT);
    }
  }

  @Override
  public void visitPhpReturnType(PhpReturnType returnType) {
    super.visitPhpReturnType(returnType);

    for (ClassReference classReference : returnType.getClassReferences()) {
      if (returnType.isNullable() && isVoid(classReference)) {
        createErrorAnnotation(
          holder,
          returnType,
          PhpBundle.message("void.type.cannot.be.nullable"),
          new PhpDeleteElementQuickFix(returnType.getFirstChild(), PhpBundle.message("make.non.nullable")));
      }

      // A type code fragment has no surrounding class to check, so it is skipped. Elsewhere static
      // is rejected only when no enclosing PhpClass exists.
      if (
        !(returnType.getContainingFile() instanceof PhpTypeCodeFragment) &&
        isStaticKeywordClassReference(classReference) &&
        PhpPsiUtil.getParentByCondition(returnType, PhpClass.INSTANCEOF) == null
      ) {
        createErrorAnnotation(
          holder,
          returnType,
          PhpBundle.message("cannot.use.static.as.function.return.type.declaration"));
      }
    }
  }

  public static boolean isStaticKeywordClassReference(final ClassReference classReference) {
    return classReference != null && PhpPsiUtil.isOfType(classReference.getFirstChild(), PhpTokenTypes.kwSTATIC);
  }

  private static boolean isCompatible(
    @NotNull PhpType parameterType,
    @NotNull PhpType defaultValueType,
    @NotNull PsiElement defaultValue
  ) {
    // Only all-primitive parameter types are checked here; any class type makes the default count
    // as incompatible.
    if (!parameterType.getTypes().stream().allMatch(PhpType::isPrimitiveType)) {
      return false;
    }

    // Literals, and the true/false constants, are matched by type intersection. A float parameter
    // also accepts int defaults (FLOAT_INT), so float $x = 1 passes.
    if (!(defaultValue instanceof ConstantReference) && !(defaultValue instanceof ClassConstantReference) &&
        !(defaultValue instanceof ArrayAccessExpression) && !(defaultValue instanceof ArrayCreationExpression)
        || PhpLangUtil.isTrue(defaultValue) || PhpLangUtil.isFalse(defaultValue)) {
      boolean isFloat = PhpType.intersects(PhpType.FLOAT, parameterType);
      return PhpType.intersects(isFloat ? PhpType.FLOAT_INT : parameterType, defaultValueType);
    }

    // Constants and array expressions: a string default is rejected for numeric parameters, otherwise convertibility decides
    boolean possibleLossOfPrecision = PhpType.intersects(PhpType.FLOAT_INT, parameterType) && PhpType.intersects(PhpType.STRING, defaultValueType);
    if (possibleLossOfPrecision) {
      return false;
    }

    return parameterType.isConvertibleFrom(defaultValueType, PhpIndex.getInstance(defaultValue.getProject()));
  }


  private void checkInvalidClassName(@Nullable ClassReference element) {
    if (element == null) {
      return;
    }

    String namespaceName = element.getImmediateNamespaceName();

    if ("\\".equals(namespaceName)) {
      String type = element.getText();

      if (PhpLangUtil.isPhpReservedClassName(PhpLangUtil.toName(type))) {
        createErrorAnnotation(
          holder,
          element,
          PhpBundle.message("annotator.invalid.class.name", type));
      }
    }
  }

  private void checkBreakOrContinue(StatementWithArgument breakOrContinue, AnnotationHolder holder) {
    PsiElement argument = breakOrContinue.getArgument();
    final Integer arg;
    // A missing argument means one level, as in a bare break. If the argument is not an integer
    // (toInt returns null), the lookup still uses one level, and the message says "any".
    if (argument == null) {
      arg = 1;
    } else {
      arg = PhpCodeInsightUtil.toInt(argument);
    }

    final Statement loopStatement;
    if (arg != null) {
      loopStatement = PhpPsiUtil.getLoopStatement(breakOrContinue, arg);
    } else {
      loopStatement = PhpPsiUtil.getLoopStatement(breakOrContinue, 1);
    }
    if (loopStatement == null) {
      createErrorAnnotation(
        holder,
        breakOrContinue,
        PhpBundle.message("annotator.cannot.break.continue", arg != null? arg: "any"));
    } else {
      // The search starts strictly above the statement (the true flag), so a break inside a
      // finally is compared with loops that lie outside that finally.
      Finally finallyStatement = PhpPsiUtil.getParentByCondition(breakOrContinue, true, Finally.INSTANCEOF);
      checkJumpOutOfFinallyStatement(finallyStatement, breakOrContinue, loopStatement);
    }
  }

  @Override
  public void visitPhpGoto(PhpGoto element) {
    super.visitPhpGoto(element);

    Finally finallyStatement = PhpPsiUtil.getParentByCondition(element, true, Finally.INSTANCEOF);

    for (ResolveResult resolveResult : element.multiResolve(false)) {
      PsiElement targetLabel = resolveResult.getElement();
      // The label of each resolved target is checked, since a goto may resolve to several labels.
      PsiElement targetFinally = PhpPsiUtil.getParentByCondition(targetLabel, true, Finally.INSTANCEOF);

      // Jumping into a different finally block is an error. The out-of-finally check runs only
      // when the target is not inside some other finally.
      if (targetFinally != null && targetFinally != finallyStatement) {
        createErrorAnnotation(
          holder,
          element,
          PhpBundle.message("jump.into.a.finally.block.is.disallowed"));
      } else if (finallyStatement != null) {
        checkJumpOutOfFinallyStatement(finallyStatement, element, targetLabel);
      }
    }
  }

  private void checkJumpOutOfFinallyStatement(@Nullable Finally finallyStatement, @Nullable PsiElement jumpFrom, @Nullable PsiElement jumpTo) {
    // The third argument true makes the check strict: a target equal to the finally element itself
    // still counts as outside it.
    if (jumpTo != null && finallyStatement != null && !PsiTreeUtil.isAncestor(finallyStatement, jumpTo, true)) {
      createErrorAnnotation(holder, jumpFrom, PhpBundle.message("annotator.jump.out.of.finally"));
    }
  }

  private static void checkMemberModifiers(final @Nullable PhpClassMember member, @NotNull PhpModifierList modifierList, AnnotationHolder holder) {
      // Modifier tokens are visited in source order. The counters therefore reflect only modifiers
      // seen so far, which is why the abstract/final conflict is reported on whichever of the two
      // comes second.
      ASTNode[] nodes = modifierList.getNode().getChildren(PhpTokenTypes.tsMODIFIERS);

      int staticMod = 0;
      int visibilityMod = 0;
      int abstractnessMod = 0;
      int finalityMod = 0;

      PhpClass containingClass = member != null ? member.getContainingClass() : null;
      PhpModifier modifier = member != null ? member.getModifier() : null;

      boolean isInterface = containingClass != null && containingClass.isInterface();

      for (ASTNode node : nodes) {
        IElementType type = node.getElementType();

        if (type == PhpTokenTypes.kwSTATIC) {
          staticMod++;
          if (member instanceof Field && ((Field)member).isConstant()) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("static.modifier.is.not.allowed.here"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
        }
        else if (type == PhpTokenTypes.kwABSTRACT) {
          if (member instanceof Field) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("fields.cannot.be.declared.abstract"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
          else if (finalityMod > 0 || isInterface ||
                   (modifier != null && modifier.isPrivate() && (containingClass == null || !containingClass.isTrait()))) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("abstract.modifier.is.not.allowed.here"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
          abstractnessMod++;
        }
        else if (type == PhpTokenTypes.kwFINAL) {
          if (member instanceof Field) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("fields.cannot.be.declared.final"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
          else if (abstractnessMod > 0 || isInterface) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("final.modifier.is.not.allowed.here"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
          finalityMod++;
        }
        else if (PhpTokenTypes.tsVISIBILITY_MODIFIERS.contains(type)) {
          if (isInterface && (PhpTokenTypes.kwPRIVATE == type || PhpTokenTypes.kwPROTECTED == type)) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("access.type.for.interface.member.must.be.omitted"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
          visibilityMod++;
        }

        // Checked after each token, so a third repeat of a modifier is annotated again on its own
        // token as well.
        if (staticMod > 1 || abstractnessMod > 1 || finalityMod > 1 || visibilityMod > 1) {
          createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("multiple.modifiers.are.not.allowed"));
        }
      }
  }

  private void checkClassRefsOfAppropriateType(PhpClass clazz, boolean expectingInterfaces, final @NotNull List<ClassReference> referenceElements) {
    for (ClassReference classRef : referenceElements) {
      PsiElement element = classRef.resolve();
      // Unresolved references, and references already of the expected kind, are skipped. Only a
      // resolved class of the wrong kind gets the swap-extends/implements fix.
      if (!(element instanceof PhpClass phpClass) || phpClass.isInterface() == expectingInterfaces) {
        continue;
      }

      createErrorAnnotation(
        holder,
        classRef,
        PhpBundle.message(expectingInterfaces ? "php.annotator.expecting.interface" : "php.annotator.expecting.class"),
        new PhpExchangeExtendsImplementsQuickFix(clazz, classRef));
    }
  }

  /**
   * The token kinds accepted as a type hint node by getDeclaredTypeNode.
   */
  private static final TokenSet POSSIBLE_TYPE_HINT = TokenSet.create(
    PhpTokenTypes.kwARRAY,
    PhpTokenTypes.kwCALLABLE,
    PhpElementTypes.CLASS_REFERENCE,
    PhpDocElementTypes.phpDocType
  );

  @Override
  public void visitPhpYield(PhpYield element) {
    super.visitPhpYield(element);

    // The "from" of yield from is a separate leaf and gets keyword highlighting of its own.
    LeafPsiElement from = PhpYieldImpl.getFrom(element);
    if (from != null) {
      highlightInfo(from.getNode(), PhpHighlightingData.KEYWORD);
    }
    Function function = PhpPsiUtil.getParentByCondition(element, Function.INSTANCEOF);
    if (function == null) {
      createErrorAnnotation(holder, element, PhpBundle.message("the.yield.expression.can.only.be.used.inside.a.function"));
    }
    else if (function.isReturningByReference()) {
      if (from != null) {
        createErrorAnnotation(holder, from, PhpBundle.message("cannot.use.yield.from.inside.a.by.reference.generator"));
      }
    }
  }

  private void checkCorrectReturnGeneratorType(@NotNull Function function) {
    PsiElement returnType = function.getTypeDeclaration();
    // Zero-length type declarations are treated as absent and skipped.
    if (returnType != null && returnType.getTextLength() != 0) {
      PhpType declaredType = function.getDeclaredType().global(function.getProject());
      // The declared type is made global first, so that namespace-relative names can match the
      // Generator type and the other accepted generator types.
      if (!PhpType.intersects(PhpInconsistentReturnPointsInspection.GENERATOR_TYPE, declaredType) &&
          !PhpInconsistentReturnPointsInspection.isProbablyGenerator(declaredType)) {
        String type = declaredType.toStringRelativized(function.getNamespaceName());
        createErrorAnnotation(holder, returnType,
                              PhpBundle
                                .message("inspection.message.generators.may.only.declare.return.type.generator.iterator.or.traversable.or.iterable.permitted",
                                         type));
      }
    }
  }

  @Override
  public void visitPhpStatement(Statement statement) {
    super.visitPhpStatement(statement);

    if (statement instanceof Declare) {
      if (DeclareImpl.getStrictTypesDirective((Declare)statement) != null) {
        // Placement errors take precedence: the block-mode error is reported only when the
        // position is allowed.
        if (!allowedPlaceForStrictTypesDeclareStatement(statement)) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.first.statement"));
        }
        else if (statement.getLastChild() instanceof GroupStatement) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.block.mode"));
        }

        final PhpExpression value = PhpCodeInsightUtil.getStrictTypeDirectiveValue((Declare)statement);
        // Only the literal text 1 or 0 is accepted, so forms such as 01 or true are flagged. Both
        // correct values are offered as fixes.
        if (value != null && !"1".equals(value.getText()) && !"0".equals(value.getText())) {
          createErrorAnnotation(holder, value, PhpBundle.message("strict.types.declaration.must.have.0.or.1.as.its.value"),
                   new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 0), new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 1));
        }
      }
      // Directive names are checked for every declare, whether or not it contains strict_types.
      checkSupportedDirectiveNames(statement);
    }
  }

  private void checkSupportedDirectiveNames(Statement statement) {
    for (PsiElement directive : DeclareImpl.getDirectivesNames((Declare)statement)) {
      String directiveName = directive.getText();
      // The name is lowercased before lookup, so directive names match regardless of case.
      if (!PhpKeywordsCompletionContributor.ALL_DIRECTIVES.contains(StringUtil.toLowerCase(directiveName))) {
        createErrorAnnotation(holder, directive, PhpBundle.message("unsupported.declare.0", directiveName),
                              PhpChangeToSupportDirectiveQuickFix.getFixes(directive));
      }
    }
  }
}
