package com.jetbrains.php.injection;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;

/** In SQL, a variable interpolated into the string stands for a named user parameter: {@code $id} becomes {@code %id}. */
public final class DefaultSQLInPhpInjectionExternalFragmentSubstProvider implements PhpInjectionExternalFragmentSubstProvider {
  public static final DefaultSQLInPhpInjectionExternalFragmentSubstProvider INSTANCE = new DefaultSQLInPhpInjectionExternalFragmentSubstProvider();

  @Override
  public String getExtFragmentSubst(ASTNode node, PsiElement context, Language language) {
    // Only for languages whose display name contains "SQL"; others get no substitution.
    if (language == null || !language.getDisplayName().contains("SQL")) return null;
    String name = node.getText();
    // Only a bare simple variable is replaced: {@code $id} gives {@code %id}; {@code $o->id} or
    // {@code {$id}} gives null.
    return name.matches("\\$[A-Za-z_][A-Za-z0-9_]*") ? "%" + name.substring(1) : null;
  }
}
