package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collection;
import java.util.Set;

/**
 * A function called by an unqualified name in a namespace: PHP takes the namespace's function when there is one, else
 * the global one. The signature marked with this key holds the namespaced function's signature.
 */
public class PhpPotentialGlobalEntryTP implements PhpTypeProvider4 {
  /**
   * The char that marks signatures this provider completes. `Key.is` compares against the same
   * char.
   */
  public static final Key TYPE_KEY = new Key();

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
    PhpType result = new PhpType();
    // A fresh visited set and depth 0: completion starts its own lookup.
    for (PhpNamedElement element : getBySignature(expression, new java.util.HashSet<>(), 0, project)) result.add(element.getType());
    return result.global(project);
  }

  /** The namespaced function, else the global one of the same short name. */
  @Override
  public Collection<? extends PhpNamedElement> getBySignature(String expression, Set<String> visited, int depth, Project project) {
    // Drops this provider's two-char mark, leaving the namespaced function's signature.
    String inner = expression.substring(2);
    PhpIndex index = PhpIndex.getInstance(project);
    // One level deeper than the caller, so the index can bound recursion.
    Collection<? extends PhpNamedElement> namespaced = index.getBySignature(inner, visited, depth + 1);
    // Falls back only when the namespaced function is missing and the signature is a function's.
    // Other signatures keep their empty result.
    if (!namespaced.isEmpty() || !PhpTypeSignatureKey.FUNCTION.isSigned(inner)) return namespaced;
    // Drops the function mark, then looks up the short name at the root. For example,
    // `\App\strlen` is looked up as `\strlen`.
    return index.getFunctionsByFQN(PhpLangUtil.toFQN(PhpLangUtil.toShortName(inner.substring(2))));
  }

  /** The key's char, which callers also test a signature's second char against. */
  public static final class Key extends PhpCharBasedTypeKey {
    @Override
    public char getKey() {
      return '\u1d4d';
    }

    public boolean is(char key) {
      return key == getKey();
    }
  }
}
