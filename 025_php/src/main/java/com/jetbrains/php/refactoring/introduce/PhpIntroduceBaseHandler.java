package com.jetbrains.php.refactoring.introduce;

import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.core.CoreBundle;
import com.intellij.featureStatistics.FeatureUsageTracker;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser;
import com.intellij.refactoring.introduce.inplace.OccurrencesChooser.ReplaceChoice;
import com.intellij.refactoring.ui.ConflictsDialog;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.containers.Stack;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.parser.PhpDocElementTypes;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocType;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.BinaryExpression;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturnType;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.util.PhpTrimRendererVisitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.command.WriteCommandAction.writeCommandAction;
import static com.intellij.openapi.util.text.StringUtil.escapeQuotes;
import static com.intellij.psi.util.PsiTreeUtil.hasErrorElements;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.ESCAPE_SEQUENCE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.HEREDOC_CONTENTS;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.STRING_LITERAL;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.STRING_LITERAL_SINGLE_QUOTE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLDOUBLE_QUOTE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chLSINGLE_QUOTE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRDOUBLE_QUOTE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.chRSINGLE_QUOTE;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.opSEMICOLON;
import static com.jetbrains.php.lang.lexer.PhpTokenTypes.tsBINARY_OPS;
import static com.jetbrains.php.lang.parser.PhpElementTypes.BINARY_EXPRESSIONS;
import static com.jetbrains.php.lang.parser.PhpElementTypes.CONCATENATION_EXPRESSION;
import static com.jetbrains.php.lang.parser.PhpElementTypes.HEREDOC;
import static com.jetbrains.php.lang.parser.PhpElementTypes.STRING;
import static com.jetbrains.php.lang.psi.PhpPsiElementFactory.createFromText;
import static com.jetbrains.php.lang.psi.PhpPsiElementFactory.createPhpPsiFromText;
import static com.jetbrains.php.refactoring.PhpRefactoringUtil.canBeAssignmentValue;

