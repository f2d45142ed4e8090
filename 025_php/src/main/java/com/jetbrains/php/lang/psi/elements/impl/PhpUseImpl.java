package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

/** One name imported by a {@code use} statement, or a trait used in a class body. */
public class PhpUseImpl extends PhpNamedElementImpl<StubElement> implements PhpUse {
  /** The braces of a group use, {@code use A\{B, C}}: the element of the use statement that starts with "{". */
  public static final Condition<PsiElement> USE_BRACES_CONDITION =
    element -> element.getParent() instanceof PhpUseList && PhpPsiUtil.isOfType(element.getFirstChild(), PhpTokenTypes.chLBRACE);

  public PhpUseImpl(ASTNode node) {
    super(node);
  }

  /** The name in scope: the alias, else the last part of the imported name. */
  @Override
  public String getName() {
    String alias = getAliasName();
    if (alias != null) return alias;
    String fqn = getFQN();
    // "\App\User" gives "User". A name without a backslash has lastIndexOf -1, so the whole name
    // is kept.
    return fqn == null ? null : fqn.substring(fqn.lastIndexOf('\\') + 1);
  }

  @Override
  public String getFQN() {
    PhpReference reference = getTargetReference();
    return reference == null ? null : reference.getFQN();
  }

  /** The identifier after {@code as}. */
  @Override
  public String getAliasName() {
    boolean afterAs = false;
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Only an identifier after "as" counts, so in "use A\B as C" the result is "C", never "B".
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.kwAS)) afterAs = true;
      else if (afterAs && PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER)) return child.getText();
    }
    return null;
  }

  @Override
  public PhpReference getTargetReference() {
    return PsiTreeUtil.getChildOfType(this, PhpReference.class);
  }

  @Override
  public boolean isTraitImport() {
    // A use list inside a class body imports traits. At file level it imports names.
    return getParent() instanceof PhpUseList && PsiTreeUtil.getParentOfType(this, PhpClass.class) != null;
  }

  /** The {@code use} statement the element is in. */
  public static PhpUseList getUseList(PsiElement element) {
    // With strict set to false, a use list passed in is returned itself.
    return PsiTreeUtil.getParentOfType(element, PhpUseList.class, false);
  }

  /** The imported name as written. */
  public static String getReferenceText(PhpUse use) {
    PhpReference reference = use.getTargetReference();
    return reference == null ? null : reference.getText();
  }

  public static boolean isOfFunction(PhpUse use) {
    return hasKeyword(use, PhpTokenTypes.kwFUNCTION);
  }

  public static boolean isOfConst(PhpUse use) {
    return hasKeyword(use, PhpTokenTypes.kwCONST);
  }

  /** Whether the use statement is written {@code use function} or {@code use const}. */
  private static boolean hasKeyword(PhpUse use, com.intellij.psi.tree.IElementType keyword) {
    PhpUseList list = getUseList(use);
    // The keyword is a child of the statement, so it applies to every name in it: in "use function
    // A\f, A\g" both names are functions.
    return list != null && PhpPsiUtil.getChildOfType(list, keyword) != null;
  }
}
