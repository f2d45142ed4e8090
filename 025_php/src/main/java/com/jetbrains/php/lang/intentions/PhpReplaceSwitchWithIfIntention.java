package com.jetbrains.php.lang.intentions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.PhpBreak;
import com.jetbrains.php.lang.psi.elements.PhpCase;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpReturn;
import com.jetbrains.php.lang.psi.elements.PhpSwitch;
import com.jetbrains.php.lang.psi.elements.PhpThrowExpression;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Replaces a switch with an if chain; its helper splits a switch into the branches that one value selects. */
public final class PhpReplaceSwitchWithIfIntention {
  private PhpReplaceSwitchWithIfIntention() {
  }

  /** The cases that lead to one body, and that body without its closing {@code break}. */
  public static final class SwitchStatementBranch {
    private final List<String> myCaseValues = new ArrayList<>();
    private final List<PsiElement> myBodyStatements = new ArrayList<>();
    private boolean myDefault;

    /** The texts of the values of the branch's cases, {@code default} aside. */
    public List<String> getCaseValues() {
      return myCaseValues;
    }

    public List<PsiElement> getBodyStatements() {
      return myBodyStatements;
    }

    public boolean hasStatements() {
      return !myBodyStatements.isEmpty();
    }

    /** Whether {@code default} is among the branch's cases. */
    public boolean isDefault() {
      return myDefault;
    }
  }

  /**
   * The branches of the switch in order: cases without statements join the next case, and a body ends with a
   * {@code break}, a {@code return} or a {@code throw}, or with the last case. Empty when a body runs into the next
   * case, or breaks out of more than the switch, since no if chain says that.
   */
  public static @NotNull List<SwitchStatementBranch> collectBranches(@NotNull Project project, @NotNull PhpSwitch switchStatement) {
    List<SwitchStatementBranch> branches = new ArrayList<>();
    PhpCase[] cases = switchStatement.getAllCases();
    // Null between branches; a case with no statements leaves it open, so the next case joins the
    // same branch.
    SwitchStatementBranch branch = null;
    for (int i = 0; i < cases.length; i++) {
      if (branch == null) branch = new SwitchStatementBranch();
      PhpPsiElement value = cases[i].getArgument();
      // A case without a value is default.
      if (value == null) branch.myDefault = true;
      else branch.myCaseValues.add(value.getText());

      List<PsiElement> statements = getStatements(cases[i].getStatement());
      // A case with no statements falls into the next one: "case 1: case 2: foo(); break;" gives
      // one branch with values 1 and 2.
      if (statements.isEmpty()) continue;
      PsiElement last = statements.get(statements.size() - 1);
      if (last instanceof PhpBreak) {
        // A break with an argument, as in "break 2", leaves more than the switch, which no if
        // chain can say, so there are no branches at all.
        if (((PhpBreak)last).getArgument() != null) return new ArrayList<>();
        statements.remove(statements.size() - 1);
      }
      else if (!(last instanceof PhpReturn || last.getFirstChild() instanceof PhpThrowExpression) && i < cases.length - 1) {
        return new ArrayList<>();
      }
      branch.myBodyStatements.addAll(statements);
      branches.add(branch);
      branch = null;
    }
    // Cases at the end with no statements still form a branch, with an empty body.
    if (branch != null) branches.add(branch);
    return branches;
  }

  /**
   * A braced body gives its direct statements, any other statement is the body itself, and no body
   * gives an empty list.
   */
  private static List<PsiElement> getStatements(Statement body) {
    List<PsiElement> statements = new ArrayList<>();
    if (body instanceof GroupStatement) {
      for (PsiElement child : body.getChildren()) if (child instanceof Statement) statements.add(child);
    }
    else if (body != null) statements.add(body);
    return statements;
  }
}
