package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.GroupStatement;
import com.jetbrains.php.lang.psi.elements.Statement;

import java.util.ArrayList;
import java.util.List;

/** Removes a construct around statements and leaves the statements in its place. */
public abstract class PhpUnwrapper {
  /** Unwraps the construct of the element; only an effective context changes the tree. */
  public abstract void unwrapElement(PsiElement element, Context context);

  /** How an unwrapping goes: only with isEffective is the tree changed. */
  public static class Context {
    /**
     * With false the same steps run, but the tree is left unchanged.
     */
    private final boolean myIsEffective;

    public Context(boolean isEffective) {
      myIsEffective = isEffective;
    }

    /** Puts the statements of the body (those of its braces, for a block) before the anchor. */
    protected void extractFromBody(Statement body, PsiElement anchor) {
      List<PsiElement> statements = new ArrayList<>();
      // A block gives its statements, not its braces; children that are not statements are
      // skipped.
      if (body instanceof GroupStatement) {
        for (PsiElement child : body.getChildren()) if (child instanceof Statement) statements.add(child);
      }
      else if (body != null) {
        statements.add(body);
      }
      if (myIsEffective) {
        // Each statement goes directly before the anchor, so the order is kept: a and b before X
        // give a, b, X.
        for (PsiElement statement : statements) anchor.getParent().addBefore(statement, anchor);
      }
    }

    protected void delete(PsiElement element) {
      // Only an effective context deletes.
      if (myIsEffective) element.delete();
    }
  }
}
