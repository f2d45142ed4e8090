/*
 * Checks PHP source for errors and colors identifiers by role, as a PSI visitor that reports
 * everything to one AnnotationHolder. Each visit method handles one kind of element. Most of them
 * let the superclass visit first, then run checks and report problems through the
 * createErrorAnnotation overloads, which skip null or empty ranges. Role coloring goes through
 * highlightInfo as INFORMATION annotations. Many checks depend on the PHP language level or the
 * language features configured for the project, and several attach quick fixes; the nested fix
 * classes rewrite the PSI when the user applies them. visitPhpFile also runs a recursive visitor
 * over the whole file to find classes and functions declared twice.
 */
package com.jetbrains.php.lang.annotator;
import com.google.common.base.Predicates;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.LowPriorityAction;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.codeInsight.unwrap.ScopeHighlighter;
import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.ASTNode;
import com.intellij.lang.annotation.AnnotationBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.CaseInsensitiveStringHashingStrategy;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpClassHierarchyUtils;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.PhpTargetElementEvaluator;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowImpl;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpGotoLabelDefinitionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpYieldInstruction;
import com.jetbrains.php.codeInsight.dataFlow.type.PhpTypeConditionDFAnalyzer;
import com.jetbrains.php.completion.PhpCompletionContributor;
import com.jetbrains.php.completion.PhpKeywordsCompletionContributor;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.config.PhpLanguageLevel;
import com.jetbrains.php.config.PhpProjectConfigurationFacade;
import com.jetbrains.php.lang.PhpCodeValidationUtil;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocMethodTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocProperty;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocRef;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocVariable;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocParamTag;
import com.jetbrains.php.lang.documentation.phpdoc.psi.tags.PhpDocTag;
import com.jetbrains.php.lang.highlighter.PhpHighlightingData;
import com.jetbrains.php.lang.inspections.PhpElementIsNotAvailableInCurrentPhpVersionInspection;
import com.jetbrains.php.lang.inspections.PhpInconsistentReturnPointsInspection;
import com.jetbrains.php.lang.inspections.quickfix.PhpExchangeExtendsImplementsQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpIncompatibleReturnTypeInspection;
import com.jetbrains.php.lang.inspections.type.PhpParamsInspection;
import com.jetbrains.php.lang.inspections.type.PhpStrictTypeCheckingInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.PhpTypeCodeFragment;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Catch;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.ConcatenationExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ConstantReference;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.ExtendsList;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.FunctionReference;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.ImplementsList;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.MethodReference;
import com.jetbrains.php.lang.psi.elements.MultiassignmentExpression;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParameterList;
import com.jetbrains.php.lang.psi.elements.ParameterListOwner;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpAttributesList;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpClassFieldsList;
import com.jetbrains.php.lang.psi.elements.PhpClassMember;
import com.jetbrains.php.lang.psi.elements.PhpContinue;
import com.jetbrains.php.lang.psi.elements.PhpDefaultMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpElementWithModifier;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpFieldType;
import com.jetbrains.php.lang.psi.elements.PhpGoto;
import com.jetbrains.php.lang.psi.elements.PhpGotoLabel;
import com.jetbrains.php.lang.psi.elements.PhpIsset;
import com.jetbrains.php.lang.psi.elements.PhpMatchArm;
import com.jetbrains.php.lang.psi.elements.PhpMatchExpression;
import com.jetbrains.php.lang.psi.elements.PhpModifier;
import com.jetbrains.php.lang.psi.elements.PhpModifierList;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpNamespaceReference;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.PhpStaticStatement;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.PhpTraitUseRule;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclaration;
import com.jetbrains.php.lang.psi.elements.PhpTypeDeclarationOwner;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.PhpUnset;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.PhpYield;
import com.jetbrains.php.lang.psi.elements.SelfAssignmentExpression;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.UnaryExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.ArrayCreationExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.FieldReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.ForeachImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.MultiassignmentExpressionImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.ParameterListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassConstantsListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpDefineImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpPromotedFieldParameterImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpTypeDeclarationImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpUseListImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpYieldImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpFieldsDefaultValueMatcherIndex;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpParametersDefaultValueMatchersIndex;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpMoveClassMemberBase;
import com.jetbrains.php.refactoring.move.constant.PhpMoveFileConstantProcessor;
import com.jetbrains.php.util.PhpFlexibleHeredocHelper;
import com.jetbrains.php.util.PhpStringUtil;
import gnu.trove.THashMap;
import gnu.trove.THashSet;
import gnu.trove.TObjectHashingStrategy;
import gnu.trove.TObjectIntHashMap;
import one.util.streamex.StreamEx;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpAnnotatorVisitor extends PhpElementVisitor {
  /**
   * Element types that getDeclaredTypeNode accepts as a type node, either the element itself or a
   * direct child of it.
   */
  private static final TokenSet POSSIBLE_TYPE_HINT = TokenSet.create(PhpTokenTypes.kwARRAY,
                                                                     PhpTokenTypes.kwCALLABLE,
                                                                     PhpElementTypes.CLASS_REFERENCE,
                                                                     PhpDocElementTypes.phpDocType);
  /**
   * The parser's ASSIGNABLE set plus array literals, so that destructuring targets such as `[$a,
   * $b]` pass isAssignable.
   */
  private static final TokenSet ASSIGNABLE_TOKENS = TokenSet.orSet(
    PhpElementTypes.ASSIGNABLE,
    TokenSet.create(PhpElementTypes.ARRAY_CREATION_EXPRESSION)
  );
  /**
   * Used by visitPhpReturn: the value that getIterator returns in an IteratorAggregate class must
   * be convertible to this type or be null.
   */
  @NotNull
  private static final PhpType ITERATOR_TRAVERSABLE_TYPE = new PhpType().add("\\Traversable").add("\\Iterator");

  /**
   * Receives every annotation this visitor creates; it is set once in the constructor and never
   * replaced.
   */
  private final AnnotationHolder holder;

  /**
   * Read once when the class loads; highlightInfo uses it to decide whether a highlight carries a
   * visible message.
   */
  private static final boolean isUnitTestMode = ApplicationManager.getApplication().isUnitTestMode();

  /**
   * When the declared return type intersects this type, checkReturnStatementNullability skips its
   * null checks.
   */
  private static final PhpType GENERATOR_TYPE = new PhpType().add("\\Generator");
  /**
   * Iterator-like return types; checkReturnStatementNullability skips its null checks for them as
   * well.
   */
  private static final PhpType PROBABLY_GENERATOR_TYPE = new PhpType().add("\\Iterator").add("\\Traversable").add("\\iterable");
  /**
   * The operators that checkOperatorsArraySupport rejects for array operands below PHP 8.0.
   */
  private static final TokenSet UNSUPPORTED_OPERATORS_FOR_ARRAYS = TokenSet.create(PhpTokenTypes.opMINUS,
                                                                                   PhpTokenTypes.opMUL,
                                                                                   PhpTokenTypes.opDIV);

  public PhpAnnotatorVisitor(AnnotationHolder holder) {
    this.holder = holder;
  }

  /**
   * Only leaf tokens are checked here; composite elements get their own visit methods.
   */
  @Override
  public void visitElement(final @NotNull PsiElement element) {
    if (element instanceof LeafPsiElement) {
      // `match` is compared case-insensitively and is reported only when the project supports
      // match expressions, since at older levels it is an ordinary name.
      if (PhpPsiUtil.isOfType(element, PhpTokenTypes.IDENTIFIER) && "match".equalsIgnoreCase(element.getText())) {
        if (PhpLanguageFeature.MATCH_EXPRESSION.isSupported(element.getProject()) && !isAllowedMatchIdentifierContext(element)) {
          createErrorAnnotation(holder, element, PhpBundle.message("cannot.use.match.as.identifier"));
        }
      }
      else if (PhpPsiUtil.isOfType(element, PhpTokenTypes.PHP_CLOSING_TAG) && "__halt_compiler();".equals(element.getText())) {
        // At the outermost scope the token's parent is a statement held directly by the file or by
        // a namespace; any other grandparent means it is nested inside a block.
        PsiElement grandParent = element.getParent().getParent();
        if (!(grandParent instanceof PhpFile) && !(grandParent instanceof PhpNamespace)) {
          createErrorAnnotation(holder, element, PhpBundle.message("halt.compiler.can.only.be.used.from.the.outermost.scope"));
        }
      }
    }
  }

  /**
   * Positions where `match` stays a legal name even when match expressions exist: class member
   * names, names after `->` or `::`, and namespace names and their parts.
   */
  private static boolean isAllowedMatchIdentifierContext(@NotNull PsiElement matchIdentifier) {
    PsiElement parent = matchIdentifier.getParent();
    return parent instanceof PhpClassMember
           || parent instanceof MemberReference
           || parent instanceof PhpNamespace
           || parent instanceof PhpNamespaceReference;
  }

  @Override
  public void visitPhpGroupStatement(GroupStatement groupStatement) {
    // The superclass visit runs first, so the checks below see the element after it.
    super.visitPhpGroupStatement(groupStatement);

    PsiElement child = groupStatement.getFirstChild();
    // An EMPTY_INPUT first child marks a fragment the parser gave up on; a weak warning tells the
    // user that the text there is treated as plain text.
    if (PhpPsiUtil.isOfType(child, PhpElementTypes.EMPTY_INPUT)) {
      holder.newAnnotation(HighlightSeverity.WEAK_WARNING, PhpBundle.message("inspection.message.code.fragment.too.complex.to.parse.this.piece.code.will.be.treated.as.plain.text"))
        .range(child).create();
    }
  }

  @Override
  public void visitPhpNamespace(PhpNamespace namespace) {
    super.visitPhpNamespace(namespace);

    // A namespace is its own control-flow scope, so duplicate goto labels and oversized flow are
    // checked per namespace.
    checkControlFlow(namespace);

    // firstChild is the `namespace` keyword itself; the next non-whitespace sibling is where the
    // name starts.
    PsiElement firstChild = namespace.getFirstChild();
    PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(firstChild, true);
    // A name that starts with the keyword `namespace` (as in `namespace namespace\Foo;`) would
    // clash with namespace-relative names.
    if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.kwNAMESPACE)) {
      createErrorAnnotation(holder, nextSibling, PhpBundle.message("namespace.cannot.start.with.namespace.due.to.conflict.with.ns.relative.names"));
    }

    // An FQN of `\` is the unnamed global namespace, which is only legal in braced form; the null
    // check keeps the error anchored on the keyword.
    if ("\\".equals(namespace.getFQN()) && !namespace.isBraced() && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("global.namespace.should.use.braced.syntax"));
    }

    PsiElement parent = namespace.getParent();
    // The only legal nesting is file, then group statement, then namespace; any other parent chain
    // means a namespace inside another construct.
    if ((!(parent instanceof GroupStatement) || !(parent.getParent() instanceof PhpFile)) && firstChild != null) {
      createErrorAnnotation(holder, firstChild, PhpBundle.message("namespace.declarations.cannot.be.nested"));
    }

    highlightInfo(namespace.getNameNode(), PhpHighlightingData.IDENTIFIER);
  }

  @Override
  public void visitPhpStaticStatement(PhpStaticStatement staticStatement) {
    super.visitPhpStaticStatement(staticStatement);

    // Each `static $x = value` declaration is checked on its own; a declaration without a value is
    // skipped.
    for (AssignmentExpression expression : staticStatement.getDeclarations()) {
      PhpPsiElement value = expression.getValue();
      if (value != null && !PhpCodeValidationUtil.isAllowedAsStaticValue(value)) {
        createErrorAnnotation(holder, value, PhpBundle.message("expression.is.not.allowed.as.static.initializer"));
      }
    }
  }

  @Override
  public void visitPhpAssignmentExpression(AssignmentExpression expr) {
    // visitPhpSelfAssignmentExpression calls this method, so compound assignments such as `+=` get
    // the same target check.
    super.visitPhpAssignmentExpression(expr);
    checkIsVariableAssignable(expr.getVariable());
  }

  /**
   * Recursive check of a write target, used by assignments, multi-assignments, foreach, unset and
   * increments. The branches are tried in order and the first match reports, so each element gets
   * at most one error: `$this`, then a temporary expression, then a non-assignable element, then a
   * nullsafe member.
   */
  private void checkIsVariableAssignable(@Nullable PsiElement element) {
    if (element == null) {
      return;
    }
    // An ARRAY_VALUE wrapper inside a destructuring pattern is unwrapped to the expression it
    // holds.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      checkIsVariableAssignable(((PhpPsiElement)element).getFirstPsiChild());
    }
    else if (element instanceof AssignmentExpression) {
      checkIsVariableAssignable(((AssignmentExpression)element).getVariable());
      checkIsVariableAssignable(((AssignmentExpression)element).getValue());
    }
    else if ((element instanceof Variable && PhpLangUtil.equalsVariableNames("this", ((Variable)element).getName()))) {
      createErrorAnnotation(holder, element, PhpBundle.message("this.reassignment.is.not.allowed"));
    }
    else if (isTemporaryExpression(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("cant.use.temporary.expression.in.write.context"));
    }
    else if (!isAssignable(element)) {
      createErrorAnnotation(holder, element, PhpBundle.message("expression.is.not.assignable"));
    }
    else if (element instanceof MemberReference && ((MemberReference)element).hasNullSafeDereference()) {
      createErrorAnnotation(holder, element, PhpBundle.message("can.t.use.nullsafe.operator.in.write.context"));
    }
  }

  private static boolean isAssignable(PsiElement element) {
    // A field reference that classConstantReferenceViaVariable reports as a constant access is not
    // assignable, even though its element type may be in ASSIGNABLE_TOKENS.
    if (element instanceof FieldReference && PhpPsiUtil.classConstantReferenceViaVariable((FieldReference)element)) {
      return false;
    }
    return PhpPsiUtil.isOfType(element, ASSIGNABLE_TOKENS);
  }

  /**
   * Walks down to the base of member and array-access chains to decide whether the written value
   * lives only for the duration of the expression. A null element counts as not temporary, so the
   * recursion ends quietly.
   */
  private static boolean isTemporaryExpression(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }
    // Variables and class names are real storage, so writes through them are allowed.
    if (element instanceof Variable) return false;
    if (element instanceof ClassReference) return false;
    // `$a->b` is temporary only when its base is temporary; a function call as base counts as
    // non-temporary, so `foo()->x = 1` passes.
    if (element instanceof MemberReference) {
      PhpExpression reference = ((MemberReference)element).getClassReference();
      return !(reference instanceof FunctionReference) && isTemporaryExpression(reference);
    }
    // Same rule for `$a[0]`: a call base such as `foo()[0]` passes, while a literal base such as
    // `[1][0]` is temporary.
    if (element instanceof ArrayAccessExpression) {
      PhpPsiElement value = ((ArrayAccessExpression)element).getValue();
      return !(value instanceof FunctionReference) && isTemporaryExpression(value);
    }
    // An array literal that is an element of another array is a nested destructuring pattern, not
    // a value.
    if (element instanceof ArrayCreationExpression && PhpPsiUtil.isOfType(element.getParent(), PhpElementTypes.ARRAY_VALUE)) {
      return false;
    }

    // An ARRAY_VALUE wrapper is temporary when its content is neither a nested pattern nor a
    // non-temporary expression.
    if (element instanceof PhpPsiElement && PhpPsiUtil.isOfType(element, PhpElementTypes.ARRAY_VALUE)) {
      PhpPsiElement value = ((PhpPsiElement)element).getFirstPsiChild();
      return !(value instanceof ArrayCreationExpression) && isTemporaryExpression(value);
    }
    // Everything else reaching this point, such as literals, calls used directly as targets and
    // arithmetic, is temporary.
    return true;
  }

  @Override
  public void visitPhpExpression(PhpExpression expression) {
    super.visitPhpExpression(expression);

    // Only numeric literals are checked.
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.NUMBER)) {
      // `1__000` has two underscores in a row and is reported; the attached fix is meant to reduce
      // each run to a single underscore.
      if (expression.getText().contains("__")) {
        createErrorAnnotation(holder, expression, PhpBundle.message("multiple.subsequent.underscores.in.a.numeric.literal.are.not.allowed"),
                              new PhpSquashRepetitiveUnderscoresWithSingleOneQuickFix(expression));
      }
      PsiElement child = expression.getFirstChild();
      // For octal literals the digits 8 and 9 are invalid; for example `0189` is reported, because
      // PHP would not flag it but would read it incorrectly.
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.OCTAL_INTEGER)) {
        String text = PhpPsiUtil.getLiteralText(expression);

        if (text.indexOf('8') >= 0 || text.indexOf('9') >= 0) {
          createErrorAnnotation(holder, expression, PhpBundle.message("invalid.octal.literal.won.t.be.reported.by.php.but.will.work.incorrectly"));
        }
      }
    }
  }

  @Override
  public void visitPhpArrayCreationExpression(ArrayCreationExpression expression) {
    super.visitPhpArrayCreationExpression(expression);

    // Finds the nearest enclosing multi-assignment without crossing a statement boundary.
    MultiassignmentExpression parent =
      (MultiassignmentExpression)PhpPsiUtil.getParentByCondition(expression, false, MultiassignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
    // The array is a destructuring target only when it lies inside the multi-assignment's first
    // PSI child, the pattern side; an array on the value side is an ordinary literal.
    boolean multiAssignmentVariable = parent != null && PsiTreeUtil.isAncestor(parent.getFirstPsiChild(), expression, false);

    // Destructuring patterns may skip positions (`[, $b] = $a`), so empty elements are only
    // reported in ordinary literals.
    if (!multiAssignmentVariable) {
      // a comma not preceded by an element marks an empty array element
      boolean expectedDelimiter = false;
      // Trace for `[1,,2]`: `1` sets expectedDelimiter, the first comma clears it, the second
      // comma finds it cleared and is reported, `2` sets it again. A trailing comma after an
      // element, as in `[1,]`, is not reported.
      for (PsiElement child = expression.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opCOMMA)) {
          if (!expectedDelimiter) {
            createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.empty.array.elements.in.arrays"));
          }
          expectedDelimiter = false;
        }
        else if (child instanceof ArrayHashElement || PhpPsiUtil.isOfType(child, PhpElementTypes.ARRAY_VALUE)) {
          expectedDelimiter = true;
        }
      }
    }

    // Spread checks apply only when the project's language level allows `...` inside array
    // literals.
    if (PhpLanguageFeature.SPREAD_OPERATOR_IN_ARRAY.isSupported(expression.getProject())) {
      for (PhpPsiElement child : ArrayCreationExpressionImpl.children(expression)) {
        checkPossibleUnpackedArgument(child, multiAssignmentVariable);
      }
    }
  }

  /**
   * Reports misuse of `...` in one array entry; multiAssignmentVariable tells whether the entry
   * belongs to a destructuring pattern.
   */
  private void checkPossibleUnpackedArgument(PhpPsiElement child, boolean multiAssignmentVariable) {
    if (child instanceof ArrayHashElement) {
      PhpPsiElement key = ((ArrayHashElement)child).getKey();
      if (key != null) {
        // `...$a => 1`: the key itself is an unpacked argument.
        if (ArrayCreationExpressionImpl.isUnpackedArrayArgument(key.getParent())) {
          createErrorAnnotation(holder, key.getParent(), PhpBundle.message("it.s.not.possible.to.unpack.array.key"));
        }
      }
      PhpPsiElement value = ((ArrayHashElement)child).getValue();
      // `'k' => ...$a`: an unpacked value can't carry an explicit key.
      if (value != null && ArrayCreationExpressionImpl.isUnpackedArrayArgument(value.getParent())) {
        createErrorAnnotation(holder, value.getParent(), PhpBundle.message("it.s.not.possible.to.unpack.array.value.with.associated.key"));
      }
    }
    else if (ArrayCreationExpressionImpl.isUnpackedArrayArgument(child)) {
      // Unpacking is never allowed in a destructuring pattern.
      if (multiAssignmentVariable) {
        createErrorAnnotation(holder, child, PhpBundle.message("spread.operators.in.arrays.are.not.supported.for.multiassignments.variables"));
      }
      else if (PhpPsiUtil.isOfType(child.getFirstChild().getNextSibling(), PhpTokenTypes.opBIT_AND)) {
        createErrorAnnotation(holder, child, PhpBundle.message("it.s.not.possible.to.unpack.array.argument.by.reference"));
      }
    }
  }

  @Override
  public void visitPhpArrayAccessExpression(ArrayAccessExpression expression) {
    super.visitPhpArrayAccessExpression(expression);

    // Handles `$a[]`; the check against getValue guards against the index being reported as the
    // array itself.
    PsiElement index = expression.getIndex();
    if (index != expression.getValue() && (index == null || index.getTextLength() == 0)) {
      PsiElement parent = expression.getParent();

      // An empty index is allowed under another array access, in a multi-assignment, in an
      // argument list (passing by reference) and under a field reference; these are write or
      // reference positions.
      if (parent instanceof ArrayAccessExpression || parent instanceof MultiassignmentExpression ||
          parent instanceof ParameterList || parent instanceof FieldReference) {
        return;
      }

      // Finds the nearest assignment at or above the parent, without crossing a statement.
      AssignmentExpression assignmentExpression =
        (AssignmentExpression)PhpPsiUtil.getParentByCondition(parent, false, AssignmentExpression.INSTANCEOF, Statement.INSTANCEOF);
      if (assignmentExpression != null) {
        Collection<? extends PsiElement> variables = assignmentExpression instanceof MultiassignmentExpression
                                                   ? ((MultiassignmentExpression)assignmentExpression).getVariables()
                                                   : Collections.singleton(assignmentExpression.getVariable());
        // `$a[] = 1` and `[$a[], $b] = ...`: the access is a write target, which is legal.
        if (variables.contains(expression)) {
          return;
        }
        // When the access is the assigned value and that assignment is itself the target of an
        // enclosing assignment, it is in a write position and is not reported.
        if (assignmentExpression.getValue() == expression) {
          PsiElement parentOfParent = parent.getParent();
          if (parentOfParent instanceof AssignmentExpression && ((AssignmentExpression)parentOfParent).getVariable() == parent) {
            return;
          }
        }
        // `$x = &$a[]` appends by reference, which is allowed.
        if (PhpWorkaroundUtil.isAssignByReference(assignmentExpression)) {
          return;
        }
      }

      // Example: `echo $a[];` matches none of the cases above, so it is reported as a read of
      // `[]`.
      createErrorAnnotation(holder, expression, PhpBundle.message("cannot.use.for.reading"));
    }
  }

  @Override
  public void visitComment(@NotNull PsiComment comment) {
    if (PhpPsiUtil.isOfType(comment, PhpTokenTypes.LINE_COMMENT)) {
      // Only `#`-style line comments that begin with `#[` get an explicit comment highlight; other
      // comments keep the lexer's coloring.
      if (comment.getText().startsWith("#[")) {
        highlightInfo(comment.getNode(), PhpHighlightingData.COMMENT);
      }
    }
  }

  @Override
  public void visitPhpUnaryExpression(UnaryExpression expr) {
    super.visitPhpUnaryExpression(expr);
    ASTNode node = expr.getNode();
    PhpPsiElement value = expr.getValue();
    // Clone and cast are told apart by the node's element type, not by the Java class.
    if (node != null) {
      IElementType elementType = node.getElementType();
      if (elementType == PhpElementTypes.CLONE_EXPRESSION) {
        if (value instanceof PhpTypedElement) {
          PhpType phpType = ((PhpTypedElement)value).getGlobalType();

          // The check is skipped for ambiguous types, since they can't show that clone is
          // forbidden.
          if (!phpType.isAmbiguous() && !methodCloneCanBeCalled(expr, phpType)) {
            createErrorAnnotation(holder, value, PhpBundle.message("call.to.method.clone.from.invalid.context"));
          }
        }
      } else if (elementType == PhpElementTypes.CAST_EXPRESSION) {
        PsiElement operation = expr.getOperation();
        if (operation == null) {
          return;
        }
        // Only the keyword between the parentheses is colored; the range is relative to the
        // operation and is shifted to absolute file offsets before highlighting.
        TextRange castKeywordRange = getCastKeywordRange(operation);
        if (castKeywordRange == null) {
          return;
        }
        TextRange rangeToHighlight = castKeywordRange.shiftRight(operation.getTextRange().getStartOffset());
        highlightInfo(rangeToHighlight, PhpHighlightingData.PRIMITIVE_TYPE_HINT);
      }
    }
    // `++` and `--` write to their operand, so the operand must pass the same checks as an
    // assignment target.
    if (value != null && PhpPsiUtil.isOfType(expr.getOperation(),
                                             com.jetbrains.php.lang.parser.parsing.expressions.UnaryExpression.INC_DEC_OPERATORS)) {
      checkIsVariableAssignable(value);
    }
  }

  /**
   * Returns the keyword's range inside a cast's text, relative to its start. Example: for `( int
   * )` (length 7) start moves from 1 to 2 and end moves from 6 to 5, giving [2, 5) for `int`. `()`
   * or parentheses holding only whitespace give start >= end and return null.
   */
  public static @Nullable TextRange getCastKeywordRange(@NotNull PsiElement operation) {
    String text = operation.getText();
    // take other than the first and last character (braces)
    int start = 1, end = text.length() - 1;
    while (start < text.length() - 1 && Character.isWhitespace(text.charAt(start))) start++;
    while (end > 1 && Character.isWhitespace(text.charAt(end - 1))) end--;
    if (start >= end) return null;
    return TextRange.create(start, end);
  }

  /**
   * Returns true as soon as one type in the union allows `clone`, and false only when every type
   * was checked and none did.
   */
  private static boolean methodCloneCanBeCalled(UnaryExpression expr, PhpType phpType) {
    for (String type : phpType.getTypes()) {
      // null, mixed and callable can't show anything about the value's class, so clone is allowed.
      if (PhpType.isNull(type) ||
          PhpType.isMixedType(type) ||
          PhpType.isCallableType(type))
      {
        return true;
      }
      // Classes are checked, and so is `object` even though it counts as primitive; other
      // primitive and plural (array) types grant nothing and are skipped.
      if (!PhpType.isPrimitiveType(type) && !PhpType.isPluralType(type) || PhpType.isObject(StringUtil.toLowerCase(type))) {
        Collection<PhpClass> classes = PhpIndex.getInstance(expr.getProject()).getClassesByFQN(type);

        // An unknown class can't be checked, so clone is allowed.
        if (classes.isEmpty()) {
          return true;
        }

        for (PhpClass clazz : classes) {
          final Method clone = clazz.findMethodByName("__clone");
          final PhpModifier.Access access = clone == null ? null : clone.getAccess();

          // Without a `__clone` method, or with a public one, any caller may clone.
          if (clone == null || access == PhpModifier.Access.PUBLIC) {
            return true;
          }
          else {
            PsiElement callerClass = PhpPsiUtil.getParentByCondition(expr, false, PhpClass.INSTANCEOF);
            String caller = callerClass != null ? ((PhpClass)callerClass).getFQN() : null;
            if (caller != null) {
              // A private or protected `__clone` is callable from inside the same class; a
              // protected one also when PhpType.findSuper finds the type among the caller class's
              // supers. Example: `clone $x` with `$x` of a class whose `__clone` is private,
              // written outside that class, ends with false.
              if (PhpLangUtil.equalsClassNames(caller, type) ||
                  access == PhpModifier.Access.PROTECTED && PhpType.findSuper(type, caller, PhpIndex.getInstance(expr.getProject()))) {
                return true;
              }
            }
          }
        }
      }
    }
    return false;
  }

  @Override
  public void visitPhpBinaryExpression(BinaryExpression expression) {
    super.visitPhpBinaryExpression(expression);
    // In `$a . $b . $c` only the outermost concatenation is colored, so a chain gets one
    // highlight. No range is set, so the annotation covers the element being annotated.
    if (expression instanceof ConcatenationExpression && !(expression.getParent() instanceof ConcatenationExpression)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).textAttributes(PhpHighlightingData.PHP_CONCATENATION).create();

    }
    if (expression.getOperationType() == PhpTokenTypes.kwINSTANCEOF) {
      PsiElement rightOperand = expression.getRightOperand();
      if (rightOperand != null) {
        // `$x instanceof foo()`: the right side has an argument list, which instanceof doesn't
        // accept.
        if (isFunction(rightOperand)) {
          createErrorAnnotation(holder, rightOperand, PhpBundle.message("function.call.is.not.allowed.here"));
        }
        else if (PhpPsiUtil.isOfType(rightOperand, PhpElementTypes.CLASS_REFERENCE)) {
          highlightInfo(rightOperand.getNode(), PhpHighlightingData.CLASS);
        }
      }
    }
    checkOperatorsArraySupport(expression);
  }

  /**
   * Below PHP 8.0, `-`, `*` and `/` with an operand whose resolved type is an array are reported,
   * naming the operator. Example: `[1] - 2` at level 7.4.
   */
  private void checkOperatorsArraySupport(@NotNull BinaryExpression expression) {
    Project project = expression.getProject();
    PsiElement operation = expression.getOperation();
    boolean level800plus = PhpProjectConfigurationFacade.getInstance(project).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP800);
    if (!level800plus &&
        PhpPsiUtil.isOfType(operation, UNSUPPORTED_OPERATORS_FOR_ARRAYS) &&
        StreamEx.of(expression.getLeftOperand(), expression.getRightOperand()).map(PhpAnnotatorVisitor::getType).anyMatch(PhpType::isArray)) {
      createErrorAnnotation(holder, expression,
                            PhpBundle.message("arrays.are.not.supported.as.operands.for.0", operation.getText()));
    }
  }

  /**
   * Returns null for operands that carry no type.
   */
  private static @Nullable PhpType getType(@Nullable PsiElement operand) {
    return operand instanceof PhpTypedElement ? ((PhpTypedElement)operand).getGlobalType() : null;
  }

  /**
   * A direct argument-list child is what marks the operand as a call.
   */
  private static boolean isFunction(@NotNull PsiElement operand) {
    return ContainerUtil.exists(operand.getChildren(), c -> PhpPsiUtil.isOfType(c, PhpElementTypes.PARAMETER_LIST));
  }

  @Override
  public void visitPhpSelfAssignmentExpression(SelfAssignmentExpression expression) {
    visitPhpAssignmentExpression(expression);
  }

  @Override
  public void visitPhpMultiassignmentExpression(MultiassignmentExpression multiassignmentExpression) {
    super.visitPhpMultiassignmentExpression(multiassignmentExpression);

    // The first PSI child is the pattern: `list(...)` or an array literal.
    PhpPsiElement child = multiassignmentExpression.getFirstPsiChild();
    // At most one long-syntax `array()` pattern is reported; see checkFullSyntaxArrayDestructing.
    checkFullSyntaxArrayDestructing(child);

    List<PhpPsiElement> variables = multiassignmentExpression.getVariables();
    if (variables.isEmpty()) {
      // The error sits on the array literal, or on the first child, the `list` keyword, when the
      // pattern uses list().
      createErrorAnnotation(holder, child instanceof ArrayCreationExpression ? child : multiassignmentExpression.getFirstChild(),
                            PhpBundle.message("cannot.use.empty.list"));
    }

    for (PhpPsiElement expression : variables) {
      checkIsVariableAssignable(expression);
    }

    // PHP forbids mixing `'k' => $a` entries with positional ones in one pattern, so every unkeyed
    // entry is reported once any keyed entry exists.
    Collection<PhpPsiElement> keyedEntries = getKeyedEntries(variables);
    if (!keyedEntries.isEmpty()) {
      for (PhpPsiElement variable : variables) {
        if (!keyedEntries.contains(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.mix.keyed.and.unkeyed.array.entries.in.assignments"));
        }
      }
      // Empty entries are legal in positional patterns but not in keyed ones, so they are checked
      // only here.
      checkEmptyEntries(multiassignmentExpression, child);
    }

    // The outer style is the array literal when the pattern uses `[]`, otherwise the
    // multi-assignment, whose children come from `list(...)`.
    checkSameArrayStyle(child instanceof ArrayCreationExpression ? child : multiassignmentExpression);
  }

  /**
   * Reports nested patterns whose style differs from the enclosing one. A `list(...)` inside
   * `[...]` gets a fix that turns it into `[...]`; a `[...]` inside `list(...)` gets the opposite
   * fix. A nested `[...]` inside `[...]` is checked recursively.
   */
  private void checkSameArrayStyle(PhpPsiElement expression) {
    for (PhpPsiElement child : MultiassignmentExpressionImpl.getChildren(expression)) {
      PsiElement firstChild = child.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.kwLIST)) {
        if (expression instanceof ArrayCreationExpression) {
          createErrorAnnotation(holder, child, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithArrayQuickFix(child));
        }
        else if (firstChild instanceof ArrayCreationExpression) {
          checkSameArrayStyle((ArrayCreationExpression)firstChild);
        }
      }
      else if (firstChild instanceof ArrayCreationExpression) {
        if (!(expression instanceof ArrayCreationExpression)) {
          createErrorAnnotation(holder, firstChild, PhpBundle.message("cannot.mix.and.list"), new PhpReplaceWithListQuickFix(firstChild));
        }
        else {
          checkSameArrayStyle((ArrayCreationExpression)firstChild);
        }
      }
    }
  }

  /**
   * findChildrenNonStrict includes the pattern itself; sorting by text offset makes the reported
   * literal the first long-syntax `array(...)` in the source.
   */
  private void checkFullSyntaxArrayDestructing(PhpPsiElement array) {
    PhpPsiUtil.findChildrenNonStrict(array, ArrayCreationExpression.class)
      .stream()
      .sorted(Comparator.comparingInt(PsiElement::getTextOffset))
      .filter(Predicate.not(ArrayCreationExpression::isShortSyntax))
      .findFirst()
      .ifPresent(c -> createErrorAnnotation(holder, c, PhpBundle.message("array.can.t.be.used.for.array.destructuring.assignment")));
  }

  /**
   * Keyed entries are the ArrayHashElement children (`'k' => $v`); the result keeps the order of
   * the input list.
   */
  public static @NotNull Collection<PhpPsiElement> getKeyedEntries(List<PhpPsiElement> variables) {
    return ContainerUtil.filter(variables, v -> v instanceof ArrayHashElement);
  }

  private void checkEmptyEntries(MultiassignmentExpression multiassignmentExpression, PhpPsiElement child) {
    // The commas come from the pattern node: the array literal for `[...]`, else the
    // multi-assignment.
    Collection<PsiElement> commas = Arrays.stream((child instanceof ArrayCreationExpression ? child : multiassignmentExpression).getNode()
                                                    .getChildren(TokenSet.create(PhpTokenTypes.opCOMMA)))
      .map(ASTNode::getPsi).filter(Objects::nonNull).collect(Collectors.toList());

    for (PsiElement comma : commas) {
      PsiElement prev = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(comma, true);

      // A comma whose previous sibling is not a PHP PSI element follows another comma or the
      // opening bracket, so an entry is missing. Example: in `['a' => $x, , 'b' => $y]` the span
      // from the first comma through the second is reported.
      if (prev != null && !(prev instanceof PhpPsiElement)) {
        createErrorAnnotation(holder,
                              TextRange.create(prev.getTextRange().getStartOffset(), comma.getTextRange().getEndOffset()),
                              PhpBundle.message("cannot.use.empty.array.entries.in.keyed.array.assignment"));
      }
    }
  }

  @Override
  public void visitPhpVariable(Variable variable) {
    super.visitPhpVariable(variable);

    // `$$name` gets the variable-variable color; the annotation has no range and covers the
    // variable.
    if (VariableImpl.isVariableVariable(variable)) {
      holder.newAnnotation(HighlightSeverity.INFORMATION, PhpBundle.message("annotation.variable.variable"))
        .textAttributes(PhpHighlightingData.VAR_VAR)
        .create();
    }
    else {
      // Otherwise the variable is colored as a parameter when its name matches a parameter of the
      // nearest enclosing function or closure.
      Function fun = PhpPsiUtil.getParentByCondition(variable, Function.INSTANCEOF);
      if (fun != null) {
        for (Parameter parameter : fun.getParameters()) {
          if (PhpLangUtil.equalsVariableNames(parameter.getNameCS(), variable.getNameCS())) {
            highlightInfo(variable.getNameNode(), PhpHighlightingData.PARAMETER);
            break;
          }
        }
      }
    }

    // `$this` is always colored; a closure inside a static method is the nearest function here, so
    // it is not reported.
    if (PhpLangUtil.equalsVariableNames("this", variable.getName())) {
      highlightInfo(variable.getNode(), PhpHighlightingData.THIS_VAR);
      Function f = PsiTreeUtil.getParentOfType(variable, Function.class);
      boolean level710plus = PhpProjectConfigurationFacade.getInstance(variable.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP710);
      // Reported inside a static method, and from PHP 7.1 on also inside a plain named function
      // that is neither a method nor a closure.
      if (f instanceof Method && ((Method)f).isStatic() || (!(f instanceof Method) && f != null && !f.isClosure() && level710plus)) {
        createErrorAnnotation(holder, variable.getNameNode(), PhpBundle.message("using.this.when.not.in.object.context"));
      }
    }
  }

  @Override
  public void visitPhpFunctionCall(FunctionReference reference) {
    super.visitPhpFunctionCall(reference);

    // An empty name means the callee is an expression, as in `$f()` or `[$obj, 'm']()`.
    if (StringUtil.isEmpty(reference.getName())) {
      PhpPsiElement name = reference.getFirstPsiChild();
      if (name instanceof Variable) {
        final PhpType type = ((Variable)name).getGlobalType();
        Set<String> types = type.filterUnknown().getTypes();
        // Example: `$f()` where `$f` resolves only to `\Foo` and the call resolves to nothing is
        // reported. Strings, callables, arrays, plural types and mixed can all be called, so any
        // of them suppresses the error.
        if (!types.isEmpty() &&
            !types.contains("\\mixed") &&
            !types.contains("\\string") &&
            !types.contains("\\callable") &&
            !types.contains("\\array") &&
            !types.stream().anyMatch(PhpType::isPluralType) &&
            reference.multiResolve(false).length == 0) {
          createErrorAnnotation(holder, name,
                                PhpBundle.message("function.name.must.be.callable.a.string.closure.or.class.implementing.invoke.currently.0",
                                                  type.toStringResolved()));
        }
      }
      else if (name instanceof ArrayCreationExpression) {
        // An array callback must have exactly two elements, object or class and method name, so
        // `[$o]()` and `[$o, 'm', 1]()` are reported.
        long childrenCount = ArrayCreationExpressionImpl.children((ArrayCreationExpression)name).stream().count();
        if (childrenCount != 2) {
          createErrorAnnotation(holder, name, PhpBundle.message("array.callback.must.have.exactly.two.elements"));
        }
      }
    }
    else {
      ASTNode nameNode = reference.getNameNode();
      if (nameNode != null) {
        // Built-in functions and user functions get different colors.
        if (PhpCompletionContributor.PHP_PREDEFINED_FUNCTIONS.contains(nameNode.getText())) {
          highlightInfo(nameNode, PhpHighlightingData.PREDEFINED_SYMBOL);
        }
        else {
          highlightInfo(nameNode, PhpHighlightingData.FUNCTION_CALL);
        }
      }
    }

    // Runs for both callee forms: no positional argument may follow a `...` unpack.
    checkCallParamList(reference);
  }

  @Override
  public void visitPhpParameterList(ParameterList list) {
    super.visitPhpParameterList(list);

    // Only argument lists of calls, `new` expressions and attributes matter here; parameter lists
    // of declarations have no ParameterListOwner parent.
    ParameterListOwner owner = ObjectUtils.tryCast(list.getParent(), ParameterListOwner.class);
    if (owner == null) {
      return;
    }

    // Named-argument names and their colons are colored even when the language level lacks named
    // arguments; only the checks below depend on the feature.
    for (ParameterListImpl.PhpNamedArgumentPart range : ((ParameterListImpl)list).getNamedArgumentsParts()) {
      highlightInfo(range.getNameIdentifier().getNode(), PhpHighlightingData.NAMED_ARGUMENT);

      PsiElement colon = range.getColon();
      highlightInfo(colon.getNode(), PhpHighlightingData.NAMED_ARGUMENT);

      PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(colon, true);
      // `name: ...$x` is reported: a spread can't be given a name.
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, nextSibling, PhpBundle.message("spread.operator.on.named.arguments.is.forbidden"));
      }
    }

    if (!PhpLanguageFeature.NAMED_ARGUMENTS.isSupported(list.getProject())) {
      return;
    }

    checkNamedArguments(list, owner);
  }

  /**
   * Runs the named-argument checks in order: position rules first, then duplicates, then unknown
   * names, once it knows which functions the call may reach.
   */
  private void checkNamedArguments(ParameterList list, ParameterListOwner owner) {
    List<PsiElement> parameters = Arrays.asList(list.getParameters());
    // Index of the first named argument; -1 means the call has no named arguments and nothing is
    // checked.
    int firstNamedIdentifier = ContainerUtil.indexOf(parameters, p -> ParameterListImpl.getNameIdentifier(p) != null);
    if (firstNamedIdentifier < 0) {
      return;
    }

    checkPositionalArgumentsAfterNamed(parameters, firstNamedIdentifier);

    Collection<Function> resolvedFunctions = resolveFunctions(owner);
    checkDuplicateNamesNamedArguments(parameters, resolvedFunctions);
    // A set of all parameters of every function the call may resolve to.
    Collection<Parameter> functionParameters = resolvedFunctions.stream().flatMap(f -> Arrays.stream(f.getParameters())).collect(Collectors.toSet());
    // For a resolved real method (not a doc @method), the parameters of its overrides in
    // subclasses also count; for other functions the stream yields only the function itself, and
    // its parameters are removed again by the filter below.
    Collection<Parameter> overriddenMethodParameters = resolvedFunctions.stream().flatMap(f -> {
      return f instanceof Method && !(f instanceof PhpDocMethod) ? overridingMethods((Method)f)
                                                                 : Stream.of(f);
    }).flatMap(f -> Arrays.stream(f.getParameters()))
      .filter(p -> !functionParameters.contains(p)).collect(Collectors.toSet());
    // Unknown names can't be judged when nothing resolved, and a variadic parameter in either set
    // accepts any name, so both cases stop here.
    if (resolvedFunctions.isEmpty() ||
        ContainerUtil.exists(functionParameters, Parameter::isVariadic) ||
        ContainerUtil.exists(overriddenMethodParameters, Parameter::isVariadic)) {
      return;
    }
    checkUnresolvedNamedArguments(parameters, functionParameters, overriddenMethodParameters);
  }

  /**
   * Collects overriding methods from subclasses that are not traits; the processor returns true so
   * the walk visits the whole hierarchy.
   */
  private static Stream<Method> overridingMethods(Method method) {
    final Collection<Method> methods = new ArrayList<>();
    PhpClassHierarchyUtils.processOverridingMethods(
      method,
      new PhpClassHierarchyUtils.TypedHierarchyMemberProcessor<>() {
        @Override
        public boolean process(Method member, PhpClass subClass, PhpClass baseClass) {
          if(!subClass.isTrait()) {
            methods.add(member);
          }
          return true;
        }
      }
    );
    return methods.stream();
  }

  /**
   * Every Function that the owner's reference may resolve to, as a set; an empty list when the
   * owner carries no reference.
   */
  public static Collection<Function> resolveFunctions(@Nullable ParameterListOwner owner) {
    PhpReference referenceToResolve = getReferenceToResolve(owner);
    if (referenceToResolve == null) return Collections.emptyList();
    return StreamEx
      .of(referenceToResolve.multiResolve(false))
      .map(ResolveResult::getElement)
      .select(Function.class)
      .collect(Collectors.toSet());
  }

  /**
   * The reference whose targets define the call's parameters: an attribute's class reference, a
   * `new` expression's class reference, or the owner itself when it is a reference (function and
   * method calls). Otherwise null.
   */
  public static @Nullable PhpReference getReferenceToResolve(@Nullable ParameterListOwner owner) {
    if (owner instanceof PhpAttribute) {
      return ((PhpAttribute)owner).getClassReference();
    }

    if (owner instanceof NewExpression) {
      return ((NewExpression)owner).getClassReference();
    }

    return ObjectUtils.tryCast(owner, PhpReference.class);
  }

  /**
   * Reports each named argument whose name matches no parameter of the resolved functions or of
   * their overrides; positional arguments are skipped.
   */
  private void checkUnresolvedNamedArguments(Collection<PsiElement> arguments,
                                             Collection<Parameter> resolvedFunctionParameters,
                                             Collection<Parameter> overrridenMethodparameters) {
    Collection<String> parametersNames = getParametersNames(resolvedFunctionParameters);
    Collection<String> overriddenParametersNames = getParametersNames(overrridenMethodparameters);
    for (PsiElement argument : arguments) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(argument);
      if (nameIdentifier == null) {
        continue;
      }

      String name = nameIdentifier.getText();
      // Both sets compare names case-insensitively (see getParametersNames), so `foo(Bar: 1)`
      // matches a parameter `$bar`.
      if (parametersNames.contains(name) || overriddenParametersNames.contains(name)) {
        continue;
      }

      createErrorOnNamedArgument(nameIdentifier, PhpBundle.message("unknown.named.parameter", name));
    }
  }

  /**
   * Parameter names collected into a THashSet with a case-insensitive hashing strategy; duplicates
   * across functions collapse to one entry.
   */
  private static @NotNull Collection<String> getParametersNames(Collection<Parameter> resolvedFunctionParameters) {
    return resolvedFunctionParameters.stream()
      .map(Parameter::getName)
      .collect(Collectors.toCollection(() -> new THashSet<>((TObjectHashingStrategy<String>)CaseInsensitiveStringHashingStrategy.INSTANCE)));
  }

  /**
   * Walks the arguments in order and maps each to a parameter name; a second argument that maps to
   * an already used name is reported when it is named. Example: `f(1, a: 2)` for `f($a, $b)`:
   * argument 0 maps to `a` by position, argument 1 names `a` again and is reported.
   */
  private void checkDuplicateNamesNamedArguments(List<PsiElement> arguments, Collection<Function> resolvedFunctions) {
    Set<String> alreadyMappedParameterNames = new HashSet<>();
    for (int i = 0; i < arguments.size(); i++) {
      PsiElement nameIdentifier = ParameterListImpl.getNameIdentifier(arguments.get(i));

      // at this point we do not know which parameter corresponds to current argument: either named reference or a position
      String nameOfMappedParam = getNameOfMappedParam(resolvedFunctions, arguments, nameIdentifier, i);
      if (nameOfMappedParam == null) {
        // no parameter to map the argument to
        continue;
      }

      if (!alreadyMappedParameterNames.add(nameOfMappedParam)) {
        // there exists at least one function, where this parameter was already mapped and provided
        if (nameIdentifier != null) {
          String message = PhpBundle.message("named.parameter.overwrites.previous.argument");
          createErrorOnNamedArgument(nameIdentifier, message);
        }
      }
    }
  }

  /**
   * Asks PhpParamsInspection.getMappedParam which parameter argument i binds to in each resolved
   * function.
   */
  private static @Nullable String getNameOfMappedParam(Collection<Function> resolvedFunctions,
                                                       List<PsiElement> arguments, PsiElement nameIdentifier, int i) {
    Set<Parameter> mappedParameters = resolvedFunctions.stream()
      .map(f -> PhpParamsInspection.getMappedParam(arguments, Arrays.asList(f.getParameters()), i))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
    // With nothing resolved, or when argument i lands on a variadic parameter, only an explicit
    // name is usable; a positional argument then yields null and is skipped by the caller.
    if (resolvedFunctions.isEmpty() || ContainerUtil.exists(mappedParameters, Parameter::isVariadic)) {
      return nameIdentifier != null ? nameIdentifier.getText() : null;
    }
    // The mapped name counts only when all resolved functions agree on one name; getOnlyItem gives
    // null otherwise.
    return ContainerUtil.getOnlyItem(ContainerUtil.map2Set(mappedParameters, Parameter::getName));
  }

  /**
   * Public form for callers that hold a single function's parameter list; reads the argument's
   * name identifier itself.
   */
  public static @Nullable String getNameOfMappedParam(List<PsiElement> arguments, List<Parameter> functionParameters, int i) {
    return getNameOfMappedParam(functionParameters, ParameterListImpl.getNameIdentifier(arguments.get(i)), i);
  }

  /**
   * Determine name of parameter corresponding to the argument {@code i} in the function
   * @return name of corresponding parameter
   */
  private static @Nullable String getNameOfMappedParam(List<Parameter> functionParameters, PsiElement nameIdentifier, int i) {
    // Example: with 3 parameters, the positional argument at index 1 maps to the second
    // parameter's name, and the one at index 5 maps to null.
    return nameIdentifier != null
           ? nameIdentifier.getText()
           : i < functionParameters.size()
             ? functionParameters.get(i).getName()
             : null;
  }

  /**
   * Named-argument errors cover the name and its colon.
   */
  private void createErrorOnNamedArgument(PsiElement nameIdentifier,
                                          @Nls String message) {
    // The range includes the colon when one follows, so the whole `name:` part is marked.
    TextRange range = getRangeWithColon(nameIdentifier);
    // The enforced attributes come from getInvalidNamedArgumentTextAttributes, so the marked
    // `name:` keeps the named-argument style merged with the error style.
    holder
      .newAnnotation(HighlightSeverity.ERROR, message)
      .range(range)
      .enforcedTextAttributes(getInvalidNamedArgumentTextAttributes())
      .create();
  }

  /**
   * Assumes the next non-whitespace sibling is the colon; without one the range is the identifier
   * alone.
   */
  public static @NotNull TextRange getRangeWithColon(PsiElement nameIdentifier) {
    PsiElement colon = PhpPsiUtil.getNextSiblingIgnoreWhitespace(nameIdentifier, true);
    if (colon == null) {
      return nameIdentifier.getTextRange();
    }

    return TextRange.create(nameIdentifier.getTextRange().getStartOffset(), colon.getTextRange().getEndOffset());
  }

  /**
   * Reads both attribute sets from the scheme for the current UI theme and merges them with
   * TextAttributes.merge.
   */
  private static TextAttributes getInvalidNamedArgumentTextAttributes() {
    EditorColorsScheme theme = EditorColorsManager.getInstance().getSchemeForCurrentUITheme();
    TextAttributes namedArgument = theme.getAttributes(PhpHighlightingData.NAMED_ARGUMENT);
    TextAttributes error = theme.getAttributes(CodeInsightColors.ERRORS_ATTRIBUTES);
    return TextAttributes.merge(namedArgument, error);
  }

  /**
   * Every argument after the first named one must also be named. Example: in `f(a: 1, 2, b: 3)`
   * only `2` is reported.
   */
  private void checkPositionalArgumentsAfterNamed(List<PsiElement> parameters, int firstNamedIdentifier) {
    for (int i = firstNamedIdentifier + 1; i < parameters.size(); i++) {
      if (ParameterListImpl.getNameIdentifier(parameters.get(i)) == null) {
        createErrorAnnotation(holder, parameters.get(i), PhpBundle.message("cannot.use.positional.argument.after.named.argument"));
      }
    }
  }

  /**
   * lastUnpacked starts at Integer.MAX_VALUE, so nothing is reported until the first unpack. Trace
   * for `f(...$a, $b, ...$c)`: index 0 sets lastUnpacked to 0, index 1 is positional after it and
   * is reported, index 2 is another unpack and moves lastUnpacked to 2 without being reported.
   */
  private void checkCallParamList(FunctionReference reference) {
    PsiElement[] callParams = reference.getParameters();
    int lastUnpacked = Integer.MAX_VALUE;
    for (int i = 0; i < callParams.length; ++i) {
      if (PhpPsiUtil.isArgumentUnpacking(callParams[i])) {
        lastUnpacked = i;
      }
      if (lastUnpacked < i) {
        createErrorAnnotation(holder, callParams[i], PhpBundle.message("cannot.use.positional.argument.after.argument.unpacking"));
      }
    }
  }

  @Override
  public void visitPhpIsset(final PhpIsset issetExpression) {
    super.visitPhpIsset(issetExpression);
    PsiElement[] children = issetExpression.getChildren();
    // Each argument other than a variable, array element or property is reported, and every such
    // error offers the same fix, which rewrites the whole isset call.
    for (PsiElement param: children) {
      if (!allowedForIssetCheck(param)) {
        createErrorAnnotation(holder,
                              param,
                              PhpBundle.message("isset.only.works.with.variables.and.arrays"),
                              new PhpReplaceWithNullCheckQuickFix(issetExpression));
      }
    }
  }

  /**
   * What isset() accepts: array access, variable and field reference. The null-check fix uses the
   * same test to group arguments.
   */
  private static boolean allowedForIssetCheck(final PsiElement param) {
    return param instanceof ArrayAccessExpression || param instanceof Variable || param instanceof FieldReference;
  }

  @Override
  public void visitPhpClassConstantReference(ClassConstantReference reference) {
    super.visitPhpClassConstantReference(reference);
    final ASTNode constantNameNode = reference.getNameNode();
    //CONST
    if (reference.isStatic() && !"class".equalsIgnoreCase(reference.getName())) {
      highlightInfo(constantNameNode, PhpHighlightingData.CONSTANT);
    }
    checkAccessModifiers(reference);
  }

  @Override
  public void visitPhpFieldReference(FieldReference reference) {
    super.visitPhpFieldReference(reference);
    // The order is fixed: the nullsafe typo, member access and the `::class` literal are checked
    // before resolving once for coloring and the @property checks.
    checkCorrectNullsafeDereferencing(reference);
    checkAccessModifiers(reference);
    checkClassNameLiteral(reference);
    PsiElement target = reference.resolve();
    ASTNode nameNode = reference.getNameNode();
    if (nameNode != null) {
      // Members declared only in doc comments (@property) get the magic-member color.
      if (target instanceof PhpDocPsiElement) {
        highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
      }
      else {
        PsiElement parent = nameNode.getPsi().getParent();
        // A name inside a variable-variable (`$o->$$n`) keeps its own coloring, and `::class` is
        // not a field.
        if ((!(parent instanceof Variable) || !VariableImpl.isVariableVariable((Variable)parent))
            && !FieldReferenceImpl.isClassNameLiteral(reference)) {
          highlightInfo(nameNode, reference.getReferenceType().isStatic()
                                  ? PhpHighlightingData.STATIC_FIELD
                                  : getInstanceFieldHighlightingData(ObjectUtils.tryCast(target, Field.class)));
        }
      }
    }

    // Doc properties can be read-only or write-only; misuse is allowed inside the owning class
    // (see isFieldAccessLocal).
    if (target instanceof PhpDocProperty) {
      PsiElement parent = reference.getParent();
      CharSequence nameCS = ((PhpDocTag)target.getParent()).getNameCS();
      if (nameCS.equals("@property-read")) {
        // A @property-read member is written when it is the target of an array-element assignment
        // (`$o->p[] = 1`), of a plain assignment, or of a postfix increment or decrement.
        if (parent instanceof ArrayAccessExpression && parent.getParent() instanceof AssignmentExpression &&
            ((AssignmentExpression)parent.getParent()).getVariable() == reference.getParent()
            || (parent instanceof AssignmentExpression &&
                ((AssignmentExpression)parent).getVariable() == reference)
            || (parent instanceof UnaryExpression &&
                PhpTokenTypes.tsUNARY_POSTFIX_OPS.contains(PsiUtilCore.getElementType(((UnaryExpression)parent).getOperation())))) {
          if (isFieldAccessLocal(reference)) return;
          createErrorAnnotation(holder, reference, PhpBundle.message("property.read"));
        }
      }
      else if (nameCS.equals("@property-write")) {
        // A @property-write member may only be written with a plain `=`; compound assignment also
        // reads the value, and every other use is a read.
        if (parent instanceof AssignmentExpression &&
            ((AssignmentExpression)parent).getVariable() == reference &&
            !(parent instanceof SelfAssignmentExpression)) {
          return;
        }
        if (isFieldAccessLocal(reference)) return;
        createErrorAnnotation(holder, reference, PhpBundle.message("property.write"));
      }
    }
  }

  /**
   * Example: `$i::class` where `$i` is typed int is reported. The check needs a known type that is
   * not mixed, is not related to object per PhpType.isSubType, and has only primitive members, so
   * filterPrimitives leaves nothing.
   */
  private void checkClassNameLiteral(@NotNull FieldReference reference) {
    if (FieldReferenceImpl.isClassNameLiteral(reference)) {
      PhpExpression classReference = reference.getClassReference();
      if (classReference != null) {
        PhpType type = classReference.getGlobalType();
        if (!type.isEmpty() && !PhpType.MIXED.equals(type) && !PhpType.isSubType(PhpType.OBJECT, type) &&
            type.filterPrimitives().isEmpty()) {
          createErrorAnnotation(holder, reference, PhpBundle.message("cannot.use.class.on.primitive.type"));
        }
      }
    }
  }

  /**
   * Access counts as local for `$this->` or when the qualifier's type string, as an FQN, names the
   * class that contains the reference (for example `self::` or `Foo::` inside Foo).
   */
  private static boolean isFieldAccessLocal(FieldReference reference) {
    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return false;
    if (classReference instanceof Variable && "this".contentEquals(((Variable)classReference).getNameCS())) return true;
    PhpClass containingClass = (PhpClass)PhpPsiUtil.getParentByCondition(reference, true, PhpClass.INSTANCEOF);
    return containingClass != null &&
           PhpLangUtil.equalsClassNames(PhpLangUtil.toFQN(classReference.getType().toString()), containingClass.getFQN());
  }

  @Override
  public void visitPhpMethodReference(MethodReference reference) {
    super.visitPhpMethodReference(reference);
    checkCorrectNullsafeDereferencing(reference);
    // Resolved once and reused for coloring, the abstract-call check and the access check.
    PsiElement resolvedElement = reference.resolve();
    if (resolvedElement instanceof PhpDocPsiElement) {
      highlightInfo(reference.getNameNode(), PhpHighlightingData.MAGIC_MEMBER_ACCESS);
    }
    else {
      highlightInfo(reference.getNameNode(),
                    reference.isStatic()
                    ? PhpHighlightingData.STATIC_METHOD_CALL
                    : getInstanceMethodHighlightingData(ObjectUtils.tryCast(resolvedElement, Method.class)));
    }

    PhpExpression classReference = reference.getClassReference();
    // `$x->__clone()` is reported unless it is `parent::__clone()` or the reference sits in a
    // trait use clause.
    if (PhpLangUtil.equalsFunctionNames("__clone", reference.getNameCS()) && classReference != null) {
      if (!(classReference.getParent() instanceof PhpUse)) {
        if (!PhpLangUtil.equalsClassNames("parent", classReference.getName())) {
          ASTNode nameNode = reference.getNameNode();
          if (nameNode == null) return;
          createErrorAnnotation(holder, nameNode, PhpBundle.message("an.object.s.clone.method.cannot.be.called.directly"));
          // The return skips the abstract-call, access and argument checks for this call.
          return;
        }
      }
    }

    // `self::m()` or `parent::m()` dispatches statically, so calling an abstract method that way
    // is reported with its class and name.
    if (isSelfOrParentReference(classReference)) {
      if (resolvedElement instanceof Method && ((Method)resolvedElement).isAbstract()) {
        PhpClass resolvedMethodContainingClass = ((Method)resolvedElement).getContainingClass();
        if (resolvedMethodContainingClass != null) {
          createErrorAnnotation(holder, reference,
                                PhpBundle.message("cannot.call.abstract.method.0.1",
                                                  resolvedMethodContainingClass.getName(),
                                                  ((Method)resolvedElement).getName()));
        }
      }
    }

    checkAccessModifiers(reference, resolvedElement);
    checkCallParamList(reference);
  }

  /**
   * `$a??->b` lexes as `??` followed by `->`; the fix replaces the `??` with `?`, which gives the
   * intended `?->`.
   */
  private void checkCorrectNullsafeDereferencing(MemberReference reference) {
    PsiElement sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(reference.getClassReference(), true);
    if (PhpPsiUtil.isOfType(sibling, PhpTokenTypes.opCOALESCE)) {
      createErrorAnnotation(holder,
                            sibling,
                            PhpBundle.message("incorrect.null.safe.operator"),
                            PhpReplaceWithQuestionQuickFix.INSTANCE);
    }
  }

  private static boolean isSelfOrParentReference(@Nullable PhpExpression classReference) {
    return classReference instanceof ClassReference &&
           (PhpLangUtil.isSelfReference((ClassReference)classReference) || PhpLangUtil.isParentReference(classReference));
  }

  /**
   * An unresolved method is colored as public.
   */
  private static TextAttributesKey getInstanceMethodHighlightingData(@Nullable Method method) {
    PhpModifier.Access access = method != null ? method.getAccess() : PhpModifier.Access.PUBLIC;
    switch (access) {
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_METHOD_CALL;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_METHOD_CALL;
      default:
        return PhpHighlightingData.INSTANCE_METHOD_CALL;
    }
  }

  private void checkAccessModifiers(final MemberReference reference) {
    checkAccessModifiers(reference, reference.resolve());
  }

  /**
   * Compares the member's declared access with the strictest access that the current scope can
   * use. Example: a private `$x` of Foo read as `$foo->x` inside an unrelated Bar gives PUBLIC for
   * the scope, PUBLIC is weaker than PRIVATE, and the access is reported.
   */
  private void checkAccessModifiers(MemberReference reference, PsiElement resolvedElement) {
    ASTNode nameNode = reference.getNameNode();
    // Empty names, unqualified references and targets that are not class members can't be judged,
    // so they return early.
    if (nameNode == null || nameNode.getTextLength() == 0) return;

    PhpExpression classReference = reference.getClassReference();
    if (classReference == null) return;

    if (!(resolvedElement instanceof PhpClassMember)) return;
    PhpClass declaringClass = ((PhpClassMember)resolvedElement).getContainingClass();

    PhpModifier.Access access = ((PhpElementWithModifier)resolvedElement).getModifier().getAccess();
    // Closures bound with Closure::bind or bindTo use their bound classes as scope; see
    // resolveCurrentScope.
    Collection<PhpClass> current = resolveCurrentScope(reference, access);

    PhpModifier.Access accessibleInContextAccess = getStrictestAccessibleInContextReferenceAccess(reference, declaringClass, current);
    if (accessibleInContextAccess.isWeakerThan(access)) {
      // The magic method that PHP would call instead: __call or __callStatic for methods, __set or
      // __get for fields; null for any other reference kind.
      String magicName = reference instanceof MethodReference ? reference.isStatic() ? "__callStatic" : "__call" :
                         reference instanceof FieldReference ? ((FieldReference)reference).isWriteAccess() ? "__set" : "__get" : null;
      boolean hasMagic = declaringClass != null &&
                         PhpCodeInsightUtil.hasMagicMethod(declaringClass.getType(),
                                                           PhpIndex.getInstance(resolvedElement.getProject()),
                                                           magicName);
      // When the declaring class has no such method, any class of the current scope that defines
      // it also turns the error into a warning.
      if (!hasMagic && !current.isEmpty()) {
        hasMagic = ContainerUtil.exists(current, c -> hasMagic(reference, resolvedElement, classReference, c, magicName));
      }
      if (hasMagic) {
        holder.newAnnotation(HighlightSeverity.WARNING,
                             PhpBundle.message("member.has.0.access.but.class.has.magic.method.1", access, magicName)).range(nameNode).create();
      }
      else {
        // Without a magic fallback the access is a hard error; the fix adjusts the member's access
        // to what this context can use.
        holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("member.has.0.access", access))
          .range(nameNode)
          .withFix(new PhpAdjustMemberAccessFix(reference, accessibleInContextAccess))
          .create();
      }
    }
  }

  /**
   * Magic fallback from the current class counts only for `$this` or for the current class's own
   * name; inside the magic method itself it doesn't, since PHP would not call it recursively.
   */
  private static boolean hasMagic(MemberReference reference,
                                  PsiElement resolvedElement,
                                  PhpExpression classReference,
                                  PhpClass current,
                                  String magicName) {
    String classReferenceName = classReference.getName();
    if (!PhpLangUtil.isThisReference(classReferenceName) && !PhpLangUtil.equalsClassNames(classReferenceName, current.getNameCS())) {
      return false;
    }

    Method currentMethod = PsiTreeUtil.getParentOfType(reference, Method.class);
    return (currentMethod == null || !PhpLangUtil.equalsMethodNames(magicName, currentMethod.getNameCS())) &&
           PhpCodeInsightUtil.hasMagicMethod(current.getType(), PhpIndex.getInstance(resolvedElement.getProject()), magicName);
  }

  public static @NotNull Collection<PhpClass> resolveCurrentScope(MemberReference reference, PhpModifier.Access access) {
    Function parentFunction = (Function)PhpPsiUtil.getParentByCondition(reference, Function.INSTANCEOF);
    if (parentFunction != null && parentFunction.isClosure()) {
      List<PhpClass> closureBoundClasses = (List<PhpClass>)PhpReferenceImpl.extendedResolve2(reference, resolveClosureBoundClasses(parentFunction));
      if (!closureBoundClasses.isEmpty()) {
        return closureBoundClasses;
      }
    }

    PhpClass current = PhpClassImpl.getContainingClass(reference);
    if (current == null && access != PhpModifier.Access.PUBLIC) {
      current = resolveThis(reference);
    }

    return current != null ? Collections.singleton(current) : Collections.emptyList();
  }

  private static Collection<PhpClass> resolveClosureBoundClasses(Function function) {
    // The closure function's parent is the CLOSURE expression; its own parent tells how the
    // closure is used.
    PsiElement expression = function.getParent();
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.CLOSURE)) {
      PsiElement parent = expression.getParent();
      // Example: `Closure::bind(function () {...}, null, Foo::class)` passes the closure straight
      // to the call, so the call itself gives the scope.
      if (parent instanceof ParameterList) {
        return resolveClosureBoundClassesFromBindCallArgument(PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance));
      }
      // `$fn = function () {...};` passes the closure on through a variable, so later uses of the
      // variable are followed.
      if (parent instanceof AssignmentExpression) {
        PhpPsiElement variable = ((AssignmentExpression)parent).getVariable();
        if (((AssignmentExpression)parent).getValue() == expression && variable instanceof Variable) {
          return resolveClosureBoundClassesFromVariableUsage(variable);
        }
      }
    }

    return Collections.emptySet();
  }

  /**
   * Follows control flow forward from the assignment and collects scopes from every later bind or
   * bindTo call that reads the same variable.
   */
  private static @NotNull Collection<PhpClass> resolveClosureBoundClassesFromVariableUsage(PhpPsiElement variable) {
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);
    if (instruction == null) return Collections.emptySet();
    CharSequence variableName = instruction.getVariableName();

    Collection<PhpClass> res = new HashSet<>();

    PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
        if (!PhpLangUtil.equalsVariableNames(variableName, instruction.getVariableName())) return true;
        // A new write to the variable ends the search along that path, since later reads no longer
        // see this closure.
        if (instruction.getAccess().isWrite()) return false;

        PsiElement parent = instruction.getAnchor().getParent();
        // `Closure::bind($fn, ...)` takes the variable as an argument.
        if (parent instanceof ParameterList) {
          res.addAll(resolveClosureBoundClassesFromBindCallArgument(PhpPsiUtil.getParentByCondition(parent, MethodReference.class::isInstance)));
        }
        else if (parent instanceof MethodReference && ((MethodReference)parent).getClassReference() == instruction.getAnchor()) {
          res.addAll(resolveClosureBoundClassesFromBindCallArgument((MethodReference)parent));
        }

        return super.processAccessVariableInstruction(instruction);
      }
    });

    return res;
  }

  /**
   * Turns the scope argument of a bind or bindTo call into classes via the index; only genuine
   * Closure bind calls contribute (see getReboundArgument).
   */
  private static Collection<PhpClass> resolveClosureBoundClassesFromBindCallArgument(@Nullable MethodReference methodReference) {
    if (methodReference == null) return Collections.emptyList();

    PhpIndex index = PhpIndex.getInstance(methodReference.getProject());

    return getReboundScopeFqn(methodReference).stream()
      .flatMap(s -> index.getAnyByFQN(s).stream())
      .collect(Collectors.toSet());
  }

  /**
   * The scope argument is the third one of `Closure::bind($fn, $newThis, $scope)` (index 2) and
   * the second one of `$fn->bindTo($newThis, $scope)` (index 1).
   */
  private static @Nullable PsiElement getReboundArgument(MethodReference methodReference) {
    if (isClosureBindToCall(methodReference, "bind")) {
      return methodReference.getParameter(2);
    }

    if (isClosureBindToCall(methodReference, "bindTo")) {
      return methodReference.getParameter(1);
    }

    return null;
  }

  /**
   * The name must match, and every resolved target must be a method of that exact name in a class
   * whose short name is `Closure`; nothing resolved means false.
   */
  private static boolean isClosureBindToCall(final MethodReference methodReference, final String methodName) {
    if (methodReference != null && PhpLangUtil.equalsMethodNames(methodReference.getName(), methodName)) {
      Set<Method> resolvedMethods = StreamEx.of(methodReference.multiResolve(false))
        .map(ResolveResult::getElement)
        .select(Method.class)
        .collect(Collectors.toSet());
      return !resolvedMethods.isEmpty() && ContainerUtil.all(resolvedMethods, m -> {
        PhpClass phpClass = m.getContainingClass();
        return StringUtil.equals(m.getName(), methodName) && StringUtil.equals(phpClass != null ? phpClass.getName() : null, "Closure");
      });
    }

    return false;
  }

  /**
   * A class name inferred by data-flow analysis, such as one from `Foo::class`, wins; otherwise
   * the argument's non-primitive types are used.
   */
  private static Collection<String> getReboundScopeFqn(@Nullable MethodReference methodReference) {
    PsiElement parameter = getReboundArgument(methodReference);
    if (parameter == null) return Collections.emptyList();

    String inferredStaticClassName = PhpTypeConditionDFAnalyzer.inferClassName(parameter);
    if (inferredStaticClassName != null) return Collections.singleton(inferredStaticClassName);

    if (parameter instanceof PhpTypedElement) {
      return ((PhpTypedElement)parameter).getGlobalType().filterPrimitives().getTypes();
    }

    return Collections.emptyList();
  }

  /**
   * Over all scope classes, the access with the lowest getLevel; PUBLIC when there is no scope.
   */
  public static @NotNull PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@NotNull MemberReference reference,
                                                                                         @Nullable PhpClass declaringClass,
                                                                                         @NotNull Collection<PhpClass> currentClasses) {
    return currentClasses.stream()
      .map(c -> getStrictestAccessibleInContextReferenceAccess(reference, declaringClass, c))
      .min(Comparator.comparingInt(PhpModifier.Access::getLevel))
      .orElse(PhpModifier.Access.PUBLIC);
  }

  @NotNull
  private static PhpModifier.Access getStrictestAccessibleInContextReferenceAccess(@NotNull MemberReference reference,
                                                                                   @Nullable PhpClass declaringClass,
                                                                                   @Nullable PhpClass current) {
    // With no scope class only public members are reachable; inside the declaring class (or with
    // an unknown declaring class) everything is.
    if (current == null) return PhpModifier.Access.PUBLIC;
    if (declaringClass == null || current == declaringClass) return PhpModifier.Access.PRIVATE;

    // With traits on either side, PRIVATE applies only when each side is a trait or uses the other
    // as a trait. Example: class C uses trait T that declares the member: C uses T and T is a
    // trait, so the result is PRIVATE.
    if (current.isTrait() || declaringClass.isTrait()) {
      if (!(current.isTrait() || PhpClassHierarchyUtils.isMyTrait(current, declaringClass, null)) ||
          !(declaringClass.isTrait() || PhpClassHierarchyUtils.isMyTrait(declaringClass, current, null))) {
        return PhpModifier.Access.PROTECTED;
      }
      else {
        return PhpModifier.Access.PRIVATE;
      }
    }

    // Otherwise a class related to the declaring class may use protected members, and anything
    // else only public ones.
    return protectedAccessAccessibleInContext(reference, declaringClass, current) ? PhpModifier.Access.PROTECTED : PhpModifier.Access.PUBLIC;
  }

  private static boolean protectedAccessAccessibleInContext(@NotNull MemberReference reference, @NotNull PhpClass declaringClass, @NotNull PhpClass current) {
    // Check for self and parent (direct relation)
    if (PhpClassHierarchyUtils.isSuperClass(declaringClass, current, true)) return true;
    // Check for static (indirect relation)
    if (PhpClassHierarchyUtils.isSuperClass(current, declaringClass, true)) return true;
    // Check if some common class can be referenced
    if (hasCommonSuper(reference, declaringClass, current)) return true;

    // For traits used in some external class
    if (current.isTrait() && !declaringClass.isTrait()) {
      // A trait may touch protected members of a class when some class that uses the trait derives
      // from the declaring class.
      final Collection<PhpClass> result = PhpIndex.getInstance(reference.getProject()).getTraitUsages(current);
      return result.stream().anyMatch(usage -> PhpClassHierarchyUtils.isSuperClass(declaringClass, usage, true));
    }

    return false;
  }

  /**
   * The walk over current's supers stops as soon as _lambda$hasCommonSuper$14 sets the flag; the
   * one-element array lets the lambda write the result.
   */
  private static boolean hasCommonSuper(@NotNull MemberReference reference, @NotNull PhpClass declaringClass, @NotNull PhpClass current) {
    final boolean[] commonSuper = {false};
    // None of the classes are super to the other one
    PhpClassHierarchyUtils.processSuperClasses(current, true, true,
                                               aClass -> _lambda$hasCommonSuper$14(declaringClass, reference, commonSuper, aClass));

    return commonSuper[0];
  }

  @Nullable
  public static PhpClass resolveThis(@NotNull PsiElement position) {
    // The first declaration of `$this` visible at the position.
    final PhpNamedElement aThis = ContainerUtil.getFirstItem(VariableImpl.collectDeclarations(position, false, "this"));

    // Only a doc declaration such as `@var Foo $this` gives a usable class; its doc type is
    // resolved and cast to PhpClass.
    if (aThis instanceof PhpDocVariable) {
      PhpDocType typeRef = PhpPsiUtil.getChildByCondition(aThis.getParent(), PhpDocType.INSTANCEOF);
      if (typeRef != null) {
        return (PhpClass)typeRef.resolve();
      }
    }

    return null;
  }

  @Override
  public void visitPhpFile(PhpFile file) {
    super.visitPhpFile(file);
    // The file is a control-flow scope too, for flow size and duplicate labels.
    checkControlFlow(file);
    // A separate recursive pass over the whole file finds classes and functions declared twice.
    file.accept(new PhpDeclarationDuplicateCheckerVisitor());
    GroupStatement groupStatement = PhpPsiUtil.getChildByCondition(file, GroupStatement.INSTANCEOF);
    checkNamespaceSyntax(groupStatement);
  }

  private void checkNamespaceSyntax(GroupStatement groupStatement) {
    if (groupStatement != null) {
      // The first namespace sets the expected style; each later namespace with the other style is
      // reported at its keyword. Example: `namespace A; ... namespace B { }` reports B.
      Boolean isBraced = null;
      for (PsiElement it : groupStatement.getChildren()) {
        if (it instanceof PhpNamespace) {
          final PhpNamespace namespace = (PhpNamespace)it;
          final String text = PhpBundle.message("multiple.namespaces.in.a.file.should.use.same.preferably.braced.syntax");
          if (isBraced == null) {
            isBraced = namespace.isBraced();
          }
          if (isBraced != namespace.isBraced()) {
            createErrorAnnotation(holder, namespace.getFirstChild(), text);
          }
        }
      }
    }
  }

  @Override
  public void visitPhpClassReference(ClassReference classReference) {
    super.visitPhpClassReference(classReference);
    String referenceText = classReference.getText();
    // self, parent and static are keywords and are colored as such.
    if ("self".equalsIgnoreCase(referenceText) || "parent".equalsIgnoreCase(referenceText) || "static".equalsIgnoreCase(referenceText)) {
      highlightInfo(classReference.getNode(), PhpHighlightingData.KEYWORD);
    }
    else if (PhpTargetElementEvaluator.getElementByReference(classReference) != null) {
      highlightInfo(classReference.getNameNode(), PhpHighlightingData.ALIAS_REFERENCE);
    }
    else {
      final IElementType parentType = PsiUtilCore.getElementType(classReference.getParent());

      // Other class names get the class color only as the qualifier of a method call, field access
      // or class constant.
      if (parentType == PhpElementTypes.METHOD_REFERENCE || parentType == PhpElementTypes.FIELD_REFERENCE || parentType == PhpElementTypes
        .CLASS_CONSTANT_REFERENCE) {
        highlightInfo(classReference.getNameNode(), PhpHighlightingData.CLASS);
      }
    }

    if ("static".equalsIgnoreCase(referenceText)) {
      // `static` is reported when any enclosing element is a field, constant or parameter, since
      // their initializers must be compile-time constants.
      final PsiElement element = PhpPsiUtil.getParentByCondition(classReference, element1 -> _lambda$visitPhpClassReference$15(element1));

      if (element != null) {
        createErrorAnnotation(holder, classReference.getNode(), PhpBundle.message("static.is.not.allowed.in.compile.time.constants"));
      }
    }
  }

  @Override
  public void visitPhpNamespaceReference(PhpNamespaceReference reference) {
    super.visitPhpNamespaceReference(reference);
    PsiReference firstReference = ArrayUtil.getFirstElement(reference.getReferences());
    // Only the first segment of a namespace name can be an alias, so only it gets the alias color.
    if (firstReference != null && PhpTargetElementEvaluator.getElementByReference(firstReference) != null) {
      highlightInfo(reference.getFirstChild().getNode(), PhpHighlightingData.ALIAS_REFERENCE);
    }
  }

  @Override
  public void visitPhpUseList(PhpUseList expression) {
    super.visitPhpUseList(expression);

    // Closure `use` lists and trait `use` inside a class are exempt; import `use` must sit at file
    // or namespace top level.
    PsiElement parent = expression.getParent();
    PsiElement grandParent = parent != null ? parent.getParent() : null;

    // An import is misplaced when its parent is not a function, class or group statement, or when
    // it is a group statement held by something other than the file or a namespace.
    if (!(parent instanceof Function) && !(parent instanceof PhpClass) && !(parent instanceof GroupStatement) ||
        (parent instanceof GroupStatement && !(grandParent instanceof PhpFile) && !(grandParent instanceof PhpNamespace))) {
      createErrorAnnotation(holder, expression, PhpBundle.message(
        "the.use.keyword.must.be.declared.in.the.outermost.scope.of.a.file.the.global.scope.or.inside.namespace.declarations"));
    }
    else if (!(parent instanceof Function) && !(parent instanceof PhpClass)) {
      // Trailing commas in grouped imports are accepted only from PHP 7.2.
      if (!PhpProjectConfigurationFacade.getInstance(expression.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP720)) {
        PsiElement comma = PhpUseListImpl.getTrailingComma(expression);
        if (comma != null) {
          createErrorAnnotation(holder, comma, PhpBundle.message("trailing.comma.is.not.allowed"));
        }
      }
    }

    // In a closure's `use (...)` list the same variable may appear only once, and `$this` and
    // superglobals can't be captured.
    if (parent instanceof Function && ((Function)parent).isClosure()) {
      Set<String> variables = new THashSet<>();
      for (Variable variable : PhpPsiUtil.<Variable>getChildren(expression, Variable.INSTANCEOF)) {
        if (!variables.add(variable.getName())) {
          createErrorAnnotation(holder, variable, PhpBundle.message("duplicate.variable.0", variable.getText()), new PhpRemoveVariableIntention(variable));
        }
        if (!canBeUsedAsLexicalVariable(variable)) {
          createErrorAnnotation(holder, variable, PhpBundle.message("cannot.use.0.as.lexical.variable", variable.getName()));
        }
      }
    }
  }

  /**
   * `$this` and superglobals can't be captured by a closure's `use` list.
   */
  public static boolean canBeUsedAsLexicalVariable(@NotNull Variable variable) {
    String variableName = variable.getName();
    return !"this".equals(variableName) && !PhpLangUtil.isSuperGlobal(variableName);
  }

  @Override
  public void visitPhpUse(PhpUse expression) {
    super.visitPhpUse(expression);

    // The nearest class without crossing a function; non-null when this `use` is a trait import
    // inside a class body.
    PhpClass parentClass =
      (PhpClass)PhpPsiUtil.getParentByCondition(expression, true, PhpClass.INSTANCEOF, Function.INSTANCEOF);
    PhpReference reference = expression.getTargetReference();
    if (reference != null) {
      String namespaceName = reference.getImmediateNamespaceName();

      // Inside a group import such as `use A\{B}` the inner names are relative, so a leading
      // backslash is reported.
      if (namespaceName.startsWith("\\") &&
          PhpPsiUtil.getParentByCondition(expression, true, PhpUseImpl.USE_BRACES_CONDITION, PhpUseList.INSTANCEOF) != null) {
        createErrorAnnotation(holder, reference, PhpBundle.message("absolute.reference.is.not.allowed"));
      }

      PsiElement resolved = reference.resolve();

      if (resolved instanceof PhpClass) {
        PhpClass phpClass = (PhpClass)resolved;
        boolean isTrait = phpClass.isTrait();

        // A trait import must name a trait, and interfaces can't use traits.
        if (expression.isTraitImport()) {
          if (parentClass != null) {
            if (!isTrait) {
              createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("trait.expected.class.found"));
            }
            if (parentClass.isInterface()) {
              createErrorAnnotation(holder, expression.getNode(), PhpBundle.message("cannot.use.traits.inside.of.interfaces"));
            }
          }
        }
      }

      String alias = expression.getAliasName();
      // Aliasing to a reserved name, as in `use Foo as int`, is reported at the alias.
      if (PhpLangUtil.isPhpReservedClassName(alias)) {
        createErrorAnnotation(holder, expression.getNameNode(), PhpBundle.message("annotator.special.class.name", reference.getText(), alias));
      }
    }
  }

  @Override
  public void visitPhpConstantReference(ConstantReference constant) {
    super.visitPhpConstantReference(constant);

    // true, false, null and other built-in constants get the keyword color; the annotation has no
    // range and covers the reference.
    if (PhpLangUtil.isBuiltInConstant(constant)) {
      AnnotationBuilder builder = holder.newSilentAnnotation(HighlightSeverity.INFORMATION);
      builder.textAttributes(PhpHighlightingData.KEYWORD).create();
    }
    else {
      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);
    }
  }

  /**
   * Runs the class-level checks in a fixed order: naming, nesting, final supers, the extends list,
   * the implements list, duplicate members, field inheritance, then trait method conflicts.
   */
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


    // A class may not be declared inside another class.
    if (PhpPsiUtil.getParentByCondition(clazz, true, PhpClass.INSTANCEOF) != null) {
      createErrorAnnotation(holder, nameNode, PhpBundle.message("class.declarations.may.not.be.nested"));
    }


    Collection<PhpClass> superClasses = clazz.getSuperClasses();
    // Reported when every super class is final; a fix that makes the parent non-final is offered
    // only when there is exactly one super class.
    if (!superClasses.isEmpty() && ContainerUtil.all(superClasses, (superClass) -> superClass.isFinal()) && nameNode != null && nameNode.getTextLength() != 0) {
      AnnotationBuilder annotationBuilder = holder
        .newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.class.may.inherit.from.final.class"))
        .range(nameNode);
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

      // An unqualified reserved name in extends, such as `extends int`, is reported at the
      // reference.
      if (PhpLangUtil.isPhpReservedClassName(reference.getName()) && reference.getImmediateNamespaceName().isEmpty()) {
        createErrorAnnotation(holder, reference, PhpBundle.message("annotator.reserved.class.name", reference.getName()));
      }
      else if (PhpLangUtil.equalsClassNames(clazz.getFQN(), referenceFqn)) {
        createErrorAnnotation(holder, extendsList, PhpBundle.message("0.should.not.extend.itself", _interface ? "Interface" : "Class"));
      }

      final PsiElement element = reference.resolve();
      // Only traits may appear in a trait's extends list; a class extending a trait is reported.
      if (element instanceof PhpClass && ((PhpClass)element).isTrait() && !clazz.isTrait()) {
        createErrorAnnotation(holder, extendsList, PhpBundle.message("class.cannot.extend.from.trait"));
      }

      if (_interface) {
        if (extendedClasses.contains(referenceFqn)) {
          createErrorAnnotation(holder, reference, PhpBundle.message("interface.cannot.extend.previously.extended.interface"));
        }

        addAllSuperInterfaces(reference, extendedClasses);
      }
    }

    // A class's extends list must name classes and an interface's must name interfaces.
    checkClassRefsOfAppropriateType(clazz, _interface, referenceElements);

    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, extendsList, PhpBundle.message("a.trait.cannot.extend.a.class"));
    }

    // An `extends` keyword with no names after it.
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

      // Same rule for implements: an interface already listed or already brought in by an earlier
      // one is reported.
      if (implementedInterfaces.contains(referenceFqn)) {
        createErrorAnnotation(holder, reference, PhpBundle.message("class.cannot.implement.previously.implemented.interface"));
      }

      addAllSuperInterfaces(reference, implementedInterfaces);
    }

    // Implements entries must be interfaces, whatever clazz is.
    checkClassRefsOfAppropriateType(clazz, true, referenceElements);

    if (clazz.isTrait() && !referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, PhpBundle.message("a.trait.cannot.implement.an.interface"));
    }

    if (implementsList.getFirstChild() != null && referenceElements.isEmpty()) {
      createErrorAnnotation(holder, implementsList, PhpBundle.message("empty.implements.list"));
    }

    // The false arguments select real members, so doc @method and @property entries are left to
    // visitPhpElement.
    markDuplicateMethods(clazz, false);
    markDuplicateFields(clazz, false);

    // Walks the fields of clazz and its hierarchy, first seen first. The maps live in this
    // processor instance and remember the first field per name and its access, so every later
    // field of that name is compared with it; returning false ends the walk after the first
    // inheritance error.
    PhpClassHierarchyUtils.processFields(clazz, clazz, new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Map<String, Pair<Field, PhpModifier.Access>> classConstants = new THashMap<>();

      final Map<String, Field> myStaticSet = new THashMap<>();
      final Map<String, Field> myNonStaticSet = new THashMap<>();
      final Map<String, Pair<Field, PhpModifier.Access>> myFieldMap = new THashMap<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        // Don't annotate doc properties
        if (field instanceof PhpDocProperty) {
          // For a doc property the processor returns false, which ends the walk.
          return false;
        }

        // Do not process PhpClassImpl.MyRenamableFakePsiElement
        if (field instanceof PhpClassImpl.MyRenamableFakePsiElement) {
          return true;
        }

        final String fieldName = field.getName();
        final PhpModifier modifier = field.getModifier();
        PhpModifier.Access superAccess = modifier.getAccess();

        if (field.isConstant()) {
          // Stub constants marked unavailable for the configured PHP version (by removed or since
          // tags) are skipped.
          if (PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableByRemovedTag(field) ||
              PhpElementIsNotAvailableInCurrentPhpVersionInspection.notAvailableBySinceTag(field)) {
            return true;
          }
          // Errors default to the class name; when the first-seen constant belongs to clazz
          // itself, its own name is marked instead.
          ASTNode nameNode = clazz.getNameNode();
          if (classConstants.containsKey(fieldName)) {
            Field existingField = classConstants.get(fieldName).first;
            PhpClass containingClass = existingField.getContainingClass();
            if (containingClass == clazz) {
              nameNode = existingField.getNameNode();
            }

            // Inheriting the same constant from a different class is an error when clazz or the
            // class being walked is an interface.
            if (!haveSameFQNs(subClass, containingClass) && (_interface || subClass.isInterface())) {
              createErrorAnnotation(holder,
                                    nameNode,
                                    PhpBundle.message("cannot.inherit.previously.inherited.or.override.constant.0.from.interface.1",
                                                      fieldName, subClass.getName()));
            }
            final PhpModifier.Access childAccess = classConstants.get(fieldName).second;
            // Example: a child's `private const A` is seen first and the parent's `public const A`
            // later; public is weaker than private, so the narrowing is reported.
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
          // nameNode stays null unless the first-seen field is declared in clazz, and the ASTNode
          // overload of createErrorAnnotation skips a null node, so only clazz's own declarations
          // show these errors.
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
            // The same property in clazz and in a trait it lists directly must have equal access
            // and compatible defaults.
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

          // A name is entered into the static or non-static map only when it is in neither yet, so
          // later fields are compared with the first one; a private redeclaration from another
          // class is exempt.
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

    if (clazz.hasTraitUses()) {
      checkTraitMethodsConflictsWithAppliedMethods(clazz, holder);
    }
  }

  /**
   * Two fields are compatible when either is missing, when they have equal access and both
   * default-value matchers are equal, or when either matcher is missing.
   */
  private static boolean fieldsAreCompatible(@Nullable Field field, @Nullable Field another) {
    if (field == null || another == null) return true;

    if (!field.getModifier().getAccess().equals(another.getModifier().getAccess())) return false;

    final PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher matcher =
      PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher(field);
    final PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher anotherMatcher =
      PhpFieldsDefaultValueMatcherIndex.getDefaultValueMatcher(another);

    return anotherMatcher == null || matcher == null || anotherMatcher.equals(matcher);
  }

  private void markDuplicateFields(final PhpClass clazz, final boolean docProperties) {
    PhpClassHierarchyUtils.processFields(clazz, clazz, new PhpClassHierarchyUtils.HierarchyFieldProcessor() {
      final Set<String> propNames = new THashSet<>();
      final Set<String> fieldNames = new THashSet<>();
      final Set<String> constantNames = new THashSet<>();

      @Override
      public boolean process(Field field, PhpClass subClass, PhpClass baseClass) {
        // Constants, doc properties (fields inside a doc comment) and real fields use separate
        // name sets, so `@property $x` next to `$x` is not a duplicate.
        Set<String> names =
          field.isConstant()
          ? constantNames
          : (PhpPsiUtil.getParentByCondition(field, true, PhpDocComment.INSTANCEOF) != null) ? propNames : fieldNames;
        final String name = field.getName();
        // Empty names always count as added, so unnamed fields are never reported.
        final boolean add = StringUtil.isEmpty(name) || names.add(name);
        // Only duplicates of the selected kind are reported, so the doc-mode and real-mode runs
        // don't report the same member twice.
        if (!add && (docProperties == field instanceof PhpDocProperty)) {
          createErrorAnnotation(holder, field.getNameIdentifier(),
                                PhpBundle.message("0.with.same.name.already.defined.in.this.class", (field.isConstant() ? "Constant" : "Field")));
        }

        // Interfaces can only hold constants; each real field is reported in real mode.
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
    // A field with a default value can become a constant when findFieldByName(name, true) finds no
    // same-named member; otherwise the fix deletes the field.
    return field.getDefaultValue() != null && clazz.findFieldByName(field.getName(), true) == null
           ? new PhpReplaceWithConstantQuickFix(field)
           : new PhpDeleteFieldQuickFix(field);
  }

  /**
   * Reports trait methods that PHP would not apply because an earlier trait in the class already
   * provides a method of that name.
   */
  private static void checkTraitMethodsConflictsWithAppliedMethods(@NotNull PhpClass phpClass,
                                                                   AnnotationHolder holder) {
    PhpIndex index = PhpIndex.getInstance(phpClass.getProject());
    Set<String> traitMethodsExcludedFromConflicts = getTraitsExcludedFromConflicts(phpClass, index, new HashSet<>());
    // Method name to the trait that supplied it, with case-insensitive keys as in PHP method
    // names.
    Map<String, String> usedMethodsFromTraits = new THashMap<>(CaseInsensitiveStringHashingStrategy.INSTANCE);
    Collection<PhpUseList> useListElements = PhpPsiUtil.getChildren(phpClass, PhpUseList.INSTANCEOF);
    Collection<String> ownMethodNames = Arrays.stream(phpClass.getOwnMethods())
      .map(PhpNamedElement::getName)
      .collect(PhpStringUtil.toCaseInsensitiveSet());

    for (PhpUseList useList : useListElements) {
      for (PhpUse declaration : useList.getDeclarations()) {
        String traitFqn = getTargetReferenceFqn(declaration);
        if (traitFqn != null) {
          // For each imported trait, its non-abstract real methods, including those of nested
          // traits, excluding names the class defines itself; distinct removes repeats.
          index.getTraitsByFQN(traitFqn).stream()
            .flatMap((trait) -> getMethods(trait, new HashSet<>(), new HashSet<>()))
            .filter((traitMethod) -> canConflict(traitMethod) && !ownMethodNames.contains(traitMethod.getName()))
            .distinct()
            .forEach(traitMethod ->
                       checkTraitMethodDoestConflictWithExisting(holder, usedMethodsFromTraits, declaration, traitMethodsExcludedFromConflicts,
                                                                 traitMethod.getName(), getConflictingTraitFqn(traitMethod, traitFqn)));
        }
      }

      // `as` aliases, but not insteadof rules, also introduce names and are checked against the
      // same map, after the plain imports of the same use list.
      for (PhpTraitUseRule rule : PsiTreeUtil.getChildrenOfTypeAsList(useList, PhpTraitUseRule.class)) {
        String alias = rule.getAlias();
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

  /**
   * Collects the `Trait.method` keys named in insteadof rules of phpClass and, recursively, of its
   * traits; visited guards against cycles.
   */
  @NotNull
  private static Set<String> getTraitsExcludedFromConflicts(@NotNull PhpClass phpClass,
                                                            PhpIndex index,
                                                            Collection<PhpClass> visited) {
    if (!visited.add(phpClass)) return Collections.emptySet();

    THashSet<String> res = new THashSet<>(CaseInsensitiveStringHashingStrategy.INSTANCE);

    Set<String> exclusions = PhpClassHierarchyUtils.getTraitUseRulesConflictResolutions(phpClass.traitUseRules().toList()).keySet();
    // From PHP 7.3 each key is replaced by the FQN of the method it resolves to, which matches the
    // trait names that getConflictingTraitFqn reports.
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
    // From PHP 7.3 the conflict is attributed to the trait that actually declares the method,
    // which may be a nested trait; earlier levels use the trait named in the `use`.
    if (PhpProjectConfigurationFacade.getInstance(traitMethod.getProject()).getLanguageLevel().isAtLeast(PhpLanguageLevel.PHP730)) {
      PhpClass containingClass = traitMethod.getContainingClass();
      if (containingClass != null) {
        return containingClass.getFQN();
      }
    }

    return originalTraitFqn;
  }

  /**
   * Own methods not shadowed by names already taken by outer traits come first, then each nested
   * trait's methods with the accumulated names. Methods that the trait's own insteadof rules
   * exclude are dropped at each level.
   */
  private static Stream<Method> getMethods(@NotNull PhpClass trait, Set<PhpClass> visited,
                                           Collection<String> alreadyImplementedNames) {
    List<Method> methods = ContainerUtil.filter(trait.getOwnMethods(), (method) -> !alreadyImplementedNames.contains(method.getName()));
    StreamEx<Method> result = StreamEx.of(methods);
    Collection<String> alreadyImplementedNamesWithCurrent = unionMethodsNames(alreadyImplementedNames, methods);

    Set<String> conflictResolutions = PhpClassHierarchyUtils.getTraitUseRulesConflictResolutions(trait.traitUseRules().toList()).keySet();

    for (PhpClass usedTrait : trait.getTraits()) {
      // visited ensures each nested trait is walked at most once per top-level trait.
      if (visited.add(usedTrait)) {
        result = result.append(getMethods(usedTrait, visited, alreadyImplementedNamesWithCurrent));
      }
    }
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

    /**
     * Example: for `use A, B;` where both define foo, A's foo is recorded first; B's foo finds A,
     * they differ and no insteadof rule names either, so the B declaration is reported with
     * "collides with A".
     */
    private static void checkTraitMethodDoestConflictWithExisting(AnnotationHolder holder,
                                                                  Map<String, String> usedMethodsFromTraits,
                                                                  PsiElement elementToRegisterError,
                                                                  Collection<String> traitMethodsExcludedFromConflicts,
                                                                  String methodName, String traitFqn) {
        if (usedMethodsFromTraits.containsKey(methodName)) {
            String conflictTraitFqn = usedMethodsFromTraits.get(methodName);
            if (!PhpLangUtil.equalsClassNames(conflictTraitFqn, traitFqn) &&
                !traitMethodsExcludedFromConflicts.contains(conflictTraitFqn + "." + methodName) &&
                !traitMethodsExcludedFromConflicts.contains(traitFqn + "." + methodName)
            ) {
                createErrorAnnotation(holder,
                                      elementToRegisterError,
                                      PhpBundle.message("trait.method.0.will.not.be.applied.because.it.collides.with.1",
                                                        methodName, PhpLangUtil.toShortName(conflictTraitFqn)));
            }
        }

        // The name is recorded under the latest trait even after an error, so a third trait is
        // compared with the second.
        usedMethodsFromTraits.put(methodName, traitFqn);
    }

    /**
     * Adds the referenced interface's super interfaces to the set; skipped when the interface is
     * already in it or the reference doesn't resolve.
     */
    private static void addAllSuperInterfaces(@NotNull ClassReference reference, @NotNull Set<String> interfaces) {
        PsiElement phpClass = reference.resolve();
        if (phpClass instanceof PhpClass && !interfaces.contains(((PhpClass) phpClass).getFQN())) {
            PhpClassHierarchyUtils.processSuperInterfaces((PhpClass) phpClass, true, true,
                                                          superInterface -> {
                                                              interfaces.add(superInterface.getFQN());
                                                              return true;
                                                          });
        }
    }

    /**
     * Null or zero-length nodes are skipped, so callers may pass name nodes that don't exist.
     */
    private static void createErrorAnnotation(AnnotationHolder holder, @Nullable ASTNode node, @NotNull @Nls String message) {
        if (node == null || node.getTextLength() == 0) {
            return;
        }

        holder.newAnnotation(HighlightSeverity.ERROR, message).range(node).create();
    }

    private static void createErrorAnnotation(AnnotationHolder holder,
                                              @Nullable TextRange e,
                                              @NotNull @Nls String message,
                                              IntentionAction @NotNull ... fixes) {
        // A null or empty range is skipped; the fixes are attached in the order given.
        if (e == null || e.getLength() == 0) {
            return;
        }

        AnnotationBuilder builder = holder.newAnnotation(HighlightSeverity.ERROR, message).range(e);
        for (IntentionAction fix : fixes) {
            builder = builder.withFix(fix);
        }
        builder.create();
    }

    /**
     * Uses the element's full text range.
     */
    private static void createErrorAnnotation(AnnotationHolder holder,
                                              @NotNull PsiElement e,
                                              @NotNull @Nls String message,
                                              IntentionAction @NotNull ... fixes) {
        createErrorAnnotation(holder, e.getTextRange(), message, fixes);
    }

    /**
     * Each scope holder (file, namespace, function, method) is checked once.
     */
    public void checkControlFlow(PhpScopeHolder scope) {
        PhpInstruction[] instructions = scope.getControlFlow().getInstructions();
        // The EMPTY instruction array, compared by identity, means the flow was not built; a
        // warning goes on the first child, or on the first child of the body group when that is
        // where the code starts.
        if (instructions == PhpControlFlowImpl.EMPTY) {
            PsiElement mark = scope.getFirstChild();
            if (mark instanceof GroupStatement) {
                mark = mark.getFirstChild();
            }

            holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.message.control.flow.too.big.to.analyze"))
                .range(mark)
                .create();
        } else {
            // The label names seen so far; each later label with a known name is reported.
            Set<String> labels = new THashSet<>();
            for (PhpInstruction instruction : instructions) {
                if (instruction instanceof PhpGotoLabelDefinitionInstruction) {
                    PhpGotoLabel label = ((PhpGotoLabelDefinitionInstruction) instruction).getLabel();
                    final String labelName = label.getName();
                    if (labels.contains(labelName)) {
                        createErrorAnnotation(holder, label, PhpBundle.message("label.with.same.name.already.defined.in.current.scope"));
                    } else {
                        labels.add(labelName);
                    }
                }
            }
        }
    }

    @Override
    public void visitPhpReturn(PhpReturn returnStatement) {
        final Function method = (Function) PhpPsiUtil.getParentByCondition(returnStatement, Function.INSTANCEOF);
        // For getIterator in a class that has IteratorAggregate among its supers, the returned
        // value must be Traversable or an Iterator.
        if (method instanceof Method && "getIterator".equals(method.getName())) {
            PhpClass containingClass = ((Method) method).getContainingClass();
            PhpIndex index = PhpIndex.getInstance(returnStatement.getProject());

            if (containingClass != null && PhpType.findSuper("\\IteratorAggregate", containingClass.getFQN(), index)) {
                PhpTypedElement returnArgument = ObjectUtils.tryCast(returnStatement.getArgument(), PhpTypedElement.class);
                if (returnArgument != null) {
                    PhpType returnArgumentType = returnArgument.getType();

                    // null is accepted too; other types that can't convert are reported at the
                    // returned expression.
                    if (!ITERATOR_TRAVERSABLE_TYPE.isConvertibleFromGlobal(returnStatement.getProject(), returnArgumentType) &&
                        !returnArgumentType.global(returnArgument.getProject()).equals(PhpType.NULL)
                    ) {
                        createErrorAnnotation(holder,
                                              returnArgument,
                                              PhpBundle.message("returned.by.iterator.aggregate.should.be.traversable"));
                    }
                }
            }
        }

        // Statements outside any function, such as a file-level return, skip the return-type
        // checks.
        if (method != null) {
            checkReturnStatementNullability(method, returnStatement, (PhpReturnType) method.getTypeDeclaration());
            checkNoReturnArgumentForVoidFunction(method, returnStatement);
        }
    }

    /**
     * Reports a value returned from a void function. The fixes are deleting the value and, when a
     * type can be derived from it, changing the declared return type.
     */
    private void checkNoReturnArgumentForVoidFunction(@NotNull Function function, @NotNull PhpReturn returnStatement) {
        PsiElement returnArgument = returnStatement.getArgument();
        if (returnArgument == null) return;
        if (!PhpIncompatibleReturnTypeInspection.isVoidDeclaredType(function)) return;

        List<IntentionAction> fixes = new ArrayList<>();
        fixes.add(new PhpDeleteElementQuickFix(returnArgument, PhpBundle.message("quickfix.delete.return.argument")));
        ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, returnArgument));
        createErrorAnnotation(holder,
                              returnArgument,
                              PhpBundle.message("php.annotator.void.function.must.not.return.value"),
                              fixes.toArray(IntentionAction.EMPTY_ARRAY));
    }

    @Nullable
    private static IntentionAction getChangeReturnTypeFix(@NotNull Function function, @Nullable PsiElement returnArgument) {
        if (returnArgument == null) return null;

        // The returned expression's type, resolved globally with unknown parts dropped.
        PhpType returnArgumentType = ((PhpTypedElement) returnArgument).getType().global(function.getProject()).filterUnknown();
        PhpType typeWithoutNull = returnArgumentType.filterNull();
        // A type change is offered when the value isn't void and has one non-null type, or several
        // when union types are supported. Example: returning `1` from a void function suggests
        // int.
        if (!PhpType.VOID.equals(returnArgumentType) &&
            (typeWithoutNull.size() == 1 ||
             (typeWithoutNull.size() > 1 && PhpLanguageFeature.UNION_TYPES.isSupported(function.getProject())))) {

            return new PhpChangeReturnTypeAnnotatorFix(returnArgument, function, returnArgumentType);
        }
        return null;
    }

    private void checkReturnStatementNullability(@NotNull Function function,
                                                 @NotNull PhpReturn returnStatement,
                                                 @Nullable PhpReturnType returnTypeElement) {
        // Without a declared return type there is nothing to compare.
        if (returnTypeElement == null) {
            return;
        }

        PhpType returnType = returnTypeElement.getGlobalType();
        // return value nullability is not checking if return type is void or implicit nullable type (nullable or mixed)
        if (PhpType.intersects(returnType, PhpType.VOID) || returnType.isNullable() || returnType.equals(PhpType.MIXED)) {
            return;
        }

        // Generator return types are not checked
        if (PhpType.intersects(returnType, GENERATOR_TYPE)) {
            return;
        }

        // Iterator-like return types may belong to generators and are not checked either
        if (PhpType.intersects(returnType, PROBABLY_GENERATOR_TYPE)) {
            return;
        }

        // NULLABLES decides whether the `?` type fix is possible at the configured language level.
        boolean nullablesSupported = PhpLanguageFeature.NULLABLES.isSupported(function.getProject());
        final boolean hasNonNullableSuperMethods = hasNonNullableSuperMethods(function);
        // Every expression that can become the returned value, for example each branch of a
        // ternary, is checked for literal null.
        for (PsiElement returnArgument : PhpIncompatibleReturnTypeInspection.collectArgumentsContributingToReturnType(
          returnStatement.getArgument())) {
            boolean isNull = PhpLangUtil.isNull(returnArgument);
            // The nullable fix is withheld when a super method declares a non-nullable type, since
            // the override would stop matching it.
            if (isNull && nullablesSupported && !hasNonNullableSuperMethods) {
                createErrorAnnotation(holder,
                                      returnArgument,
                                      PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"),
                                      new PhpMakeReturnTypeNullableFix(returnArgument));
            }
            else if (isNull) {
                createErrorAnnotation(holder,
                                      returnArgument,
                                      PhpBundle.message("php.annotator.return.type.non.nullable.null.returned"));
            }
        }
    }

    /**
     * processSuperMethods stops at the first super method whose type is neither nullable nor mixed
     * and then returns false; negated, that means such a super method exists.
     */
    private static boolean hasNonNullableSuperMethods(@NotNull Function function) {
        final Method method = ObjectUtils.tryCast(function, Method.class);
        if (method == null) return false;
        return !PhpClassHierarchyUtils.processSuperMethods(method,
                           (superMethod, subClass, baseClass) -> {
                             final PhpType type = superMethod.getType();
                             return type.isNullable() || type.hasMixed();
                           });
    }

    @Override
    public void visitPhpFunction(final Function function) {
        super.visitPhpFunction(function);

        // A function containing yield is a generator, and its declared return type is checked for
        // that.
        if (hasYield(function)) {
            checkCorrectReturnGeneratorType(function);
        }

        checkControlFlow(function);

        ASTNode nameNode = function.getNameNode();
        // The checks below apply to functions that are not closures.
        if (!function.isClosure()) {
            // `static` belongs only on closures, so a named function with it is reported.
            PsiElement staticKeyword = PhpPsiUtil.getChildOfType(function, PhpTokenTypes.kwSTATIC);
            if (staticKeyword != null) {
                createErrorAnnotation(holder, staticKeyword, PhpBundle.message("anonymous.function.expected"));
            }

            highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

            PsiElement parent = function.getParent();
            // A named function in a closure expression position is reported at its name.
            if (parent instanceof PhpExpression && PhpPsiUtil.isOfType(parent, PhpElementTypes.CLOSURE) && nameNode != null) {
                createErrorAnnotation(holder, nameNode, PhpBundle.message("anonymous.function.expected"));
            }
        }

        checkParametersRedefinition(function);

        PhpReturnType returnTypeElement = (PhpReturnType) function.getTypeDeclaration();
        // arrow function return type check
        if (returnTypeElement != null) {
            // Arrow functions return their expression, so `: void` is checked here.
            if (FunctionImpl.isShortArrowFunction(function)) {
                checkArrowFunctionReturnType(function, returnTypeElement);
            }
            // Return types can't name reserved class names in the global namespace.
            for (ClassReference classReference : returnTypeElement.getClassReferences()) {
                checkInvalidClassName(classReference);
            }
        }
    }

    /**
     * `fn(): void => ...` is reported. The fixes change the type to the expression's type when one
     * can be derived, and delete `: void`, including its colon.
     */
    private void checkArrowFunctionReturnType(@NotNull Function function, @NotNull PhpReturnType returnTypeElement) {
        if (returnTypeElement.getType().global(function.getProject()).equals(PhpType.VOID)) {
            PhpExpression returnArgument = ObjectUtils.tryCast(FunctionImpl.getShortArrowFunctionArgument(function), PhpExpression.class);
            List<IntentionAction> fixes = new ArrayList<>();
            ContainerUtil.addIfNotNull(fixes, getChangeReturnTypeFix(function, returnArgument));
            fixes.add(new PhpDeleteElementQuickFix(returnTypeElement, PhpBundle.message("delete.void.return.type"),
                                                   PhpTokenTypes.opCOLON));
            createErrorAnnotation(holder,
                                  returnTypeElement,
                                  PhpBundle.message("short.arrow.function.cannot.return.void"),
                                  fixes.toArray(IntentionAction.EMPTY_ARRAY));
        }
    }

    /**
     * Stops at the first yield instruction in the flow; true when one was found.
     */
    private static boolean hasYield(Function function) {
        final Ref<Boolean> hasYield = Ref.create(false);
        PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
            @Override
            public boolean processYieldInstruction(PhpYieldInstruction instruction) {
                hasYield.set(true);
                return false;
            }
        });
        return hasYield.get();
    }

    @Override
    public void visitPhpMethod(final Method method) {
        super.visitPhpMethod(method);
        checkControlFlow(method);
        // Doc @method entries have no body to scan for yield.
        if (!(method instanceof PhpDocMethod) && hasYield(method)) {
            checkCorrectReturnGeneratorType(method);
        }

        boolean hasBody = PsiTreeUtil.getChildOfType(method, GroupStatement.class) != null;
        boolean isAbstract = method.isAbstract();

        ASTNode nameNode = method.getNameNode();
        highlightInfo(nameNode, PhpHighlightingData.FUNCTION);

        // A concrete method needs a body and an abstract one must not have one; for an interface
        // method with a body a dedicated message is used.
        if (!isAbstract && !hasBody || isAbstract && hasBody) {
            if (nameNode != null) {
                PhpClass clazz = method.getContainingClass();
                if (clazz != null && clazz.isInterface() && hasBody) {
                    createErrorAnnotation(holder, nameNode, PhpBundle.message("interface.method.can.t.have.body"));
                }
                else {
                    createErrorAnnotation(holder, nameNode, PhpBundle.message("method.should.either.have.body.or.be.abstract"));
                }
            }
        }
        PsiElement last = method.getLastChild();
        if (!method.isAbstract() && last instanceof LeafPsiElement && last.getText() == ";") {
            createErrorAnnotation(holder, last, PhpBundle.message("method.should.not.be.finished.with"));
        }

        PhpReturnType returnType = (PhpReturnType) method.getTypeDeclaration();
        if (nameNode != null && returnType != null) {
            CharSequence name = method.getNameCS();
            // Constructors and destructors never take a return type, and `__clone` takes none
            // before PHP 8.0.
            if (PhpLangUtil.equalsMethodNames("__construct", name) ||
                PhpLangUtil.equalsMethodNames("__destruct", name) ||
                (PhpLangUtil.equalsMethodNames("__clone", name) &&
                 !PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800))) {
                createErrorAnnotation(holder, returnType, PhpBundle.message("return.type.declaration.is.not.allowed"));
            }
        }

        // From PHP 8.0, `private final` is reported on real methods; the fix deletes `final`.
        if (method instanceof MethodImpl && PhpLanguageLevel.current(method.getProject()).isAtLeast(PhpLanguageLevel.PHP800)) {
            if (method.getAccess().isPrivate()) {
                ASTNode kwFinalNode = ((MethodImpl)method).getModifierList().getNode().findChildByType(PhpTokenTypes.kwFINAL);
                PsiElement finalKeyword = kwFinalNode != null ? kwFinalNode.getPsi() : null;
                if (finalKeyword != null) {
                    createErrorAnnotation(holder, finalKeyword, PhpBundle.message("private.methods.cannot.be.final"),
                                          new PhpDeleteElementQuickFix(finalKeyword));
                }
            }
        }

        if (returnType != null) {
            for (ClassReference classReference : returnType.getClassReferences()) {
                checkInvalidClassName(classReference);
            }
        }

        // `__clone` takes no arguments; the error spans the whole parameter list.
        if (nameNode != null && PhpLangUtil.equalsMethodNames("__clone", method.getNameCS()) && method.getParameters().length != 0) {
            ParameterList parameters = (ParameterList) PhpPsiUtil.getChildByCondition(method, ParameterList.INSTANCEOF);
            assert parameters != null;
            PhpClass containingClass = method.getContainingClass();
            String className = containingClass != null ? containingClass.getName() : "";
            createErrorAnnotation(holder, parameters, PhpBundle.message("method.0.clone.cannot.accept.any.arguments", className));
        }

        checkParametersRedefinition(method);
    }

    /**
     * From PHP 7.0, repeated parameter names are errors; names are compared exactly.
     */
    private void checkParametersRedefinition(@NotNull Function function) {
        final PhpLanguageLevel phpVersion = PhpProjectConfigurationFacade.getInstance(function.getProject()).getLanguageLevel();
        if (phpVersion.isAtLeast(PhpLanguageLevel.PHP700)) {
            Parameter[] parameters = function.getParameters();
            if (parameters.length > 1) {
                // Two parameters are checked directly; for more, each parameter after the first
                // with its name is reported. Example: `($a, $b, $a, $a)` reports the third and the
                // fourth.
                if (parameters.length == 2 && parameters[0].getName().equals(parameters[1].getName())) {
                    createErrorAnnotation(holder, parameters[1], PhpBundle.message("redefinition.of.parameters.is.not.allowed"));
                } else {
                    Set<String> duplicates = new HashSet<>();
                    Arrays.stream(parameters)
                        .filter(parameter -> !duplicates.add(parameter.getName()))
                        .forEach(parameter -> createErrorAnnotation(holder,
                                                                    parameter,
                                                                    PhpBundle.message("redefinition.of.parameters.is.not.allowed")));
                }
            }
        }
    }

    @Override
    public void visitPhpField(final Field field) {
        super.visitPhpField(field);
        PhpClass aClass = field.getContainingClass();
        // Fields are always visited within a class here.
        assert aClass != null;

        final ASTNode nameNode = field.getNameNode();
        highlightFieldNameNode(field, nameNode);

        if (field.isConstant()) {
            // Traits can't have constants.
            if (aClass.isTrait()) {
                createErrorAnnotation(holder, field, PhpBundle.message("traits.cannot.have.constants"));
            }

            // A constant named `class` is reserved for `Foo::class`.
            if (PhpTokenTypes.kwCLASS.equals(PsiUtilCore.getElementType(nameNode))) {
                createErrorAnnotation(holder, nameNode,
                                      PhpBundle.message("a.class.constant.must.not.be.called.class.it.is.reserved.for.class.name.fetching"));
            }

            PsiElement defaultValue = field.getDefaultValue();
            // Example: `const A = self::A + 1;` refers to itself and is reported.
            if (defaultValue != null && expressionHasReferenceToConstant(field, defaultValue)) {
                createErrorAnnotation(holder, defaultValue, PhpBundle.message("cannot.declare.self.referencing.constant"));
            }
        }

        PsiElement defaultValue = field.getDefaultValue();
        if (defaultValue != null) {
            // Constants, plain field defaults and typed property defaults each follow their own
            // rule; the typed check runs only when the other rule passes and typed properties are
            // supported.
            if (field.isConstant()) {
                if (!PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue)) {
                    createErrorAnnotation(holder,
                                          defaultValue,
                                          PhpBundle.message("annotation.expression.is.not.allowed.as.class.constant.value"));
                }
            } else if (!PhpCodeValidationUtil.isAllowedAsFieldDefaultValue(defaultValue)) {
                createErrorAnnotation(holder,
                                      defaultValue,
                                      PhpBundle.message("expression.is.not.allowed.as.field.default.value"));
            } else if (PhpLanguageFeature.TYPED_PROPERTIES.isSupported(field.getProject())) {
                checkTypedPropertyDefaultValue(field, defaultValue);
            }
        }
    }

  /**
   * Constants get the constant color; fields get the static color, or an instance color chosen by
   * access.
   */
  private void highlightFieldNameNode(@NotNull Field field, @Nullable final ASTNode nameNode) {
    if (nameNode == null) {
      return;
    }
    if (field.isConstant()) {
      highlightInfo(nameNode, PhpHighlightingData.CONSTANT);
      return;
    }

    TextAttributesKey tKey = field.getModifier().isStatic() ? PhpHighlightingData.STATIC_FIELD : getInstanceFieldHighlightingData(field);
    highlightInfo(nameNode, tKey);
  }

  /**
   * Searches the whole default value for a class constant reference with the constant's name that
   * goes through self, static or the constant's own class; true when any is found.
   */
  private static boolean expressionHasReferenceToConstant(@NotNull Field constant, @NotNull PsiElement expression) {
    return SyntaxTraverser.psiTraverser(expression)
                                        .filter(ClassConstantReference.class)
                                        .filter(ref -> _lambda$expressionHasReferenceToConstant$28(constant, ref))
                                        .filter(ref -> _lambda$expressionHasReferenceToConstant$29(constant, ref))
                                        .isNotEmpty();
  }

  /**
   * Reports a typed property's default value whose type the declared type doesn't accept; untyped
   * and mixed properties are skipped.
   */
  private void checkTypedPropertyDefaultValue(@NotNull Field field, @NotNull PsiElement defaultValue) {
    if (!(defaultValue instanceof PhpTypedElement)) return;

    PhpType declaredType = field.getDeclaredType();
    if (declaredType.isEmpty() || declaredType.equals(PhpType.MIXED)) {
      return;
    }

    PhpType defaultValueType = ((PhpTypedElement)defaultValue).getGlobalType();
    if(isPropertyDefaultValueTypeCompatible(declaredType, defaultValueType)) {
      return;
    }

    // The suggested type for the fixes; null means no type fix is offered.
    PhpType type = getCompatibleType(declaredType, defaultValueType);
    createIncompatibleDefaultValueAnnotation(holder, declaredType, defaultValue, getChangeFieldTypeFixes(field, defaultValue, declaredType, type));
  }

  private static IntentionAction[] getChangeFieldTypeFixes(@NotNull Field field,
                                                           @NotNull PsiElement defaultValue,
                                                           @NotNull PhpType declaredType,
                                                           @Nullable PhpType type) {
    // No fixes when there is no suggestion or the field overrides or is overridden, since changing
    // its type would break the hierarchy.
    if (type == null || isInsideHierarchy(field)) return IntentionAction.EMPTY_ARRAY;

    java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory =
      newType -> new PhpChangeFieldTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);

    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  private static IntentionAction[] getChangeParameterTypeFixes(@NotNull Parameter parameter,
                                                               @NotNull PsiElement defaultValue,
                                                               @NotNull PhpType declaredType,
                                                               @Nullable PhpType type) {
    // Same rule for parameters: no fix when the containing method takes part in a hierarchy.
    if (type == null) return IntentionAction.EMPTY_ARRAY;

    final Method method = (Method)PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);
    if (method != null && isInsideHierarchy(method)) return IntentionAction.EMPTY_ARRAY;

    java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> quickFixFactory =
      newType -> new PhpChangeParameterTypeToMatchDefaultValueFix(defaultValue, declaredType, newType);

    return getChangeTypeFixes(defaultValue, declaredType, type, quickFixFactory);
  }

  /**
   * Builds the type fixes. Example: declared int, default false: the suggestion \false becomes a
   * change to bool; with union types also int|false and, since that union contains false,
   * int|bool.
   */
  private static IntentionAction[] getChangeTypeFixes(@NotNull PsiElement defaultValue,
                                                      @NotNull PhpType declaredType,
                                                      @NotNull PhpType type,
                                                      @NotNull java.util.function.Function<PhpType, PhpChangeTypeToMatchDefaultValueFix> typeFixerFactory) {
    Collection<IntentionAction> fixes = new ArrayList<>();

    // A false suggestion is widened to bool, as replaceFalseWithBoolean does for the standalone
    // type.
    PhpChangeTypeToMatchDefaultValueFix changeFix = typeFixerFactory.apply(ParameterImpl.replaceFalseWithBoolean(type));
    fixes.add(changeFix);

    // With union types, adding the suggested type to the declared one is also offered.
    if (PhpLanguageFeature.UNION_TYPES.isSupported(defaultValue.getProject())) {
      final PhpType appendedType = new PhpType().add(declaredType).add(type);
      fixes.add(typeFixerFactory.apply(appendedType));
      if (appendedType.getTypes().contains("\\" + "false")) { //NON-NLS
        fixes.add(typeFixerFactory.apply(ParameterImpl.replaceFalseWithBoolean(appendedType)));
      }
    }

    return fixes.toArray(IntentionAction.EMPTY_ARRAY);
  }

  /**
   * Private members don't take part in hierarchies. For others, each processor returns false on
   * its first hit, so a negated result means an override or a super member exists.
   */
  private static boolean isInsideHierarchy(@NotNull PhpClassMember classMember) {
    PhpModifier modifier = classMember.getModifier();
    if (modifier.isPrivate()) return false;

    boolean isOverriding = !PhpClassHierarchyUtils.processOverridingMembers(classMember, (superMember, subClass, baseClass) -> false);

    return isOverriding || !PhpClassHierarchyUtils.processSuperMembers(classMember, (member, subClass, baseClass) -> false);
  }

  private static void createIncompatibleDefaultValueAnnotation(@NotNull AnnotationHolder holder,
                                                              @NotNull PhpType declaredType,
                                                              @NotNull PsiElement defaultValue,
                                                              IntentionAction @NotNull [] fixes) {
    // Only the primitive members of the declared type can take a constant default.
    PhpType globalDeclaredType = declaredType.global(defaultValue.getProject());
    PhpType typesThatCanHaveDefaultValue = globalDeclaredType.filterOut(Predicates.not(PhpType::isPrimitiveType));
    if (!typesThatCanHaveDefaultValue.isEmpty()) {
      PhpType mustBeType;
      // For iterable, the message's allowed type is built from the iterable part plus array, since
      // array is the default form an iterable takes.
      if (PhpType.intersects(typesThatCanHaveDefaultValue, PhpType.ITERABLE)) {
        typesThatCanHaveDefaultValue = typesThatCanHaveDefaultValue.filter(PhpType.ITERABLE);
        mustBeType = typesThatCanHaveDefaultValue.add(PhpType.ARRAY);
      }
      else {
        mustBeType = typesThatCanHaveDefaultValue;
      }
      createErrorAnnotation(holder, defaultValue, PhpBundle.message("php.annotator.typed.property.type.mismatch", mustBeType), fixes);
    }
    else {
      // A type of only classes can't take this default value at all.
      createErrorAnnotation(holder, defaultValue, PhpBundle.message("php.annotator.typed.property.illegal.value", globalDeclaredType),
                            fixes);
    }
  }

  /**
   * Only a single, unambiguous default type gives a suggestion. Examples: `[1, 2]` gives array;
   * `null` for declared int gives int|null; `'a'` gives string.
   */
  private static @Nullable PhpType getCompatibleType(@NotNull PhpType declaredType, @NotNull PhpType defaultValueType) {
    if (defaultValueType.size() != 1 || defaultValueType.isAmbiguous()) {
      return null;
    }
    if (PhpType.isArray(defaultValueType)) {
      return PhpType.ARRAY;
    }
    if (PhpType.NULL.equals(defaultValueType)) {
      return new PhpType().add(declaredType).add(PhpType.NULL);
    }
    return defaultValueType;
  }


  /**
   * Checks whether a default value of the given type is accepted by a property with the given declared type.
   */
  public static boolean isPropertyDefaultValueTypeCompatible(@NotNull PhpType fieldDeclaredType, @NotNull PhpType defaultValueType) {
    // Example traces: declared float with an int default passes through FLOAT_INT; declared int
    // with a string default matches no rule and fails; declared false with a bool default fails
    // early.
    if(PhpType.MIXED.equals(fieldDeclaredType)) {
      return true;
    }

    if (falseAndBooleanNonCompatible(fieldDeclaredType, defaultValueType)) return false;

    return defaultValueType.isEmpty() || PhpType.intersects(fieldDeclaredType, defaultValueType) ||
           /* lists are compatible with arrays and iterables */
           (PhpType.intersects(fieldDeclaredType, PhpType.ITERABLE) && PhpType.isArray(defaultValueType)) ||
           (PhpType.intersects(fieldDeclaredType, PhpType.ARRAY) && PhpType.isArray(defaultValueType)) ||
           /* int is compatible with float, but only default value*/
           (PhpType.intersects(fieldDeclaredType, PhpType.FLOAT) && PhpType.intersects(defaultValueType, PhpType.FLOAT_INT)
            /* primitive types and null */
           ) || ((defaultValueType.size() != 1 || defaultValueType.isAmbiguous()) &&
                 fieldDeclaredType.getTypes().stream().allMatch(PhpType::isPrimitiveType));
  }

  /*
  A declared false type does not accept a bool default value.
  */
  private static boolean falseAndBooleanNonCompatible(@NotNull PhpType fieldDeclaredType, @NotNull PhpType defaultValueType) {
    return fieldDeclaredType.getTypes().contains("\\" + "false") && defaultValueType.equals(PhpType.BOOLEAN);
  }

  private static TextAttributesKey getInstanceFieldHighlightingData(@Nullable Field field) {
    // An unresolved field is colored as public.
    PhpModifier.Access access = field != null ? field.getModifier().getAccess() : PhpModifier.Access.PUBLIC;
    switch (access) {
      case PUBLIC:
        return PhpHighlightingData.INSTANCE_FIELD;
      case PROTECTED:
        return PhpHighlightingData.PROTECTED_INSTANCE_FIELD;
      case PRIVATE:
        return PhpHighlightingData.PRIVATE_INSTANCE_FIELD;
    }
    return PhpHighlightingData.INSTANCE_FIELD;
  }

  @Override
  public void visitPhpConstant(Constant constant) {
    super.visitPhpConstant(constant);

    // define() calls are checked by their second argument, the value.
    if (constant instanceof PhpDefineImpl) {
      final PsiElement[] parameters = ((PhpDefineImpl)constant).getParameters();

      if (parameters.length > 1) {
        final PsiElement value = parameters[1];

        if (!allowedDefineValue(value)) {
          createErrorAnnotation(holder, value, PhpBundle.message("constants.may.only.evaluate.to.scalar.values.arrays.or.resources"));
        }
      }
    }
    else {
      final String constantName = constant.getName();

      // A const that redeclares a built-in constant is reported.
      if (PhpLangUtil.isBuiltInConstant(constantName)) {
        createErrorAnnotation(holder, constant, PhpBundle.message("cannot.redeclare.constant.0", constantName));
      }

      highlightInfo(constant.getNameNode(), PhpHighlightingData.CONSTANT);

      final PsiElement value = constant.getValue();

      // Both errors offer a rewrite as define() when define would accept the value (see getFix).
      if (value != null && !PhpCodeValidationUtil.isAllowedAsConstantValue(value)) {
        createErrorAnnotation(holder, value, PhpBundle.message("expression.is.not.allowed.as.constant.value"), getFix(constant));
      }

      if (notAllowedConstantDeclarationPlace(constant)) {
        createErrorAnnotation(holder, constant,
                              PhpBundle.message("constants.defined.using.the.const.keyword.must.be.declared.at.the.top.level.scope"),
                              getFix(constant));
      }
    }
  }

  /**
   * The define() rewrite is offered only when the value is present and allowedDefineValue accepts
   * it.
   */
  private static IntentionAction[] getFix(Constant constant) {
    final PsiElement value = constant.getValue();
    return value != null && allowedDefineValue(value)
           ? new IntentionAction[]{new PhpReplaceWithDefineQuickFix(constant)}
           : IntentionAction.EMPTY_ARRAY;
  }

  /**
   * A value with no inferred type is accepted; otherwise some type must pass
   * _lambda$allowedDefineValue$34.
   */
  private static boolean allowedDefineValue(PsiElement value) {
    final PhpIndex index = PhpIndex.getInstance(value.getProject());
    final PhpType type = new PhpType().add(value).global(value.getProject());
    return type.isEmpty() || ContainerUtil.exists(type.getTypes(), t -> _lambda$allowedDefineValue$34(index, t));
  }

  private static boolean allowedDefineValueType(PhpIndex index, String t) {
    if (PhpType.isAnonymousClass(t)) {
      return false;
    }

    return PhpType.isNotExtendablePrimitiveType(t) ||
           PhpType.isArray(t) ||
           PhpType.isPluralPrimitiveType(t) ||
           !PhpType.nonPrimitiveWithoutToString(t, index);
  }

  /**
   * A `const` statement belongs at top level. It is misplaced inside any named element other than
   * a namespace, such as a function or class, and inside any control statement such as an if or a
   * loop.
   */
  public static boolean notAllowedConstantDeclarationPlace(Constant constant) {
    final PhpNamedElement namedElement =
      (PhpNamedElement)PhpPsiUtil.getParentByCondition(constant, true, PhpNamedElement.INSTANCEOF);
    if (namedElement != null && !(namedElement instanceof PhpNamespace)) {
      return true;
    }
    final PsiElement statementOrOperator = PhpPsiUtil.getParentByCondition(constant, true, ControlStatement.INSTANCEOF);
    return statementOrOperator != null;
  }

  @Override
  public void visitPhpBreak(@NotNull final PhpBreak breakStatement) {
    super.visitPhpBreak(breakStatement);
    checkBreakOrContinue(breakStatement, holder);
  }

  @Override
  public void visitPhpContinue(final PhpContinue continueStatement) {
    super.visitPhpContinue(continueStatement);
    checkBreakOrContinue(continueStatement, holder);
  }

  @Override
  public void visitPhpModifierList(final PhpModifierList modifierList) {
    super.visitPhpModifierList(modifierList);

    final PsiElement parent = modifierList.getParent();
    // Only method modifier lists are handled here; field lists go through visitPhpClassFieldsList.
    if (parent instanceof Method) {
      checkMemberModifiers((Method)parent, modifierList, holder);
    }
  }

  @Override
  public void visitPhpNewExpression(final NewExpression expression) {
    super.visitPhpNewExpression(expression);

    final ClassReference classReference = expression.getClassReference();
    final PhpClass containingClass = PsiTreeUtil.getParentOfType(expression, PhpClass.class);

    // `new static` can't be resolved to one class and is skipped.
    if (classReference != null && !PhpLangUtil.equalsClassNames("static", classReference.getName())) {
      final Collection<? extends PhpNamedElement> elements = ClassReferenceImpl.resolveGlobal(classReference, classReference.getName(),
                                                                                              classReference.getNamespaceName(), true);
      // Checked only when the name resolves to exactly one element.
      PsiElement resolvedElement = elements.size() == 1 ? elements.iterator().next() : null;

      if (resolvedElement instanceof PhpClass) {
        final PhpClass clazz = (PhpClass)resolvedElement;

        if (clazz.isInterface()) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.interface", clazz.getName()));
        }
        else if (clazz.isTrait() && !PhpLangUtil.equalsClassNames("self", classReference.getName())) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.trait", clazz.getName()));
        }
        else if (clazz.isAbstract()) {
          createErrorAnnotation(holder, expression, PhpBundle.message("annotation.new.expression.abstract", clazz.getName()));
        }

        final Method constructor = clazz.getConstructor();
        // A constructor not reachable from the enclosing class is reported with its access and
        // class.
        if (constructor != null && !constructorAccessibleInContext(constructor, containingClass)) {
          PhpClass constructorClass = constructor.getContainingClass();
          if (constructorClass != null) {
            createErrorAnnotation(holder, expression, PhpBundle.message("call.to.0.1.construct.from.invalid.context",
                                                                        constructor.getAccess(), constructorClass.getName()));
          }
        }
      }
    }
  }

  @Override
  public void visitPhpTraitUseRule(PhpTraitUseRule type) {
    super.visitPhpTraitUseRule(type);

    String alias = type.getAlias();
    // An alias that matches a method already in the named trait clashes with it.
    if (alias != null) {
      MethodReference methodReference = type.getOriginalReference();
      if (methodReference != null) {
        ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
        if (originalTraitReference != null) {
          PhpClass aClass = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
          if (aClass != null && aClass.findMethodByName(alias) != null) {
            createErrorAnnotation(holder, type.getNameNode(), PhpBundle.message("trait.already.contains.method", aClass.getName(), alias));
          }
        }
      }
    }

    if (type.isInsteadOf()) {
      final Collection<ClassReference> overrides = type.getOverrides();
      // `T::m insteadof;` needs at least one trait after insteadof.
      if (overrides.isEmpty()) {
        createErrorAnnotation(holder, type, PhpBundle.message("target.trait.should.be.specified"));
      }

      MethodReference methodReference = type.getOriginalReference();

      if (methodReference == null) {
        return;
      }

      checkRequiredTraitsArePresent(overrides, methodReference);

      ClassReference originalTraitReference = ObjectUtils.tryCast(methodReference.getFirstPsiChild(), ClassReference.class);
      // insteadof needs `Trait::method`; a bare method name is reported, and the fix makes the
      // reference absolute.
      if (originalTraitReference == null) {
        if (methodReference.getTextLength() != 0) {
          holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message(
            "inspection.message.absolute.method.reference.should.be.specified.for.insteadof.trait.use.rule"))
            .range(methodReference)
            .withFix(new PhpReplaceTraitMethodReferenceWithAbsoluteIntentionAction(methodReference))
            .create();
        }
        return;
      }

      PhpClass originalTrait = ObjectUtils.tryCast(originalTraitReference.resolve(), PhpClass.class);
      if (originalTrait == null) {
        return;
      }

      // A trait can't be excluded in favor of itself.
      for (ClassReference override : overrides) {
        if (PhpClassHierarchyUtils.classesEqual(ObjectUtils.tryCast(override.resolve(), PhpClass.class), originalTrait)) {
          createErrorAnnotation(
            holder,
            override,
            PhpBundle.message("method.0.can.t.be.overridden.with.same.trait.1", methodReference.getName(), originalTrait.getName())
          );
        }
      }
    }
    else if (type.getAlias() != null) {
      final MethodReference reference = type.getOriginalReference();
      // For an unqualified aliased method, resolving to methods in more than one trait is
      // ambiguous; each candidate trait gets a fix.
      if (reference == null || reference.getFirstPsiChild() instanceof ClassReference) {
        return;
      }
      final List<String> traitsNamesWithResolvedMethod =
        StreamEx.of(reference.multiResolve(false))
          .map(ResolveResult::getElement)
          .select(Method.class)
          .map(PhpClassMember::getContainingClass)
          .nonNull()
          .map(PhpNamedElement::getName)
          .collect(Collectors.toList());
      final String name = reference.getName();
      if (traitsNamesWithResolvedMethod.size() > 1) {
        final IntentionAction[] fixes = ContainerUtil.map2Array(traitsNamesWithResolvedMethod, IntentionAction.class,
                                                                traitName -> _lambda$visitPhpTraitUseRule$35(traitName));
        createErrorAnnotation(holder,
                              reference,
                              PhpBundle.message("an.alias.was.defined.for.method.0.which.exists.in.1", name,
                                                StringUtil.join(traitsNamesWithResolvedMethod, ", ")),
                              fixes);
      }
    }
  }

  /**
   * Every trait named after insteadof must be one of the class's used traits, compared
   * case-insensitively; the fix adds it to the use list. A class without used traits is skipped.
   */
  public void checkRequiredTraitsArePresent(Collection<ClassReference> overrides, MethodReference methodReference) {
    final PhpClass containingClass = PhpPsiUtil.getParentByCondition(methodReference, PhpClass.INSTANCEOF);
    if (containingClass != null) {
      Collection<String> usedTraitNames = new THashSet<>(CaseInsensitiveStringHashingStrategy.INSTANCE);
      ContainerUtil.addAll(usedTraitNames, containingClass.getTraitNames());

      if (!usedTraitNames.isEmpty()) {
        for (ClassReference override : overrides) {
          String fqn = override.getFQN();
          if (fqn != null && !usedTraitNames.contains(fqn)) {
            createErrorAnnotation(holder, override,
                                  PhpBundle.message("required.trait.0.wasn.t.added.to.1", PhpLangUtil.toShortName(fqn),
                                                    PhpLangUtil.toShortName(containingClass.getFQN())),
                                  new PhpAddTraitUseRuleQuickFix(fqn));
          }
        }
      }
    }
  }

  /**
   * True when the constructor can be called from contextClass. Example: a protected constructor of
   * Foo called in an unrelated Bar gives false, while from a subclass of Foo it gives true.
   */
  public static boolean constructorAccessibleInContext(@NotNull Method constructor, @Nullable PhpClass contextClass){
    final PhpClass clazz = constructor.getContainingClass();

    if (clazz == null) return true;

    // Inside the class itself, or inside a class that uses the constructor's trait, any access
    // works.
    final boolean insideClass = contextClass != null && (PhpClassHierarchyUtils.classesEqual(contextClass, clazz) ||
                                                         clazz.isTrait() && ArrayUtil.contains(clazz, contextClass.getTraits()));

    if (insideClass) return true;

    final boolean insideClassHierarchy = contextClass != null && (PhpClassHierarchyUtils.isSuperClass(clazz, contextClass, false) ||
                                                                  PhpClassHierarchyUtils.isSuperClass(contextClass, clazz, false));

    final PhpModifier.Access access = constructor.getAccess();

    // Otherwise private never works, protected needs the two classes to be related in either
    // direction, and public always works.
    return !access.isPrivate() && (insideClassHierarchy || !access.isProtected());

  }

  @Override
  public void visitPhpThrowExpression(PhpThrowExpression throwExpression) {
    super.visitPhpThrowExpression(throwExpression);

    PhpTypedElement argument = throwExpression.getArgument();
    // A thrown value whose type can't be a Throwable is an error.
    if (argument != null && !isCouldBeDerivedFromException(throwExpression.getProject(), argument)) {
      createErrorAnnotation(holder,
                            argument,
                            PhpBundle.message("inspection.wrong.exception.type.problem.throw"));
    }
  }

  @Override
  public void visitPhpCatch(Catch phpCatch) {
    super.visitPhpCatch(phpCatch);

    Collection<ClassReference> exceptionTypes = phpCatch.getExceptionTypes();
    for (ClassReference exceptionType : exceptionTypes) {
      // In catch the same test gives only a warning.
      if (exceptionType != null && !isCouldBeDerivedFromException(phpCatch.getProject(), exceptionType)) {
        holder.newAnnotation(HighlightSeverity.WARNING, PhpBundle.message("inspection.wrong.exception.type.problem.catch"))
          .range(exceptionType)
          .create();
      }
    }
  }

  @Override
  public void visitPhpStringLiteralExpression(StringLiteralExpression expression) {
    super.visitPhpStringLiteralExpression(expression);
    // Each interpolated part of a string that is more than a plain variable must be one of the
    // simple forms.
    for (PhpPsiElement psiChild = expression.getFirstPsiChild(); psiChild != null; psiChild = psiChild.getNextPsiSibling()) {
      PhpPsiElement firstPsiChild = psiChild.getFirstPsiChild();
      IElementType type = psiChild.getFirstChild().getNode().getElementType();
      // A plain variable with no inner PSI child passes; other parts need an inner child whose
      // class fits possiblePartOfStringInterpolation.
      if ((!(psiChild instanceof Variable) || firstPsiChild != null) &&
          (firstPsiChild == null || !possiblePartOfStringInterpolation(firstPsiChild.getClass(), type))) {
        createErrorAnnotation(holder, psiChild, PhpBundle.message("only.simple.expressions.are.allowed"));
      }
    }
    if (expression.isHeredoc()) {
      // Heredoc indentation rules; the returned range is relative to the literal and is shifted to
      // file offsets.
      Pair<TextRange, @Nls String> validationMessage = PhpFlexibleHeredocHelper.validateHeredocIndentation(expression);
      if (validationMessage != null) {
        holder.newAnnotation(HighlightSeverity.ERROR, validationMessage.second)
          .range(validationMessage.first.shiftRight(expression.getTextRange().getStartOffset()))
          .create();
      }
    }
    super.visitPhpStringLiteralExpression(expression);
  }

  /**
   * Variables, array accesses and nested strings always fit. Field, method and function references
   * fit only when the part starts with neither `${` nor a variable token, as in `{$o->m()}`.
   */
  public static boolean possiblePartOfStringInterpolation(Class<? extends PsiElement> element,
                                                          IElementType firstElementType) {
    return Variable.class.isAssignableFrom(element) ||
           ArrayAccessExpression.class.isAssignableFrom(element) ||
           StringLiteralExpression.class.isAssignableFrom(element) ||
           !PhpTokenTypes.DOLLAR_LBRACE.equals(firstElementType) &&
           !PhpStubElementTypes.VARIABLE.equals(firstElementType) &&
           (FieldReference.class.isAssignableFrom(element) ||
            MethodReference.class.isAssignableFrom(element) ||
            FunctionReference.class.isAssignableFrom(element));
  }

  @Override
  public void visitPhpGotoLabel(PhpGotoLabel label) {
    super.visitPhpGotoLabel(label);
    ASTNode nameNode = label.getNameNode();
    if (nameNode != null) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION).range(nameNode).textAttributes(PhpHighlightingData.GOTO_LABEL).create();
    }
  }

  /**
   * Throwable-compatible types pass directly. Otherwise the value may still be Throwable when any
   * non-primitive type is an unknown class or an interface; only known classes that are not
   * throwable give false. Example: `throw new stdClass()` gives false.
   */
  public static boolean isCouldBeDerivedFromException(@NotNull Project project, @NotNull PhpTypedElement typedElement) {
    PhpType t = typedElement.getType();
    PhpIndex phpIndex = PhpIndex.getInstance(project);
    if (!PhpType.THROWABLE.isConvertibleFromGlobal(project, t)) {
      for (@Nullable String type : t.global(project).getTypes()) {
        if (PhpType.isPrimitiveType(type)) {
          continue;
        }

        if (phpIndex.getClassesByFQN(type).isEmpty()) {
          return true;
        }

        if (!phpIndex.getInterfacesByFQN(type).isEmpty()) {
          return true;
        }
      }

      return false;
    }

    return true;
  }

  @Override
  public void visitPhpParameter(Parameter parameter) {
    super.visitPhpParameter(parameter);
    PsiElement method = PhpPsiUtil.getParentByCondition(parameter, Method.INSTANCEOF);

    // Parameters of doc @method entries are only colored.
    if (method instanceof PhpDocMethod) {
      PsiElement typeNode = getDeclaredTypeNode(parameter);
      highlightPhpDocType(typeNode);
      highlightInfo(parameter.getNameNode(), PhpHighlightingData.DOC_PARAMETER);
      return;
    }

    PsiElement defaultValue = parameter.getDefaultValue();
    if (defaultValue != null) {
      // A variadic parameter can't have a default.
      if (parameter.isVariadic()) {
        createErrorAnnotation(holder, defaultValue,
                            PhpBundle.message("variadic.parameter.cannot.have.a.default.value"));
      }
      else if (defaultValue instanceof PhpTypedElement) {
        PhpType defaultValueType = ((PhpTypedElement)defaultValue).getGlobalType();
        // A null default is checked elsewhere (nullable types), so only non-null defaults go
        // through the type compatibility check.
        if (!PhpType.intersects(PhpType.NULL, defaultValueType)) {
          checkParameterTypeCompatibility(parameter, defaultValue, defaultValueType);
        }
      }
      // Array defaults skip the constant-expression check; other defaults must be constant
      // expressions.
      if (!(defaultValue instanceof ArrayCreationExpression) && !PhpCodeValidationUtil.isAllowedAsConstantValue(defaultValue)) {
        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("expression.is.not.allowed.as.parameter.default.value"));
      }
    }

    // Any parameter after a variadic one is an error.
    if (parameter.isVariadic() && parameter.getNextPsiSibling() != null) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("only.the.last.parameter.can.be.variadic"));
    }

    // Class names in the parameter's type declaration are checked for reserved names and for
    // `static`.
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PhpTypeDeclaration) {
        for (ClassReference classReference : ((PhpTypeDeclaration)child).getClassReferences()) {
          checkParameterClassReference(classReference);
        }
      }
    }

    if ("this".equals(parameter.getName())) {
      createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.use.this.as.parameter"));
    }

    // Promoted constructor properties are both parameters and fields; their default is checked
    // like a property default.
    if (parameter.isPromotedField()) {
      if (defaultValue != null && parameter.getTypeDeclaration() != null) {
        checkTypedPropertyDefaultValue((PhpPromotedFieldParameterImpl)parameter, defaultValue);
      }

      Function parentFunction = (Function)PhpPsiUtil.getParentByCondition(parameter, Function.INSTANCEOF);
      // Promotion is allowed only in a non-abstract constructor and not on a variadic parameter.
      if (parentFunction instanceof Method && ((Method)parentFunction).getMethodType(false) == Method.MethodType.CONSTRUCTOR) {
        if (((Method)parentFunction).isAbstract()) {
          createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.declare.promoted.property.in.an.abstract.constructor"));
        }
        else if (parameter.isVariadic()) {
          createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.declare.variadic.promoted.property"));
        }
      }
      else {
        createErrorAnnotation(holder, parameter, PhpBundle.message("cannot.declare.promoted.property.outside.a.constructor"));
      }
      checkNotApplicableModifiers(parameter);
      checkCallablePropertyTypeDeclaration(parameter.getTypeDeclaration());
    }

    highlightInfo(parameter.getNameNode(), PhpHighlightingData.PARAMETER);
  }

  /**
   * On a promoted property only visibility modifiers are allowed; each other variable modifier is
   * reported, and `var` also gets a fix replacing it with public.
   */
  private void checkNotApplicableModifiers(Parameter parameter) {
    for (PsiElement child = parameter.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVARIABLE_MODIFIERS) &&
          !PhpPsiUtil.isOfType(child, PhpTokenTypes.tsVISIBILITY_MODIFIERS)) {
        PhpDeleteElementQuickFix deleteElementQuickFix = new PhpDeleteElementQuickFix(child);
        IntentionAction[] fixes;
        if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwVAR)) {
          fixes = new IntentionAction[]{deleteElementQuickFix, new PhpReplaceWithPublicQuickFix(child)};
        }
        else {
          fixes = new IntentionAction[]{deleteElementQuickFix};
        }
        createErrorAnnotation(holder, child, PhpBundle.message("only.visibility.modifiers.can.be.applied.to.promoted.property"), fixes);
      }
    }
  }

  /**
   * The parameter is reported when no member of its declared type accepts the default, or when it
   * declares false and gets a bool. Example: `int $x = 'a'`: int and string don't intersect, so
   * the error reads like "must be of type int, string given", with fixes to string and int|string.
   */
  private void checkParameterTypeCompatibility(Parameter parameter, PsiElement defaultValue, PhpType notNulldefaultValueType) {
    PhpType parameterType = parameter.getDeclaredType().global(parameter.getProject());
    if (parameterType.equals(PhpType.MIXED)) return;
    if (falseAndBooleanNonCompatible(parameterType, notNulldefaultValueType) ||
        !parameterType.isEmpty() && parameterType.filterOut(
          (t) -> !isCompatible(new PhpType().add(t), notNulldefaultValueType, defaultValue)).isEmpty()) {
      PhpType compatibleType = getCompatibleType(parameterType, notNulldefaultValueType);
      PhpType neededType = new PhpType();
      // Each class member of the declared type becomes null here, since a class-typed parameter
      // can only default to null.
      parameterType
        .getTypes()
        .stream()
        .map(type -> !PhpType.isPrimitiveType(type) ? "\\null" : type)
        .forEach(neededType::add);

      // Example: `Foo $x = 1` leaves only null, so the class-type message is used; type fixes are
      // offered because the suggestion, int, is primitive.
      if (neededType.equals(PhpType.NULL)) {
        IntentionAction[] fixes = IntentionAction.EMPTY_ARRAY;
        if (compatibleType != null && compatibleType.getTypes().stream().allMatch(PhpType::isPrimitiveType)) {
          fixes = getChangeParameterTypeFixes(parameter, defaultValue, parameterType, compatibleType);
        }

        createErrorAnnotation(holder, defaultValue,
                              PhpBundle.message("default.value.for.parameters.with.a.class.type.can.only.be.null"),
                              fixes);
      }
      else {
        IntentionAction[] fixes = getChangeParameterTypeFixes(parameter, defaultValue, parameterType, compatibleType);
        createErrorAnnotation(holder,
                              defaultValue,
                              PhpBundle.message("argument.passed.must.be.of.the.type.0.1.given", neededType, notNulldefaultValueType),
                              fixes);
      }
    }
  }

  private void checkParameterClassReference(ClassReference classReference) {
    checkInvalidClassName(classReference);
    if (isStaticKeywordClassReference(classReference)) {
      createErrorAnnotation(holder, classReference, PhpBundle.message("static.is.not.allowed.in.parameter.type.declaration"));
    }
  }

  /**
   * Only type names that PhpType counts as primitive get the primitive-type color.
   */
  private void highlightPrimitiveTypeHint(@Nullable PsiElement element) {
    PsiElement declaredTypeNode = getDeclaredTypeNode(element);
    if (declaredTypeNode != null && PhpType.isPrimitiveType(declaredTypeNode.getText())) {
      highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.PRIMITIVE_TYPE_HINT);
    }
  }

  @Override
  public void visitPhpFieldTypeDeclaration(PhpFieldType fieldTypeDeclaration) {
    super.visitPhpFieldTypeDeclaration(fieldTypeDeclaration);
    checkCallablePropertyTypeDeclaration(fieldTypeDeclaration);
  }

  /**
   * callable is not allowed as a property type.
   */
  private void checkCallablePropertyTypeDeclaration(@Nullable PhpTypeDeclaration fieldTypeDeclaration) {
    if (fieldTypeDeclaration == null) return;

    fieldTypeDeclaration.getClassReferences().stream()
      .filter(r -> PhpLangUtil.equalsClassNames("callable", r.getText()))
      .forEach(r -> createErrorAnnotation(holder, r, PhpBundle.message("php.annotator.typed.property.callable.is.illegal")));
  }

  /**
   * Checks each name in a type declaration, then, with union types, the union as a whole.
   */
  @Override
  public void visitPhpTypeDeclaration(PhpTypeDeclaration typeDeclaration) {
    final boolean isUnionTypeSupported = PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject());
    Collection<ClassReference> classReferences = typeDeclaration.getClassReferences();
    for (ClassReference reference : classReferences) {
      boolean isVoid = isVoid(reference);
      // With union types, void in a return type and mixed anywhere must stand alone; for example
      // `int|void` is reported at void.
      if (isUnionTypeSupported &&
          (isVoid && typeDeclaration instanceof PhpReturnType || reference.resolveLocalType().equals(PhpType.MIXED)) &&
          classReferences.size() > 1) {
        createErrorAnnotation(holder, reference,
                              PhpBundle.message("can.only.be.used.as.standalone.type", StringUtil.capitalize(reference.getText())),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }
      else if (isVoid && !(typeDeclaration instanceof PhpReturnType) &&
               PhpLanguageFeature.RETURN_VOID.isSupported(typeDeclaration.getProject())) {
        createErrorAnnotation(holder, reference, PhpBundle.message("void.can.only.be.used.as.return.type"),
                              getFixesForIncorrectVoidUsages(typeDeclaration, reference));
      }

      // Array notation such as `int[]` belongs only to doc types; the range covers the name
      // through its last bracket.
      if (getPluralDimension(reference) > 0) {
        createErrorAnnotation(holder, getRangeUntilLastBracket(reference), PhpBundle.message("plural.types.are.not.allowed.in.real.types"),
                              PhpRemoveBracketsFix.INSTANCE, PhpUpdateTypeFix.INSTANCE);
      }

      highlightPrimitiveTypeHint(reference);
    }

    // Union-level checks: duplicate members, `?` mixed with `|`, and `?mixed`.
    if (isUnionTypeSupported) {
      if (classReferences.size() > 1) {
        checkDuplicateTypes(classReferences);
        boolean nullReferenceExists = ((PhpTypeDeclarationImpl)typeDeclaration).findNullReference() != null;
        SyntaxTraverser.psiApi().children(typeDeclaration).filter(e -> _lambda$visitPhpTypeDeclaration$40(e))
          .forEach(element -> registerInvalidNullabilityNotationError(element, nullReferenceExists));
      }
      else if (typeDeclaration.isNullable() && classReferences.size() == 1 &&
               ContainerUtil.getFirstItem(classReferences).resolveLocalType().equals(PhpType.MIXED)) {
        PsiElement quest = typeDeclaration.getFirstChild();
        createErrorAnnotation(holder, quest, PhpBundle.message("union.types.mixed.cannot.be.nullable"),
                              new PhpDeleteElementQuickFix(quest, PhpBundle.message("quick.fix.delete", "?")));
      }

      // false and null can't stand alone. The member checked is the only non-null one, or the
      // first member when all are null. Examples: `false|null`, `?false` and `null` are reported;
      // `int|null` passes.
      if (!classReferences.isEmpty()) {
        List<ClassReference> notNullReferences = ContainerUtil.filter(classReferences, c -> _lambda$visitPhpTypeDeclaration$42(c));
        if (notNullReferences.size() <= 1) {
          ClassReference referenceToCheck = ContainerUtil.getFirstItem(notNullReferences, ContainerUtil.getFirstItem(classReferences));
          String name = referenceToCheck.getName();
          if (PhpLangUtil.equalsClassNames(name, "false") || PhpLangUtil.equalsClassNames(name, "null")) {
            createErrorAnnotation(holder, referenceToCheck,
                                  PhpBundle.message("type.null.and.false.cannot.be.used.as.as.standalone.type"));
          }
        }
      }
    }
  }

  /**
   * Counts `[]` pairs after the name; `int[][]` gives 2. Each condition moves sibling forward, so
   * the loop ends at the first token that is not a bracket of the expected kind.
   */
  private static int getPluralDimension(ClassReference reference) {
    PsiElement sibling = reference;
    int res = 0;
    while (PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chLBRACKET) &&
           PhpPsiUtil.isOfType(sibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(sibling, true), PhpTokenTypes.chRBRACKET)) {
      res++;
    }
    return res;
  }

  /**
   * Extends over every bracket token after the name, matched or not.
   */
  private static @NotNull TextRange getRangeUntilLastBracket(@NotNull ClassReference reference) {
    PsiElement lastBracket = reference;
    PsiElement next;
    while (PhpPsiUtil.isOfType(next = PhpPsiUtil.getNextSiblingIgnoreWhitespace(lastBracket, true), PhpTokenTypes.tsBRACKETS)) {
      lastBracket = next;
    }
    TextRange res = TextRange.create(reference.getTextRange().getStartOffset(), lastBracket.getTextRange().getEndOffset());
    return res;
  }

  /**
   * Low priority, so this delete fix sorts below the other fix offered for the same `?`.
   */
  private static class PhpDeleteElementQuickFixLowPriority extends PhpDeleteElementQuickFix implements LowPriorityAction {
    private PhpDeleteElementQuickFixLowPriority(@NotNull PsiElement element, @Nls String text) {
      super(element, text);
    }
  }

  /**
   * Fixes for a misplaced void or mixed. Example: `void $x` for a parameter gets only a
   * change-type fix with a null argument; a non-nullable union also gets one that adds null.
   */
  private static IntentionAction[] getFixesForIncorrectVoidUsages(
    PhpTypeDeclaration typeDeclaration,
    ClassReference reference
  ) {
    ArrayList<IntentionAction> fixes = new ArrayList<>();
    PhpType type = typeDeclaration.getType();
    PhpType nonNullableType = type.filterNull();

    if (
      nonNullableType.size() > 1 &&
      !PhpLanguageFeature.UNION_TYPES.isSupported(typeDeclaration.getProject())
    ) {
      return IntentionAction.EMPTY_ARRAY;
    }

    // `false|void` gets no fixes.
    if (nonNullableType.equals(PhpType.or(PhpType.FALSE, PhpType.VOID))) {
      return IntentionAction.EMPTY_ARRAY;
    }

    if (nonNullableType.size() > 1 || type.equals(PhpType.VOID) && !(typeDeclaration instanceof PhpReturnType)) {
      fixes.add(new PhpChangeTypeQuickFix(reference, null));
    }

    if (!type.isNullable() && !type.equals(PhpType.VOID)) {
      fixes.add(new PhpChangeTypeQuickFix(reference, PhpType.NULL.toString()));
    }

    return fixes.toArray(IntentionAction.EMPTY_ARRAY);
  }

  /**
   * Each reference is compared with those kept so far. On a match both are reported, each pointing
   * to the other, and the earlier one leaves the kept set, so a third copy pairs with nothing
   * already reported. Example: `bool|false`: false duplicates bool, so both are marked.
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

    return coveredBy(reference.getProject(), referenceFQN, possibleDuplicateFQN)
        || coveredBy(reference.getProject(), possibleDuplicateFQN, referenceFQN);
  }

  /**
   * True for these pairs: equal types; bool then false; a class then object; iterable then
   * Traversable or array; a polymorphic class signature only with object. isDuplicatedBy tries
   * both orders.
   */
  private static boolean coveredBy(@NotNull Project project, PhpType referenceFQN, PhpType possibleDuplicateFQN) {
    if (referenceFQN.getTypes().stream().anyMatch(PhpTypeSignatureKey.POLYMORPHIC_CLASS::isSigned)) {
      return PhpType.OBJECT.equals(possibleDuplicateFQN);
    }

    if (referenceFQN.equals(possibleDuplicateFQN)) {
      return true;
    }

    referenceFQN = referenceFQN.global(project);
    possibleDuplicateFQN = possibleDuplicateFQN.global(project);

    if (PhpType.BOOLEAN.equals(referenceFQN) && PhpType.FALSE.equals(possibleDuplicateFQN)) {
      return true;
    }

    if (!referenceFQN.filterOut(PhpType::isPrimitiveType).isEmpty() && PhpType.OBJECT.equals(possibleDuplicateFQN)) {
      return true;
    }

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
    // Deleting `?` is always offered; when the union has no null yet, turning `?` into `|null` is
    // offered too.
    PhpDeleteElementQuickFix deleteQuestionMark = new PhpDeleteElementQuickFixLowPriority(quest, PhpBundle.message("quick.fix.delete", "?"));

    final IntentionAction[] fixes;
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

  /**
   * Returns the element when it is a type node, else its first type-node child, or null.
   */
  private static PsiElement getDeclaredTypeNode(final @Nullable PsiElement element) {
    if (element == null) {
      return null;
    }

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
      // `?void` is reported; the fix deletes the `?`.
      if (returnType.isNullable() && isVoid(classReference)) {
        createErrorAnnotation(
          holder,
          returnType,
          PhpBundle.message("void.type.cannot.be.nullable"),
          new PhpDeleteElementQuickFix(returnType.getFirstChild(), PhpBundle.message("make.non.nullable")));
      }

      // `static` as a return type needs an enclosing class; type code fragments are exempt.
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

  /**
   * Decides whether one primitive member type accepts a default value. Class types never accept
   * one here.
   */
  private static boolean isCompatible(
    @NotNull PhpType parameterType,
    @NotNull PhpType defaultValueType,
    @NotNull PsiElement defaultValue
  ) {
    if (!parameterType.getTypes().stream().allMatch(PhpType::isPrimitiveType)) {
      return false;
    }

    // Literal defaults, and true or false, are compared by type; a float parameter also takes int,
    // so `float $x = 1` passes.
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


  /**
   * Only names in the global namespace with a leading backslash, such as `\int`, are checked
   * against reserved names.
   */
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

  /**
   * Without an argument, break or continue targets 1 level; a non-integer argument is looked up at
   * level 1 and reported as "any".
   */
  private void checkBreakOrContinue(StatementWithArgument breakOrContinue, AnnotationHolder holder) {
    PsiElement argument = breakOrContinue.getArgument();
    final Integer arg;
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
    // Example: `break 2;` inside a single loop finds no loop 2 levels up and is reported.
    if (loopStatement == null) {
      createErrorAnnotation(
        holder,
        breakOrContinue,
        PhpBundle.message("annotator.cannot.break.continue", arg != null? arg: "any"));
    } else {
      Finally finallyStatement = PhpPsiUtil.getParentByCondition(breakOrContinue, true, Finally.INSTANCEOF);
      checkJumpOutOfFinallyStatement(finallyStatement, breakOrContinue, loopStatement);
    }
  }

  @Override
  public void visitPhpGoto(PhpGoto element) {
    super.visitPhpGoto(element);

    Finally finallyStatement = PhpPsiUtil.getParentByCondition(element, true, Finally.INSTANCEOF);

    // Each possible target label is checked: jumping into a finally from outside it is an error,
    // and so is jumping out of a finally.
    for (ResolveResult resolveResult : element.multiResolve(false)) {
      PsiElement targetLabel = resolveResult.getElement();
      PsiElement targetFinally = PhpPsiUtil.getParentByCondition(targetLabel, true, Finally.INSTANCEOF);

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

  /**
   * Reported when the target is not inside the finally block that holds the jump.
   */
  private void checkJumpOutOfFinallyStatement(@Nullable Finally finallyStatement, @Nullable PsiElement jumpFrom, @Nullable PsiElement jumpTo) {
    if (jumpTo != null && finallyStatement != null && !PsiTreeUtil.isAncestor(finallyStatement, jumpTo, true)) {
      createErrorAnnotation(holder, jumpFrom, PhpBundle.message("annotator.jump.out.of.finally"));
    }
  }

  /**
   * Counts modifiers by kind while walking them in source order, so an error lands on the second
   * of a kind and order-dependent combinations are caught. Example: `final abstract` reports
   * abstract, while `abstract final` reports final.
   */
  private static void checkMemberModifiers(final @Nullable PhpClassMember member, @NotNull PhpModifierList modifierList, AnnotationHolder holder) {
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
          // Interface members can't be private or protected.
          if (isInterface && (PhpTokenTypes.kwPRIVATE == type || PhpTokenTypes.kwPROTECTED == type)) {
            createErrorAnnotation(holder,
                                  node.getPsi(),
                                  PhpBundle.message("access.type.for.interface.member.must.be.omitted"),
                                  new PhpDeleteElementQuickFix(node.getPsi()));
          }
          visibilityMod++;
        }

        // A second modifier of any kind is reported at that node, as in `public public`.
        if (staticMod > 1 || abstractnessMod > 1 || finalityMod > 1 || visibilityMod > 1) {
          createErrorAnnotation(holder, node.getPsi(), PhpBundle.message("multiple.modifiers.are.not.allowed"));
        }
      }
  }

  /**
   * Unresolved references and those whose interface-ness matches are skipped; the others get a fix
   * that moves them between extends and implements.
   */
  private void checkClassRefsOfAppropriateType(PhpClass clazz, boolean expectingInterfaces, final @NotNull List<ClassReference> referenceElements) {
    for (ClassReference classRef : referenceElements) {
      PsiElement element = classRef.resolve();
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


  @Override
  public void visitPhpYield(PhpYield element) {
    super.visitPhpYield(element);

    // `yield from` gets the keyword color on `from`.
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

  /**
   * A generator's declared return type must include Generator or be iterator-like, as the
   * inspection defines it; the message shows the type relative to the function's namespace.
   */
  private void checkCorrectReturnGeneratorType(@NotNull Function function) {
    PsiElement returnType = function.getTypeDeclaration();
    if (returnType != null && returnType.getTextLength() != 0) {
      PhpType declaredType = function.getDeclaredType().global(function.getProject());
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
      // For declare(strict_types) the checks are: first statement, no block mode, and a value of 0
      // or 1 (with fixes to either).
      if (DeclareImpl.getStrictTypesDirective((Declare)statement) != null) {
        if (!allowedPlaceForStrictTypesDeclareStatement(statement)) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.first.statement"));
        }
        else if (statement.getLastChild() instanceof GroupStatement) {
          createErrorAnnotation(holder, statement, PhpBundle.message("php.annotator.strict.types.block.mode"));
        }

        final PhpExpression value = PhpCodeInsightUtil.getStrictTypeDirectiveValue((Declare)statement);
        if (value != null && !"1".equals(value.getText()) && !"0".equals(value.getText())) {
          createErrorAnnotation(holder, value, PhpBundle.message("strict.types.declaration.must.have.0.or.1.as.its.value"),
                   new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 0), new PhpReplaceWithCorrectStrictTypeValueQuickFix(value, 1));
        }
      }
      // Directive names are checked for every declare statement, strict_types or not.
      checkSupportedDirectiveNames(statement);
    }
  }

  private void checkSupportedDirectiveNames(Statement statement) {
    // Names are compared lowercased with the known directives; each unknown one gets a fix per
    // directive the project supports.
    for (PsiElement directive : DeclareImpl.getDirectivesNames((Declare)statement)) {
      String directiveName = directive.getText();
      if (!PhpKeywordsCompletionContributor.ALL_DIRECTIVES.contains(StringUtil.toLowerCase(directiveName))) {
        createErrorAnnotation(holder, directive, PhpBundle.message("unsupported.declare.0", directiveName),
                              PhpChangeToSupportDirectiveQuickFix.getFixes(directive));
      }
    }
  }

  @Override
  public void visitPhpForeach(ForeachStatement foreach) {
    super.visitPhpForeach(foreach);
    Variable key = foreach.getKey();
    // A foreach key and value are write targets.
    checkIsVariableAssignable(key);
    checkIsVariableAssignable(((ForeachImpl)foreach).getValueExpression());
    PsiElement prevSibling = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(key, true);
    // `&$key` is not allowed; the error spans from `&` through the key, and the fix removes the
    // `&`.
    if (PhpPsiUtil.isOfType(prevSibling, PhpTokenTypes.opBIT_AND)) {
      holder.newAnnotation(HighlightSeverity.ERROR, PhpBundle.message("inspection.message.key.element.cannot.be.reference"))
        .range(TextRange.create(prevSibling.getTextRange().getStartOffset(), key.getTextRange().getEndOffset()))
        .withFix(new PhpDeleteElementQuickFix(prevSibling, PhpBundle.message("remove.pass.by.ref.sign")))
        .create();
    }
  }

  /**
   * strict_types must be the first statement after the opening tag; a shebang line before the tag
   * is skipped.
   */
  public static boolean allowedPlaceForStrictTypesDeclareStatement(PsiElement place) {
    PsiElement phpOpeningTag = place.getParent().getFirstChild();
    if (isShebang(phpOpeningTag)) {
      phpOpeningTag = phpOpeningTag.getNextSibling();
    }
    PsiElement declare = PhpPsiUtil.getNextSibling(phpOpeningTag, Conditions.not(Statement.INSTANCEOF));

    return PhpPsiUtil.isOfType(phpOpeningTag, PhpTokenTypes.PHP_OPENING_TAG) &&
        place == declare;
  }

  @Override
  public void visitPhpUnset(PhpUnset unsetStatement) {
    super.visitPhpUnset(unsetStatement);
    // unset of a static property is an error; other arguments are checked as write targets.
    for (PhpPsiElement argument : unsetStatement.getArguments()) {
      if (argument instanceof FieldReference && ((FieldReference)argument).isStatic()) {
        createErrorAnnotation(holder, argument, PhpBundle.message("static.property.cannot.be.unset"));
      }
      else {
        checkIsVariableAssignable(argument);
      }
    }
  }

  @Override
  public void visitPhpDocType(PhpDocType type) {
    super.visitPhpDocType(type);
    PsiElement declaredTypeNode = getDeclaredTypeNode(type);
    highlightPhpDocType(declaredTypeNode);
  }

  private void highlightPhpDocType(@Nullable PsiElement declaredTypeNode) {
    if (declaredTypeNode == null) {
      return;
    }
    highlightInfo(declaredTypeNode.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
  }

  @Override
  public void visitPhpDocTag(PhpDocTag tag) {
    super.visitPhpDocTag(tag);

    // @param variables get the parameter color and other tags' variables the doc variable color;
    // other tags have their references colored.
    if (tag instanceof PhpDocParamTag) {
      String name = tag.getName();
      PhpDocVariable var = PsiTreeUtil.getChildOfType(tag, PhpDocVariable.class);
      if (var == null) {
        return;
      }

      highlightInfo(var.getNode(), "@param".equalsIgnoreCase(name) ? PhpHighlightingData.DOC_PARAMETER : PhpHighlightingData.DOC_VAR);
    }
    else {
      PhpDocRef[] refs = PsiTreeUtil.getChildrenOfType(tag, PhpDocRef.class);
      if (refs != null) {
        for (PhpDocRef ref : refs) {
          highlightInfo(ref.getNode(), PhpHighlightingData.DOC_IDENTIFIER);
        }
      }

      if (tag instanceof PhpDocMethodTag) {
        // Return types of @method tags are colored as doc types.
        for (PsiElement docMethodType : PhpPsiUtil.getChildren(tag, e -> PhpPsiUtil.isOfType(e, PhpDocElementTypes.phpDocMethodType))) {
          highlightPhpDocType(docMethodType.getFirstChild());
        }
      }
    }
  }

  @Override
  public void visitPhpElement(PhpPsiElement element) {
    // Statements next to a namespace must be enclosed in a namespace too. A statement before a
    // namespace is reported unless it is a declare or HTML.
    if (!(element instanceof PhpNamespace) && !(element instanceof PhpDocComment) &&
        (element.getPrevPsiSibling() instanceof PhpNamespace ||
         !PhpPsiUtil.isOfType(element, PhpElementTypes.DECLARE, PhpElementTypes.HTML) &&
         element.getNextPsiSibling() instanceof PhpNamespace)) {
      createErrorAnnotation(holder, element,
                            PhpBundle.message("global.code.should.be.enclosed.in.global.namespace.declaration"));
    }

    if (element instanceof PhpDocMethod) {
      highlightInfo(((PhpDocMethod)element).getNameNode(), PhpHighlightingData.DOC_METHOD_IDENTIFIER);
    }
    if (element instanceof PhpDocProperty) {
      highlightInfo(((PhpDocProperty)element).getNameNode(), PhpHighlightingData.DOC_PROPERTY_IDENTIFIER);
    }

    // A class's doc comment triggers the doc-mode duplicate checks for @method and @property.
    if (element instanceof PhpDocComment) {
      PhpClass clazz = (PhpClass)ObjectUtils.tryCast(((PhpDocComment)element).getOwner(), PhpClass.class);
      if (clazz == null) {
        return;
      }
      markDuplicateMethods(clazz, true);
      markDuplicateFields(clazz, true);
    }

    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML)) {
      // Only the first HTML chunk in a file is checked: text before a namespace is an error unless
      // it is a shebang line.
      if (PhpPsiUtil.getPrevSiblingByCondition(element, e -> PhpPsiUtil.isOfType(e, PhpElementTypes.HTML)) == null) {
        PsiElement parent = element.getParent();
        if (parent instanceof GroupStatement &&
            parent.getParent() instanceof PhpFile &&
            !isShebang(element) &&
            PhpPsiUtil.getNextSiblingByCondition(element, PhpNamespace.INSTANCEOF) != null) {
          createErrorAnnotation(holder, element,
                                PhpBundle.message("no.content.allowed.before.namespace.declaration"));
        }
      }

    }
  }


  @Override
  public void visitPhpClassFieldsList(PhpClassFieldsList classFieldsList) {
    // The first field stands for the whole list, since the modifiers belong to the list.
    Field field = ContainerUtil.getFirstItem(classFieldsList.getFields());
    if (field == null) {
      return;
    }

    PhpModifierList modifierList = classFieldsList.getModifierList();
    if (modifierList == null) {
      return;
    }

    checkMemberModifiers(field, modifierList, holder);
  }

  private void markDuplicateMethods(PhpClass clazz, final boolean docMethods) {
    PhpClassHierarchyUtils.processMethods(clazz, clazz, new PhpClassHierarchyUtils.HierarchyMethodProcessor() {
      final Set<String> methodNames = new THashSet<>();

      @Override
      public boolean process(Method method, PhpClass subClass, PhpClass baseClass) {
        String name = StringUtil.toLowerCase(method.getName());
        if (!StringUtil.isEmpty(name) && !methodNames.add(name)) {
          if (docMethods == method instanceof PhpDocMethod) {
            createErrorAnnotation(holder, method.getNameIdentifier(),
                                  PhpBundle.message("method.with.same.name.already.defined.in.this.class"));
          }
        }
        return true;
      }
    }, true);
  }

  /**
   * Checks element one by one to choose nested "php" segment and the check it is shebang
   *
   * @param element to check
   * @return <tt>true</tt> is element is shebang character, <tt>false</tt> otherwise
   */
  public static boolean isShebang(@NotNull PsiElement element) {
    // A PHP HTML chunk is mapped to the HTML-language leaf at the same offset, where the `#!` text
    // is visible.
    if (PhpPsiUtil.isOfType(element, PhpElementTypes.HTML)) {
      PsiFile phpFile = element.getContainingFile();
      if (phpFile != null) {
        final PsiFile htmlFile = phpFile.getViewProvider().getPsi(HTMLLanguage.INSTANCE);
        if (htmlFile != null) {
          element = htmlFile.findElementAt(element.getTextOffset());
        }
      }
    }

    if (PhpPsiUtil.isOfType(element, XmlTokenType.XML_DATA_CHARACTERS) && element.getText().startsWith("#!")) {
      PsiElement next = element.getNextSibling();
      // After `#!`, whitespace and data are skipped up to the first newline; when the newline ends
      // the whitespace, one more sibling is skipped.
      while (next instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(next, XmlTokenType.XML_DATA_CHARACTERS)) {
        if (next instanceof PsiWhiteSpace) {
          String text = next.getText();
          int lineBreak = text.indexOf('\n');
          if (lineBreak != -1) {
            if (lineBreak == text.length() - 1) {
              next = next.getNextSibling();
            }
            break;
          }
        }

        next = next.getNextSibling();
      }
      // At the end of the siblings, the search continues after the parent.
      if (next == null) {
        next = element.getParent().getNextSibling();
      }
      // The line is a shebang only when PHP code follows it.
      if (PhpPsiUtil.isOfType(next, PhpElementTypes.PHP_OUTER_TYPE)) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Null nodes are skipped.
   */
  private void highlightInfo(@Nullable ASTNode node, TextAttributesKey textAttributeKey) {
    if (node == null) {
      return;
    }
    highlightInfo(node.getTextRange(), textAttributeKey);
  }

  private void highlightInfo(@NotNull TextRange range, TextAttributesKey textAttributeKey) {
    // in unit test mode the attribute key name is used as the message so tests can check it
    @NlsSafe String name = textAttributeKey.getExternalName();
    (isUnitTestMode ? holder.newAnnotation(HighlightSeverity.INFORMATION, name) : holder.newSilentAnnotation(HighlightSeverity.INFORMATION))
      .range(range).textAttributes(textAttributeKey)
      .create();
  }

  @Override
  public void visitPhpMatchExpression(PhpMatchExpression matchExpression) {
    super.visitPhpMatchExpression(matchExpression);
    // The first child is the `match` keyword.
    highlightInfo(matchExpression.getFirstChild().getNode(), PhpHighlightingData.KEYWORD);
    checkConditionToBodySeparator(matchExpression);
    checkDefaultArms(matchExpression);
    checkMatchArgumentIsHandled(matchExpression);
  }

  /**
   * Arms must use `=>`; each `:` is reported with a fix that replaces it.
   */
  private void checkConditionToBodySeparator(@NotNull PhpMatchExpression matchExpression) {
    Collection<PhpMatchArm> arms = PhpPsiUtil.getChildren(matchExpression, PhpMatchArm.class::isInstance);
    for (PhpMatchArm arm : arms) {
      SyntaxTraverser.psiApi()
        .children(arm)
        .filter(e -> PhpPsiUtil.isOfType(e, PhpTokenTypes.opCOLON))
        .forEach(opColon -> createErrorAnnotation(holder, opColon,
                                                  PhpBundle.message("invalid.condition.to.body.separator.should.be.used"),
                                                  new PhpReplaceWithOpHashFix(opColon)));
    }
  }

  private void checkMatchArgumentIsHandled(@NotNull PhpMatchExpression matchExpression) {
    PhpExpression argument = matchExpression.getArgument();
    // With a default arm or an unknown or mixed argument type, every value counts as handled.
    if (argument == null) return;
    PhpDefaultMatchArm defaultArm = matchExpression.getDefaultMatchArm();
    if (defaultArm != null) {
      return;
    }

    Project project = matchExpression.getProject();
    PhpType argumentType = argument.getGlobalType();
    if (argumentType.isEmpty() ||
        PhpType.intersects(argumentType, PhpType.MIXED) ||
        argumentType.hasUnknown()) {
      return;
    }

    PhpType cumulativeConditionsType = new PhpType();
    // The types of all arm conditions are merged and resolved globally.
    for (PhpMatchArm arm : matchExpression.getMatchArms()) {
      for (PhpExpression condition : arm.getConditions()) {
        cumulativeConditionsType.add(condition.getType());
      }
    }
    PhpType cumulativeGlobalConditionsType = cumulativeConditionsType.global(project);

    // Example: an int argument whose arms test only strings isn't covered; the fix adds a default
    // arm.
    if (!PhpStrictTypeCheckingInspection.isTypeCompatible(argumentType, cumulativeGlobalConditionsType)) {
      createErrorAnnotation(holder, argument, PhpBundle.message("annotator.unhandled.match.argument"),
                            new PhpAddDefaultMatchArmQuickFix(argument));
    }
  }

  private void checkDefaultArms(@NotNull PhpMatchExpression matchExpression) {
    List<PhpDefaultMatchArm> defaultArms = PhpPsiUtil.getChildren(matchExpression, PhpDefaultMatchArm.class::isInstance);
    // With more than one default arm, every `default` keyword is reported; the fix removes that
    // arm and its comma.
    if (defaultArms.size() <= 1) return;

    for (PhpDefaultMatchArm defaultArm : defaultArms) {
      PsiElement defaultKeyword = PhpPsiUtil.getChildOfType(defaultArm, PhpTokenTypes.kwDEFAULT);
      if (defaultKeyword != null) {
        createErrorAnnotation(holder, defaultKeyword,
                              PhpBundle.message("annotator.duplicate.default.match.condition"),
                              new PhpDeleteElementQuickFix(defaultArm,
                                                           PhpBundle.message("quickfix.remove.default.arm"), PhpTokenTypes.opCOMMA));
      }
    }
  }

  @Override
  public void visitPhpAttributesList(PhpAttributesList attributesList) {
    // Only the opening `#[` and closing `]` get the attribute color here.
    highlightInfo(attributesList.getFirstChild().getNode(), PhpHighlightingData.ATTRIBUTE);
    highlightInfo(attributesList.getLastChild().getNode(), PhpHighlightingData.ATTRIBUTE);

    // Attributes can't be placed on constants.
    if (PhpPsiUtil.isOfType(attributesList.getParent(), PhpElementTypes.CONSTANTS)) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attributes.are.inapplicable.for.constants"),
                            new PhpDeleteElementQuickFix(attributesList));
    }
    // Only whitespace, comments and other attribute lists may come before an attribute list.
    PsiElement prevInvalidSibling =
      PhpPsiUtil.getPrevSibling(attributesList, PsiWhiteSpace.class::isInstance, PsiComment.class::isInstance,
                                PhpAttributesList.class::isInstance);
    if (prevInvalidSibling != null) {
      createErrorAnnotation(holder, attributesList, PhpBundle.message("attribute.must.be.first.child.of.parent.element"),
                            new PhpMoveAttributeToStartOfElementQuickFix(attributesList));
    }
  }

  @Override
  public void visitPhpAttribute(PhpAttribute attribute) {
    PsiElement lParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chLPAREN);
    PsiElement rParen = PhpPsiUtil.getChildOfType(attribute, PhpTokenTypes.chRPAREN);
    TextRange attributeTextRange = attribute.getTextRange();
    // The name and the text after `)` get the attribute color, while the arguments keep their own
    // colors; an attribute without parentheses is colored whole.
    if (lParen != null && rParen != null) {
      highlightInfo(TextRange.create(attributeTextRange.getStartOffset(), lParen.getTextRange().getStartOffset()),
                    PhpHighlightingData.ATTRIBUTE);
      highlightInfo(TextRange.create(rParen.getTextRange().getEndOffset(), attributeTextRange.getEndOffset()),
                    PhpHighlightingData.ATTRIBUTE);
    }
    else {
      highlightInfo(attributeTextRange, PhpHighlightingData.ATTRIBUTE);
    }

    ParameterList list = attribute.getParameterList();

    PsiElement child = list != null ? list.getFirstChild() : null;
    while (child != null) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.opVARIADIC)) {
        createErrorAnnotation(holder, child, PhpBundle.message("cannot.use.unpacking.in.attribute.argument.list"));
      }
      child = child.getNextSibling();
    }

    // Attribute arguments must be constant expressions.
    for (PsiElement parameter : attribute.getParameters()) {
      if (!PhpCodeValidationUtil.isAllowedAsConstantValue(parameter)) {
        createErrorAnnotation(holder, parameter, PhpBundle.message("constant.expression.contains.invalid.operations"));
      }
    }
  }

  @Override
  public void visitPhpCase(PhpCase phpCase) {
    List<PsiElement> expressions = PhpPsiUtil.getChildren(phpCase, PhpExpression.INSTANCEOF);

    // `case 1, 2:` is invalid; the error spans from the first comma through the last expression.
    if (expressions.size() <= 1) return;
    PsiElement prevComma = PhpPsiUtil.getPrevSiblingIgnoreWhitespace(expressions.get(1), true);
    if (prevComma == null) return;
    createErrorAnnotation(holder, TextRange.create(prevComma.getTextRange().getStartOffset(),
                                                   ContainerUtil.getLastItem(expressions).getTextRange().getEndOffset()),
                          PhpBundle.message("invalid.syntax.for.multiple.case.expressions"),
                          PhpSplitIntoSeparateCasesQuickFix.INSTANCE);
  }

  private static void removeBrackets(@NotNull final ClassReference classReference) {
    PsiElement sibling;
    // Deletes bracket tokens directly after the reference; whitespace is not skipped.
    while (PhpPsiUtil.isOfType(sibling = classReference.getNextSibling(), PhpTokenTypes.tsBRACKETS)) {
      sibling.delete();
    }
  }

  /**
   * Parses the elements between the delimiters wrapped in format, inside a dummy `list(...) =
   * $a;`, and puts its first PSI child in place of element. Missing delimiters leave element
   * unchanged.
   */
  private static void replaceMultiAssignmentElement(@NotNull Project project, @NotNull PsiElement element,
                                                    PsiElement lParen,
                                                    PsiElement rParen,
                                                    String format) {
    if (lParen == null || rParen == null) {
      return;
    }

    String elementsText = element.getText().substring(lParen.getTextRangeInParent().getEndOffset(),
                                                      rParen.getTextRangeInParent().getStartOffset());
    String arrayText = String.format(format, elementsText);
    final MultiassignmentExpression multiAssignment = PhpPsiElementFactory.createPhpPsiFromText(project,
                                                                                                MultiassignmentExpression.class,
                                                                                                String.format("list(%s) = $a;",
                                                                                                              arrayText));
    element.replace(multiAssignment.getFirstPsiChild());
  }

  private static class PhpReplaceWithOpHashFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithOpHashFix(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The `=>` token is taken from a parsed dummy match expression.
      startElement
        .replace(PhpPsiElementFactory.createFromText(project, PhpTokenTypes.opHASH_ARRAY, "match(1) { true => 1 };"));
    }

    @NotNull
    @IntentionFamilyName
    @Override
    public String getFamilyName() {
      return PhpBundle.message("replace.with.01", "'=>'");
    }

    @NotNull
    @IntentionName
    @Override
    public String getText() {
      return getFamilyName();
    }
  }

  private static class PhpRemoveVariableIntention extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpRemoveVariableIntention(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // Removes the variable together with its adjoining comma.
      PhpCodeEditUtil.removeStatementWithDelivery(startElement, PhpTokenTypes.opCOMMA);
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
      final Variable variable = ObjectUtils.tryCast(getStartElement(), Variable.class);
      return variable != null ? PhpBundle.message("annotator.fix.remove", variable.getText()) : getFamilyName();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return PhpBundle.message("remove.variable");
    }
  }

  public static class PhpReplaceNullableNotationWithNullAsPartOfUnionType extends LocalQuickFixAndIntentionActionOnPsiElement {

    protected PhpReplaceNullableNotationWithNullAsPartOfUnionType(PsiElement quest) {
      super(quest);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // Runs only when the type has no null member yet.
      PhpTypeDeclarationImpl typeDeclaration = ObjectUtils.tryCast(startElement.getParent(), PhpTypeDeclarationImpl.class);
      if (typeDeclaration != null && typeDeclaration.findNullReference() == null) {
        replaceNullableNotationWithNullReference(typeDeclaration, startElement);
      }
    }

    public static void replaceNullableNotationWithNullReference(@NotNull PhpTypeDeclarationImpl typeDeclaration,
                                                                @NotNull PsiElement nullableNotation) {
      // null is added to the union before the `?` is deleted.
      typeDeclaration.addTypeReference("null");
      nullableNotation.delete();
    }

    @NotNull
    @IntentionName
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }

    @NotNull
    @IntentionFamilyName
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.name.replace.nullable.notation.with.null.as.part.union.type");
    }
  }

  static final class PhpRemoveUnionTypeReference extends LocalQuickFixAndIntentionActionOnPsiElement {
    @Override
    public boolean startInWriteAction() {
      return false;
    }

    private PhpRemoveUnionTypeReference(ClassReference classReferenceToRemove, ClassReference found) {
      super(classReferenceToRemove, found);
    }

    @Override
    public void invoke(@NotNull final Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull final PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // When the two references differ in text, the user picks which to remove; the highlight
      // follows the selection and is dropped when the popup closes.
      if (editor != null && !startElement.textMatches(endElement)) {
        final ScopeHighlighter highlighter = new ScopeHighlighter(editor);
        JBPopupFactory.getInstance()
          .createPopupChooserBuilder(Arrays.asList(startElement, endElement))
          .setMovable(false).setRequestFocus(true).setResizable(false)
          .setRenderer(SimpleListCellRenderer.create("", item -> PhpBundle.message("php.remove.doc.tag.quick.fix.family.name", item.getText())))
          .setItemChosenCallback((PsiElement element) -> CommandProcessor.getInstance().executeCommand(project, () -> WriteAction.run(
            () -> removeClassReference(element)), element.getText(), null))
          .setItemSelectedCallback((PsiElement item) -> {
            if (item == null) return;
            highlighter.dropHighlight();
            highlighter.highlight(item, Collections.singletonList(item));
          })
          .setTitle(PhpBundle.message("popup.title.select.reference.to.remove"))
          .addListener(new JBPopupListener() {
            @Override
            public void onClosed(@NotNull LightweightWindowEvent event) {
              highlighter.dropHighlight();
            }
          })
          .createPopup()
          .showInBestPositionFor(editor);
      }
      else {
        WriteAction.run(() -> removeClassReference(startElement));
      }
    }

    public static void removeClassReference(PsiElement item) {
      // Removal happens only when the file can be made writable; the adjoining `|` goes with it.
      if (ReadonlyStatusHandler.ensureFilesWritable(item.getProject(), new VirtualFile[]{item.getContainingFile().getVirtualFile()})) {
        PhpCodeEditUtil.removeStatementWithDelivery(item, PhpTokenTypes.opBIT_OR);
      }
    }

    @NotNull
    @IntentionName
    @Override
    public String getText() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }

    @NotNull
    @IntentionFamilyName
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.name.remove.duplicated.type");
    }
  }

  protected static class PhpRemoveBracketsFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpRemoveBracketsFix();

    @Override
    public @IntentionName @NotNull String getText() {
      return PhpBundle.message("intention.name.remove.brackets");
    }

    @Override
    public @NotNull @IntentionFamilyName String getFamilyName() {
      return getText();
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    /**
     * Acts on the caret: the type declaration of the owner there, and the reference whose
     * name-plus-brackets range contains the caret.
     */
    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      final int caretOffset = editor.getCaretModel().getOffset();
      final PhpTypeDeclaration typeDeclaration = getTypeDeclarationAt(file, caretOffset);
      if (typeDeclaration == null) return;

      final ClassReference classReference = ContainerUtil.find(typeDeclaration.getClassReferences(),
                                                               ref -> getRangeUntilLastBracket(ref).containsOffset(caretOffset));
      if (classReference == null) return;

      removeBrackets(classReference);
    }

    @Nullable
    public static PhpTypeDeclaration getTypeDeclarationAt(final PsiFile file, final int caretOffset) {
      PsiElement elementAt = file.findElementAt(caretOffset);
      final PhpTypeDeclarationOwner<?> typeDeclarationOwner =
        (PhpTypeDeclarationOwner<?>)PhpPsiUtil.getParentByCondition(elementAt, PhpTypeDeclarationOwner.class::isInstance);
      return typeDeclarationOwner != null ? typeDeclarationOwner.getTypeDeclaration() : null;
    }
  }

  private static class PhpUpdateTypeFix implements IntentionAction {
    final static IntentionAction INSTANCE = new PhpUpdateTypeFix();

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      return PhpBundle.message("intention.name.replace.brackets.with.types");
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    /**
     * Strips brackets from every plural name and remembers its dimension.
     */
    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PhpTypeDeclaration typeDeclaration = PhpRemoveBracketsFix.getTypeDeclarationAt(file, editor.getCaretModel().getOffset());
      assert typeDeclaration != null;

      final TObjectIntHashMap<PhpType> unpluralisedTypes = new TObjectIntHashMap<>();
      for (ClassReference classReference : typeDeclaration.getClassReferences()) {
        final int pluralDimension = getPluralDimension(classReference);
        if (pluralDimension > 0) {
          removeBrackets(classReference);
          unpluralisedTypes.put(classReference.resolveLocalType().global(project), pluralDimension);
        }
      }

      // Starts from the declaration's global type, taken after the brackets were removed; each
      // recorded type is then passed to PhpType.filter and its pluralised form is added, and the
      // result goes to typeDeclaration.update.
      final PhpType[] newType = {new PhpType().add(typeDeclaration.getGlobalType())};
      unpluralisedTypes.forEachEntry((type, dimension) -> {
        newType[0] = newType[0].filter(type).add(type.pluralise(dimension));
        return true;
      });

      typeDeclaration.update(newType[0]);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpReplaceWithQuestionQuickFix implements IntentionAction {
    /**
     * Kept as an array because createErrorAnnotation takes its fixes as varargs.
     */
    static final IntentionAction[] INSTANCE = new IntentionAction[]{new PhpReplaceWithQuestionQuickFix()};

    @Override
    @IntentionName
    @NotNull
    public String getText() {
      return PhpBundle.message("replace.with.quest");
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      // Finds the member reference at the caret and replaces the `??` after its qualifier with
      // `?`.
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      MemberReference fieldReference = (MemberReference) PhpPsiUtil.getParentByCondition(element, false, MemberReference.class::isInstance);

      PhpExpression classReference = fieldReference != null ? fieldReference.getClassReference() : null;
      PsiElement nextSibling = PhpPsiUtil.getNextSiblingIgnoreWhitespace(classReference, true);
      if (PhpPsiUtil.isOfType(nextSibling, PhpTokenTypes.opCOALESCE)) {
        nextSibling.replace(PhpPsiElementFactory.createQuest(project));
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpMakeReferenceAbsoluteQuickFix implements IntentionAction {
    private final String myTraitName;

    private PhpMakeReferenceAbsoluteQuickFix(String traitName) {
      myTraitName = traitName;
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.append.absolute.trait", myTraitName);
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      PsiElement cursorElement = file.findElementAt(editor.getCaretModel().getOffset());
      PsiElement elementToReplace = PhpPsiUtil.getParentByCondition(cursorElement, false, MethodReference.class::isInstance);
      if (elementToReplace == null) {
        return;
      }

      PsiElement elementPart = PhpPsiElementFactory.createPhpPsiFromText(project, MethodReference.class,
                                                                         String.format("class a { use T1 {%s::%s}}", myTraitName, elementToReplace.getText()));
      elementToReplace.replace(elementPart);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpAddTraitUseRuleQuickFix implements IntentionAction {
    private final String myTraitFQN;

    private PhpAddTraitUseRuleQuickFix(String traitFQN) {
      myTraitFQN = traitFQN;
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return PhpBundle.message("intention.name.add.trait.to.use.list", PhpLangUtil.toShortName(myTraitFQN));
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.trait.to.use.list");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      // Works on the use list at the caret.
      PsiElement cursorElement = file.findElementAt(editor.getCaretModel().getOffset());
      PhpUseList useList = (PhpUseList)PhpPsiUtil.getParentByCondition(cursorElement, PhpUseList.INSTANCEOF);
      if (useList == null) {
        return;
      }

      PhpUse lastUse = (PhpUse)ArrayUtil.getLastElement(useList.getDeclarations());
      PsiElement lastElement;
      // The new entry goes after a comma following the last declaration, or after the list's first
      // child when there are no declarations.
      if (lastUse != null) {
        PsiElement comma = PhpPsiElementFactory.createComma(project);
        lastElement = useList.addAfter(comma, lastUse);
      }
      else {
        lastElement = useList.getFirstChild();
      }

      PhpPsiElement inScope = PhpCodeInsightUtil.findScopeForUseOperator(cursorElement);
      if (inScope == null) {
        return;
      }

      // The trait name is qualified relative to the scope where the use can see it, then parsed
      // from a dummy class.
      String importedName = PhpCodeInsightUtil.createQualifiedName(inScope, myTraitFQN);
      PhpUse elementPart = PhpPsiElementFactory.createPhpPsiFromText(project, PhpUse.class, "<?php class a { use " + importedName + ";}");
      useList.addAfter(elementPart, lastElement);
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpMoveAttributeToStartOfElementQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpMoveAttributeToStartOfElementQuickFix(PhpAttributesList attribute) {
      super(attribute);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // A copy is placed before the parent's first child, then the original is deleted.
      PsiElement elementToMove = startElement.getParent();
      PsiElement copyElement = startElement.copy();

      elementToMove.addBefore(copyElement, elementToMove.getFirstChild());
      startElement.delete();
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.move.attribute.to.start.element");
    }
  }

  private static class PhpReplaceWithPublicQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithPublicQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      // The `public` keyword is taken from a modifier list built by the factory.
      PsiElement newModifierList = PhpPsiElementFactory.createModifierList(project, PhpModifier.PUBLIC_IMPLEMENTED_DYNAMIC);
      PsiElement newModifier = PhpPsiUtil.getChildOfType(newModifierList, PhpTokenTypes.kwPUBLIC);
      startElement.replace(newModifier);
    }

    @Override
    @NotNull
    @IntentionName
    public String getText() {
      return getFamilyName();
    }

    @Override
    @NotNull
    @IntentionFamilyName
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.public");
    }
  }

  public static class PhpAddDefaultMatchArmQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpAddDefaultMatchArmQuickFix(@Nullable PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(startElement, PhpMatchExpression.class::isInstance);
      // Expects to run inside a match expression that has no default arm yet.
      assert matchExpression != null && matchExpression.getDefaultMatchArm() == null;
      appendDefaultMatchArmWithText(project, matchExpression, "throw new \\Exception('Unexpected match value')");
      if (editor == null) return;
      // Pending PSI changes are pushed to the document before the template starts on the new arm's
      // body.
      PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());
      runTemplate(project, editor, file);
    }

    public static void appendDefaultMatchArmWithText(@NotNull Project project,
                                                     @NotNull PhpMatchExpression matchExpression,
                                                     @NotNull String defaultArmText) {
      PsiElement toAddAfter = ContainerUtil.getLastItem(matchExpression.getMatchArms());
      // A comma goes after the last arm, then the default arm after it.
      toAddAfter = matchExpression.addAfter(PhpPsiElementFactory.createComma(project), toAddAfter);
      matchExpression.addAfter(createDefaultMatchArm(project, defaultArmText), toAddAfter);
    }

    /**
     * Finds the new default arm from the caret and starts an inline template over its body so the
     * user can edit it in place.
     */
    private static void runTemplate(@NotNull Project project, Editor editor, PsiFile file) {
      PsiElement elementAtCaret = file.findElementAt(editor.getCaretModel().getOffset());
      PhpMatchExpression matchExpression =
        (PhpMatchExpression)PhpPsiUtil.getParentByCondition(elementAtCaret, false, PhpMatchExpression.class::isInstance);
      assert matchExpression != null;
      PhpDefaultMatchArm defaultMatchArm = matchExpression.getDefaultMatchArm();
      assert defaultMatchArm != null;
      PhpExpression body = defaultMatchArm.getBodyExpression();
      assert body != null;
      editor.getCaretModel().moveToOffset(body.getTextRange().getStartOffset());
      TemplateBuilderImpl builder = new TemplateBuilderImpl(body);
      builder.replaceElement(body, new ConstantNode(body.getText()));
      TemplateManager.getInstance(project).startTemplate(editor, builder.buildInlineTemplate());
    }

    @NotNull
    private static PhpDefaultMatchArm createDefaultMatchArm(@NotNull Project project, @NotNull String defaultArmText) {
      PhpDefaultMatchArm defaultMatchArm =
        PhpPsiElementFactory.createFromText(project, PhpDefaultMatchArm.class, "match (a) { default => " + defaultArmText + "};");
      assert defaultMatchArm != null;
      return defaultMatchArm;
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.add.default.match.arm");
    }
  }

  private static class PhpReplaceWithDefineQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithDefineQuickFix(@Nullable PsiElement constDeclaration) {
      super(constDeclaration);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      Constant constant = (Constant)startElement;
      PsiElement value = constant.getValue();
      if (value == null) return;

      // Example: `const A = 1;` in namespace N becomes `define("N\A", 1);`, inserted before the
      // const statement before the original is deleted.
      String define = String.format("define(\"%s\", %s);", PhpLangUtil.toPresentableFQN(constant.getFQN()), value.getText());
      PsiElement parent = constant.getParent();
      parent.getParent()
        .addBefore(PhpPsiElementFactory.createPhpPsiFromText(project, PhpDefine.class, define).getParent(), parent);
      PhpMoveFileConstantProcessor.deleteOriginalConstantDeclaration(constant);
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.define.call");
    }
  }

  private static class PhpReplaceWithConstantQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithConstantQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpClassFieldsList originalList = (PhpClassFieldsList)startElement.getParent();
      // A copy of the list with only this field supplies the modifiers that precede the field.
      PhpClassFieldsList list = FieldImpl.copyListWithSingleField((Field)startElement, originalList);
      Field field = ContainerUtil.getFirstItem(list.getFields());
      PsiElement defaultValue = field.getDefaultValue();
      if (defaultValue == null) return;

      String text = list.getText();
      // keeps the modifiers that precede the field in its declaration list
      String constantText = String.format("class a{%s const %s = %s;}",
                                          text.substring(0, field.getTextRangeInParent().getStartOffset()), field.getName(),
                                          defaultValue.getText());
      // The constant list parsed from a dummy class goes before the original list, then the field
      // and its doc comment are removed.
      originalList.getParent()
        .addBefore(PhpPsiElementFactory.createPhpPsiFromText(project, PhpClassConstantsListImpl.class, constantText),
                   originalList);
      PhpMoveClassMemberBase.removeFieldWithPhpDoc((Field)startElement);
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.class.constant");
    }
  }

  private static class PhpDeleteFieldQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpDeleteFieldQuickFix(Field field) {
      super(field);
    }

    @Override
    public void invoke(@NotNull Project project,
                       @NotNull PsiFile file,
                       @Nullable Editor editor,
                       @NotNull PsiElement startElement,
                       @NotNull PsiElement endElement) {
      PhpMoveClassMemberBase.removeFieldWithPhpDoc((Field)startElement);
    }

    @IntentionName
    @NotNull
    @Override
    public String getText() {
      return getFamilyName();
    }

    @IntentionFamilyName
    @NotNull
    @Override
    public String getFamilyName() {
      return PhpBundle.message("intention.family.name.delete.field");
    }
  }


  private static class PhpSplitIntoSeparateCasesQuickFix implements IntentionAction {
    static final IntentionAction INSTANCE = new PhpSplitIntoSeparateCasesQuickFix();

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.split.into.separate.case.statements");
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
      return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
      // Example: `case 1, 2, 3:` becomes `case 1: case 2: case 3:`; each new case is inserted
      // before the previous anchor, so the original order is kept.
      PhpCase phpCase = PhpPsiUtil
        .getParentByCondition(file.findElementAt(editor.getCaretModel().getOffset()), PhpCase.INSTANCEOF);
      if (phpCase == null) return;

      List<PsiElement> children = PhpPsiUtil.getChildren(phpCase, PhpExpression.INSTANCEOF);
      PsiElement anchor = phpCase;
      // the last expression stays in the original case, the others move to new empty cases before it
      for (int i = children.size() - 2; i >= 0; i--) {
        PsiElement child = children.get(i);
        PhpCodeEditUtil.removeStatementWithDelivery(child, PhpTokenTypes.opCOMMA);
        PhpCase emptyCase = PhpPsiElementFactory.createPhpPsiFromText(project, PhpCase.class,
                                                                      String.format("switch(){case %s: }", child.getText()));
        anchor = anchor.getParent().addBefore(emptyCase, anchor);
      }
    }

    @Override
    public boolean startInWriteAction() {
      return true;
    }
  }

  private static class PhpChangeToSupportDirectiveQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final String myDirectiveName;

    private PhpChangeToSupportDirectiveQuickFix(PsiElement element, String name) {
      super(element);
      myDirectiveName = name;
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The supported name is taken from a parsed `declare(name=1)`.
      Declare declare = PhpPsiElementFactory.createPhpPsiFromText(project, Declare.class, String.format("declare(%s=1)", myDirectiveName));
      PsiElement name = ContainerUtil.getFirstItem(DeclareImpl.getDirectivesNames(declare));
      if (name == null) return;
      startElement.replace(name);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myDirectiveName);
    }

    public static IntentionAction[] getFixes(@NotNull PsiElement directiveName) {
      return StreamEx.of(PhpKeywordsCompletionContributor.getSupportedDeclareDirectives(directiveName.getProject()))
        .map(name -> new PhpChangeToSupportDirectiveQuickFix(directiveName, name))
        .toArray(IntentionAction.class);
    }
  }

  private static class PhpReplaceWithCorrectStrictTypeValueQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private final int myValue;

    private PhpReplaceWithCorrectStrictTypeValueQuickFix(PsiElement directiveValue, int value) {
      super(directiveValue);
      myValue = value;
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with", myValue);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The value token is taken from a parsed `declare(strict_types=N)`.
      Declare declare = PhpPsiElementFactory.createPhpPsiFromText(project, Declare.class, "declare(strict_types=" + myValue + ")");
      PhpExpression value = PhpCodeInsightUtil.getStrictTypeDirectiveValue(declare);
      if (value == null) return;
      startElement.replace(value);
    }
  }

  private static class PhpReplaceWithNullCheckQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithNullCheckQuickFix(PsiElement issetCheck) {
      super(issetCheck);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      PsiElement element = getStartElement();
      // With one argument the fix text shows the exact replacement, such as `$x !== null`.
      if (element instanceof PhpIsset && ((PhpIsset)element).getVariables().length == 1) {
        return PhpBundle.message("intention.family.name.replace.with", ((PhpIsset)element).getVariables()[0].getText() + " !== null");
      }
      return getFamilyName();
    }

    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      PhpExpression[] variables = ((PhpIsset)startElement).getVariables();

      int i = 0;
      List<String> toCheckInIsset = new ArrayList<>(); // concrete variables in position of direct access to isset()
      List<PsiElement> finalArguments = new ArrayList<>(); // final arguments that will be joined by && in replacement code

      // Runs of arguments that isset accepts stay grouped in isset(...), and each other argument
      // becomes `x !== null`, joined with `&&`. Example: `isset($a, $b, f(), $c)` becomes
      // `isset($a,$b)&&f() !== null&&isset($c)`.
      while (i < variables.length) {
        while (i < variables.length && allowedForIssetCheck(variables[i])) {
          toCheckInIsset.add(variables[i++].getText());
        }
        if (!toCheckInIsset.isEmpty()) {
          String issetText = "isset(" + StringUtil.join(toCheckInIsset, ",") + ")";

          finalArguments.add(PhpPsiElementFactory.createPhpPsiFromText(project, PhpIsset.class, issetText));
          toCheckInIsset.clear();
        }
        while (i < variables.length && !allowedForIssetCheck(variables[i])) {
          finalArguments.add(PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class, variables[i++].getText() + " !== null"));
        }
      }

      // A single part replaces the call directly; otherwise the parts are joined with `&&` and
      // parsed as one binary expression.
      final PsiElement toReplace =
        finalArguments.size() == 1 ? finalArguments.get(0)
                                   : PhpPsiElementFactory.createPhpPsiFromText(project, BinaryExpression.class,
                                                          StringUtil.join(finalArguments, (e) -> e.getText(), "&&"));

      startElement.replace(toReplace);
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.check");
    }
  }

  private static class PhpReplaceWithArrayQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    protected PhpReplaceWithArrayQuickFix(@Nullable PsiElement listElement) {
      super(listElement);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The text between the outermost parentheses of `list(...)` becomes `[...]`.
      ASTNode node = startElement.getNode();
      ASTNode lParen = node.findChildByType(PhpTokenTypes.chLPAREN);
      ASTNode rParen = PhpPsiUtil.getLastChildByType(node, PhpTokenTypes.chRPAREN);

      if (lParen != null && rParen != null) {
        replaceMultiAssignmentElement(project, startElement, lParen.getPsi(), rParen.getPsi(), "[%s]");
      }
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public @NotNull
    String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.array");
    }
  }

  private static class PhpReplaceWithListQuickFix extends LocalQuickFixAndIntentionActionOnPsiElement {
    private PhpReplaceWithListQuickFix(PsiElement array) {
      super(array);
    }

    @Override
    public @IntentionName @NotNull String getText() {
      return getFamilyName();
    }

    public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // The array literal's first and last children are its brackets; the pattern element holding
      // it is replaced with `list(...)`.
      replaceMultiAssignmentElement(project, startElement.getParent(), startElement.getFirstChild(), startElement.getLastChild(), "list(%s)");
    }

    @Override
    public @NotNull String getFamilyName() {
      return PhpBundle.message("intention.family.name.replace.with.list");
    }
  }

  /**
   * A class of the hierarchy of the referencing class that declares the referenced member and is above the declaring
   * class: the member is reachable through it. Stops the walk once one is found.
   */
  private static boolean _lambda$hasCommonSuper$14(PhpClass declaringClass, MemberReference reference, boolean[] commonSuper, PhpClass aClass) {
    String name = reference.getName();
    // Counts methods, fields and constants declared directly in aClass.
    boolean declares = name != null && (aClass.findOwnMethodByName(name) != null || aClass.findOwnFieldByName(name, false) != null ||
                                        aClass.findOwnFieldByName(name, true) != null);
    // Returning false stops the walk over the supers once the flag is set.
    if (declares && PhpClassHierarchyUtils.isSuperClass(aClass, declaringClass, true)) {
      commonSuper[0] = true;
      return false;
    }
    return true;
  }

  /** Where only compile-time constant expressions may stand: constant values, field and parameter defaults. */
  private static boolean _lambda$visitPhpClassReference$15(PsiElement element) {
    return element instanceof Field || element instanceof Constant || element instanceof Parameter;
  }

  /** A class constant reference of the constant's name. */
  private static boolean _lambda$expressionHasReferenceToConstant$28(Field constant, ClassConstantReference reference) {
    return PhpLangUtil.equalsClassConstantNames(reference.getName(), constant.getName());
  }

  /** A class constant reference through {@code self}, {@code static} or the name of the constant's own class. */
  private static boolean _lambda$expressionHasReferenceToConstant$29(Field constant, ClassConstantReference reference) {
    PsiElement classReference = reference.getClassReference();
    if (PhpLangUtil.isSelfReference(classReference) || PhpLangUtil.isStaticReference(classReference)) return true;
    PhpClass containingClass = constant.getContainingClass();
    // Other qualifiers count when their FQN names the constant's own class.
    return classReference instanceof ClassReference && containingClass != null &&
           PhpLangUtil.equalsClassNames(((ClassReference)classReference).getFQN(), containingClass.getFQN());
  }

  /** The types {@code define()} takes as a value: scalars, null and arrays. */
  private static boolean _lambda$allowedDefineValue$34(PhpIndex index, String type) {
    // index is not used by the check.
    return PhpType.SCALAR.getTypes().contains(type) || PhpType.isNull(type) || PhpType.isArray(type) ||
           type.equals(PhpType._TRUE) || type.equals(PhpType._FALSE);
  }

  /** The fix that adds a rule for the trait to the use list. */
  private static IntentionAction _lambda$visitPhpTraitUseRule$35(String traitName) {
    return new PhpAddTraitUseRuleQuickFix(traitName);
  }

  /** The {@code ?} of a nullable type. */
  private static boolean _lambda$visitPhpTypeDeclaration$40(PsiElement element) {
    return PhpPsiUtil.isOfType(element, PhpTokenTypes.opQUEST);
  }

  /** A member of a union type other than {@code null}. */
  private static boolean _lambda$visitPhpTypeDeclaration$42(ClassReference reference) {
    return !PhpLangUtil.equalsClassNames(reference.getName(), "null");
  }

  /** Reports classes and functions declared more than once in the file, at each declaration after the first. */
  private final class PhpDeclarationDuplicateCheckerVisitor extends PhpRecursiveElementVisitor {
    private final Set<String> myClasses = new HashSet<>();
    private final Set<String> myFunctions = new HashSet<>();

    @Override
    public void visitPhpClass(PhpClass phpClass) {
      // FQNs are lowercased before comparing, since PHP class names are case-insensitive; the
      // first declaration is kept and each later one is reported.
      if (phpClass.getFQN() != null && !myClasses.add(StringUtil.toLowerCase(phpClass.getFQN()))) {
        createErrorAnnotation(holder, phpClass.getNameNode(), PhpBundle.message("annotator.duplicate.declaration", phpClass.getFQN()));
      }
      super.visitPhpClass(phpClass);
    }

    @Override
    public void visitPhpFunction(Function function) {
      // Only top-level named functions count; methods, closures and functions declared inside
      // other functions are skipped.
      if (!function.isClosure() && !(function instanceof Method) && PsiTreeUtil.getParentOfType(function, Function.class) == null &&
          !myFunctions.add(StringUtil.toLowerCase(function.getFQN()))) {
        createErrorAnnotation(holder, function.getNameNode(), PhpBundle.message("annotator.duplicate.declaration", function.getFQN()));
      }
      super.visitPhpFunction(function);
    }
  }
}
