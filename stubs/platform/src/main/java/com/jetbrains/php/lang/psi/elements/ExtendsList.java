// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi.elements;

import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public interface ExtendsList extends PhpPsiElement {

  default List<ClassReference> getReferenceElements() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, ClassReference.class);
  }
}
