// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;

import java.util.ArrayList;
import java.util.List;

/** The references PHP code makes from strings: here, callbacks written as arrays. */
public final class PhpReferenceContributor {
  private PhpReferenceContributor() {
  }

  /** For an array of two values, an object or class and a literal method name, the callback it names; else null. */
  public static PhpCallbackReferenceBase.PhpClassMemberCallbackReference getCallbackRefFromArray(ArrayCreationExpression array) {
    List<PsiElement> values = new ArrayList<>();
    for (PsiElement child : array.getChildren()) {
      if (child instanceof PhpPsiElement) values.add(((PhpPsiElement)child).getFirstPsiChild() != null ? ((PhpPsiElement)child).getFirstPsiChild() : child);
    }
    if (values.size() != 2 || !(values.get(1) instanceof StringLiteralExpression)) return null;
    String method = ((StringLiteralExpression)values.get(1)).getContents();
    return method.isEmpty() ? null : new PhpCallbackReferenceBase.PhpClassMemberCallbackReference(values.get(0), method);
  }
}
