package com.intellij.sql.dialects.postgres;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The SQL dialect of PostgreSQL and the engines built on it. */
public abstract class PgDialectBase extends SqlLanguageDialectEx {
  protected PgDialectBase(@NotNull String id) {
    super(id);
  }

  /** Whether the element is in PL/pgSQL code: inside a BEGIN … END block of a routine body or DO statement. */
  public static boolean inPl(@Nullable PsiElement element) {
    // Strict lookup: a block statement does not count as inside itself. Any enclosing block at any
    // depth counts, and a null element gives false.
    return PsiTreeUtil.getParentOfType(element, SqlBlockStatementImpl.class, true) != null;
  }
}
