// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.DoWhile;
import com.jetbrains.php.lang.psi.elements.For;
import com.jetbrains.php.lang.psi.elements.ForeachStatement;
import com.jetbrains.php.lang.psi.elements.PhpNamespace;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.elements.While;

/** Helpers of the PHP code insight: scopes of use statements, qualified names, loops. */
public final class PhpCodeInsightUtil {
  public static final Condition<PsiElement> LOOP_STATEMENTS =
    element -> element instanceof For || element instanceof ForeachStatement || element instanceof While || element instanceof DoWhile;
  /** Operators whose operands may be regrouped without changing the result. */
  public static final TokenSet tsASSOCIATIVE_OPS =
    TokenSet.create(PhpTokenTypes.opPLUS, PhpTokenTypes.opMUL, PhpTokenTypes.opCONCAT, PhpTokenTypes.opAND, PhpTokenTypes.opOR,
                    PhpTokenTypes.opBIT_AND, PhpTokenTypes.opBIT_OR, PhpTokenTypes.opBIT_XOR, PhpTokenTypes.opCOALESCE);

  private PhpCodeInsightUtil() {
  }

  /** Where the use statements that apply to the element stand: its namespace, else its file. */
  public static PhpPsiElement findScopeForUseOperator(PsiElement element) {
    PhpNamespace namespace = PsiTreeUtil.getParentOfType(element, PhpNamespace.class, false);
    if (namespace != null) return namespace;
    PsiElement file = element.getContainingFile();
    return file instanceof PhpFile ? (PhpFile)file : null;
  }

  /** The name that stands for the class in the scope: its alias when a use statement imports it, else the fully qualified name. */
  public static String createQualifiedName(PhpPsiElement scope, String fqn) {
    return createQualifiedName(scope, fqn, true, true);
  }

  /**
   * The name that stands for the class in the scope: with checkUses, the alias of a use statement that imports it; with
   * relativeToNamespace, the name relative to the scope's namespace when the class lies in it; else the fully qualified name.
   */
  public static String createQualifiedName(PhpPsiElement scope, String fqn, boolean checkUses, boolean relativeToNamespace) {
    if (scope == null) return fqn;
    if (checkUses) {
      for (PhpUseList list : PsiTreeUtil.getChildrenOfTypeAsList(scope, PhpUseList.class)) {
        for (PhpUse use : list.getDeclarations()) if (fqn.equalsIgnoreCase(use.getFQN())) return use.getName();
      }
    }
    if (relativeToNamespace && scope instanceof PhpNamespace && ((PhpNamespace)scope).getFQN() != null) {
      String prefix = ((PhpNamespace)scope).getFQN() + "\\";
      if (fqn.regionMatches(true, 0, prefix, 0, prefix.length()) && fqn.indexOf('\\', prefix.length()) < 0) {
        return fqn.substring(prefix.length());
      }
    }
    return fqn;
  }

  /** The value of a string literal without interpolation; null for one with variables in it. */
  public static String toString(StringLiteralExpression literal) {
    String contents = literal.getContents();
    if (literal.isSingleQuote()) return contents.replace("\\'", "'").replace("\\\\", "\\");
    if (contents.contains("$")) return null;
    return com.intellij.openapi.util.text.StringUtil.unescapeStringCharacters(contents);
  }
}
