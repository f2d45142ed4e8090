package com.jetbrains.php.codeInsight.typeInference;

import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.ArrayAccessExpression;
import com.jetbrains.php.lang.psi.elements.ArrayCreationExpression;
import com.jetbrains.php.lang.psi.elements.ArrayHashElement;
import com.jetbrains.php.lang.psi.elements.ArrayIndex;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.PhpTypedElement;
import com.jetbrains.php.lang.psi.elements.StringLiteralExpression;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;

/**
 * Collects the types written to an element of an array, {@code $a['key']}, along the flow before a read of it: writes
 * of that element, and writes of the whole array with a literal that has the key. With no key, writes of any element.
 */
public abstract class PhpArrayAccessTypeAnalyzer extends PhpTypeAnalyzerProcessor {
  protected final PsiElement myKey;
  private boolean myFoundExactArrayIndexType;

  protected PhpArrayAccessTypeAnalyzer(PsiElement key) {
    myKey = key;
  }

  /** Whether a write of exactly the element read was found, so that its type is known without the array's type. */
  public boolean foundExactArrayIndexType() {
    return myFoundExactArrayIndexType;
  }

  /** A write of an element of the array: adds its type when the index matches; false when the element is the one read. */
  protected boolean processElementWrite(ArrayAccessExpression access) {
    PhpType assigned = getAssignedType(access);
    // A write with no type adds nothing, and the walk goes on.
    if (assigned == null) return true;
    ArrayIndex index = access.getIndex();
    PsiElement indexValue = index == null ? null : index.getValue();
    // With no key, every element write counts. With a key, the index must match it by keyText.
    if (myKey == null || indexValue != null && sameKey(indexValue, myKey)) {
      setType(assigned);
      myFoundExactArrayIndexType = myKey != null;
      // Only with no key does the walk go on. With a key, the nearest write of that element
      // decides the type.
      return myKey == null;
    }
    return true;
  }

  /** A write of the whole array: the value of the key in an array literal, else the element type of the value. */
  protected void processArrayWrite(PsiElement target) {
    PsiElement parent = target.getParent();
    PhpType assigned = getAssignedType(target);
    if (assigned == null) return;
    // The cast assumes that the target's parent is an assignment; any other parent throws
    // ClassCastException.
    PsiElement value = ((com.jetbrains.php.lang.psi.elements.AssignmentExpression)parent).getValue();
    if (value instanceof ArrayCreationExpression && myKey != null) {
      for (PsiElement child : value.getChildren()) {
        // Only keyed entries are compared; an entry without a key is passed over.
        if (child instanceof ArrayHashElement && ((ArrayHashElement)child).getKey() != null &&
            sameKey(((ArrayHashElement)child).getKey(), myKey)) {
          PhpPsiElement elementValue = ((ArrayHashElement)child).getValue();
          if (elementValue instanceof PhpTypedElement) {
            setType(((PhpTypedElement)elementValue).getType());
            myFoundExactArrayIndexType = true;
            return;
          }
        }
      }
    }
    // With no literal, or no entry for the key, falls back to the element type of the whole value.
    setType(assigned.elementType());
  }

  private static boolean sameKey(PsiElement first, PsiElement second) {
    return keyText(first).equals(keyText(second));
  }

  private static String keyText(PsiElement key) {
    // String literals compare by contents and other keys by source text, so 'a' and "a" match,
    // while 1 and '1' do not.
    return key instanceof StringLiteralExpression ? ((StringLiteralExpression)key).getContents() : key.getText();
  }
}
