/*
 * Implements PHP "extract variable": it checks that the selected expression, its enclosing scope
 * and its context can hold a new variable, collects matching occurrences, and rewrites the code.
 * doRefactoring builds an assignment statement "$name=expression;". When the selection's own
 * statement can simply become that assignment, it replaces it; otherwise it locates an anchor
 * statement, inserts the assignment before it and replaces the selection, and optionally all
 * occurrences, with the variable. The replacement must be built and the selection swapped (inside
 * findAnchor) before the assignment is inserted and the remaining occurrences are replaced.
 * In-place mode uses fixed settings that never embed into strings and take the first suggested
 * name.
 */
package com.jetbrains.php.refactoring.introduce.introduceVariable;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Include;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.NewExpression;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpDefine;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpBaseInplaceIntroducer;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceContext;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpIntroduceVariableHandler
  extends PhpIntroduceBaseHandler<PhpIntroduceVariableSettings, PhpIntroduceVariablePresenter> {
  protected static final Logger LOG = Logger.getInstance(PhpIntroduceVariableHandler.class);

  /**
   * Convenience overload that uses the context's own declaration text as the right-hand side.
   */
  @NotNull
  public static Statement getVariableDeclaration(PhpIntroduceContext introduceContext,
                                                 PhpIntroduceVariableSettings settings) {

    return getVariableDeclaration(introduceContext, settings, introduceContext.getElementDeclarationText());
  }

  @NotNull
  public static Statement getVariableDeclaration(PhpIntroduceContext introduceContext,
                                                 PhpIntroduceVariableSettings settings, String elementDeclarationText) {
    // The statement text is built and then parsed, so for the name "sum" and the text "$a + $b"
    // the parsed input is "$sum=$a + $b;\n"; the name is not checked here.
    StringBuilder assignBuilder = new StringBuilder();
    assignBuilder.append("$");
    assignBuilder.append(settings.getName());
    assignBuilder.append("=");
    assignBuilder.append(elementDeclarationText);
    assignBuilder.append(";");
    assignBuilder.append("\n");

    return PhpPsiElementFactory.createStatement(introduceContext.getProject(), assignBuilder.toString());
  }

  @NotNull
  private static PsiElement getNewExpressionForOccurrences(PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings) {
    // A plain variable element carrying the chosen name, used wherever a whole element is
    // replaced.
    return PhpPsiElementFactory.createVariable(introduceContext.getProject(), settings.getName(), true);
  }

  @NotNull
  public static PsiElement getNewExpressionForOriginalElement(PhpIntroduceContext introduceContext,
                                                              PhpIntroduceVariableSettings settings) {
    // Picks what replaces the selection: a bare variable when the selection is a whole element,
    // otherwise a rebuilt copy of the containing element with the variable spliced into the
    // selected range.
    PsiElement expressionForOccurrences = null;
    // A new-expression is always replaced whole, even when the selection is only a range inside
    // it.
    if (introduceContext.isPhysical() || introduceContext.getPhysicalElement() instanceof NewExpression) {
      expressionForOccurrences = getNewExpressionForOccurrences(introduceContext, settings);
    }
    else if (introduceContext.getPhysicalElement() instanceof BinaryExpression) {
      expressionForOccurrences = insertIntoBinaryExpression((BinaryExpression)introduceContext.getPhysicalElement(),
                                                            introduceContext.getLogicalElementRange(), "$" + settings.getName());
    }
    else if (PhpPsiUtil.isOfType(introduceContext.getPhysicalElement(), PhpElementTypes.STRING)) {
      // For a plain string literal, the settings decide whether the variable is embedded in the
      // string or joined to the remaining pieces by concatenation.
      if (settings.isEmbedVariable()) {
        expressionForOccurrences = insertIntoStringByEmbeding((StringLiteralExpression)introduceContext.getPhysicalElement(),
                                                              introduceContext.getLogicalElementRange(), "$" + settings.getName());
      }
      else {
        expressionForOccurrences = insertIntoStringByConcatenation((StringLiteralExpression)introduceContext.getPhysicalElement(),
                                                                   introduceContext.getLogicalElementRange(), "$" + settings.getName());
      }
    }
    else if (PhpPsiUtil.isOfType(introduceContext.getPhysicalElement(), PhpElementTypes.HEREDOC)) {
      expressionForOccurrences = insertIntoHeredoc((StringLiteralExpression)introduceContext.getPhysicalElement(),
                                                   introduceContext.getLogicalElementRange(), "$" + settings.getName());
    }
    else {
      // Only the element kinds above are expected to reach this point; any other kind trips the
      // assertion.
      assert false;
    }
    return expressionForOccurrences;
  }

  @Nullable
  private static Statement getParentStatement(@NotNull PsiElement element, boolean strict) {
    // With strict false the element itself may be returned when it is a statement; every caller
    // here passes false.
    for (PsiElement curElement = strict ? element.getParent() : element; curElement != null; curElement = curElement.getParent()) {
      // ElseIf and Include statements are skipped as anchors for the new declaration
      if (curElement instanceof Statement && !(curElement instanceof ElseIf) && !(curElement instanceof Include)) {
        return (Statement)curElement;
      }
    }

    return null;
  }

  /**
   * Returns the element that should be replaced by the declaration itself instead of inserting it before an anchor
   *
   * @return the selected expression if it is a direct child of a group statement, its parent statement if that statement is
   * a direct child of a group statement, null otherwise
   */
  @Nullable
  private static PsiElement isDeleteSelf(@NotNull PhpIntroduceContext introduceContext, PhpIntroduceVariableSettings settings) {
    // Only a whole-element selection with a single replaced occurrence can turn its own statement
    // into the declaration.
    if (!introduceContext.isPhysical() || settings.isReplaceAllOccurrences()) return null;

    final PsiElement anchor = introduceContext.getPhysicalElement();
    final PsiElement parent = anchor.getParent();
    IElementType parentNodeType = getElementType(parent);
    IElementType grandParentNodeType = parent == null ? null : getElementType(parent.getParent());

    // Example: for "foo();" whose statement sits directly in a block, selecting "foo()" returns
    // that statement, which is then replaced by "$x=foo();", so the call still runs once and no
    // separate use is left behind.
    if (PhpElementTypes.ANY_GROUP_STATEMENT.contains(parentNodeType)) {
      return anchor;
    }
    else if (PhpElementTypes.STATEMENT == parentNodeType && PhpElementTypes.ANY_GROUP_STATEMENT.contains(grandParentNodeType)) {
      return parent;
    }
    else return null;
  }

  @Nullable
  public static IElementType getElementType(@Nullable PsiElement element) {
    // Null-safe for both a missing element and an element without an AST node.
    if (element == null) return null;
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public static void replaceOccurrences(PhpIntroduceContext introduceContext,
                                        PhpIntroduceVariableSettings settings,
                                        PsiElement expressionForOriginalElement) {
    // Does nothing unless all occurrences are to be replaced.
    if (settings.isReplaceAllOccurrences()) {
      PsiElement expressionForOccurrences;
      // For a whole-element selection, the replacement already built for the selection is a bare
      // variable and can serve every occurrence. For a range selection, it is a rebuilt string or
      // binary expression, so a fresh variable is made instead.
      if (introduceContext.isPhysical()) {
        expressionForOccurrences = expressionForOriginalElement;
      }
      else {
        expressionForOccurrences = getNewExpressionForOccurrences(introduceContext, settings);
      }
      for (PsiElement occurrence : introduceContext.getOccurrences()) {
        occurrence.replace(expressionForOccurrences);
      }
    }
  }

  @Override
  @Nls
  public String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.variable.name");
  }

  @Override
  protected String getFeatureId() {
    return "refactoring.introduceVariable";
  }

  @Override
  @Nullable
  protected PsiElement findScope(@NotNull PsiElement element) {
    // The nearest enclosing class, file, function, method or namespace decides where the variable
    // may live.
    PsiNamedElement scope =
      (PsiNamedElement)PsiTreeUtil.getParentOfType(element, PhpClass.class, PhpFile.class, Function.class, Method.class,
                                                   PhpNamespace.class);
    if (scope instanceof PhpClass) {
      // Returning null here makes isSupportedScope reject the selection.
      return null; // we cannot use extract variable for expressions in Class body
    }
    return scope;
  }

  @Override
  protected boolean isSupportedExpression(@NotNull PsiElement expression) {
    // a whole hash array element cannot be extracted
    if (PhpPsiUtil.isOfType(expression, PhpElementTypes.HASH_ARRAY_ELEMENT)) return false;
    return true;
  }

  @Override
  protected boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement expression) {
    // A null scope comes only from findScope finding a class body or no scope at all.
    return scope != null;
  }

  @Override
  protected boolean isSupportedContext(@NotNull PsiElement context,
                                       @NotNull PsiElement logicalExpression,
                                       @NotNull PsiElement physicalExpression) {
    // Parameter defaults are rejected. Constants are accepted only when declared through define(),
    // and anything nested inside an attribute is rejected.
    if (context instanceof Parameter) return false;
    if (context instanceof Constant) {
      return context instanceof PhpDefine;
    }

    return PhpPsiUtil.getParentByCondition(physicalExpression, PhpAttribute.class::isInstance) == null;
  }

  @Override
  protected MultiMap<PsiElement, PsiElement> getOccurrences(@NotNull PsiElement scope,
                                                            @NotNull PsiElement sample,
                                                            boolean isPhysical,
                                                            @NotNull PsiElement sampleContext,
                                                            @NotNull TextRange elementRange, @NotNull PhpIntroduceContext introduceContext) {
    // The collector is told to reject class, function and field contexts.
    OccurrencesCollector collector = new OccurrencesCollector(scope, sample, isPhysical, sampleContext, elementRange) {
      @Override
      protected boolean processContext(PsiElement context) {
        return !(context instanceof PhpClass) && !(context instanceof Function) && !(context instanceof Field);
      }
    };
    return collector.getOccurrences();
  }

  @Override
  @NotNull
  protected PhpIntroduceVariablePresenter getPresenter(PhpIntroduceContext introduceContext) {
    return new PhpIntroduceVariablePresenter(new PhpIntroduceVariableDialog(introduceContext.getProject()), this, introduceContext);
  }

  @Nullable
  public static PsiElement findAnchor(PhpIntroduceContext introduceContext,
                                      PhpIntroduceVariableSettings settings,
                                      PsiElement expressionForOriginalElement) {
    // With replace-all, the declaration must precede every occurrence, so the search starts from
    // the common parent of all occurrences and the selection. Otherwise it starts from the
    // selection alone.
    Statement commonStatement = settings.isReplaceAllOccurrences()
                                ? getParentStatement(PsiTreeUtil.findCommonParent(ArrayUtil.append(introduceContext.getOccurrences(),
                                                                                                   introduceContext.getPhysicalElement())),
                                                     false)
                                : getParentStatement(introduceContext.getPhysicalElement(), false);

    PhpPsiElement anchor;
    // When the common parent is a block, the declaration goes right before the first child
    // statement that contains any of the affected expressions. Example: in a block with s1, s2 and
    // s3, where s2 and s3 use the expression, the anchor is s2.
    if (commonStatement instanceof GroupStatement) {
      PsiElement[] introducedExpressions = ArrayUtil.append(introduceContext.getOccurrences(), introduceContext.getPhysicalElement());
      anchor = commonStatement.getFirstPsiChild();
      while (anchor != null) {
        boolean contains = false;
        for (PsiElement curExpression : introducedExpressions) {
          contains = PsiTreeUtil.isAncestor(anchor, curExpression, false);
          if (contains) break;
        }
        if (contains) break;
        anchor = anchor.getNextPsiSibling();
      }
    }
    else {
      // A non-block statement, or null when no statement encloses the selection, is used as is.
      anchor = commonStatement;
    }

    // As a side effect, the selection is already replaced by the time an anchor is returned. A
    // null anchor leaves the tree untouched.
    return anchor == null ? null : replaceAnchor(introduceContext, expressionForOriginalElement, anchor);
  }

  @Override
  @Nullable
  public PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull PhpIntroduceVariableSettings settings) {
    super.doRefactoring(introduceContext, settings);

    // Computed before any change, because it inspects the selection's current parents.
    PsiElement deleteSelf = isDeleteSelf(introduceContext, settings);
    Statement assignStatement = getVariableDeclaration(introduceContext, settings);

    if (deleteSelf != null) {
      // The returned result carries the newly placed assignment statement.
      return new PhpIntroduceResult(deleteSelf.replace(assignStatement), null, null);
    }
    PsiElement expressionForOriginalElement = getNewExpressionForOriginalElement(introduceContext, settings);
    // Must follow building the replacement, because findAnchor swaps the selection for it.
    PsiElement anchor = findAnchor(introduceContext, settings, expressionForOriginalElement);
    if (anchor == null) {
      // Reached only when no statement encloses the selection or no block child contains it;
      // nothing has been changed yet.
      showErrorHint(introduceContext.getProject(), introduceContext.getEditor(),
                    PhpBundle.message("refactoring.common.not.supported.expression.in.scope", getRefactoringName()));
      return null;
    }
    else {

      // The assignment is inserted first; the remaining occurrences are replaced only after it.
      Statement result1 = PhpCodeEditUtil.putStatementBefore(anchor, assignStatement);
      replaceOccurrences(introduceContext, settings, expressionForOriginalElement);
      return new PhpIntroduceResult(result1, null, null);
    }
  }

  private static PsiElement replaceAnchor(PhpIntroduceContext introduceContext,
                                          PsiElement expressionForOriginalElement,
                                          PsiElement anchor) {
    PsiElement physicalElement = introduceContext.getPhysicalElement();
    // When the selection is itself the anchor statement, the old element leaves the tree on
    // replace, so the element returned by replace becomes the anchor. Otherwise the anchor is
    // unaffected and stays as found.
    if (anchor == physicalElement) {
      anchor = physicalElement.replace(expressionForOriginalElement);
    }
    else {
      physicalElement.replace(expressionForOriginalElement);
    }
    return anchor;
  }

  @Override
  protected boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context) {
    // In-place mode is offered only when embedding into a string is not an option, since the
    // in-place settings below never embed.
    return !PhpRefactoringUtil.isEmbedVariableAllowed(context);
  }

  @Override
  @NotNull
  protected PhpBaseInplaceIntroducer<? extends PhpNamedElement, PhpIntroduceVariableSettings> getInplaceIntroducer(@NotNull PhpIntroduceContext context,
                                                                                                                   @NotNull PhpIntroduceVariableSettings settings) {
    return new PhpVariableInplaceIntroducer(this, context, settings);
  }

  @Override
  @NotNull
  protected PhpIntroduceVariableSettings getInplaceIntroduceSettings(@NotNull final PhpIntroduceContext introduceContext,
                                                                     final boolean replaceAll) {
    // Settings for in-place mode: the replace-all flag is passed in, and embedding is always off.
    return new PhpIntroduceVariableSettings() {
      @Override
      public boolean isReplaceAllOccurrences() {
        return replaceAll;
      }

      @Override
      public boolean isEmbedVariable() {
        return false;
      }

      @Override
      public String getName() {
        // The name is recomputed on each call, using declarations already visible at the selection
        // so that the suggestions can avoid them.
        PhpIntroduceVariableNameSuggestionProvider provider =
          new PhpIntroduceVariableNameSuggestionProvider(introduceContext, getOccupiedElements(introduceContext));
        final String[] suggestedNames = provider.getSuggestedNames();

        // Falls back to "x" when the provider suggests nothing.
        return suggestedNames.length > 0 ? suggestedNames[0] : "x";
      }
    };
  }

  @NotNull
  public static Set<? extends PhpNamedElement> getOccupiedElements(@NotNull PhpIntroduceContext context) {
    // Collects the declarations visible from the selection; the name provider treats them as
    // taken.
    return VariableImpl.collectDeclarations(context.getPhysicalElement(), true, null);
  }
}
