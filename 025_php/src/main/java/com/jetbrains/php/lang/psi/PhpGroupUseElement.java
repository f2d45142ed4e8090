package com.jetbrains.php.lang.psi;

import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.psi.elements.PhpUse;
import com.jetbrains.php.lang.psi.elements.PhpUseList;

/** One name of a group use to be written, {@code use App\{User as U, function helper}}: its keyword, name and alias. */
public class PhpGroupUseElement {
  public final String keyword;
  public final String name;
  public final String alias;

  public PhpGroupUseElement(String keyword, String name, String alias) {
    this.keyword = keyword;
    this.name = name;
    this.alias = alias;
  }

  /** The keyword that makes the use a function or constant import, written on the use itself or on its statement; null for none. */
  public static String getKeyword(PhpUse use, PhpUseList useList) {
    // The use is checked before its statement, so a keyword on the name wins over one on the list.
    // Within each holder, function is checked before const.
    for (com.intellij.psi.PsiElement holder : new com.intellij.psi.PsiElement[]{use, useList}) {
      if (PhpPsiUtil.getChildOfType(holder, PhpTokenTypes.kwFUNCTION) != null) return "function";
      if (PhpPsiUtil.getChildOfType(holder, PhpTokenTypes.kwCONST) != null) return "const";
    }
    return null;
  }
}
