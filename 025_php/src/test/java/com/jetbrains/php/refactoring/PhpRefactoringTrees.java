package com.jetbrains.php.refactoring;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.elements.AssignmentExpression;
import com.jetbrains.php.lang.psi.elements.impl.PhpPsiElementImpl;

import static com.jetbrains.php.PhpTrees.*;

/** The PHP trees of the refactoring tests that {@link com.jetbrains.php.PhpTrees} has no PSI class for. */
public final class PhpRefactoringTrees {
  private PhpRefactoringTrees() {
  }

  /** {@code target = value} */
  public static Assignment assign(PsiElement target, PsiElement value) {
    return node(Assignment::new, PhpElementTypes.ASSIGNMENT_EXPRESSION, target, ws(), leaf(PhpTokenTypes.opASGN, "="), ws(), value);
  }

  public static final class Assignment extends PhpPsiElementImpl<StubElement> implements AssignmentExpression {
    public Assignment(ASTNode node) {
      super(node);
    }
  }
}
