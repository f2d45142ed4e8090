package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndexImpl;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

/**
 * The type of what a foreach gives for each element of a value of unresolved type: a signature marked with this key is
 * completed to the element type of what the rest resolves to, as for an array element.
 */
public class PhpIteratedAccessTP implements PhpTypeProvider4 {
  /**
   * The char that marks signatures this provider completes. `getKey()` must return the same char,
   * or the signatures are never routed here.
   */
  public static final PhpCharBasedTypeKey TYPE_KEY = new PhpCharBasedTypeKey() {
    @Override
    public char getKey() {
      return '\u0192';
    }
  };

  @Override
  public char getKey() {
    return TYPE_KEY.getKey();
  }

  @Override
  public PhpType getType(PsiElement element) {
    // This provider gives no type of its own. It only completes signatures that others mark with
    // its key, and null is skipped by `PhpTypeInfo`.
    return null;
  }

  @Override
  public PhpType complete(String expression, Project project) {
    // Passing this key lets the array-access code strip this provider's mark rather than its own.
    return PhpArrayAccessTP.doComplete(expression, project, TYPE_KEY);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    return PhpArrayAccessTP.getBySignature(expression, visited, depth, project, TYPE_KEY, PhpIndexImpl.ARRAY_VALUE_PROVIDERS);
  }
}
