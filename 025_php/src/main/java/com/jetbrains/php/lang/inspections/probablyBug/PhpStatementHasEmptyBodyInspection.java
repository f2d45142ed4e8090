/*
 * Reports PHP control statements whose body holds nothing but whitespace, bare semicolons, empty
 * nested blocks or (depending on a setting) comments. These are if, elseif, else, for, foreach,
 * while, do-while, switch, try and finally. Each visitor method passes the body to isEmpty, and
 * registerProblem marks the statement's first child with one shared message. Quick fixes depend on
 * the case: deleting the statement, or, when its condition may have side effects, replacing it
 * with that condition as an expression statement. Three public flags, set through the options
 * panel by field name, change what counts as empty.
 */
package com.jetbrains.php.lang.inspections.probablyBug;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.ObjectUtils;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.lang.annotator.PhpDeleteElementQuickFix;
import com.jetbrains.php.lang.inspections.PhpInspection;
import com.jetbrains.php.lang.inspections.controlFlow.PhpSideEffectDetector;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ControlStatement;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.Else;
import com.jetbrains.php.lang.psi.elements.ElseIf;
import com.jetbrains.php.lang.psi.elements.Finally;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.If;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.Statement;
import com.jetbrains.php.lang.psi.elements.StatementWithArgument;
import com.jetbrains.php.lang.psi.elements.Try;
import com.jetbrains.php.lang.psi.elements.While;
import com.jetbrains.php.lang.psi.elements.impl.GroupStatementImpl;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpStatementHasEmptyBodyInspection extends PhpInspection {
  /**
   * When true, comments inside a body, or directly before a bare semicolon or next to a braced
   * block, make it non-empty. isEmpty reads this on every check.
   */
  public boolean myCommentsCountAsContent = false;
  /**
   * When true, a while whose statement starts with a semicolon, as in while (next());, is skipped;
   * an empty braced body is still reported.
   */
  public boolean myIgnoreWhileWithoutBody = false;
  /**
   * Same as the while option, applied to for loops whose statement starts with a semicolon.
   */
  public boolean myIgnoreForWithoutBody = false;

  @Nls public static final String DELETE_ELEMENT_FIX_NAME = PhpBundle.message("delete.unused.element");
  @Nls public static final String EXTRACT_SIDE_EFFECT_FIX_NAME = PhpBundle.message("extract.side.effect");

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new PhpElementVisitor() {
      @Override
      public void visitPhpIf(If ifStatement) {
        final Else elseBranch = ifStatement.getElseBranch();
        // True both with no else at all and with an else whose statement is empty; the null check
        // further down tells these apart.
        final boolean emptyElseBranch = elseBranch == null || isEmpty(elseBranch.getStatement());
        if (isEmpty(ifStatement.getStatement())) {
          final LocalQuickFix[] fixes;
          // Fixes are offered only when the entire chain is empty, because removing the if would
          // otherwise drop non-empty branches. For example, if (f()) {} else {} gets fixes, while
          // if (f()) {} else { g(); } is reported with none.
          if (emptyElseBranch && ifStatement.getElseIfBranches().length == 0) {
            fixes = createFixes(ifStatement);
          }
          else {
            fixes = LocalQuickFix.EMPTY_ARRAY;
          }

          registerProblem(ifStatement, holder, fixes);
          // With fixes the empty else is removed along with the if, so if ($x) {} else {} yields
          // one problem rather than two.
          if (fixes.length > 0) {
            return;
          }
        }
        // Reached for an empty else when the if body has content or the if was reported without
        // fixes.
        if (elseBranch != null && emptyElseBranch) {
          registerProblem(elseBranch, holder, new PhpDeleteElementQuickFix(elseBranch, DELETE_ELEMENT_FIX_NAME));
        }
      }

      @Override
      public void visitPhpElseIf(ElseIf elseIfStatement) {
        final PsiElement nextElseIf = PhpPsiUtil.getNextSiblingIgnoreWhitespace(elseIfStatement, true);
        // Fixes are built only for the last branch; when a non-whitespace sibling such as another
        // elseif or an else follows, the elseif is reported without fixes.
        final LocalQuickFix[] fixes = nextElseIf == null ? createFixes(elseIfStatement) : LocalQuickFix.EMPTY_ARRAY;
        processStatement(elseIfStatement, elseIfStatement.getStatement(), fixes);
      }

      @Override
      public void visitPhpForeach(ForeachStatement foreach) {
        processStatement(foreach, foreach.getStatement());
      }

      @Override
      public void visitPhpFor(For forStatement) {
        final Statement statement = forStatement.getStatement();
        // For example, for ($i = 0; $i < 3; $i++); is skipped when the option is on, while a for
        // with {} still reaches processStatement.
        if (myIgnoreForWithoutBody && statement != null && PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.opSEMICOLON)) {
          return;
        }
        processStatement(forStatement, statement);
      }

      @Override
      public void visitPhpWhile(While whileStatement) {
        final Statement statement = whileStatement.getStatement();
        if (myIgnoreWhileWithoutBody && statement != null && PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.opSEMICOLON)) {
          return;
        }
        processStatement(whileStatement, statement);
      }

      @Override
      public void visitPhpDoWhile(DoWhile doWhileStatement) {
        processStatement(doWhileStatement, doWhileStatement.getStatement());
      }

      @Override
      public void visitPhpSwitch(PhpSwitch switchStatement) {
        // The switch itself is passed as the statement, so isEmpty counts its cases: switch ($x)
        // {} has zero and is reported.
        processStatement(switchStatement, switchStatement, createFixes(switchStatement));
      }

      @Override
      public void visitPhpTry(Try tryStatement) {
        // A try has no condition to extract, so only the delete fix is offered, the same as for
        // finally below.
        processStatement(tryStatement, tryStatement.getStatement(), new PhpDeleteElementUnderControlStatementQuickFix(tryStatement));
      }

      @Override
      public void visitPhpFinally(Finally element) {
        processStatement(element, element.getStatement(), new PhpDeleteElementUnderControlStatementQuickFix(element));
      }

      // The fixes vararg defaults to an empty array, so foreach, for, while and do-while are
      // reported without any quick fix.
      private void processStatement(@NotNull PsiElement parent, @Nullable PsiElement statement, LocalQuickFix... fixes) {
        if (isEmpty(statement)) {
          registerProblem(parent, holder, fixes);
        }
      }
    };
  }

  /**
   * An elseif gets plain deletion, and other statements get the control-statement-aware deletion.
   * When the side-effect detector says the condition cannot have side effects, only deletion is
   * returned. Otherwise extraction is listed first, so for if (f()) {} the first fix turns the
   * statement into f();.
   */
  private static LocalQuickFix @NotNull [] createFixes(final StatementWithArgument statement) {
    final LocalQuickFix deleteElementFix;
    if (statement instanceof ElseIf) {
      deleteElementFix = new PhpDeleteElementQuickFix(statement, DELETE_ELEMENT_FIX_NAME);
    }
    else {
      deleteElementFix = new PhpDeleteElementUnderControlStatementQuickFix(statement);
    }

    if (!PhpSideEffectDetector.canContainSideEffect(statement.getArgument())) {
      return new LocalQuickFix[]{deleteElementFix};
    }

    final LocalQuickFix extractSideEffectFix;
    if (statement instanceof ElseIf) {
      extractSideEffectFix = new PhpExtractSideEffectFromElseIfQuickFix(statement);
    }
    else {
      extractSideEffectFix = new PhpExtractSideEffectQuickFix(statement);
    }

    return new LocalQuickFix[]{extractSideEffectFix, deleteElementFix};
  }

  private static void registerProblem(@NotNull PsiElement parent, @NotNull ProblemsHolder holder, final LocalQuickFix... fixes) {
    // The problem is anchored on the first child, the statement's leading token, rather than the
    // whole block; an element without children is not reported.
    PsiElement firstChild = parent.getFirstChild();
    if (firstChild != null) {
      holder.registerProblem(firstChild, PhpBundle.message("inspection.php.statement.has.empty.body.description"), fixes);
    }
  }

  @Contract("null -> false")
  private boolean isEmpty(@Nullable PsiElement element) {
    if (element instanceof PhpSwitch) {
      return ((PhpSwitch)element).getAllCases().length == 0;
    }
    if (element instanceof PsiWhiteSpace) {
      return true;
    }
    if (element instanceof PsiComment) {
      return !myCommentsCountAsContent;
    }
    if (element instanceof Statement) {
      final PsiElement firstChild = element.getFirstChild();
      if (PhpPsiUtil.isOfType(firstChild, PhpTokenTypes.opSEMICOLON)) {
        return !myCommentsCountAsContent || !(PhpPsiUtil.getPrevSiblingIgnoreWhitespace(element, true) instanceof PsiComment);
      }
      if (element instanceof GroupStatement) {
        return isEmpty((GroupStatement)element);
      }
    }
    return false;
  }

  private boolean isEmpty(@NotNull GroupStatement statement) {
    PsiElement child = statement.getFirstChild();
    while (child != null) {
      if (!PhpPsiUtil.isOfType(child, PhpTokenTypes.chLBRACE, PhpTokenTypes.chRBRACE) && !isEmpty(child)) {
        return false;
      }
      child = child.getNextSibling();
    }
    // a comment right before or after the group counts as its content
    return !myCommentsCountAsContent ||
           !((PhpPsiUtil.getPrevSiblingIgnoreWhitespace(statement, true) instanceof PsiComment) ||
             (PhpPsiUtil.getNextSiblingIgnoreWhitespace(statement, true) instanceof PsiComment));
  }

  @Override
  public @Nullable JComponent createOptionsPanel() {
    MultipleCheckboxOptionsPanel panel = new MultipleCheckboxOptionsPanel(this);
    // The string arguments must match the public field names exactly, since the panel binds each
    // checkbox to the field of that name.
    panel.addCheckbox(PhpBundle.message("inspection.statement.has.empty.body.comments.count.as.content"), "myCommentsCountAsContent");
    panel.addCheckbox(PhpBundle.message("inspection.statement.has.empty.body.ignore.empty.while"), "myIgnoreWhileWithoutBody");
    panel.addCheckbox(PhpBundle.message("inspection.statement.has.empty.body.ignore.empty.for"), "myIgnoreForWithoutBody");
    return panel;
  }

  @Nullable
  private static Statement getInnerStatement(@NotNull PsiElement startElement) {
    if (startElement instanceof ControlStatement) {
      return ((ControlStatement)startElement).getStatement();
    }
    //noinspection unchecked
    return (Statement) PhpPsiUtil.getChildByCondition(startElement, Statement.INSTANCEOF);
  }


  /**
   * Deletes an empty statement. When its parent is a control statement or an else, where plain
   * deletion would leave the parent without a body, the statement is replaced by its own inner
   * statement. For example, else if ($a) {} becomes else {}.
   */
  private static final class PhpDeleteElementUnderControlStatementQuickFix extends LocalQuickFixOnPsiElement {

    private PhpDeleteElementUnderControlStatementQuickFix(PsiElement element) {
      super(element);
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      final PsiElement parent = startElement.getParent();
      if (parent instanceof ControlStatement || parent instanceof Else) {
        final Statement statement = getInnerStatement(startElement);
        if (statement != null) {
          startElement.replace(statement);
          return;
        }
      }
      // Also reached when no inner statement is found under a control statement or else.
      startElement.delete();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return DELETE_ELEMENT_FIX_NAME;
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }
  }

  private static final class PhpExtractSideEffectQuickFix extends LocalQuickFixOnPsiElement {
    private PhpExtractSideEffectQuickFix(StatementWithArgument statement) {
      super(statement);
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      // Replaces the whole statement with its condition plus a semicolon, so while (step()) {}
      // becomes step();. A null argument leaves the code unchanged.
      final PsiElement conditionExpression = ((StatementWithArgument)startElement).getArgument();
      if (conditionExpression != null) {
        startElement.replace(createStatement(project, conditionExpression));
      }
    }

    private static @NotNull Statement createStatement(@NotNull Project project, PsiElement conditionExpression) {
      // The text is parsed anew, so the condition's text must form a valid statement once a
      // semicolon is appended.
      return PhpPsiElementFactory.createStatement(project, conditionExpression.getText() + ";");
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return EXTRACT_SIDE_EFFECT_FIX_NAME;
    }
  }

  /**
   * An elseif cannot become a bare expression without breaking the chain, so it is turned into an
   * else whose block starts with the extracted condition.
   */
  private static final class PhpExtractSideEffectFromElseIfQuickFix extends LocalQuickFixOnPsiElement {
    private PhpExtractSideEffectFromElseIfQuickFix(StatementWithArgument statement) {
      super(statement);
    }

    @Override
    public @NotNull String getText() {
      return getFamilyName();
    }

    @Override
    public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
      final PsiElement conditionExpression = ((StatementWithArgument)startElement).getArgument();
      if (conditionExpression != null) {
        // A detached copy of the body, or a freshly parsed block, into which the condition
        // statement is inserted right after the opening brace.
        final GroupStatement ifStatement = createStatement(project, (ElseIf)startElement);
        //noinspection ConstantConditions
        ifStatement.addAfter(PhpExtractSideEffectQuickFix.createStatement(project, conditionExpression), ifStatement.getFirstChild());
        // The dummy if () {} text only makes the parser produce an Else node, which then takes the
        // place of the elseif. For example, elseif (g()) {} becomes else { g(); }.
        startElement.replace(PhpPsiElementFactory.createPhpPsiFromText(project, Else.class, "if () {} else " + ifStatement.getText()));
      }
    }

    private static @NotNull GroupStatement createStatement(@NotNull Project project, @NotNull ElseIf startElement) {
      final GroupStatement statement = ObjectUtils.tryCast(startElement.getStatement(), GroupStatement.class);
      // A body that is not a braced group is wrapped in braces and parsed under a dummy if, and an
      // absent body becomes {}. A braced body is copied, so edits don't touch the tree until
      // replace.
      if (statement == null || !PhpPsiUtil.isOfType(statement.getFirstChild(), PhpTokenTypes.chLBRACE)) {
        final String statementText = statement != null ? "{" + statement.getText() + "}" : "{}";
        //noinspection ConstantConditions
        return PhpPsiElementFactory.createPhpPsiFromText(project, GroupStatementImpl.class, "if " + statementText);
      }
      //noinspection ConstantConditions
      return (GroupStatement)statement.copy();
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
      return EXTRACT_SIDE_EFFECT_FIX_NAME;
    }
  }
}
