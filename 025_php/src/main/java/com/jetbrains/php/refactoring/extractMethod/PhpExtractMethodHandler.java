/*
 * Runs the PHP extract-method refactoring from an editor caret or selection. The code first
 * decides whether the selection is one expression or a contiguous run of statements in one block,
 * and rejects code that cannot be moved. It then reads the scope's control flow to find input
 * variables, which are read in the fragment and written before it, and output variables, which are
 * written in it and read later. A dialog supplies the settings, and a single write command inserts
 * the new function or method, replaces the selection with a call and can replace duplicates. Both
 * paths share _getSettings, addFunctionDefinition and the undo helper that restores the caret.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.codeInsight.CodeInsightUtilCore;
import com.intellij.core.CoreBundle;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.command.undo.BasicUndoableAction;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pass;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.IntroduceTargetChooser;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.RefactoringBundle;
import com.intellij.refactoring.extractMethod.ExtractMethodHelper;
import com.intellij.refactoring.extractMethod.SimpleDuplicatesFinder;
import com.intellij.refactoring.extractMethod.SimpleMatch;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;
import com.intellij.refactoring.util.AbstractVariableData;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpWorkaroundUtil;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlow;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpBreakContinueInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInterruptScriptInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpStatementInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpThrowInstruction;
import com.jetbrains.php.config.PhpLanguageFeature;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocComment;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocPsiElement;
import com.jetbrains.php.lang.inspections.phpdoc.PhpDocCommentGenerator;
import com.jetbrains.php.lang.inspections.quickfix.type.PhpChangeFieldTypeToMatchSuperQuickFix;
import com.jetbrains.php.lang.inspections.type.PhpMissingFieldTypeInspection;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.ClassReference;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.Declare;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.Function;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.Parameter;
import com.jetbrains.php.lang.psi.elements.ParenthesizedExpression;
import com.jetbrains.php.lang.psi.elements.PhpAttribute;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.RWAccess;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.DeclareImpl;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;
import com.jetbrains.php.lang.psi.visitors.PhpRecursiveElementVisitor;
import com.jetbrains.php.refactoring.PhpFunctionCodeGenerator;
import com.jetbrains.php.refactoring.PhpRefactoringErrorException;
import com.jetbrains.php.refactoring.PhpRefactoringUtil;
import com.jetbrains.php.refactoring.introduce.PhpIntroduceBaseHandler;
import com.jetbrains.php.refactoring.validation.PhpFunctionInScopeConflictDetector;
import com.jetbrains.php.refactoring.validation.PhpMethodConflictDetector;
import com.jetbrains.php.ui.PhpUiUtil;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handler behind the editor action; only the editor-based invoke does work, and all user errors
 * travel as PhpRefactoringErrorException up to the public invoke.
 */
public class PhpExtractMethodHandler implements RefactoringActionHandler {


  /**
   * Generator whose return-type hook is left empty, so the function text carries no return type;
   * addFunctionDefinition adds one afterwards through insertReturnType, and only when
   * getReturnTypePresentation returns non-null text.
   */
  private static final PhpFunctionCodeGenerator IMPLEMENTATION = new PhpFunctionCodeGenerator.PhpFunctionImplementationGenerator() {
    @Override
    protected void appendReturnTypePart(StringBuilder builder, String returnTypeText) {
      //do nothing
    }
  };
  /**
   * Logs the computed variables and generated texts at debug level, and logs at error level when a
   * fragment fails its own validate().
   */
  private static final Logger LOG = Logger.getInstance(PhpExtractMethodHandler.class);


  /**
   * Help topic passed to every error hint and to both write commands.
   */
  private static final String HELP_ID = "refactoring.extractMethod";

