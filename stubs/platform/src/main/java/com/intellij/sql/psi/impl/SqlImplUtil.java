// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.psi.impl;

import com.intellij.database.model.ObjectKind;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.stream.Collectors;

/** Helpers over SQL trees. */
public final class SqlImplUtil {
  private SqlImplUtil() {
  }

  /** When resolving, whether the name is the target's in any case; when completing (not resolving), every name fits. */
  public static boolean equalsInsensitiveOrTrue(@Nullable String name, @NotNull String target, boolean resolve) {
    return !resolve || target.equalsIgnoreCase(name);
  }

  public static boolean isProcessingOneOf(@NotNull SqlScopeProcessor processor, ObjectKind @NotNull ... kinds) {
    for (ObjectKind kind : kinds) if (processor.mayAccept(kind)) return true;
    return false;
  }

  /** The element and its parents, up to the file. */
  public static @NotNull JBIterable<PsiElement> sqlParents(@NotNull PsiElement element) {
    return JBIterable.generate(element, PsiElement::getParent);
  }

  /** The type a static member is looked up in: in {@code type::member}, the type of what stands before {@code ::}. */
  public static @Nullable SqlType getScopingType(@Nullable PsiElement place) {
    SqlReferenceExpression qualifier = place instanceof SqlReferenceExpression reference ? reference.getQualifierExpression() : null;
    if (qualifier == null || PsiUtilCore.getElementType(qualifier.getNextSibling()) != SqlCommonTokens.SQL_DOUBLE_COLON) return null;
    return qualifier.getSqlType();
  }

  /** The type of the reference's qualifier: unknown when it has none. */
  public static @NotNull SqlType getQualifierType(@Nullable PsiElement place) {
    SqlExpression qualifier = place instanceof SqlReferenceExpression reference ? reference.getQualifierExpression() : null;
    return qualifier == null ? SqlSimpleType.UNKNOWN : qualifier.getSqlType();
  }

  /** The kind of object the reference's qualifier refers to, null without a qualifier. */
  public static @Nullable ObjectKind getQualifierKind(@Nullable PsiElement place) {
    SqlReferenceExpression qualifier = place instanceof SqlReferenceExpression reference ? reference.getQualifierExpression() : null;
    return qualifier == null ? null : referenceKind(qualifier);
  }

  /** Whether the element is the qualifier of a reference to an object of the kind. */
  public static boolean isQualifier(@Nullable PsiElement element, @NotNull ObjectKind kind) {
    PsiElement parent = element == null ? null : element.getParent();
    return parent instanceof SqlReferenceExpression reference && reference.getQualifierExpression() == element && referenceKind(reference) == kind;
  }

  private static ObjectKind referenceKind(SqlReferenceExpression reference) {
    return PsiUtilCore.getElementType(reference) instanceof SqlCompositeElementType type ? type.getObjectKind() : ObjectKind.NONE;
  }

  /** The type of rows made of the columns. */
  public static @NotNull SqlTableType createType(@NotNull List<SqlDialectImplUtil.Column> columns, @NotNull PsiElement element) {
    String name = columns.stream().map(c -> c.name() + " " + c.type().getDisplayName()).collect(Collectors.joining(", ", "table(", ")"));
    return new SqlTableType() {
      @Override
      public @NotNull String getDisplayName() {
        return name;
      }

      @Override
      public @NotNull Category getCategory() {
        return Category.TABLE;
      }
    };
  }
}
