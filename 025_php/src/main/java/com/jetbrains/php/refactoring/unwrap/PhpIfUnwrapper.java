package com.jetbrains.php.refactoring.unwrap;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.psi.elements.If;

/** Unwraps an {@code if}: the statements of its branch stand in its place, its condition and other branches go. */
public class PhpIfUnwrapper extends PhpUnwrapper {
  /** The element is the {@code if} or an element inside it, such as its keyword. */
  @Override
  public void unwrapElement(PsiElement element, Context context) {
    // Otherwise the nearest enclosing if is used; with none there is nothing to unwrap.
    If anIf = element instanceof If ? (If)element : PsiTreeUtil.getParentOfType(element, If.class, false);
    if (anIf == null) return;
    // The statements are copied in before the if is deleted, because the if is the anchor they are
    // placed against.
    context.extractFromBody(anIf.getStatement(), anIf);
    context.delete(anIf);
  }
}
