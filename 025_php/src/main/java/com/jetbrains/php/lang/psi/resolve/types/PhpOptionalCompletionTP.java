package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Types that may be: a signature marked with this provider's key is completed to the types it stands for, and to none
 * when it stands for nothing, instead of staying unknown.
 */
public class PhpOptionalCompletionTP implements PhpTypeProvider4 {
  public static final PhpCharBasedTypeKey TYPE_KEY = new PhpCharBasedTypeKey() {
    @Override
    public char getKey() {
      // The char that marks signatures this provider completes; `getKey()` returns it.
      return '\u2043';
    }
  };

  @Override
  public char getKey() {
    return TYPE_KEY.getKey();
  }

  @Override
  public PhpType getType(PsiElement element) {
    return null;
  }

  @Override
  public PhpType complete(String expression, Project project) {
    // Drops the two-char mark and resolves what is left. A signature that resolves to nothing
    // completes to an empty type.
    return new PhpType().add(expression.substring(2)).global(project);
  }

  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    // These signatures stand for no element, so lookups by signature always find none.
    return List.of();
  }
}
