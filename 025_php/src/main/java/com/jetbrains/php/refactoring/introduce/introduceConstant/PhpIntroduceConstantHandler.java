/*
 * Turns a selected PHP expression into a named constant and replaces the selection, and optionally
 * its other occurrences, with a reference to that constant. The scope found for the selection
 * decides the kind of constant. A PhpClass scope gets a class constant, referenced through self::.
 * A file or namespace scope gets a const or define() statement, inserted after the leading
 * constant statements and use lists and referenced by its bare name. doRefactoring builds the
 * replacement expression, inserts the declaration, then replaces the text, and can finally move
 * the new constant into another class named by its FQN.
 */
package com.jetbrains.php.refactoring.introduce.introduceConstant;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.refactoring.PhpNameUtil;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;
import com.jetbrains.php.refactoring.move.member.PhpMoveMemberProcessor;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scope tests in the methods below must agree: whatever is not a PhpFile or PhpNamespace scope is
 * treated as a class scope, both for the declaration and for the references.
 */
public class PhpIntroduceConstantHandler extends PhpIntroduceBaseHandler<PhpIntroduceConstantSettings, PhpIntroduceConstantPresenter> {
  @NotNull
  private PsiElement createConstantDeclaration(PhpIntroduceContext introduceContext, PhpIntroduceConstantSettings settings) {

    // findScope turns methods into their class and functions into their file or namespace, so in
    // practice the class branch is reached for PhpClass scopes.
    if (!(introduceContext.getScope() instanceof PhpFile) && !(introduceContext.getScope() instanceof PhpNamespace)) {
      PsiElement element = createClassConstantDeclaration(introduceContext, settings.getAccess(), settings.getName());
      return element;
    }

    PsiElement element = createFileConstantDeclaration(introduceContext, settings.isDefineSyntax(), settings.getName());
    return element;
  }

  @NotNull
  public PsiElement createFileConstantDeclaration(PhpIntroduceContext introduceContext, boolean isDefineSyntax, String name) {

    StringBuilder assignBuilder = new StringBuilder();

    // With name FOO and value 42, this branch builds "define('FOO',42);" and the other builds
    // "const FOO=42;\n". In both, the value is the logical element's source text copied verbatim.
    if (isDefineSyntax) {
      assignBuilder.append("define('");
      assignBuilder.append(name);
      assignBuilder.append("',");
      assignBuilder.append(getConstantValue(introduceContext).getText());
      assignBuilder.append(");");
    }
    else {
      assignBuilder.append("const ");
      assignBuilder.append(name);
      assignBuilder.append("=");
      assignBuilder.append(getConstantValue(introduceContext).getText());
      assignBuilder.append(";\n");
    }

    Statement statement = PhpPsiElementFactory.createStatement(introduceContext.getProject(), assignBuilder.toString());
    return statement;
  }

  /**
   * Hook for the value element. Every declaration builder reads the constant's text through it, so
   * an override changes what is written after "=".
   */
  @SuppressWarnings("WeakerAccess")
  protected PsiElement getConstantValue(@NotNull PhpIntroduceContext introduceContext) {

    return introduceContext.getLogicalElement();
  }

  public PsiElement createClassConstantDeclaration(PhpIntroduceContext introduceContext, PhpModifier.Access access, String name) {

    // the constant is parsed inside a dummy class to obtain a class constant list element
    StringBuilder assignBuilder = new StringBuilder();
    // A class constant list can only be parsed inside a class body. With no access and name MAX,
    // value 10, the text is "class A{ const MAX=10;\n}", and only the CLASS_CONSTANTS element is
    // kept.
    assignBuilder.append("class A{");
    if (access != null) {
      // The access is written through its string form. When it is null, no visibility modifier is
      // emitted.
      assignBuilder.append(access);
    }
    assignBuilder.append(" const ");
    assignBuilder.append(name);
    assignBuilder.append("=");
    assignBuilder.append(getConstantValue(introduceContext).getText());
    assignBuilder.append(";\n}");

    return PhpPsiElementFactory.createFromText(introduceContext.getProject(), PhpElementTypes.CLASS_CONSTANTS, assignBuilder.toString());
  }

  @NotNull
  private static PsiElement getNewExpressionForOccurrences(PhpIntroduceContext introduceContext, PhpIntroduceConstantSettings settings) {

    PsiElement scope = introduceContext.getScope();

    // Matches the file/namespace test in createConstantDeclaration, so a global constant gets a
    // bare ConstantReference and a class constant gets self::NAME.
    if (scope instanceof PhpFile || scope instanceof PhpNamespace) {
      ConstantReference reference = PhpPsiElementFactory.createConstantReference(introduceContext.getProject(), settings.getName());
      return reference;
    }

    ClassConstantReference reference = PhpPsiElementFactory.createClassConstantReferenceUsingSelf(introduceContext.getProject(), settings.getName());
    return reference;
  }

