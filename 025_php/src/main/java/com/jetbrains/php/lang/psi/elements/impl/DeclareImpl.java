package com.jetbrains.php.lang.psi.elements.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Declare;

import java.util.ArrayList;
import java.util.List;

/** {@code declare(strict_types=1);}: directives, each a name, {@code =} and a value. */
public class DeclareImpl extends PhpASTElementImpl implements Declare {
  public DeclareImpl(ASTNode node) {
    super(node);
  }

  /** The names of the directives: each identifier followed by {@code =}, at any depth of the directive list. */
  public static List<PsiElement> getDirectivesNames(Declare declare) {
    List<PsiElement> names = new ArrayList<>();
    collectNames(declare, names);
    return names;
  }

  private static void collectNames(PsiElement element, List<PsiElement> names) {
    // An identifier counts only when `=` follows it, whitespace skipped. Every child except a
    // Statement is searched in turn, so an identifier followed by `=` inside a statement is never
    // taken as a directive.
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (PhpPsiUtil.isOfType(child, PhpTokenTypes.IDENTIFIER) &&
          PhpPsiUtil.isOfType(PhpPsiUtil.getNextSiblingIgnoreWhitespace(child, true), PhpTokenTypes.opASGN)) {
        names.add(child);
      }
      else if (!(child instanceof com.jetbrains.php.lang.psi.elements.Statement)) {
        collectNames(child, names);
      }
    }
  }

  /** The name of the {@code strict_types} directive; null when the declare has none. */
  public static PsiElement getStrictTypesDirective(Declare declare) {
    // Matched ignoring case, so STRICT_TYPES also counts. The first match wins.
    for (PsiElement name : getDirectivesNames(declare)) if ("strict_types".equalsIgnoreCase(name.getText())) return name;
    return null;
  }
}