  /**
   * The data context is ignored; the work needs only the project, editor and file.
   */
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    invoke(project, editor, file);
  }

  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {
  }

  /**
   * Entry point that turns refactoring errors into UI feedback: in unit test mode the message is
   * rethrown as a RefactoringErrorHintException instead of being shown as an editor hint.
   */
  public final void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    try {
      _invoke(editor, file);
    }
    catch (PhpRefactoringErrorException e) {
      String errorMessage = e.getMessage();
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        throw new CommonRefactoringUtil.RefactoringErrorHintException(errorMessage);
      }
      String message = RefactoringBundle.getCannotRefactorMessage(errorMessage);
      CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringName(), HELP_ID);
    }
  }


  /**
   * Decides between the statement path and the expression path; a read-only file shows a hint and
   * returns without throwing.
   */
  private void _invoke(@NotNull Editor editor, @NotNull PsiFile file) throws PhpRefactoringErrorException {
    final Project project = file.getProject();
    if (!CommonRefactoringUtil.checkReadOnlyStatus(project, file)) {
      CommonRefactoringUtil.showErrorHint(project, editor, CoreBundle.message("editing.read.only.file.hint"), getRefactoringName(),
                                          HELP_ID);
      return;
    }
    editor.getScrollingModel().scrollToCaret(ScrollType.MAKE_VISIBLE);
    // With no selection the caret alone drives the choice: exactly one extractable expression is
    // extracted at once, several open a chooser that lists each one's trimmed text, and none makes
    // the whole caret line the selection for the statement path below.
    if (!editor.getSelectionModel().hasSelection()) {
      final SelectionModel selectionModel = editor.getSelectionModel();
      // Without a selection the selection start equals the caret offset.
      final int cursorOffset = selectionModel.getSelectionStart();
      final List<PhpExpression> extractExpressions = collectExtractableExpressions(file, cursorOffset);
      if (extractExpressions.size() == 1) {
        extractFromExpression(editor, file, ContainerUtil.getOnlyItem(extractExpressions));
        return;
      }
      else if (extractExpressions.size() > 1) {
        IntroduceTargetChooser.showChooser(editor, extractExpressions, new Pass<>() {
                                             public void pass(PhpExpression selectedValue) {
                                               extractFromExpression(editor, file, selectedValue);
                                             }
                                           }, expression -> PhpIntroduceBaseHandler.getTrimmedText(expression));

        return;
      }

      editor.getSelectionModel().selectLineAtCaret();
    }
    final SelectionModel selectionModel = editor.getSelectionModel();
    int startOffset = selectionModel.getSelectionStart();
    int endOffset = selectionModel.getSelectionEnd();

    // The end offset is exclusive, so the last selected character is at endOffset - 1.
    PsiElement element1 = file.findElementAt(startOffset);
    PsiElement element2 = file.findElementAt(endOffset - 1);
    // Leading and trailing whitespace is trimmed by moving each offset to the whitespace edge; for
    // example, a selection starting at offset 10 inside whitespace that ends at 12 continues with
    // startOffset 12 and the token found there.
    if (element1 instanceof PsiWhiteSpace) {
      int offset = element1.getTextRange().getEndOffset();
      element1 = file.findElementAt(offset);
      startOffset = offset;
    }
    if (element2 instanceof PsiWhiteSpace) {
      int offset = element2.getTextRange().getStartOffset();
      element2 = file.findElementAt(offset - 1);
      endOffset = offset;
    }

    // After trimming, both ends must fall exactly on token boundaries, so a selection that starts
    // or ends in the middle of an identifier is rejected here.
    if (element1 == null || element1.getTextRange().getStartOffset() != startOffset || element2 == null ||
        element2.getTextRange().getEndOffset() != endOffset) {
      throw new PhpRefactoringErrorException(
        PhpBundle.message("refactoring.extract.method.error.selected.block.should.represent.a.set.of.statement.or.an.expression"));
    }


    // Statements are tried first; only when no statement block fits does the selection fall
    // through to expression extraction.
    final PhpExtractMethodBlockCodeFragment codeFragment = tryToDetectBlockRangeElements(file, element1, element2);
    if (codeFragment != null) {
      // The first and last elements of the block must be siblings under the same parent, because
      // replaceWithCall deletes them as one child range of that parent.
      if (codeFragment.getStartElement().getParent() == codeFragment.getEndElement().getParent() &&
          codeFragment.getStartStatement().getParent() == codeFragment.getStartStatement().getParent()) {
        extractFromCodeBlock(editor, codeFragment);
      }
      else {
        throw new PhpRefactoringErrorException(
          PhpBundle.message("refactoring.extract.method.error.a.set.of.statements.should.be.from.the.same.code.block"));
      }
      return;
    }

    tryExtractFromExpression(editor, file, startOffset, endOffset);
  }

  /**
   * The scope holder search stops at PhpClass, so expressions in class bodies outside methods get
   * no holder; callers pass expressions that already passed isExtractable, which requires a
   * holder, and that is what the assert relies on.
   */
  private void extractFromExpression(@NotNull Editor editor, @NotNull PsiFile file, PhpExpression selectedValue) {
    final PhpScopeHolder scopeHolder =
      PsiTreeUtil.getParentOfType(selectedValue, PhpScopeHolder.class, false, PhpClass.class);
    assert scopeHolder != null;
    final PhpExtractMethodExpressionCodeFragment fragment =
      new PhpExtractMethodExpressionCodeFragment(file, scopeHolder, selectedValue);
    extractFromExpression(editor, fragment);
  }

  /**
   * Detects the block to extract from selection start element and end element.
   * If selection starts or ends with a single-line or block comment, this comment becomes the block boundary.
   * Otherwise the boundaries are the statements started and ended by the selection.
   * Returns null if no such block is found or the block starts with a strict_types declaration.
   *
   * @param startElement start element of selection
   * @param endElement   end element of selection
   * @return code fragment of the detected block, or null.
   */
  @Nullable
  public static PhpExtractMethodBlockCodeFragment tryToDetectBlockRangeElements(@NotNull PsiFile file,
                                                                                PsiElement startElement,
                                                                                PsiElement endElement) {
    Statement startStatement;
    PsiElement blockStartElement;
    // Non-strict lookup, so a start element that is itself a comment, or lies inside one, makes
    // that comment the block start.
    final PsiComment startComment = PsiTreeUtil.getParentOfType(startElement, PsiComment.class, false);
    if (startComment != null) {
      blockStartElement = startComment;
      // With a comment as block start, the statement is the outermost one ending where the next
      // real sibling ends; if no such sibling exists, the start statement is null and no fragment
      // is built.
      final PsiElement nearestNonCommentNonWhiteSpace =
        PhpPsiUtil.getNextSibling(blockStartElement, PhpPsiUtil.PSI_COMMENT_INSTANCEOF, PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF);
      startStatement = findEndStatement(null, nearestNonCommentNonWhiteSpace);
    }
    else {
      final Statement statement = findStartStatement(startElement);
      startStatement = statement;
      blockStartElement = statement;
    }

    // A block that starts with a strict_types declaration gives null, so the caller moves on to
    // expression extraction.
    if (startStatement instanceof Declare) {
      var strictType = DeclareImpl.getStrictTypesDirective((Declare)startStatement);
      if (strictType != null) return null;
    }


    Statement endStatement;
    PsiElement blockEndElement;
    // Mirrors the start side: an end comment becomes the block end, and the statement is looked up
    // from the nearest real sibling before it.
    final PsiComment endComment = PsiTreeUtil.getParentOfType(endElement, PsiComment.class, false);
    if (endComment != null) {
      blockEndElement = endComment;
      final PsiElement nearestNonCommentNonWhiteSpace =
        PhpPsiUtil.getPrevSibling(blockEndElement, PhpPsiUtil.PSI_COMMENT_INSTANCEOF, PhpPsiUtil.PSI_WHITE_SPACE_INSTANCEOF);
      // The block start is passed so the end statement cannot grow to a statement that strictly
      // contains the start.
      endStatement = findEndStatement(blockStartElement, nearestNonCommentNonWhiteSpace);
    }
    else {
      final Statement statement = findEndStatement(blockStartElement, endElement);
      endStatement = statement;
      blockEndElement = statement;
    }
    // The scope holder comes from the start statement; a null start statement yields a null holder
    // and thus a null result.
    final PhpScopeHolder scopeHolder =
      PsiTreeUtil.getParentOfType(startStatement, PhpScopeHolder.class, false);
    if (scopeHolder != null && blockEndElement != null && endStatement != null) {
      return new PhpExtractMethodBlockCodeFragment(
        file,
        scopeHolder, blockStartElement, blockEndElement, startStatement, endStatement);
    }
    return null;
  }

  /**
   * Walks from the innermost expression at the offset outwards, so the list is ordered innermost
   * first; parenthesized expressions, array indexes, $this in a member context and anything
   * failing isExtractable are skipped. For example, with the caret on $b in $a + $b, the list
   * holds $b and then the sum, if both pass validation.
   */
  public static List<PhpExpression> collectExtractableExpressions(@NotNull PsiFile file,
                                                                  int cursorOffset) {
    final PsiElement element = file.findElementAt(cursorOffset);
    final List<PhpExpression> result = new ArrayList<>();
    PhpExpression place = PsiTreeUtil.getParentOfType(element, PhpExpression.class);
    while (place != null) {
      if (!result.contains(place) &&
          !(place instanceof ParenthesizedExpression) &&
          !(place instanceof ArrayIndex) &&
          (!PhpIntroduceBaseHandler.isThisReferenceInMemberContext(place, place.getParent())) &&
          isExtractable(place)) {
        result.add(place);
      }
      place = PsiTreeUtil.getParentOfType(place, PhpExpression.class);
    }

    return result;
  }

  /**
   * Passes the expression's own end offset, so the selection-end check in validateExpression
   * passes by construction and only the context and shape checks decide.
   */
  public static boolean isExtractable(@NotNull final PhpExpression selectedExpression) {
    final PhpScopeHolder scopeHolder =
      PsiTreeUtil.getParentOfType(selectedExpression, PhpScopeHolder.class, false, PhpClass.class);
    PsiFile file = selectedExpression.getContainingFile();

    final String errorMessage = validateExpression(file, scopeHolder, selectedExpression, selectedExpression.getTextRange().getEndOffset());
    return errorMessage == null;
  }


  private void tryExtractFromExpression(@NotNull Editor editor, @NotNull PsiFile file, int startOffset, int endOffset)
    throws PhpRefactoringErrorException {

    // Only an expression that covers exactly the trimmed range is found; null is handled by
    // validateExpression.
    final PhpExpression element = PsiTreeUtil.findElementOfClassAtRange(file, startOffset, endOffset, PhpExpression.class);
    final PhpScopeHolder scopeHolder = PsiTreeUtil.getParentOfType(element, PhpScopeHolder.class, false, PhpClass.class);

    final String errorMessage = validateExpression(file, scopeHolder, element, endOffset);
    if (errorMessage != null) {
      throw new PhpRefactoringErrorException(errorMessage);
    }

    // validateExpression already returns an error for a null holder, so the holder is non-null
    // here.
    assert scopeHolder != null;
    final PhpExtractMethodExpressionCodeFragment fragment = new PhpExtractMethodExpressionCodeFragment(file, scopeHolder, element);
    extractFromExpression(editor, fragment);
  }

  /**
   * Returns the first failing check's message, or null when the expression can be extracted; the
   * checks run from cheap structural ones to building and validating a full fragment.
   */
  @Nullable
  private static String validateExpression(@NotNull PsiFile file,
                                           @Nullable PhpScopeHolder scopeHolder,
                                           @Nullable PhpExpression element,
                                           int endOffset) {
    // The expression must end where the selection ends; for example, a selection of "$a + $b;"
    // includes the semicolon, which lies past the end of the expression, so it is rejected.
    if (element == null || element.getTextRange().getEndOffset() != endOffset) {
      return PhpBundle.message("refactoring.extract.method.error.selected.block.should.represent.a.set.of.statement.or.an.expression");
    }
    // Because && binds tighter than ||, this rejects a missing holder or any short arrow function
    // as the holder.
    if (scopeHolder == null || scopeHolder instanceof Function && FunctionImpl.isShortArrowFunction((Function)scopeHolder)) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    if (!PhpRefactoringUtil.isExtractableExpression(element)) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // Expressions that are written to, such as the target of an assignment, cannot become a call.
    if ((element instanceof RWAccess) && ((RWAccess)element).isWriteAccess()) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    if (PhpPsiUtil.getParentByCondition(element, PhpAttribute.class::isInstance) != null) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    if (PhpPsiUtil.getParentByCondition(element, PhpDocComment.INSTANCEOF) != null) {
      return PhpBundle.message("refactoring.extract.method.error.selected.block.should.represent.a.set.of.statement.or.an.expression");
    }
    if (PhpPsiUtil.getParentByCondition(element, PhpUse.INSTANCEOF) != null) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }

    if (element instanceof ClassReference) {
      //FIXME: support extracting class name
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // Rejects variables with an empty name and whole assignment expressions.
    if ((element instanceof Variable && StringUtil.isEmpty(((Variable)element).getName())) || element instanceof AssignmentExpression) {
      return PhpBundle.message("refactoring.common.not.extractable.expression");
    }
    // Expressions inside a parameter, a constant or a field declaration are outside any executable
    // body the call could replace.
    if (PhpPsiUtil.getParentByCondition(element, e -> e instanceof Parameter || e instanceof Constant || e instanceof Field) != null) {
      return PhpBundle.message("refactoring.common.not.supported.context", getRefactoringName());
    }
    // Last check: the fragment's own validation; its detailed text goes to the log, and the user
    // sees a generic message.
    final PhpExtractMethodExpressionCodeFragment fragment = new PhpExtractMethodExpressionCodeFragment(file, scopeHolder, element);
    final String error = fragment.validate();
    if (StringUtil.isNotEmpty(error)) {
      LOG.error(error);
      return PhpBundle.message("refactoring.common.fail.to.extract.expression");
    }
    return null;
  }


  /**
   * Guards the block path before the control flow checks: the fragment must validate, and its end
   * offset must not come before its start offset.
   */
  private void extractFromCodeBlock(@NotNull Editor editor, @NotNull PhpExtractMethodBlockCodeFragment blockCodeFragment)
    throws PhpRefactoringErrorException {

    String error = blockCodeFragment.validate();
    if (StringUtil.isNotEmpty(error)) {
      LOG.error(error);
      throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.extract.method.error.can.not.extract.statements"));
    }

    int textLen = blockCodeFragment.getEndOffset() - blockCodeFragment.getStartOffset();

    if (textLen < 0) {
      LOG.error("Can not extract text from: '" + blockCodeFragment.getStartElement().getText() + "', to: '" +
                blockCodeFragment.getEndElement().getText() +
                "'");
      throw new PhpRefactoringErrorException(PhpBundle.message("refactoring.extract.method.error.can.not.extract.statements"));
    }
    extractFromBlock(editor, blockCodeFragment);
  }

  /**
   * Returns top-level statement that starts from the given element.
   * Returns null if given element does not start any statement
   */
  @Nullable
  private static Statement findStartStatement(@Nullable PsiElement element) {
    if (element == null) return null;
    int offset = element.getTextRange().getStartOffset();
    Statement result = null;
    // Climbs to the outermost statement that starts at the same offset; for an "if" selected from
    // its keyword, the if statement qualifies and the enclosing body, which starts earlier, stops
    // the loop. Group statements are passed over but do not stop the climb.
    Statement test = PsiTreeUtil.getParentOfType(element, Statement.class, false);
    while (test != null && test.getTextRange().getStartOffset() == offset) {
      if (!(test instanceof GroupStatement)) { // do not extract separate statement using just '{'
        result = test;
      }
      test = PsiTreeUtil.getParentOfType(test, Statement.class);
    }
    return result;
  }

  /**
   * Returns top-level statement that ends with the given element.
   * Returns null if given element does not end any statement
   */
  @Nullable
  private static Statement findEndStatement(@Nullable PsiElement startElement, @Nullable PsiElement element) {
    if (element == null) return null;
    int offset = element.getTextRange().getEndOffset();
    Statement result = null;
    Statement test = PsiTreeUtil.getParentOfType(element, Statement.class, false);
    TextRange startElementTextRange = startElement == null ? null : startElement.getTextRange();
    // Climbs like findStartStatement but by end offset, and also stops at a statement that
    // strictly contains the block start; for a brace-less "if ($a) foo();" with only "foo();"
    // selected, the if ends at the same offset but contains the start, so "foo();" is kept.
    while (test != null && test.getTextRange().getEndOffset() == offset && !strictContains(test, startElementTextRange)) {
      if (!(test instanceof GroupStatement)) { // do not extract separate statement using just '{'
        result = test;
      }
      test = PsiTreeUtil.getParentOfType(test, Statement.class);
    }
    return result;
  }

  /**
   * True only when the suspect range is non-null, differs from the element's range and lies inside
   * it; an equal range is not strict, so the start statement itself may also be the end.
   */
  private static boolean strictContains(@NotNull PsiElement element, @Nullable TextRange suspect) {
    TextRange elementTextRange = element.getTextRange();
    return suspect != null && !elementTextRange.equalsToRange(suspect.getStartOffset(), suspect.getEndOffset()) &&
           elementTextRange.contains(suspect);
  }


  /**
   * Expression path: the enclosing statement is the anchor for inserting the definition, and a
   * cancelled dialog returns before any change.
   */
  private void extractFromExpression(@NotNull Editor editor, @NotNull PhpExtractMethodExpressionCodeFragment fragment) {
    final Statement anchorStatement = PsiTreeUtil.getParentOfType(fragment.getExpression(), Statement.class);
    assert (anchorStatement != null);
    final Project project = fragment.getScopeHolder().getProject();
    final PhpExtractMethodSettings settings = _getSettings(fragment);
    if (settings == null) {
      return;
    }
    // Must be set before the write command so that the generated code uses the chosen output mode.
    fragment.setPassOutputByRefParam(settings.isPassOutputByReference());
    WriteCommandAction.runWriteCommandAction(project, getRefactoringName(), HELP_ID, () -> {
      Ref<Integer> callElementOffset = Ref.create();
      // Registered before any PSI change so that undo can restore the selection and caret as they
      // were; the call offset is filled in later for redo.
      addRestoreSelectionAndCaretUndoableAction(project, editor, callElementOffset);

      final PhpExpression call = createCallExpression(fragment, settings);
      final PsiElement functionDefinition = addFunctionDefinition(fragment, settings, anchorStatement);

      PhpExpression expression = fragment.getExpression();
      // For an array index the inner value is replaced instead of the whole index element.
      final PsiElement elementToReplace = (expression instanceof ArrayIndex) ? ((ArrayIndex)expression).getValue() : expression;
      assert elementToReplace != null;
      final PsiElement callElement = elementToReplace.replace(call);
      // Recorded so that redo can put the caret back on the call.
      callElementOffset.set(callElement.getTextOffset());
      removeSelectionAndMoveCaretToElement(editor, callElement);
      if (settings.processDuplicates()) {
        processDuplicates(functionDefinition, callElement, fragment, editor);
      }
    });
  }


  /**
   * The finder treats input variable names as parameters and output variable names as results, so
   * a match differing only in those variables counts as a duplicate.
   */
  @NotNull
  public static PhpSimpleDuplicatesFinder createDuplicatesFinder(@NotNull PhpExtractMethodCodeFragment fragment) {
    return new PhpSimpleDuplicatesFinder(fragment.getStartStatement(), fragment.getEndStatement(),
                                         transform(getInputVariables(fragment)),
                                         castOutput(
                                           getOutputVariables(fragment)));
  }

  /**
   * Statement path: runs the control flow checks outside any write action, then asks for settings,
   * then edits. The selection is normalized to the fragment's range first, so the undo action
   * records that range.
   */
  private void extractFromBlock(@NotNull Editor editor, @NotNull PhpExtractMethodBlockCodeFragment fragment)
    throws PhpRefactoringErrorException {
    editor.getSelectionModel().setSelection(fragment.getStartOffset(), fragment.getEndOffset());

    final PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    final Project project = scopeHolder.getProject();

    final PhpControlFlow controlFlow = scopeHolder.getControlFlow();

    // Null when a boundary statement has no instruction in the holder's control flow.
    final PhpStatementInstruction start = PhpControlFlowUtil.getStatementInstruction(controlFlow, fragment.getStartStatement());
    final PhpStatementInstruction end = PhpControlFlowUtil.getStatementInstruction(controlFlow, fragment.getEndStatement());

    if (start == null || end == null) {
      throw new PhpRefactoringErrorException(
        PhpBundle.message("refactoring.extract.method.error.a.set.of.statements.should.be.from.the.same.code.block"));
    }
    final Ref<Boolean> isBreakContinueOutExistsRef = new Ref<Boolean>(false);
    // First pass: follows successors while statements remain inside the fragment, and flags any
    // break or continue whose target statement lies outside it, such as a "break;" selected inside
    // a loop whose loop statement is not selected.
    PhpControlFlowUtil.processSuccessors(start, true, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        return fragment.contains(instruction.getStatement().getTextRange());
      }

      @Override
      public boolean processBreakContinueInstruction(PhpBreakContinueInstruction gotoInstruction) {
        final Statement continuedStatement = gotoInstruction.getTargetStatement();
        if (continuedStatement != null && !fragment.contains(continuedStatement.getTextRange())) {
          isBreakContinueOutExistsRef.set(true);
        }
        return true;
      }
    });

    if (isBreakContinueOutExistsRef.get()) {
      throw new PhpRefactoringErrorException(
        PhpBundle.message("refactoring.extract.method.error.there.are.break.continue.operators.which.can.interrupt.execution"));
    }


    // Second pass: a statement outside the fragment marks a fall-through exit, a return marks a
    // return exit, and a throw ends that path without marking. A fragment with both kinds is
    // rejected, because the call statement becomes either "return call();" or a plain call and
    // cannot represent both.
    final Ref<Boolean> isOutStatementReachableRef = new Ref<Boolean>(false);
    final Ref<Boolean> isReturnReachableRef = new Ref<Boolean>(false);
    PhpControlFlowUtil.processSuccessors(start, true, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        if (!fragment.contains(instruction.getStatement().getTextRange())) {
          isOutStatementReachableRef.set(true);
          return false;
        }
        else {
          return true;
        }
      }

      @Override
      public boolean processThrowInstruction(PhpThrowInstruction instruction) {
        return false;
      }

      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        isReturnReachableRef.set(true);
        return false;
      }
    });
    if (isOutStatementReachableRef.get() && isReturnReachableRef.get()) {
      throw new PhpRefactoringErrorException(
        PhpBundle.message("refactoring.extract.method.error.inconsistent.return.points.in.selected.code.fragment"));
    }

    final PhpExtractMethodSettings settings = _getSettings(fragment);
    if (settings == null) {
      return;
    }

    WriteCommandAction.runWriteCommandAction(project, getRefactoringName(), HELP_ID, () -> {
      Ref<Integer> callElementOffset = Ref.create();
      addRestoreSelectionAndCaretUndoableAction(project, editor, callElementOffset);

      // The anchor and the definition are computed before replaceWithCall, because that step
      // deletes the start element they are derived from.
      final Statement callStatement = createCallStatement(fragment, settings);
      final PsiElement anchorElement = findAnchor(fragment);
      final PsiElement functionDefinition = addFunctionDefinition(fragment, settings, anchorElement);
      PsiElement callElement = replaceWithCall(callStatement, fragment.getStartElement(), fragment);

      callElementOffset.set(callElement.getTextOffset());
      removeSelectionAndMoveCaretToElement(editor, callElement);
      if (settings.processDuplicates()) {
        processDuplicates(functionDefinition, callElement, fragment, editor);
      }
    });
  }

  /**
   * Captures selection bounds, orientation and caret before the edit; on undo the selection is
   * reapplied with its arguments ordered to match whether the lead offset was the end, and then
   * the caret moves back.
   */
  private static void addRestoreSelectionAndCaretUndoableAction(Project project,
                                                                @NotNull Editor editor,
                                                                @NotNull Ref<Integer> redoOffset) {
    final int start = editor.getSelectionModel().getSelectionStart();
    final int end = editor.getSelectionModel().getSelectionEnd();
    final boolean ltrSelection = editor.getSelectionModel().getLeadSelectionOffset() != end;
    final int caretOffset = editor.getCaretModel().getOffset();
    UndoManager.getInstance(project).undoableActionPerformed(new BasicUndoableAction() {
      @Override
      public void undo() {
        if (ltrSelection) {
          editor.getSelectionModel().setSelection(start, end);
        }
        else {
          editor.getSelectionModel().setSelection(end, start);
        }
        editor.getCaretModel().moveToOffset(caretOffset);
      }

      @Override
      public void redo() {
        // Redo moves the caret only when an offset was recorded during the command.
        if (!redoOffset.isNull()) {
          editor.getCaretModel().moveToOffset(redoOffset.get());
        }
      }
    });
  }

  /**
   * Uses the nearest non-closure holder around the start element as the anchor when it is a
   * Function, and the start element itself otherwise; insertDefinition uses the anchor only when
   * it places the definition inside a group statement.
   */
  @NotNull
  private static PsiElement findAnchor(@NotNull PhpExtractMethodBlockCodeFragment fragment) {
    final PsiElement element = fragment.getStartElement();
    final PsiElement scopeHolder = getNearestNonClosureScopeHolder(takeExternalScopeHolder(element));
    return !(scopeHolder instanceof Function) ? element : scopeHolder;
  }

  private static PhpScopeHolder takeExternalScopeHolder(PsiElement element) {
    return PhpPsiUtil.getParentByCondition(element, true, e -> e instanceof PhpScopeHolder);
  }

  /**
   * Order matters: the finder gets the inserted call as its replacement, the scopes are collected,
   * and the call element is restored after PSI postprocessing before the shared helper runs. Each
   * accepted match is replaced with its own copy of the call.
   */
  private static void processDuplicates(@NotNull PsiElement functionDefinition,
                                        @NotNull PsiElement callElement,
                                        @NotNull PhpExtractMethodCodeFragment fragment,
                                        @NotNull Editor editor) {
    final SimpleDuplicatesFinder finder = createDuplicatesFinder(fragment);
    finder.setReplacement(callElement);
    final PhpScopeHolder scopeHolder = PhpPsiUtil.getScopeHolder(callElement);
    final List<PsiElement> scope = collectDuplicateScopes(scopeHolder, functionDefinition);
    callElement = CodeInsightUtilCore.forcePsiPostprocessAndRestoreElement(callElement);
    ExtractMethodHelper.processDuplicates(
      callElement, functionDefinition, scope, finder, editor,
      pair -> replaceElements(pair.first, pair.second.copy()));
  }

  /**
   * Scopes to search are the current holder plus every other method of the class that contains the
   * new definition; for a definition outside a class, only the holder is searched.
   */
  @NotNull
  static List<PsiElement> collectDuplicateScopes(@Nullable PhpScopeHolder scopeHolder, @NotNull PsiElement functionDefinition) {
    final List<PsiElement> scope = new ArrayList<>();
    scope.add(scopeHolder);
    final PhpClass phpClass = (PhpClass)PhpPsiUtil.getParentByCondition(functionDefinition, PhpClass.INSTANCEOF);
    if (phpClass != null) {
      for (Method m : phpClass.getMethods()) {
        if (!m.equals(functionDefinition) && !m.equals(scopeHolder)) {
          scope.add(m);
        }
      }
    }
    return scope;
  }

  /**
   * Replaces a matched range given by its first and last elements.
   */
  private static void replaceElements(@NotNull SimpleMatch match, @NotNull PsiElement callElement) {
    final List<PsiElement> elementsRange = PsiTreeUtil.getElementsOfRange(match.getStartElement(), match.getEndElement());
    replaceElements(elementsRange, callElement);
  }

  /**
   * The first element is replaced by the call, and the rest of the range is then deleted as one
   * child range under the new call's parent; for three matched statements, the first becomes the
   * call and the second through the third are removed.
   */
  @NotNull
  private static PsiElement replaceElements(@NotNull List<? extends PsiElement> elementsRange, @NotNull PsiElement callElement) {
    callElement = elementsRange.get(0).replace(callElement);
    if (elementsRange.size() > 1) {
      callElement.getParent().deleteChildRange(elementsRange.get(1), elementsRange.get(elementsRange.size() - 1));
    }
    return callElement;
  }

  /**
   * Names follow the set's iteration order.
   */
  @NotNull
  private static List<String> castOutput(final Set<PhpPsiElement> arg) {
    return ContainerUtil.map(arg, element -> element.getName());
  }

  /**
   * Names are deduplicated through map2Set before the array is sized; for example, two anchors
   * both named a give one entry. Each entry is passed as a parameter under its unchanged name.
   */
  private static AbstractVariableData[] transform(final Set<PhpPsiElement> inputVars) {
    Set<String> inputVarSet = ContainerUtil.map2Set(inputVars, element -> element.getName());

    final AbstractVariableData[] answer = new AbstractVariableData[inputVarSet.size()];
    int i = 0;
    for (String var : inputVarSet) {
      answer[i] = new AbstractVariableData();
      answer[i].name = var;
      answer[i].originalName = var;
      answer[i].passAsParameter = true;

      i++;
    }
    return answer;
  }


  /**
   * Replaces fragment's elements with call statement and returns inserted element
   */
  private static PsiElement replaceWithCall(Statement callStatement, PsiElement startElement, @NotNull PhpExtractMethodBlockCodeFragment fragment) {

    // The call is inserted before the start element first, so it keeps its place, and then the
    // whole range from the start to the end element is deleted; both ends must share a parent,
    // which _invoke checks.
    PsiElement inserted = startElement.getParent().addBefore(callStatement, startElement);
    startElement.getParent().deleteChildRange(startElement, fragment.getEndElement());
    return inserted;
  }

  private static void removeSelectionAndMoveCaretToElement(@NotNull Editor editor, @NotNull PsiElement psiElement) {
    editor.getSelectionModel().removeSelection();
    editor.getCaretModel().moveToOffset(psiElement.getTextOffset());
  }

  /**
   * Adds function PsiElement based on given PhpExtractMethodSettings
   * with scope anchored to a given PsiElement
   * Returns inserted function element
   */
  private static PsiElement addFunctionDefinition(@NotNull PhpExtractMethodCodeFragment fragment,
                                                  @NotNull PhpExtractMethodSettings settings,
                                                  @NotNull PsiElement anchorElement) {
    final PsiElement function = insertDefinition(fragment, settings, anchorElement);
    renameParametersInFunction(function, settings.getParameters());

    settings.getParameterFolder().foldParameterUsagesInBodyIfNeeded(function, settings.getInputVariables());

    if (settings.generatePhpDoc()) {
      final PhpDocComment phpDoc = PhpDocCommentGenerator.constructDocComment(anchorElement.getProject(), function, false);
      final PsiElement parent = function.getParent();
      if (parent != null && !isEmptyComment(phpDoc)) {
        parent.addBefore(phpDoc, function);
      }
    }

    if (function instanceof Function) {
      PhpType localType = ((Function)function).getLocalType(true).global(function.getProject());

      // Any array type is reduced to plain array before the type text is built.
      if (PhpType.isArray(localType)) {
        localType = PhpType.ARRAY;
      }

      final String retType = getReturnTypePresentation(function.getProject(), localType, (Function)function);
      if (retType != null) {
        insertReturnType(function, retType);
      }
    }

    return function;
  }

  /**
   * Gives return type text or null. Null means the language level lacks return types, the composed
   * type is empty, mixed is unsupported, or void is unsupported or part of a union. For a method,
   * a $this type becomes the containing class name; for example, a type text of "int|void"
   * contains "|" and void, so it gives null.
   */
  @Nullable
  public static String getReturnTypePresentation(Project project, @NotNull PhpType localType, Function function) {
    if (!PhpLanguageFeature.RETURN_TYPES.isSupported(project)) {
      return null;
    }
    final PhpType converted = PhpMissingFieldTypeInspection.composeType(project, localType, PhpType::isAnonymousClass);
    String retType = PhpChangeFieldTypeToMatchSuperQuickFix.getDeclaredTypeString(project, converted, function);
    if (StringUtil.isEmpty(retType)) {
      return null;
    }
    if (retType.equals("$this") && function instanceof Method) {
      final PhpClass clazz = ((Method)function).getContainingClass();
      return clazz != null ? clazz.getName() : retType;
    }
    final boolean isUnionType = retType.contains("|");
    if (converted.getTypes().contains("\\mixed") && !PhpLanguageFeature.MIXED_TYPE_HINT.isSupported(project) ||
        converted.getTypes().contains("\\void") &&
        (!PhpLanguageFeature.RETURN_VOID.isSupported(project) || isUnionType)) {
      return null;
    }
    return retType;
  }

  /**
   * Adds ":" and the type just before the body; a function whose last child is not a group
   * statement is left unchanged.
   */
  private static void insertReturnType(PsiElement function, String retType) {
    final PsiElement lastChild = function.getLastChild();
    if (lastChild instanceof GroupStatement) {
      function.addBefore(PhpPsiElementFactory.createFromText(function.getProject(), PhpTokenTypes.opCOLON, ":"), lastChild);
      function.addBefore(PhpPsiElementFactory.createReturnType(function.getProject(), retType), lastChild);
    }
  }

  /**
   * A missing doc comment, or one with neither param nor return tags, counts as empty and is not
   * inserted.
   */
  private static boolean isEmptyComment(@Nullable PhpDocComment phpDoc) {
    return (phpDoc == null || phpDoc.getParamTags().size() == 0 && phpDoc.getReturnTag() == null);
  }

  /**
   * Inserts function definition PsiElement constructed from extracted fragment to the certain place and
   * returns this inserted element.
   */
  private static PsiElement insertDefinition(@NotNull PhpExtractMethodCodeFragment fragment, @NotNull PhpExtractMethodSettings settings,
                                             @NotNull PsiElement anchorElement) {
    // Placement follows the nearest non-closure holder: a method gets a new class member, a named
    // function gets a sibling after it, and anything else gets the definition in its first group
    // statement before the child that holds the anchor.
    final PhpScopeHolder scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    final Function function = createDefinition(scopeHolder.getProject(), settings, scopeHolder instanceof Method);
    // Return handling is applied to the detached definition before it is inserted.
    patchDefinition(settings, function);

    if (scopeHolder instanceof Method) {
      final Method method = (Method)scopeHolder;
      PhpClass phpClass = method.getContainingClass();
      assert phpClass != null;
      //add method as a phpClass's member
      return PhpCodeEditUtil.insertClassMember(phpClass, function);
    }
    else if (scopeHolder instanceof Function && !((Function)scopeHolder).isClosure()) {
      // add function definition with anchor to scope holder
      return scopeHolder.getParent().addAfter(function, scopeHolder);
    }
    else {
      // add function definition inside the GroupStatement, before its child that contains the anchor element

      final GroupStatement groupStatement = (GroupStatement)PsiTreeUtil.findChildOfType(scopeHolder, GroupStatement.class);
      assert groupStatement != null;
      // Scans direct children of the group statement for the one that contains the anchor, itself
      // included.
      PsiElement element = groupStatement.getFirstChild();
      while (element != null) {
        if (PsiTreeUtil.isAncestor(element, anchorElement, false)) {
          break;
        }
        element = element.getNextSibling();
      }
      assert element != null;
      return groupStatement.addBefore(function, element);
    }
  }


  @NotNull
  public static Function createDefinition(@NotNull Project project, @NotNull PhpExtractMethodSettings settings,
                                          boolean isInsideMethod) {
    // The generated text is parsed as a method when the target scope is a method, and as a plain
    // function otherwise.
    return isInsideMethod
           ? PhpPsiElementFactory.createMethod(project, generateFunctionText(settings))
           : PhpPsiElementFactory.createFunction(project, generateFunctionText(settings));
  }


  /**
   * Adds return statement to the end of function definition
   */
  private static void patchDefinition(@NotNull PhpExtractMethodSettings settings, @NotNull PhpScopeHolder function) {
    final String returnArgument = generateReturnArgument(settings);
    // Without the break replacement, a trailing return is added only when there is a return
    // argument. With it, every break that directly precedes the exit point becomes a return with
    // the same argument. If other paths also reach the exit, a trailing return is added too; for
    // example, one break plus a fall-through end gives 1 < 2, so a return is appended.
    if (!settings.isReplaceBreakContinueWithReturn()) {
      addReturnStatementToEndOfFunctionIfNeeded(returnArgument, function);
    }
    else {
      final Collection<Statement> breaks = new HashSet<>();
      final PhpExitPointInstruction exitPoint = function.getControlFlow().getExitPoint();
      PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(exitPoint, false, new PhpInstructionProcessor() {
        @Override
        public boolean processStatementInstruction(PhpStatementInstruction instruction) {
          final Statement statement = instruction.getStatement();
          if (statement instanceof PhpBreak) {
            breaks.add(statement);
          }
          return false;
        }
      });
      final PhpReturn aReturn = PhpPsiElementFactory.createReturnStatement(function.getProject(), returnArgument);

      for (Statement _break : breaks) {
        _break.replace(aReturn);
      }

      if (breaks.size() < exitPoint.getPredecessors().size()) {
        addReturnStatementToEndOfFunctionIfNeeded(returnArgument, function);
      }
    }
  }

  /**
   * Null when outputs are passed by reference or there are none; one output gives "$name", and
   * several give "array($a,$b)", in the same set order that the list(...) call prefix uses.
   */
  @Nullable
  private static String generateReturnArgument(@NotNull PhpExtractMethodSettings settings) {
    if (settings.isPassOutputByReference()) {
      return null;
    }
    final StringBuilder returnArgumentBuilder = new StringBuilder();
    final Set<PhpPsiElement> outputVariables = settings.getOutputVariables();
    if (outputVariables.size() == 0) {
      return null;
    }
    else if (outputVariables.size() == 1) {
      returnArgumentBuilder.append("$").append(outputVariables.iterator().next().getName());
    }
    else {
      returnArgumentBuilder.append("array(");
      for (Iterator<PhpPsiElement> iterator = outputVariables.iterator(); iterator.hasNext(); ) {
        returnArgumentBuilder.append("$").append(iterator.next().getName());
        if (iterator.hasNext()) {
          returnArgumentBuilder.append(",");
        }
      }
      returnArgumentBuilder.append(")");
    }

    return returnArgumentBuilder.toString();
  }

  private static void addReturnStatementToEndOfFunctionIfNeeded(final String returnArgument,
                                                                @NotNull PhpScopeHolder function) {
    // Looks back from the body's last child for the last PHP element that is not a doc element,
    // and appends a return after it unless it already is a return; an empty body gets nothing.
    if (null != returnArgument) {
      GroupStatement gs = (GroupStatement)PhpPsiUtil.getChildOfType(function, PhpElementTypes.ANY_GROUP_STATEMENT);
      assert gs != null;
      PsiElement lastExpr = PhpPsiUtil.getPrevSiblingByCondition(gs.getLastChild(), e -> !(e instanceof PhpDocPsiElement) && e instanceof PhpPsiElement);
      if (lastExpr != null && !(lastExpr instanceof PhpReturn)) {
        PhpReturn aReturn = PhpPsiElementFactory.createReturnStatement(function.getProject(), returnArgument);
        gs.addAfter(aReturn, lastExpr);
      }
    }
  }

  /**
   * Chooses the call form from the nearest non-closure holder, so a fragment inside a closure
   * within a method is replaced by a method call.
   */
  private static Statement createCallStatement(@NotNull PhpExtractMethodBlockCodeFragment fragment,
                                               @NotNull PhpExtractMethodSettings settings) {
    final Statement call;
    final PhpScopeHolder scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    Project project = scopeHolder.getProject();
    if (scopeHolder instanceof Method) {
      String methodCallStatementText = generateMethodCallStatementText(settings, fragment);
      call = PhpPsiElementFactory.createStatement(project, methodCallStatementText);
    }
    else {
      String functionCallStatementText = generateFunctionCallStatementText(settings, fragment);
      call = PhpPsiElementFactory.createStatement(project, functionCallStatementText);
    }
    return call;
  }

  /**
   * Expression path: the call replaces the expression itself, so unlike createCallStatement it has
   * no return or assignment prefix.
   */
  private static PhpExpression createCallExpression(@NotNull PhpExtractMethodCodeFragment fragment,
                                                    @NotNull PhpExtractMethodSettings settings) {
    final PsiElement scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    PhpExpression call;
    if (scopeHolder instanceof Method) {
      final String methodCallStatementText = generateMethodCallText(settings);
      call = PhpPsiElementFactory.createMethodReference(scopeHolder.getProject(), methodCallStatementText);
    }
    else {
      final String functionCallStatementText = generateFunctionCallText(settings);
      call = PhpPsiElementFactory.createFunctionReference(scopeHolder.getProject(), functionCallStatementText);
    }
    return call;
  }

  /**
   * Computes the input and output variables once and hands them to the dialog-backed getSettings.
   */
  @Nullable
  private PhpExtractMethodSettings _getSettings(@NotNull PhpExtractMethodCodeFragment fragment) {
    final Set<PhpPsiElement> inputVariables = getInputVariables(fragment);
    final Set<PhpPsiElement> outputVariables = getOutputVariables(fragment);
    if (LOG.isDebugEnabled()) {
      LOG.debug("input variables:" + inputVariables);
      LOG.debug("output variables:" + outputVariables);
    }
    return getSettings(fragment, inputVariables, outputVariables);
  }

  /**
   * Parameters are matched to the settings list by index, which the assert requires to be equal in
   * length. Each renamed, non-empty name is applied through the rename processor with every
   * reference in the parameter's use scope except the declaration itself.
   */
  private static void renameParametersInFunction(@Nullable PsiElement function,
                                                 @Nullable List<? extends PhpExtractMethodParameterInfo> newParameters) {
    if (function == null || newParameters == null) {
      return;
    }
    Parameter[] parameters = ((Function)function).getParameters();

    assert parameters.length == newParameters.size();
    for (int i = 0; i < parameters.length; i++) {
      PhpExtractMethodParameterInfo newParameter = newParameters.get(i);
      if (newParameter.nameWasChanged()) {
        final Parameter parameter = parameters[i];
        final CharSequence newName = newParameter.getNewName();
        if (!StringUtil.isEmpty(newName)) {
          final List<UsageInfo> list = new ArrayList<>();
          for (PsiReference reference : ReferencesSearch.search(parameter, parameter.getUseScope()).findAll()) {
            if (reference.getElement() != parameter) {
              list.add(new UsageInfo(reference));
            }
          }
          renameParameter(parameter, newName.toString(), list.toArray(UsageInfo.EMPTY_ARRAY));
        }
      }
    }
  }

  private static void renameParameter(final Parameter parameter,
                                      final String newName,
                                      UsageInfo[] infos) {
    final RenamePsiElementProcessor processor = RenamePsiElementProcessor.forElement(parameter);
    processor.renameElement(parameter, newName, infos, null);
  }

  /**
   * Builds the dialog from an analysis of the fragment parsed inside a dummy function.
   */
  @NotNull
  public PhpExtractMethodDialog createSettings(@NotNull PhpExtractMethodCodeFragment fragment, @NotNull Set<PhpPsiElement> inputVariables,
                                               @NotNull Set<PhpPsiElement> outputVariables) {
    final PhpScopeHolder scopeHolder = getNearestNonClosureScopeHolder(fragment.getScopeHolder());
    final Project project = scopeHolder.getProject();

    // Parsing the fragment as the body of a throwaway function gives it its own control flow, with
    // an exit point to inspect.
    final String dummyFunction = generateDummyFunction(fragment);
    final Function function = PhpPsiElementFactory
      .createFunction(project, dummyFunction);
    final Ref<Statement> breakContinueTarget = new Ref<>();
    // Walks back from the dummy exit point: ordinary statements and script interrupts end a path,
    // and a break or continue that reaches the exit records its target, which enables the option
    // to replace break and continue with return.
    PhpControlFlowUtil.processPredecessorsIgnoreBackEdges(function.getControlFlow().getExitPoint(), false, new PhpInstructionProcessor() {
      @Override
      public boolean processStatementInstruction(PhpStatementInstruction instruction) {
        return false;
      }

      @Override
      public boolean processInterruptScriptInstruction(PhpInterruptScriptInstruction instruction) {
        return false;
      }

      @Override
      public boolean processBreakContinueInstruction(PhpBreakContinueInstruction instruction) {
        breakContinueTarget.set(instruction.getTargetStatement());
        return false;
      }
    });
    final boolean isReplacedBreakContinueWithReturnEnabled = breakContinueTarget.get() != null;

    final PhpExtractMethodDialog dialog;
    if (scopeHolder instanceof Method) {
      final Method method = (Method)scopeHolder;

      final boolean isDeclareStaticEnabled;
      final boolean isDeclareStatic;
      // A static holder forces a static new method with the option locked; otherwise static stays
      // allowed only when the fragment never accesses $this.
      if (method.isStatic()) {
        isDeclareStaticEnabled = false;
        isDeclareStatic = true;
      }
      else {
        final Ref<Boolean> isDynamicContext = new Ref<>(false);
        PhpControlFlowUtil.processFlow(function.getControlFlow(), new PhpInstructionProcessor() {
          @Override
          public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instruction) {
            if (PhpLangUtil.equalsVariableNames("this", instruction.getVariableName())) {
              isDynamicContext.set(true);
              return false;
            }
            return true;
          }
        });
        isDeclareStaticEnabled = !isDynamicContext.get();
        isDeclareStatic = false;
      }
      PhpClass phpClass = method.getContainingClass();
      assert phpClass != null;
      dialog = PhpExtractMethodDialog.createExtractMethodDialog(project, fragment, inputVariables, outputVariables,
                                                                new PhpMethodConflictDetector(phpClass),
                                                                isReplacedBreakContinueWithReturnEnabled, isDeclareStaticEnabled,
                                                                isDeclareStatic, method.getAccess()
      );
    }
    else {
      // Name conflicts for a new function are checked against the enclosing namespace, or else the
      // PHP file.
      final PhpScopeHolder externalScopeHolder = getExternalScopeHolder(scopeHolder);

      dialog = PhpExtractMethodDialog.createExtractFunctionDialog(project, fragment, inputVariables, outputVariables,
                                                                  new PhpFunctionInScopeConflictDetector(externalScopeHolder),
                                                                  isReplacedBreakContinueWithReturnEnabled);
    }
    return dialog;
  }

  /**
   * The dialog itself serves as the settings; a cancelled dialog gives null, which callers treat
   * as abort.
   */
  @Nullable
  protected PhpExtractMethodSettings getSettings(@NotNull PhpExtractMethodCodeFragment fragment,
                                                 @NotNull Set<PhpPsiElement> inputVariables,
                                                 @NotNull Set<PhpPsiElement> outputVariables) {
    PhpExtractMethodDialog dialog = createSettings(fragment, inputVariables, outputVariables);
    PhpUiUtil.show(dialog);
    if (!dialog.isOK()) {
      return null;
    }
    return dialog;
  }

  /**
   * Closures are skipped outwards to the first holder that is not a closure; for a closure inside
   * a method, that is the method.
   */
  private static PhpScopeHolder getNearestNonClosureScopeHolder(PhpScopeHolder scopeHolder) {
    if (scopeHolder instanceof Function && ((Function)scopeHolder).isClosure()) {
      return PhpPsiUtil
        .getParentByCondition(scopeHolder, true,
                              e -> e instanceof PhpScopeHolder && (!(e instanceof Function) || !((Function)e).isClosure()));
    }
    return scopeHolder;
  }

  /**
   * Returns the enclosing namespace, the containing PHP file, or null when the file is not a
   * PhpFile.
   */
  @Nullable
  private static PhpScopeHolder getExternalScopeHolder(@NotNull PhpScopeHolder scopeHolder) {
    final PsiElement namespace = PhpPsiUtil.getParentByCondition(scopeHolder, false, PhpNamespace.INSTANCEOF);
    if (namespace != null) {
      return (PhpNamespace)namespace;
    }
    else {
      final PsiFile file = scopeHolder.getContainingFile();
      return file instanceof PhpFile ? (PhpFile)file : null;
    }
  }


  @NotNull
  private static Set<PhpPsiElement> getInputVariables(@NotNull PhpExtractMethodCodeFragment fragment) {
    final PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    final PhpScopeHolder externalScopeHolder = getNearestNonClosureScopeHolder(scopeHolder);
    // Predefined variables come from the non-closure holder, while parameters come from the
    // fragment's own holder, so closure parameters count as well.
    final Set<CharSequence> predefinedVariables = externalScopeHolder.getPredefinedVariables();

    final Set<CharSequence> scopeParameters;
    if (scopeHolder instanceof Function) {
      final Parameter[] parameters = ((Function)scopeHolder).getParameters();
      scopeParameters = new THashSet<>();
      for (Parameter parameter : parameters) {
        final String parameterName = parameter.getName();
        if (!StringUtil.isEmptyOrSpaces(parameterName)) {
          scopeParameters.add(parameterName);
        }
      }
    }
    else {
      scopeParameters = Collections.emptySet();
    }

    final Set<PhpPsiElement> inputVariables = new LinkedHashSet<>();
    final Set<String> names = new THashSet<>();
    // For every read inside the fragment, walks backwards to the nearest write of the same name on
    // each path and records whether it lies inside or outside the fragment. For example, with "$x
    // = 1; echo $x;" both selected, the only write is inside, so $x is not an input; with only
    // "echo $x;" selected, the write is outside, so it is.
    PhpControlFlowUtil.processFlow(scopeHolder.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(final PhpAccessVariableInstruction instruction) {
        final PhpPsiElement anchor = instruction.getAnchor();
        if (fragment.contains(anchor.getTextRange())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          if (access.isRead() || access.isLightRead() || access.isReadWrite() || access.isReadRef()) {
            final CharSequence variableName = instruction.getVariableName();
            if (!isIgnoredVariables(variableName, predefinedVariables)) {
              final Ref<Boolean> hasWriteAccessInsideFragment = new Ref<Boolean>(false);
              final Ref<Boolean> hasWriteAccessOutsideFragment = new Ref<Boolean>(false);
              PhpControlFlowUtil.processPredecessorsIgnoreInitialBackEdges(instruction, false, new PhpInstructionProcessor() {
                @Override
                public boolean processAccessVariableInstruction(PhpAccessVariableInstruction curInstruction) {
                  final PhpAccessInstruction.Access curAccess = curInstruction.getAccess();
                  if (PhpLangUtil.equalsVariableNames(variableName, curInstruction.getVariableName()) &&
                      (curAccess.isWrite() || curAccess.isWriteRef() || curAccess.isReadWrite() ||
                       PhpWorkaroundUtil.getArrayAccess(curInstruction).isWrite())) {
                    if (fragment.contains(curInstruction.getAnchor().getTextRange())) {
                      hasWriteAccessInsideFragment.set(true);
                    }
                    else {
                      hasWriteAccessOutsideFragment.set(true);
                    }
                    return false;
                  }
                  return true;
                }
              });
              // A read that is an array write, as in "$a[] = 1", counts as input only when the
              // variable is written outside or is a parameter; other reads also count when no
              // write inside precedes them.
              if (PhpWorkaroundUtil.getArrayAccess(instruction).isWrite()) {
                if ((hasWriteAccessOutsideFragment.get() || scopeParameters.contains(variableName)) &&
                    names.add(variableName.toString())) {
                  inputVariables.add(anchor);
                }
              }
              else {
                if ((hasWriteAccessOutsideFragment.get() || !hasWriteAccessInsideFragment.get() || scopeParameters.contains(variableName)) &&
                    names.add(variableName.toString())) {
                  inputVariables.add(anchor);
                }
              }
            }
          }
        }
        return true;
      }
    });
    return inputVariables;
  }

  @NotNull
  private static Set<PhpPsiElement> getOutputVariables(@NotNull PhpExtractMethodCodeFragment fragment) {
    final PhpScopeHolder scopeHolder = fragment.getScopeHolder();
    final Set<CharSequence> predefinedVariables = scopeHolder.getPredefinedVariables();

    final Set<PhpPsiElement> set = new LinkedHashSet<>();
    final Set<String> names = new THashSet<>();
    // For every write-like access inside the fragment (write, write by reference, read-write, read
    // by reference, unset, or array access that is not a plain read), scans forward for accesses
    // of the same name outside the fragment. A later outside read, or any later outside access
    // after a read by reference, makes it an output. For example, "$y = f();" selected and
    // followed by "echo $y;" gives output $y.
    PhpControlFlowUtil.processFlow(scopeHolder.getControlFlow(), new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(final PhpAccessVariableInstruction instruction) {
        final PhpPsiElement anchor = instruction.getAnchor();
        if (fragment.contains(anchor.getTextRange())) {
          final PhpAccessInstruction.Access access = instruction.getAccess();
          if (access.isWrite() || access.isWriteRef() || access.isReadWrite() || access.isReadRef() || access.isUnset() ||
              !PhpWorkaroundUtil.getArrayAccess(instruction).isRead()) {
            final CharSequence variableName = instruction.getVariableName();
            if (!isIgnoredVariables(variableName, predefinedVariables)) {
              final Ref<Boolean> hasReadAccess = new Ref<Boolean>(false);
              PhpControlFlowUtil.processSuccessors(instruction, false, new PhpInstructionProcessor() {
                @Override
                public boolean processAccessVariableInstruction(PhpAccessVariableInstruction curInstruction) {
                  if (PhpLangUtil.equalsVariableNames(variableName, curInstruction.getVariableName())) {
                    if (!fragment.contains(curInstruction.getAnchor().getTextRange())) {
                      if (access.isReadRef()) {
                        //write reference should always be counted as output
                        hasReadAccess.set(true);
                      }
                      else {
                        final PhpAccessInstruction.Access curAccess = curInstruction.getAccess();
                        if (curAccess.isRead() || curAccess.isReadRef() || curAccess.isLightRead() || curAccess.isReadWrite()) {
                          hasReadAccess.set(true);
                        }
                      }
                    }
                  }
                  return true;
                }
              });
              // A variable the scope's control flow reports as referenced also counts as output,
              // even without a later read.
              if ((hasReadAccess.get() || PhpControlFlowUtil.isReferenced(scopeHolder, instruction)) && names.add(variableName.toString())) {
                set.add(anchor);
              }
            }
          }
        }
        return true;
      }
    });

    return set;
  }

  /**
   * Superglobals and the holder's predefined variables are never treated as inputs or outputs.
   */
  private static boolean isIgnoredVariables(@NotNull final CharSequence variableName,
                                            @NotNull final Set<CharSequence> predefinedVariables) {
    return PhpLangUtil.isSuperGlobal(variableName) || predefinedVariables.contains(variableName);
  }

  /**
   * Wraps the fragment's text in a parameterless function so createSettings can parse it and
   * analyze its control flow.
   */
  private static String generateDummyFunction(@NotNull PhpExtractMethodCodeFragment fragment) {
    final String codeText = fragment.generateCodeText();
    return "public function dummyFunction() {" + codeText + "}";
  }

  @NotNull
  private static String generateFunctionText(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    final String functionText = IMPLEMENTATION.generate(extractMethodSettings);
    if (LOG.isDebugEnabled()) {
      LOG.debug("function: " + functionText);
    }
    return functionText;
  }

  // call statement prefix: "return " or assignment to the output variables
  private static void appendCallStatementPrefix(@NotNull PhpExtractMethodSettings settings,
                                                @NotNull PhpExtractMethodBlockCodeFragment fragment, @NotNull StringBuilder builder) {

    // A return with a value inside the fragment turns the call into "return call();". Otherwise,
    // by-value outputs are assigned: one output gives "$a=", and several give "list($a,$b)=".
    if (isReturnValueInside(fragment)) {
      builder.append("return ");
    }
    else {
      final Set<PhpPsiElement> outputVariables = settings.getOutputVariables();
      if (outputVariables.size() > 0 && !settings.isPassOutputByReference()) {
        if (outputVariables.size() == 1) {
          for (Iterator<PhpPsiElement> iterator = outputVariables.iterator(); iterator.hasNext(); ) {
            builder.append("$").append(iterator.next().getName());
          }
        }
        else {
          builder.append("list(");
          for (Iterator<PhpPsiElement> iterator = outputVariables.iterator(); iterator.hasNext(); ) {
            builder.append("$").append(iterator.next().getName());
            if (iterator.hasNext()) {
              builder.append(",");
            }
          }
          builder.append(")");
        }
        builder.append("=");
      }
    }
  }

  @NotNull
  private static String generateMethodCallStatementText(@NotNull PhpExtractMethodSettings settings,
                                                        @NotNull PhpExtractMethodBlockCodeFragment fragment) {
    final StringBuilder methodCallStatementBuilder = new StringBuilder();
    appendCallStatementPrefix(settings, fragment, methodCallStatementBuilder);
    methodCallStatementBuilder.append(generateMethodCallText(settings)).append(";");
    if (LOG.isDebugEnabled()) {
      LOG.debug("method call statement: " + methodCallStatementBuilder);
    }
    return methodCallStatementBuilder.toString();
  }

  @NotNull
  private static String generateMethodCallText(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    final StringBuilder methodCallBuilder = new StringBuilder();
    // Static methods are called through "self::", and others through "$this->".
    if (extractMethodSettings.isDeclareStatic()) {
      methodCallBuilder.append("self::");
    }
    else {
      methodCallBuilder.append("$this->");
    }

    methodCallBuilder.append(generateCall(extractMethodSettings));
    if (LOG.isDebugEnabled()) {
      LOG.debug("method call: " + methodCallBuilder);
    }
    return methodCallBuilder.toString();
  }

  @NotNull
  private static String generateCall(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    // Produces name(arguments); with the parameter folder's arguments $a and $b, for a function
    // named calc, the text is "calc($a, $b);".
    return extractMethodSettings.getName() + "(" +
           String.join(", ", extractMethodSettings.getParameterFolder().generateCallArguments(extractMethodSettings.getParameters())) +
           ");";
  }

  @NotNull
  private static String generateFunctionCallStatementText(@NotNull PhpExtractMethodSettings settings,
                                                          @NotNull PhpExtractMethodBlockCodeFragment fragment) {
    final StringBuilder functionCallStatementBuilder = new StringBuilder();
    appendCallStatementPrefix(settings, fragment, functionCallStatementBuilder);
    functionCallStatementBuilder.append(generateFunctionCallText(settings)).append(";");
    if (LOG.isDebugEnabled()) {
      LOG.debug("function call statement: " + functionCallStatementBuilder);
    }
    return functionCallStatementBuilder.toString();
  }


  /**
   * Only returns that carry an argument count, so a bare "return;" in the fragment does not force
   * the return prefix.
   */
  private static boolean isReturnValueInside(@NotNull PhpExtractMethodCodeFragment fragment) {
    final Ref<Boolean> isReturn = new Ref<>(false);
    fragment.getScopeHolder().acceptChildren(
      new PhpExtractMethodCodeFragmentRecursiveElementVisitor(fragment, new PhpElementVisitor() {
        @Override
        public void visitPhpReturn(PhpReturn returnStatement) {
          PhpExpression returnArgument = returnStatement.getArgument();
          if (returnArgument != null) {
            isReturn.set(true);
          }
        }
      }));
    if (LOG.isDebugEnabled()) {
      LOG.debug("return value inside: " + isReturn.get());
    }
    return isReturn.get();
  }

  @NotNull
  private static String generateFunctionCallText(@NotNull PhpExtractMethodSettings extractMethodSettings) {
    final StringBuilder functionCallBuilder = new StringBuilder();

    functionCallBuilder.append(generateCall(extractMethodSettings));
    if (LOG.isDebugEnabled()) {
      LOG.debug("function call: " + functionCallBuilder);
    }
    return functionCallBuilder.toString();
  }

  @NlsContexts.Command
  @NlsContexts.DialogTitle
  public static String getRefactoringName() {
    return PhpBundle.message("refactoring.extract.method.name");
  }


  /**
   * Restricts a visitor to the fragment: elements whose range lies in the fragment are passed to
   * the wrapped visitor, and nested functions and methods other than the fragment's own holder are
   * not entered, so their returns are not seen.
   */
  private static final class PhpExtractMethodCodeFragmentRecursiveElementVisitor extends PhpRecursiveElementVisitor {
    private final PhpExtractMethodCodeFragment myFragment;
    private final PhpElementVisitor myVisitor;

    private PhpExtractMethodCodeFragmentRecursiveElementVisitor(@NotNull PhpExtractMethodCodeFragment fragment,
                                                                @NotNull PhpElementVisitor visitor) {
      myFragment = fragment;
      myVisitor = visitor;
    }


    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Forwards only elements within the fragment's range, but keeps recursing into every child,
      // so fragment elements below outside parents are still reached.
      if (myFragment.contains(element.getTextRange())) {
        element.accept(myVisitor);
      }
      super.visitElement(element);
    }

    @Override
    public void visitPhpFunction(Function function) {
      checkIsInTheSameScope(function);
    }

    @Override
    public void visitPhpMethod(Method method) {
      checkIsInTheSameScope(method);
    }

    /**
     * Only the fragment's own holder is descended into.
     */
    private void checkIsInTheSameScope(PhpScopeHolder scopeHolder) {
      if (scopeHolder == myFragment.getScopeHolder()) {
        super.visitElement(scopeHolder);
      }
    }
  }
}