  @NotNull
  private static PsiElement getNewExpressionForOriginalElement(PhpIntroduceContext introduceContext, PhpIntroduceConstantSettings settings) {

    // When the context is physical, the selected element is replaced as a whole, so the plain
    // reference suffices.
    if (introduceContext.isPhysical()) {
      return getNewExpressionForOccurrences(introduceContext, settings);
    }
    else if (introduceContext.getPhysicalElement() instanceof BinaryExpression) {
      if (introduceContext.getScope() instanceof PhpClass) {
        PhpPsiElement element = insertIntoBinaryExpression(
          (BinaryExpression)introduceContext.getPhysicalElement(),
          introduceContext.getLogicalElementRange(),
          "self::" + settings.getName()
        );
        return element;
      }
      PhpPsiElement element = insertIntoBinaryExpression(
        (BinaryExpression)introduceContext.getPhysicalElement(),
        introduceContext.getLogicalElementRange(),
        settings.getName()
      );
      return element;
    }
    else if (introduceContext.getPhysicalElement().getNode().getElementType().equals(PhpElementTypes.STRING)) {
      if (introduceContext.getScope() instanceof PhpClass) {
        PhpPsiElement element = insertIntoStringByConcatenation(
          (StringLiteralExpression)introduceContext.getPhysicalElement(),
          introduceContext.getLogicalElementRange(),
          "self::" + settings.getName()
        );
        return element;
      }
      PhpPsiElement element = insertIntoStringByConcatenation(
        (StringLiteralExpression)introduceContext.getPhysicalElement(),
        introduceContext.getLogicalElementRange(),
        settings.getName()
      );
      return element;
    }

    // Only binary expressions and strings are expected as partial selections. The message records
    // what else arrived.
    assert false : createErrorMessage(introduceContext);

    return null;
  }

  @NotNull
  private static String createErrorMessage(@NotNull PhpIntroduceContext introduceContext) {
    // Offsets are made relative to the physical element. An element starting at 100 with a
    // selected range 101..103 yields "(1, 3)".
    StringBuilder builder = new StringBuilder("Unexpected element to introduce was found '");
    builder.append(introduceContext.getPhysicalElement().getText()).append("' : (");
    TextRange range = introduceContext.getLogicalElementRange();
    int startOffset = introduceContext.getPhysicalElement().getTextRange().getStartOffset();
    builder.append(range.getStartOffset() - startOffset).append(", ");
    builder.append(range.getEndOffset() - startOffset).append(")");
    String s = builder.toString();
    return s;
  }

  @Nullable
  private static PsiElement findAnchorInFile(@Nullable PsiElement scope) {

    // A null result makes introduceConstantDeclaration return null, which doRefactoring reports as
    // an error hint.
    PhpPsiElement groupStatement = getGroupStatement(scope);
    if (groupStatement != null) {
      return getFirstNotConstantChild(groupStatement);
    }
    return null;
  }

  @Nullable
  private static PhpPsiElement getGroupStatement(@Nullable PsiElement scope) {
    if (scope instanceof PhpFile) {
      // For a file, the group statement is its first PSI child. For a namespace, it is the
      // namespace's statement list.
      return ((PhpFile)scope).getFirstPsiChild();
    }

    if (scope instanceof PhpNamespace) {
      return ((PhpNamespace)scope).getStatements();
    }
    return null;
  }

  @Nullable
  private static PsiElement getFirstNotConstantChild(@NotNull PhpPsiElement groupStatement) {
    PhpPsiElement candidate = groupStatement.getFirstPsiChild();

    // An empty group has no anchor, so no constant can be inserted.
    if (candidate == null) {
      return null;
    }
    // Scanning starts from what findNextPhpPsiElement yields for the first child. The assertion
    // requires that such an element exists.
    candidate = PhpWorkaroundUtil.findNextPhpPsiElement(candidate);
    assert candidate != null;
    PhpPsiElement prevCandidate = null;
    // Existing constant statements and use lists are skipped, so the new constant lands after them
    // and before the first other statement.
    while (candidate != null && (PhpElementTypes.CONSTANTS == candidate.getNode().getElementType() || candidate instanceof PhpUseList)) {
      prevCandidate = candidate;
      candidate = PhpWorkaroundUtil.getNextPsiSibling(candidate);
    }

    // If only constants and use lists follow, the last of them becomes the anchor. addBefore then
    // places the new constant just before it.
    if (candidate == null) {
      return prevCandidate;
    }

    // When the anchor declaration has a doc comment, the doc comment becomes the anchor. This
    // keeps the new constant from being inserted between the comment and what it documents.
    if (candidate instanceof PhpNamedElement) {
      PhpNamedElement phpNamedElement = (PhpNamedElement)candidate;
      PhpDocComment docComment = phpNamedElement.getDocComment();
      if (docComment != null) {
        return docComment;
      }
    }

    return candidate;
  }