public abstract class PhpIntroduceBaseHandler<S extends PhpIntroduceBaseSettings,
  P extends PhpIntroduceBasePresenter<?, S, ?>> implements RefactoringActionHandler, PhpIntroduceRefactoringHandler<S> {

  protected static final Logger LOG = Logger.getInstance(PhpIntroduceBaseHandler.class);

  /**
   * Checks if the element is a context.
   */
  private static boolean isContext(@Nullable PsiElement element) {
    if (element instanceof Constant) {
      return true;
    }
    // These element kinds mark the contexts that occurrences are grouped by.
    return (element instanceof Parameter || element instanceof Function || element instanceof PhpFile || element instanceof Field);
  }

  /**
   * Looks for the context of the element.
   *
   * @param element
   * @return
   */
  @NotNull
  protected static PsiElement findContext(PsiElement element) {
    PsiElement parent = element.getParent();
    // The loop assumes a context ancestor exists; every element inside a PhpFile reaches one, but
    // an element outside a PhpFile would run into a null parent.
    while (!isContext(parent)) {
      parent = parent.getParent();
    }
    // A define() constant is not its own context; the search goes on past it to the enclosing
    // function, parameter, field or file.
    if (parent instanceof Constant && PhpPsiUtil.isOfType(parent, PhpStubElementTypes.DEFINE)) {
      parent = parent.getParent();
      while (!isContext(parent)) {
        parent = parent.getParent();
      }
    }
    return parent;
  }

  /**
   * Checks if the selection is in the single quoted string.
   */
  private static boolean isSingleQuotedString(@Nullable IElementType startElementType, @Nullable IElementType endElementType) {
    return (chLSINGLE_QUOTE.equals(startElementType) || STRING_LITERAL_SINGLE_QUOTE.equals(startElementType)) &&
      (chRSINGLE_QUOTE.equals(endElementType) || STRING_LITERAL_SINGLE_QUOTE.equals(endElementType));
  }

  /**
   * Checks if the selection is in the double quoted string.
   */
  private static boolean isDoubleQuotedString(@Nullable IElementType startElementType, @Nullable IElementType endElementType) {
    return (chLDOUBLE_QUOTE.equals(startElementType) || STRING_LITERAL.equals(startElementType)) &&
      (chRDOUBLE_QUOTE.equals(endElementType) || STRING_LITERAL.equals(endElementType));
  }

  private static boolean isSkipStartElement(@Nullable PsiElement startElement) {
    return startElement instanceof PsiWhiteSpace;
  }

  private static boolean isSkipEndElement(@Nullable PsiElement endElement) {
    return endElement instanceof PsiWhiteSpace || PhpPsiUtil.isOfType(endElement, opSEMICOLON);
  }

  /**
   * Finds an element in the interval of the file for inntroduction.
   */
  @Nullable
  private static PhpPsiElement findIntroducibleElementAtRange(PsiFile file, int startOffset, int endOffset) {
    PhpPsiElement element = PhpPsiUtil.findElementOfClassAtRange(file, startOffset, endOffset, PhpExpression.class, true, true);
    if (element == null) {
      element = PhpPsiUtil.findElementOfClassAtRange(file, startOffset, endOffset, Function.class, true, true);
    }
    if (element != null) {
      // The found expression must end exactly at the selection end; one that starts at the
      // selection but extends past it is not accepted.
      if ((element.getTextRange().getEndOffset() != endOffset) || !canBeAssignmentValue(element)) {
        element = null;
      }
    }
    return element;
  }

  /**
   * Extracts binary expression from text by reparsing.
   */
  @Nullable
  private static PhpPsiElement extractFromBinaryExpression(PsiFile file, int startOffset, int endOffset) {
    String selectedText = file.getText().substring(startOffset, endOffset);
    BinaryExpression selectedExpression = (BinaryExpression)createPhpPsiFromText(file.getProject(), BINARY_EXPRESSIONS, selectedText);
    if (selectedExpression == null) {
      return null;
    }
    // The reparsed expression must cover the whole selected text; if the parser stops early, for
    // example on "$a + $b $c", the selection is rejected.
    if (selectedExpression.getTextLength() != (endOffset - startOffset)) {
      return null;
    }
    if (hasErrorElements(selectedExpression)) {
      return null;
    }
    return selectedExpression;
  }

  /**
   * Extracts double quoted string expression from text by reparsing.
   */
  @Nullable
  private static PhpPsiElement extractFromDoubleQuotedString(PsiFile file, StringLiteralExpression context, int startOffset, int endOffset) {
    TextRange fullRange = context.getTextRange();
    String selectedText = file.getText().substring(startOffset, endOffset);
    // Missing quotes are added only on the sides where the selection does not reach the literal's
    // own quote. Selecting abc inside "xabcx" reparses "abc"; selecting the whole literal reparses
    // it unchanged.
    if (fullRange.getStartOffset() != startOffset) {
      selectedText = "\"" + selectedText;
    }
    if (fullRange.getEndOffset() != endOffset) {
      selectedText = selectedText + "\"";
    }
    PhpPsiElement selectedExpression = createPhpPsiFromText(file.getProject(), STRING, selectedText);
    if (hasErrorElements(selectedExpression)) {
      return null;
    }
    return selectedExpression;
  }

  /**
   * Extracts single quoted string expression from text by reparsing.
   */
  @Nullable
  private static PhpPsiElement extractFromSingleQuotedString(PsiFile file, StringLiteralExpression context, int startOffset, int endOffset) {
    TextRange fullRange = context.getTextRange();
    String selectedText = file.getText().substring(startOffset, endOffset);
    if (fullRange.getStartOffset() != startOffset) {
      selectedText = "'" + selectedText;
    }
    if (fullRange.getEndOffset() != endOffset) {
      selectedText = selectedText + "'";
    }
    StringLiteralExpression selectedExpression = (StringLiteralExpression)createPhpPsiFromText(file.getProject(), STRING, selectedText);
    if (hasErrorElements(selectedExpression)) {
      return null;
    }
    return selectedExpression;
  }

  /**
   * Extracts heredoc expression from text by reparsing.
   */
  @Nullable
  private static PhpPsiElement extractFromHeredoc(PsiFile file, int startOffset, int endOffset) {
    String selectedText = file.getText().substring(startOffset, endOffset);
    // The heredoc fragment is reparsed as a double-quoted string with its quotes escaped, so both
    // forms interpolate variables in the same way.
    PhpPsiElement selectedExpression = createPhpPsiFromText(file.getProject(), STRING, "\"" + escapeQuotes(selectedText) + "\"");
    if (hasErrorElements(selectedExpression)) {
      return null;
    }
    return selectedExpression;
  }

  /**
   * Highlights occurrences in the editor.
   */
  @NotNull
  protected static ArrayList<RangeHighlighter> highlightOccurrences(final PhpIntroduceContext introduceContext) {
    Project project = introduceContext.getProject();
    HighlightManager highlightManager = HighlightManager.getInstance(project);
    ArrayList<RangeHighlighter> result = new ArrayList<RangeHighlighter>();
    if (introduceContext.isPhysical()) {
      highlightManager.addOccurrenceHighlights(introduceContext.getEditor(),
        new PsiElement[]{introduceContext.getPhysicalElement()},
        EditorColors.SEARCH_RESULT_ATTRIBUTES,
        true, result);
    }
    else {
      TextRange range = introduceContext.getLogicalElementRange();
      highlightManager.addRangeHighlight(introduceContext.getEditor(),
        range.getStartOffset(),
        range.getEndOffset(),
        EditorColors.SEARCH_RESULT_ATTRIBUTES,
        true, result);
    }
    if (introduceContext.getOccurrences().length > 0) {
      highlightManager.addOccurrenceHighlights(introduceContext.getEditor(),
        introduceContext.getOccurrences(),
        EditorColors.SEARCH_RESULT_ATTRIBUTES,
        true, result);
    }

    StatusBar bar = WindowManager.getInstance().getStatusBar(project);
    if (bar != null) {
      bar.setInfo(RefactoringBundle.message("press.escape.to.remove.the.highlighting"));
    }
    return result;
  }

  /**
   * Inserts an expression into a binary expression. Returns a new expression created with inserted expression.
   */
  protected static PhpPsiElement insertIntoBinaryExpression(final BinaryExpression binaryExpression, final TextRange insertionRange,
                                                            final String insertionText) {
    TextRange referencePointRange = binaryExpression.getTextRange();
    String referencePointText = binaryExpression.getText();

    int expressionRelativeStart = insertionRange.getStartOffset() - referencePointRange.getStartOffset();
    int expressionRelativeEnd = insertionRange.getEndOffset() - referencePointRange.getStartOffset();
    // The offsets are made relative to the expression start. For an expression at 100 with text
    // "$a + $b * $c" and a range of 105..112, "$b * $c" is replaced, giving "$a + " +
    // insertionText.
    String expression = referencePointText.substring(0, expressionRelativeStart) + insertionText +
      referencePointText.substring(expressionRelativeEnd);

    return createPhpPsiFromText(binaryExpression.getProject(), BINARY_EXPRESSIONS, expression);
  }

  /**
   * Inserts an expression into a heredoc expression  by embedding. Returns a new expression created with inserted expression.
   */
  protected static PhpPsiElement insertIntoHeredoc(final StringLiteralExpression heredocExpression, final TextRange embeddingRange,
                                                   final String embeddingText) {
    TextRange referencePointRange = heredocExpression.getTextRange();
    String referencePointText = heredocExpression.getText();
    int expressionRelativeStart = embeddingRange.getStartOffset() - referencePointRange.getStartOffset();
    int expressionRelativeEnd = embeddingRange.getEndOffset() - referencePointRange.getStartOffset();
    // The new text is wrapped in braces, the complex interpolation syntax, so an expression can be
    // embedded in the heredoc body.
    String expression = referencePointText.substring(0, expressionRelativeStart) + "{" + embeddingText + "}" +
      referencePointText.substring(expressionRelativeEnd);
    return (PhpPsiElement)createFromText(heredocExpression.getProject(), HEREDOC, expression);
  }

  /**
   * Inserts an expression into a string expression by concatenation. Returns a new expression created with inserted expression.
   */
  protected static PhpPsiElement insertIntoStringByConcatenation(final StringLiteralExpression stringExpression,
                                                                 final TextRange insertionRange, final String insertionText) {
    TextRange referencePointRange = stringExpression.getTextRange();
    String referencePointText = stringExpression.getText();
    int expressionRelativeStart = insertionRange.getStartOffset() - referencePointRange.getStartOffset();
    int expressionRelativeEnd = insertionRange.getEndOffset() - referencePointRange.getStartOffset();
    StringBuilder expressionBuilder = new StringBuilder();
    char quote = stringExpression.getText().charAt(0);
    // With no text before the range, no empty leading string and '.' are produced; the trailing
    // part below is handled the same way.
    if (expressionRelativeStart > 0) {
      String expressionTextStart = referencePointText.substring(0, expressionRelativeStart);
      // A prefix ending in one unescaped backslash would escape the closing quote added after it,
      // so the backslash is doubled with another one. A prefix ending in "\\" is already a
      // complete escape and is left as is.
      if (expressionTextStart.endsWith("\\") && !expressionTextStart.endsWith("\\\\")) {
        expressionBuilder.append(expressionTextStart).append("\\").append(quote).append(".");
      }
      else {
        expressionBuilder.append(expressionTextStart).append(quote).append(".");
      }
    }
    expressionBuilder.append(insertionText);
    if ((referencePointText.length() - expressionRelativeEnd) > 0) {
      expressionBuilder.append(".").append(quote).append(referencePointText.substring(expressionRelativeEnd));
    }
    return createPhpPsiFromText(stringExpression.getProject(), CONCATENATION_EXPRESSION, expressionBuilder.toString());
  }

  /**
   * Inserts an expression into a string expression by embedding.
   * Returns a new expression created with inserted expression.
   */
  protected static PhpPsiElement insertIntoStringByEmbeding(final StringLiteralExpression stringExpression,
                                                            final TextRange embeddingRange, final String embeddingText) {
    TextRange referencePointRange = stringExpression.getTextRange();
    String referencePointText = stringExpression.getText();
    int expressionRelativeStart = embeddingRange.getStartOffset() - referencePointRange.getStartOffset();
    int expressionRelativeEnd = embeddingRange.getEndOffset() - referencePointRange.getStartOffset();

    StringBuilder expressionBuilder = new StringBuilder();
    // An offset of 1 or less means nothing but the opening quote comes before the range, so only a
    // fresh '"' is written; the original quote may be single, and the result is always
    // double-quoted so the braces interpolate.
    if (expressionRelativeStart > 1) {
      expressionBuilder.append(referencePointText, 0, expressionRelativeStart);
    }
    else {
      expressionBuilder.append("\"");
    }
    expressionBuilder.append("{");
    expressionBuilder.append(embeddingText);
    expressionBuilder.append("}");
    // A remainder of 1 or less is only the closing quote, which is replaced by '"' for the same
    // reason.
    if ((referencePointText.length() - expressionRelativeEnd) > 1) {
      expressionBuilder.append(referencePointText.substring(expressionRelativeEnd));
    }
    else {
      expressionBuilder.append("\"");
    }

    return createPhpPsiFromText(stringExpression.getProject(), STRING, expressionBuilder.toString());
  }

  //// Start RefactoringActionHandler methods.

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
    throw new RuntimeException("Not implemented");
  }

  public void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile file, DataContext dataContext) {
    try {
      invoke(project, editor, file);
    }
    catch (RefactoringErrorException e) {
      showErrorHint(project, editor, e.getMessage());
    }
  }

  //// End RefactoringActionHandler methods.


  /**
   * Extraction of <code>PhpIntroduceContext</code> method combined with some additional operations. It handles multiple occurrences.
   */
  private void invoke(@NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile file)
    throws RefactoringErrorException {
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) {
      showErrorHint(project, editor, CoreBundle.message("editing.read.only.file.hint"));
      return;
    }

    PhpIntroduceContext introduceContext = findIntroduceContext(editor, file);

    if (introduceContext == null) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.extract.base.handler.no.expression.selected"));
    }

    // With an explicit selection only that element is used. Without one, every enclosing
    // introducible expression is offered, and a chooser appears only when there is more than one.
    if (editor.getSelectionModel().hasSelection()) {
      if (!isSupported(introduceContext.getPhysicalElement())) {
        throw new RefactoringErrorException(PhpBundle.message("refactoring.extract.base.handler.not.supported.expression",
                                                              getRefactoringName()));
      }
      invoke(introduceContext);
    }
    else {
      List<PsiElement> collectedExpressions = collectIntroducibleElements(introduceContext);
      // Each candidate needs a fresh context, since scope, context and occurrences depend on the
      // chosen element.
      if (collectedExpressions.size() == 1) {
        invoke(getIntroduceContext(editor, collectedExpressions.get(0)));
      }
      else {
        if (collectedExpressions.size() == 0) {
          throw new RefactoringErrorException(PhpBundle.message("refactoring.extract.base.handler.not.supported.expression",
                                                                getRefactoringName()));
        }
        showChooser(editor, collectedExpressions, new Pass<>() {
          @Override
          public void pass(PsiElement phpExpression) {
            try {
              invoke(getIntroduceContext(editor, phpExpression));
            }
            catch (RefactoringErrorException e) {
              PhpIntroduceBaseHandler.this.showErrorHint(project, editor, e.getMessage());
            }
          }
        });
      }
    }
  }

  /**
   * Looks for introduce context for current caret position.
   *
   * @param editor Editor
   * @param file   File of the editor
   * @return <code>PhpIntroduceContext</code> instance if succeded, null overwise
   */
  @Nullable
  public PhpIntroduceContext findIntroduceContext(@NotNull Editor editor, @NotNull PsiFile file) throws RefactoringErrorException {
    PhpIntroduceContext introduceContext = null;

    // Without a selection the caret is tried first. If that fails, the whole caret line is
    // selected and the selection path below runs on it.
    if (!editor.getSelectionModel().hasSelection()) {
      introduceContext = findIntroduceContextByCaret(editor, file, editor.getCaretModel().getOffset());
      if (introduceContext == null) {
        editor.getSelectionModel().selectLineAtCaret();
      }
    }
    if (editor.getSelectionModel().hasSelection()) {
      introduceContext =
        findIntroduceContextBySelection(editor, file, editor.getSelectionModel().getSelectionStart(),
                                        editor.getSelectionModel().getSelectionEnd());
      if (introduceContext != null) {
        TextRange selectionRange;
        if (introduceContext.isPhysical()) {
          selectionRange = introduceContext.getPhysicalElementRange();
        }
        else {
          selectionRange = introduceContext.getLogicalElementRange();
        }
        // The selection is narrowed or widened to the exact element that was found, so whitespace
        // and semicolons dropped above are no longer selected.
        editor.getSelectionModel().setSelection(selectionRange.getStartOffset(), selectionRange.getEndOffset());
      }
    }
    return introduceContext;
  }

  /**
   * Does some actions before <code>doInvoke</code> method. Decides if to run inplace refactoring.
   *
   * @param introduceContext
   */
  public void invoke(@NotNull PhpIntroduceContext introduceContext) {
    // In tests the inplace path is always taken, and the replace-all flag is false because no
    // chooser can be shown.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      assert canPerformInplaceIntroduce(introduceContext);
      performInplaceIntroduce(introduceContext, false);
    }
    else {
      doInvoke(introduceContext);
    }
  }

  /**
   * Does some work before refactoring.
   *
   * @param introduceContext
   */
  protected void doInvoke(@NotNull PhpIntroduceContext introduceContext) {
    String featureId = getFeatureId();
    if (featureId != null) {
      FeatureUsageTracker.getInstance().triggerFeatureUsed(featureId);
    }
    // Documents are committed so that PSI reflects editor text before the refactoring reads or
    // changes it.
    PsiDocumentManager.getInstance(introduceContext.getProject()).commitAllDocuments();

    // The inplace flow needs both the editor setting and the subclass's consent; otherwise the
    // dialog flow is used.
    if (!ApplicationManager.getApplication().isUnitTestMode() &&
        introduceContext.getEditor().getSettings().isVariableInplaceRenameEnabled() &&
        canPerformInplaceIntroduce(introduceContext)) {
      performInplaceIntroduce(introduceContext);
    }
    else {
      performIntroduceWithDialog(introduceContext);
    }
  }

  /**
   * Does the introduction work. Using of dialog is  manadated.
   *
   * @param introduceContext
   */
  public void performIntroduceWithDialog(@NotNull PhpIntroduceContext introduceContext) {
    ArrayList<RangeHighlighter> highlighters = highlightOccurrences(introduceContext);
    P presenter = getPresenter(introduceContext);
    presenter.show();
    // Highlights are removed as soon as the dialog closes, before checking whether it was
    // cancelled, so they never outlive the dialog.
    for (RangeHighlighter highlighter : highlighters) {
      HighlightManager.getInstance(introduceContext.getProject()).removeSegmentHighlighter(introduceContext.getEditor(), highlighter);
    }
    if (!presenter.isOkExit()) {
      return;
    }
    final S settings = presenter.getSettings();
    if (settings == null) {
      return;
    }

    // All PSI changes run inside one undoable write command named after the refactoring.
    writeCommandAction(introduceContext.getProject())
      .withName(getRefactoringName())
      .run(() -> doRefactoring(introduceContext, settings));
  }

  /**
   * Decides how the occurrences are to be replaced and starts the inplace introduction.
   *
   * @param context
   */
  private void performInplaceIntroduce(@NotNull final PhpIntroduceContext context) {
    // The occurrence chooser is skipped when the source element is always replaced or there is at
    // most one occurrence.
    if (context.isToReplaceSourceElement() || context.getOccurrencesCount() <= 1) {
      performInplaceIntroduce(context, context.isToReplaceSourceElement());
    }
    else {
      OccurrencesChooser.
        simpleChooser(context.getEditor()).
        showChooser
          (context.getLogicalElement(), Arrays.asList(context.getOccurrencesWithLogicalElement()), new Pass<ReplaceChoice>() {
            @Override
            public void pass(final ReplaceChoice choice) {
              performInplaceIntroduce(context, choice == ReplaceChoice.ALL);
            }
          });
    }
  }

  /**
   * Performs the inplace refactoring.
   *
   * @param context
   * @param replaceAll
   */
  private void performInplaceIntroduce(PhpIntroduceContext context, boolean replaceAll) {
    PhpBaseInplaceIntroducer<? extends PhpNamedElement, S> inplaceIntroducer =
      getInplaceIntroducer(context, getInplaceIntroduceSettings(context, replaceAll));
    inplaceIntroducer.startInplaceIntroduceTemplate();
  }

  /**
   * Return an instance of inplace itroducer.
   *
   * @param context
   * @param settings
   * @return
   */
  @NotNull
  protected abstract PhpBaseInplaceIntroducer<? extends PhpNamedElement, S> getInplaceIntroducer(@NotNull PhpIntroduceContext context,
                                                                                                 @NotNull S settings);

  /**
   * Settings for inplace introduction. Some dialog settings(DialogSettings) can't be specified in inplace introduction,
   * because it does not use dialog notion. Settings are not "initialized" by IDEA interface, so we have to do it manually.
   *
   * @param context
   * @param replaceAll
   * @return
   */
  @NotNull
  protected abstract S getInplaceIntroduceSettings(@NotNull PhpIntroduceContext context, boolean replaceAll);

  /**
   * Can the inplace introduction be performed?
   *
   * @param context Introduce context
   * @return
   */
  protected abstract boolean canPerformInplaceIntroduce(@NotNull PhpIntroduceContext context);

  /**
   * Return the feature id for tracking. It's ok if we return null here.
   *
   * @return
   */
  @Nullable protected String getFeatureId() {
    return null;
  }

  /**
   * Get the name of the refactoring.
   *
   * @return Name of the refactoring.
   */
  @Nls
  public abstract String getRefactoringName();

  /**
   * Gets an instance of presenter
   *
   * @param introduceContext PhpIntroduceContext
   * @return
   */
  @NotNull
  protected abstract P getPresenter(final PhpIntroduceContext introduceContext);

  /**
   * Checks if the expression is supported by the refactoring. By default cheks for doccomments.
   *
   * @param expression Expression for check
   * @return if the expression is supported by the refactoring
   */
  private boolean isSupported(@NotNull final PsiElement expression) {
    // The expression is assumed to have a grandparent; this check catches class references that
    // sit in a function's return type declaration.
    final PsiElement parent = expression.getParent().getParent();
    if (parent instanceof Function) {
      final PhpReturnType returnType = (PhpReturnType)((Function)parent).getTypeDeclaration();
      if (returnType != null) {
        if (returnType.getClassReferences().stream().anyMatch(r -> r == expression)) {
          return false;
        }
      }
    }
    // PHPDoc types and method types in doc comments are never introducible, whatever the subclass
    // allows.
    if (expression instanceof PhpDocType || PhpPsiUtil.isOfType(expression.getParent(), PhpDocElementTypes.phpDocMethodType)) {
      return false;
    }
    return isSupportedExpression(expression);
  }

  /**
   *
   * @param expression
   * @return true if expression is supported by the refactoring
   */
  protected abstract boolean isSupportedExpression(@NotNull PsiElement expression);

  /**
   * Is scope supported by the refactoring?
   *
   * @param scope   Current scope
   * @param element Element to introduce
   * @return true if scope is supported by the refactoring
   */
  protected abstract boolean isSupportedScope(@Nullable PsiElement scope, @NotNull PsiElement element);

  /**
   * Is element suitable for introduction in the context?
   *
   * @param context Context in which the element is used
   * @param element Logical element
   * @param physicalElement Physical element for introduction
   * @return
   */
  protected abstract boolean isSupportedContext(@NotNull PsiElement context, @NotNull PsiElement element, PsiElement physicalElement);

  /**
   * Does the introduction work itself.
   *
   * @param introduceContext
   * @param settings         Settings for the refactoring. Must depend on a presenter class.
   * @return
   */
  @Nullable
  public PhpIntroduceResult doRefactoring(@NotNull PhpIntroduceContext introduceContext, @NotNull S settings) {
    // This base version only clears the selection and returns null; subclasses do the actual
    // introduction and build the result.
    Editor editor = introduceContext.getEditor();
    if ((editor != null) && editor.getSelectionModel().hasSelection()) {
      editor.getSelectionModel().removeSelection();
    }
    return null;
  }

  /**
   * Looks for the scope of the element.
   *
   * @param expression PSI element for which we look for a scope
   *
   * @return Scope
   */
  @Nullable
  protected abstract PsiElement findScope(@NotNull PsiElement expression);

  @NotNull
  public PhpIntroduceContext getIntroduceContext(Editor editor, PsiElement element)
    throws RefactoringErrorException {
    // For a parenthesized expression the inner expression becomes the logical element, so
    // occurrences match without the parentheses, while the physical element keeps them.
    if (element instanceof ParenthesizedExpression) {
      PhpPsiElement unparenthesized = ((ParenthesizedExpression)element).unparenthesize();
      return getIntroduceContext(editor, element, unparenthesized, unparenthesized.getTextRange());
    }
    return getIntroduceContext(editor, element, element, element.getTextRange());
  }

  /**
   * Creates an instance of <code>PhpIntroduceContext</code> class and collects occurrences.
   *
   * @param physicalElement Target element
   * @param logicalElement  Logical element represented by the target element
   * @param elementRange    Range of the target element
   *
   * @return <code>PhpIntroduceContext</code> Instance
   *
   * @throws RefactoringErrorException
   */
  @NotNull
  private PhpIntroduceContext getIntroduceContext(final Editor editor, @NotNull PsiElement physicalElement, @NotNull PsiElement logicalElement,
                                                  @NotNull TextRange elementRange) throws RefactoringErrorException {
    PsiElement scope = findScope(physicalElement);
    if (scope == null) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.extract.base.handler.not.supported.scope", getRefactoringName()));
    }

    if (!isSupportedScope(scope, logicalElement)) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.common.not.supported.expression.in.scope",
                                                            getRefactoringName()));
    }
    PsiElement context = findContext(physicalElement);
    if (!isSupportedContext(context, logicalElement, physicalElement)) {
      throw new RefactoringErrorException(PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName()));
    }
    PhpIntroduceContext introduceContext =
      new PhpIntroduceContext(editor, physicalElement, logicalElement, elementRange, scope, context, physicalElement.getContainingFile(),
                              replaceSourceElementIfPossible());
    MultiMap<PsiElement, PsiElement> occurrences =
      getOccurrences(scope, logicalElement, introduceContext.isPhysical(), context, elementRange, introduceContext);
    introduceContext.setOccurrences(occurrences);
    return introduceContext;
  }

  protected boolean replaceSourceElementIfPossible() {
    return false;
  }

  /**
   * Create occurrences collector and returns collected occurrences.
   *
   * @param scope           Current scope
   * @param sample          Sampple element
   * @param isPhysical      Is physical?
   * @param sampleContext   Sample context
   * @param elementRange    Element range
   * @param introduceContext
   * @return <code>MultiMap</code> Collected occurrences by context.
   */
  protected abstract MultiMap<PsiElement, PsiElement> getOccurrences(@NotNull PsiElement scope, @NotNull PsiElement sample,
                                                            boolean isPhysical, @NotNull PsiElement sampleContext,
                                                            @NotNull TextRange elementRange, @NotNull PhpIntroduceContext introduceContext);

  /**
   * Collect ALL possible expressions for introduction in the current file for the caret loaction.
   *
   * @return List of possible elements for introduction.
   */
  @NotNull
  protected List<PsiElement> collectIntroducibleElements(PhpIntroduceContext introduceContext) {
    List<PsiElement> collectedElements = new ArrayList<PsiElement>();
    PsiElement physicalElement = introduceContext.getPhysicalElement();
    PhpPsiElement outerElement = getParentIntroducibleElement(physicalElement, true);
    // A bare $this is skipped when its parent is a member reference such as $this->x, leaving only
    // the outer reference as a candidate.
    if (isSupported(physicalElement) && !isThisReferenceInMemberContext(physicalElement, outerElement)) {
      collectedElements.add(physicalElement);
    }
    // Candidates are collected from the innermost to the outermost, which is the order the chooser
    // shows them in.
    while (outerElement != null) {
      if (isSupportedScope(introduceContext.getScope(), outerElement) && isSupported(outerElement)) {
        collectedElements.add(outerElement);
      }
      outerElement = getParentIntroducibleElement(outerElement, true);
    }
    return collectedElements;
  }

  public static boolean isThisReferenceInMemberContext(PsiElement physicalElement, PsiElement outerElement) {
    return PhpLangUtil.isThisReference(physicalElement) && outerElement instanceof MemberReference;
  }

  /**
   * Looks for a parent element, that fits criteries for introduction. The {@code interval} parameter
   * says, wherether the parent element is allowed to be out of the element's interval or not.
   *
   * @param element  Element for which we want to find introducible parent
   * @param interval {@code false} if the parents are to be inside the intervals. If {@code true},
   *                 The parent element can be outer.
   * @return
   */
  @Nullable
  protected PhpPsiElement getParentIntroducibleElement(@NotNull PsiElement element, boolean interval) {
    PsiElement curElement;
    if (interval) {
      curElement = element.getParent();
    }
    else {
      curElement = element;
    }
    // Once a Statement ancestor has been passed, no outer expression is accepted, so candidates
    // never leave the enclosing statement. Functions, such as closures, are still accepted after
    // that point.
    boolean statementPassed = false;
    while ((curElement != null)) {
      // This check comes first because some statements are also expressions and must not be
      // returned as candidates.
      if (curElement instanceof Statement) { // Some Statements are instances of PhpExpressions
        statementPassed = true;
      }
      else if (!statementPassed && (curElement instanceof PhpExpression) &&
               canBeAssignmentValue(curElement) /* filter for HTML and other*/) {

        //TODO:temp.hack Find better solution for external parent
        if (interval && (curElement instanceof ParenthesizedExpression)) {
          // With interval true, a parenthesized parent is widened to its outermost enclosing
          // parentheses, so nested parentheses like ((x)) are offered only once.
          return PhpPsiUtil.getOuterParentOfType((ParenthesizedExpression)curElement, ParenthesizedExpression.class);
        }
        return (PhpPsiElement)curElement;
      }
      if ((curElement instanceof Function) && canBeAssignmentValue(curElement)) {
        return (PhpPsiElement)curElement;
      }
      curElement = curElement.getParent();
    }
    return null;
  }

  @Nullable
  private PhpIntroduceContext findIntroduceContextByCaret(@NotNull Editor editor, @NotNull PsiFile file, int offset)
    throws RefactoringErrorException {
    PsiElement elementAtOffset = file.findElementAt(offset);

    if (elementAtOffset == null) {
      return null;
    }
    PhpPsiElement element = getParentIntroducibleElement(elementAtOffset, false);
    if (element == null) {
      return null;
    }
    return getIntroduceContext(editor, element);
  }

  /**
   * Tries to find introduction context by selection.
   *
   * @param editor
   * @param file
   * @param startOffset Start offset for selection
   * @param endOffset   End offset for selection
   *
   * @return Instance of PhpIntroduceContext or null
   *
   * @throws RefactoringErrorException
   */
  @Nullable
  private PhpIntroduceContext findIntroduceContextBySelection(@NotNull Editor editor, @NotNull PsiFile file, int startOffset, int endOffset)
    throws RefactoringErrorException {

    PhpPsiElement element;

    // наползает на пробелы
    PsiElement startElement = file.findElementAt(startOffset);
    // The end is looked up at endOffset - 1 because the selection end is exclusive;
    // findElementAt(endOffset) would return the token after the selection.
    PsiElement endElement = file.findElementAt(endOffset - 1);

    // Leading whitespace is dropped by moving the start to the end of the whitespace token, so a
    // selection like "  $a + $b" is matched as "$a + $b".
    if (isSkipStartElement(startElement)) {
      startOffset = startElement.getTextRange().getEndOffset();
      startElement = file.findElementAt(startOffset);
    }
    // Trailing whitespace or a semicolon is dropped the same way; a selection "$a + $b;" is shrunk
    // to end before the ';'.
    if (isSkipEndElement(endElement)) {
      assert endElement != null;
      endOffset = endElement.getTextRange().getStartOffset();
      endElement = file.findElementAt(endOffset - 1);
    }

    // An exact expression match is tried first; the reparsing paths below run only when no
    // existing PSI element covers the trimmed range.
    element = findIntroducibleElementAtRange(file, startOffset, endOffset);
    if (element != null) {
      return getIntroduceContext(editor, element);
    }

    if ((startElement != null) && (endElement != null)) {
      int startElementStartOffset = startElement.getTextRange().getStartOffset();
      IElementType startElementType = startElement.getNode().getElementType();
      int endElementEndOffset = endElement.getTextRange().getEndOffset();
      IElementType endElementType = endElement.getNode().getElementType();

      // A selection inside a single token can only be part of a string or heredoc body; for any
      // other parent element stays null and the method returns null.
      if (startElement == endElement) {
        PsiElement context = startElement.getParent();
        IElementType contextType = context.getNode().getElementType();

        if (HEREDOC.equals(contextType)) {
          element = extractFromHeredoc(file, startOffset, endOffset);
        }
        else if (STRING.equals(contextType)) {
          // The quote kind is taken from the first character of the string literal's text.
          if (context.getText().charAt(0) == '"') {
            element = extractFromDoubleQuotedString(file, (StringLiteralExpression)context, startOffset, endOffset);
          }
          else {
            element = extractFromSingleQuotedString(file, (StringLiteralExpression)context, startOffset, endOffset);
          }
        }

        if (element == null) {
          return null;
        }
        // The context element becomes the physical element while the reparsed fragment is the
        // logical one, so the context is not physical and highlighting and occurrence search use
        // the selection range.
        return getIntroduceContext(editor, context, element, new TextRange(startOffset, endOffset));
      }
      else {
        PsiElement context = PsiTreeUtil.findCommonParent(startElement, endElement);
        if (!(context instanceof PhpExpression)) {
          return null;
        }

        IElementType contextType = context.getNode().getElementType();
        PhpPsiElement extractedExpression = null;
        if (BINARY_EXPRESSIONS.contains(contextType)) {
          // Only selections that start and end exactly on token boundaries are reparsed, and
          // neither end token may be a binary operator, so a selection like "+ $b" is rejected.
          if ((startElementStartOffset == startOffset) && (endElementEndOffset == endOffset)) {
            if (!tsBINARY_OPS.contains(startElementType) && !tsBINARY_OPS.contains(endElementType)) {
              extractedExpression = extractFromBinaryExpression(file, startOffset, endOffset);
            }
          }
        }
        else if (HEREDOC.equals(contextType)) {
          // Both ends must fall on heredoc body text or escapes, so a selection that touches the
          // heredoc markers is rejected.
          if ((HEREDOC_CONTENTS.equals(startElementType) || ESCAPE_SEQUENCE.equals(startElementType)) &&
              (HEREDOC_CONTENTS.equals(endElementType) || ESCAPE_SEQUENCE.equals(endElementType))) {
            extractedExpression = extractFromHeredoc(file, startOffset, endOffset);
          }
        }
        else if (STRING.equals(contextType)) {
          if (isDoubleQuotedString(startElementType, endElementType)) {
            extractedExpression = extractFromDoubleQuotedString(file, (StringLiteralExpression)context, startOffset, endOffset);
          }
          else if (isSingleQuotedString(startElementType, endElementType)) {
            extractedExpression = extractFromSingleQuotedString(file, (StringLiteralExpression)context, startOffset, endOffset);
          }
        }
        if (extractedExpression == null) {
          return null;
        }
        return getIntroduceContext(editor, context, extractedExpression, new TextRange(startOffset, endOffset));
      }
    }
    return null;
  }

  protected void showChooser(@NotNull Editor editor, @NotNull List<PsiElement> expressions, @NotNull Pass<PsiElement> callback) {
    IntroduceTargetChooser.showChooser(editor, expressions, callback, phpExpression -> getTrimmedText(phpExpression));
  }

  /**
   * Returns trimmed text for the element.
   *
   * @param element
   * @return
   */
  @NotNull
  public static String getTrimmedText(@NotNull PsiElement element) {
    // The chooser text is shortened by the trim renderer, with the arguments 80 and 4.
    PhpTrimRendererVisitor trimRendererVisitor = new PhpTrimRendererVisitor(80, 4);
    element.accept(trimRendererVisitor);
    String s = trimRendererVisitor.toString();
    return s;
  }

  /**
   * Shows an error messge in the editor.
   *
   * @param project   Project
   * @param editor    Editor
   * @param errorHint Message of the error
   */
  protected void showErrorHint(Project project, Editor editor, @Nls String errorHint) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorHint, getRefactoringName(), null);
  }

  @Override
  public int reportConflicts(MultiMap<PsiElement, String> conflicts, Project project) {
    ConflictsDialog conflictsDialog = new ConflictsDialog(project, conflicts);
    conflictsDialog.show();
    // Choosing to show conflicts is reported as the code 4 in place of the dialog's exit code.
    if (conflictsDialog.isShowConflicts()) return 4;
    return conflictsDialog.getExitCode();
  }

  /**
   * Result of a refactoring work.
   */
  public static class PhpIntroduceResult {

    @NotNull private final SmartPsiElementPointer<PsiElement> myIntroducedElement;
    @Nullable private final SmartPsiElementPointer<PsiElement> myInitStatement;
    @Nullable private final SmartPsiElementPointer<PsiElement> myExpressionForOriginalElement;

    /**
     * Construcor.
     *
     * @param introducedElement             Introduced element
     * @param expressionForOriginalElement  Expression for original element (old expression)
     * @param initStatement                 Initializing statement
     */
    public PhpIntroduceResult(@NotNull PsiElement introducedElement, @Nullable PsiElement expressionForOriginalElement,
                              @Nullable PsiElement initStatement) {
      // Smart pointers keep the result valid across later PSI changes; the getters may still
      // return null if an element is deleted.
      myIntroducedElement = SmartPointerManager.createPointer(introducedElement);
      myExpressionForOriginalElement =
        (expressionForOriginalElement != null) ? SmartPointerManager.createPointer(expressionForOriginalElement) : null;
      myInitStatement = (initStatement != null) ? SmartPointerManager.createPointer(initStatement) : null;
    }

    @Nullable
    public PsiElement getIntroducedElement() {
      return myIntroducedElement.getElement();
    }

    @Nullable public PsiElement getExpressionForOriginalElement() {
      if (myExpressionForOriginalElement == null) {
        return null;
      }
      return myExpressionForOriginalElement.getElement();
    }

    @Nullable public PsiElement getInitStatement() {
      if (myInitStatement == null) {
        return null;
      }
      return myInitStatement.getElement();
    }
  }

  /**
   * A exception describing it's message in the readable form.
   */
  public static class RefactoringErrorException extends Exception {
    RefactoringErrorException(String errorHint) {
      super(errorHint);
    }
  }

  /**
   * Collects occurrences of the <code>mySample</code> element from the specified start.
   */
  public abstract class OccurrencesCollector extends PhpRecursiveElementVisitor {

    protected PsiElement myScope;
    protected PsiElement mySample;
    protected PsiElement mySampleContext;
    protected boolean isPhysical;
    protected TextRange myRange;
    protected Stack<PsiElement> contextStack;
    protected MultiMap<PsiElement, PsiElement> myOccurrences;
    protected boolean skip = false;

    /**
     * Constructor
     *
     * @param scope          Start scope element for collecting
     * @param sample         Element which is searched for
     * @param isPhysical     Physical mode?
     * @param sampleContext  Reference context of the refactoring
     * @param elementRange   Element range: how and what is selected
     */
    protected OccurrencesCollector(@NotNull PsiElement scope, @NotNull PsiElement sample, boolean isPhysical,
                                   @NotNull PsiElement sampleContext, @NotNull TextRange elementRange) {
      myScope = scope;
      mySample = sample;
      mySampleContext = sampleContext;
      this.isPhysical = isPhysical;
      myRange = elementRange;
      myOccurrences = new MultiMap<PsiElement, PsiElement>();
      contextStack = new Stack<PsiElement>();
      // The scope itself is pushed first so that peek() always has an owner for occurrences found
      // outside any nested context; the stack is never empty during the traversal started below.
      contextStack.push(scope);
      init();
      // Traversal starts in the constructor, so subclasses must have everything processContext and
      // isEquivalent need ready by the end of init(); fields assigned in a subclass constructor
      // are not yet set here.
      scope.acceptChildren(this);
    }

    /**
     * Additional work for initialization.
     */
    protected void init() {
    }

    /**
     * Does some work with the context.
     *
     * @param element Context which probably to be processed
     * @return Should be this context processed with the children.
     */
    protected abstract boolean processContext(PsiElement element);

    /**
     * Tracks the contexts on the stack and collects elements equivalent to the sample.
     *
     * @param element
     */
    @Override
    public final void visitPhpElement(PhpPsiElement element) {
      boolean addedToStack = false;
      if (isContext(element)) {
        contextStack.push(element);
        addedToStack = true;
        // When processContext refuses a context, the whole subtree is skipped and the stack is
        // restored before returning.
        if (!processContext(element)) {
          contextStack.pop();
          return;
        }
      }
      else if (!skip && isEquivalent(element)) {
        // An equivalent element is recorded under the innermost enclosing context, and its
        // children are never visited, so nested matches inside a match are not counted twice.
        if (isSupportedContext(contextStack.peek(), element, element)) {
          myOccurrences.putValue(contextStack.peek(), element);
        }
        // Matches are leaves of the search, so matches inside a match are never collected.
        return;
      }
      element.acceptChildren(this);
      if (addedToStack) {
        contextStack.pop();
        // After leaving a nested context, processContext is called again for the enclosing one so
        // subclass state can switch back to it; its return value is ignored here.
        processContext(contextStack.peek());
      }
    }

    /**
     * Checks if the elemnent is equivalent to the sample. PSI tree traversing is in fact optimized: this method is invoked
     * every time when the visitor faces an element. It helps to find all occurrences within n operations, whre n - number of elements in te tree.
     *
     * @param element Element for checking
     * @return true if the element and the sample are equivalent, false overwise.
     */
    private boolean isEquivalent(@NotNull PsiElement element) {
      // The sample itself is excluded by identity; only elements that count as expressions are
      // compared structurally.
      if ((element != mySample) && PhpRefactoringUtil.isExpression(element) &&
          PhpCodeEditUtil.isEquivalent(mySample, element)) {
        if (isPhysical) {
          return true;
        }
        else {
          // In logical mode the sample is a reparsed copy that has no place in the file, so the
          // selected range itself is excluded by offset instead of by identity.
          if (!myRange.intersects(element.getTextRange())) {
            return true;
          }
        }
      }
      return false;
    }

    public final MultiMap<PsiElement, PsiElement> getOccurrences() {
      return myOccurrences;
    }
  }
}