  @Override
  @NotNull
  protected PhpIntroduceConstantPresenter getPresenter(PhpIntroduceContext introduceContext) {

    return new PhpIntroduceConstantPresenter(new PhpIntroduceConstantDialog(introduceContext), this, introduceContext);
  }

  @Override
  @Nls
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.constant.name");
  }

  @Override
  protected String getFeatureId() {
    return "refactoring.introduceConstant";
  }

  @Override
  @Nullable
  protected PsiElement findScope(@NotNull PsiElement element) {
    // Code in a method gets its class as scope. Code in a function gets the enclosing file or
    // namespace, because a constant cannot be declared inside a function body.
    PsiElement scope = PsiTreeUtil.getParentOfType(element, PhpNamespace.class, PhpClass.class, PhpFile.class, Function.class, Method.class);

    if (scope instanceof Method) {
      return PsiTreeUtil.getParentOfType(scope, PhpClass.class);
    }
    if (scope instanceof Function) {
      return PsiTreeUtil.getParentOfType(scope, PhpFile.class, PhpNamespace.class);
    }
    return scope;
  }

  @Override
  protected boolean isSupportedExpression(@NotNull PsiElement expression) {

    PsiElement parent = expression.getParent();
    // Class names in implements or extends lists cannot be replaced by a constant.
    if (parent instanceof ImplementsList || parent instanceof ExtendsList) {
      return false;
    }

    PsiElement scope = PsiTreeUtil.getParentOfType(expression, PhpNamespace.class, PhpClass.class, PhpFile.class, Function.class, Method.class);

    // Directly in a class or namespace, the value must be valid as a constant value. Elsewhere
    // scalar expressions are accepted as well. getInplaceIntroduceSettings forces define() syntax
    // when the value would not pass isAllowedAsConstantValue.
    if (scope instanceof PhpClass || scope instanceof PhpNamespace) {
      return PhpCodeValidationUtil.isAllowedAsConstantValue(expression);
    }

    return PhpRefactoringUtil.isScalarExpressions(expression) || PhpCodeValidationUtil.isAllowedAsConstantValue(expression);
  }

  @Override
  protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {

    // The same value rule applies to class and namespace scopes. Any other non-null scope is
    // accepted, and a null scope is rejected.
    if (scope instanceof PhpClass || scope instanceof PhpNamespace) {
      return PhpCodeValidationUtil.isAllowedAsConstantValue(expression);
    }
    return scope != null;
  }

  @Override
  protected boolean isSupportedContext(@NotNull PsiElement context,
                                       @NotNull PsiElement logicalExpression,
                                       @NotNull PsiElement physicalExpression) {
    // The context is physical when the whole physical element is selected rather than a part of
    // it.
    boolean isPhysical = logicalExpression == physicalExpression;
    if (context instanceof Parameter) {
      return false;
    }
    // Partial selections are refused inside field declarations and heredocs. Any selection
    // directly under an attribute, and any context that is a parameter, is refused too.
    if (!isPhysical && context instanceof Field) {
      return false;
    }
    if (!isPhysical) {
      if (PhpPsiUtil.isOfType(physicalExpression, PhpElementTypes.HEREDOC)) {
        return false;
      }
    }

    if (physicalExpression.getParent() instanceof PhpAttribute) {
      return false;
    }
    return true;
  }

  @Override
  protected MultiMap<PsiElement, PsiElement> getOccurrences(@NotNull PsiElement scope,
                                                            @NotNull PsiElement sample,
                                                            boolean isPhysical,
                                                            @NotNull PsiElement sampleContext,
                                                            @NotNull TextRange elementRange,
                                                            @NotNull PhpIntroduceContext introduceContext) {
    // The anonymous collector narrows the base search by element kind. init runs the class check
    // once, and processContext reports each context element through its return value and the
    // inherited skip flag.
    OccurrencesCollector collector = new OccurrencesCollector(scope, sample, isPhysical, sampleContext, elementRange) {
      private boolean inClass = false;

      @Override
      protected void init() {
        if (myScope instanceof PhpClass) {
          inClass = true;
        }
      }

      @Override
      protected boolean processContext(PsiElement element) {
        // In a class scope, functions and nested classes answer false.
        if (inClass) {
          if (PhpRefactoringUtil.isFunction(element)) {
            return false;
          }
          if (element instanceof PhpClass) {
            return false;
          }
        }
        else {
          // In a file or namespace scope, fields answer false. Classes and methods set skip, and
          // plain functions clear it. Because the Method test comes before the Function test, an
          // element matching both takes the Method branch.
          if (element instanceof PhpClass) {
            skip = true;
          }
          else if (element instanceof Field) {
            return false;
          }
          else if (element instanceof Method) {
            skip = true;
          }
          else if (element instanceof Function) {
            skip = false;
          }
        }
        return true;
      }
    };
    return collector.getOccurrences();
  }

  @Override
  @Nullable
  public PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull PhpIntroduceConstantSettings settings) {
    // The base handler's work runs before anything below edits the tree.
    super.doRefactoring(introduceContext, settings);

    // The replacement is built from the untouched selection, before the declaration is inserted or
    // anything is replaced.
    PsiElement expressionForOriginalElement = getNewExpressionForOriginalElement(introduceContext, settings);

    PsiElement introducedDeclaration = introduceConstantDeclaration(introduceContext, settings);

    // If the declaration cannot be placed, the selection and occurrences are left unchanged and no
    // result is returned.
    if (introducedDeclaration == null) {
      showErrorHint(introduceContext.getProject(), introduceContext.getEditor(),
                    PhpBundle.message("refactoring.extract.constant.unable.to.add.constant.declaration"));
      return null;
    }

    // The element actually put into the tree is kept as the second part of the default result.
    PsiElement result1 = introduceContext.getPhysicalElement().replace(expressionForOriginalElement);

    if (settings.isReplaceAllOccurrences()) {
      // For a partial selection, the original gets a rebuilt binary or string expression while
      // other occurrences get a plain reference. For a whole-element selection, the same
      // expression serves both.
      PsiElement expressionForOccurrences = !introduceContext.isPhysical()
                                            ? getNewExpressionForOccurrences(introduceContext, settings)
                                            : expressionForOriginalElement;

      for (PsiElement occurrence : introduceContext.getOccurrences()) {
        occurrence.replace(expressionForOccurrences);
      }
    }

    PsiElement scope = introduceContext.getScope();
    String targetClassFqn = settings.getTargetClassFqn();

    // A class constant is moved only when the target FQN names a different class. A global
    // constant is moved into any given target class.
    if (scope instanceof PhpClass) {
      if (targetClassFqn != null && !PhpLangUtil.equalsClassNames(targetClassFqn, ((PhpClass) scope).getFQN())) {
        PsiElement movedElement = moveIntroducedField(introduceContext, settings, scope, targetClassFqn);
        assert movedElement != null;
        return new PhpIntroduceResult(movedElement, null, null);
      }
    }
    else {
      if (targetClassFqn != null) {
        // The Constant child of the inserted statement is looked up. moveIntroducedConstant
        // returns null when it is absent or when the target class does not resolve.
        Field movedElement = moveIntroducedConstant(introduceContext, targetClassFqn, PhpPsiUtil.getChildByCondition(introducedDeclaration, Constant.INSTANCEOF));
        assert movedElement != null;
        return new PhpIntroduceResult(movedElement, null, null);
      }
    }

    return new PhpIntroduceResult(introducedDeclaration, result1, null);
  }

  private static Field moveIntroducedConstant(PhpIntroduceContext introduceContext, String targetClassFqn, @Nullable Constant constant) {
    // getOnlyItem yields null when the index returns no class or several classes for the FQN.
    PhpClass targetClass = ContainerUtil.getOnlyItem(PhpIndex.getInstance(introduceContext.getProject()).getAnyByFQN(targetClassFqn));
    if (targetClass != null && constant != null) {
      // Usages are collected while the global constant still exists, so they point at it before it
      // is copied and deleted.
      return performMainRefactoring(introduceContext.getProject(), constant, targetClass, PhpMoveFileConstantProcessor.findUsages(constant));
    }
    return null;
  }

  private static Field performMainRefactoring(Project project, Constant constant, PhpClass targetClass, @NotNull Collection<UsageInfo> usages) {

    // The order matters. The field must exist in the target class before usages are rewritten to
    // it, and the original declaration is deleted only after no usage refers to it.
    Field field = PhpMoveFileConstantProcessor.copyConstantToClass(project, constant, targetClass);
    PhpMoveFileConstantProcessor.replaceUsages(usages, constant, targetClass);
    PhpMoveFileConstantProcessor.deleteOriginalConstantDeclaration(constant);
    return field;
  }

  @Nullable
  private static PsiElement moveIntroducedField(PhpIntroduceContext introduceContext, PhpIntroduceConstantSettings settings,
                                                PsiElement scope, String targetClassFqn) {
    PhpIndex instance = PhpIndex.getInstance(introduceContext.getProject());
    PhpClass targetClass = ContainerUtil.getOnlyItem(instance.getAnyByFQN(targetClassFqn));
    // The constant just inserted into the scope class is found again by the name from settings.
    Field field = ((PhpClass) scope).findOwnFieldByName(settings.getName(), true);
    if (targetClass != null && field != null) {
      List<PhpClassMember> members = Collections.singletonList(field);
      // A single member is moved, so the single moved element is returned.
      return ContainerUtil.getOnlyItem(PhpMoveMemberProcessor.performRefactoring(scope.getProject(), PhpMoveMemberProcessor.findUsages(members), members, targetClass, (PhpClass)scope));
    }
    return null;
  }

  @Nullable
  private PsiElement introduceConstantDeclaration(PhpIntroduceContext introduceContext, PhpIntroduceConstantSettings settings) {
    PsiElement constantDeclaration = createConstantDeclaration(introduceContext, settings);

    // Class constants go through insertClassMember. Global constants go before the anchor computed
    // by findAnchorInFile.
    if (introduceContext.getScope() instanceof PhpClass) {
      return PhpCodeEditUtil.insertClassMember((PhpClass)introduceContext.getScope(), constantDeclaration);
    }

    PsiElement anchor = findAnchorInFile(introduceContext.getScope());
    if (anchor == null) return null;
    // The anchor's file must be writable before its parent is modified.
    CommonRefactoringUtil.checkReadOnlyStatus(anchor);

    return anchor.getParent().addBefore(constantDeclaration, anchor);
  }

  @Override
  protected boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context) {
    return true;
  }

  @NotNull
  @Override
  protected PhpBaseInplaceIntroducer<? extends PhpNamedElement, PhpIntroduceConstantSettings> getInplaceIntroducer(@NotNull PhpIntroduceContext context,
                                                                                                                   @NotNull PhpIntroduceConstantSettings settings) {
    // The inplace introducer follows the same class-versus-file split as the declaration builders.
    return context.getScope() instanceof PhpClass
           ? new PhpClassConstantInplaceIntroducer(this, context, settings)
           : new PhpFileConstantInplaceIntroducer(this, context, settings);
  }

  @NotNull
  @Override
  protected PhpIntroduceConstantSettings getInplaceIntroduceSettings(@NotNull final PhpIntroduceContext context, boolean replaceAll) {
    // Names of the const declarations the presenter collects for this context are treated as
    // taken.
    final Set<String> occupiedNames = ContainerUtil.map2Set(
      PhpIntroduceConstantPresenter.collectConstDeclarations(context),
      element -> element.getName()
    );
    String[] suggestedNames = new PhpIntroduceConstantNameSuggestionProvider(context, occupiedNames).getSuggestedNames();
    // De-duplication keeps the provider's order, so the first suggestion wins. The result is null
    // when nothing was suggested.
    final String suggestedName = ContainerUtil.getFirstItem(ContainerUtil.newLinkedHashSet(suggestedNames));
    return new PhpIntroduceConstantSettings() {
      @Override
      public PsiElement getScope() {
        return context.getScope();
      }

      @Override
      @Nullable
      public PhpModifier.Access getAccess() {
        // The visibility last chosen in the class-constant inplace UI for this project is reused.
        return PhpClassConstantInplaceIntroducer.getLastSelectedAccess(context.getProject());
      }

      @Override
      public boolean isDefineSyntax() {
        // define() syntax is used whenever the value is not allowed after const, or when the user
        // last picked define in this project.
        return !PhpCodeValidationUtil.isAllowedAsConstantValue(context.getLogicalElement()) ||
               PhpFileConstantInplaceIntroducer.lastSelectedSyntaxIsDefine(context.getProject());
      }

      @Override
      public String getName() {
        // The suggestion is made unique against PHP reserved keywords and occupied names. "C" is
        // used only when the provider suggested nothing. The name is recomputed on each call.
        return suggestedName != null ? PhpNameUtil.unique(suggestedName, "", "", str -> {
          return PhpLangUtil.isPhpReservedKeyword(str) || occupiedNames.contains(str);
        }) : "C";
      }

      @Override
      public boolean isReplaceAllOccurrences() {
        return replaceAll;
      }
    };
  }
}
