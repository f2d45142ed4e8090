/*
 * Refines PostgreSQL type inference for procedural code and describes the row shape of a sequence.
 * For a record-typed definition inside PL code, getDefinitionType scans references to it within
 * the outermost block statement. It remembers the latest reference that assigns to the definition
 * before the given usage and takes the type from the assigned value. Anything else falls back to
 * the base type system. createSequenceType builds a fixed ten-column table type.
 */
package com.intellij.sql.dialects.postgres;

import com.intellij.database.types.DasTypeService;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.sql.psi.SqlBinaryExpression;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlExpression;
import com.intellij.sql.psi.SqlQueryExpression;
import com.intellij.sql.psi.SqlReturningClause;
import com.intellij.sql.psi.SqlSelectIntoClause;
import com.intellij.sql.psi.SqlSetAssignment;
import com.intellij.sql.psi.SqlTableType;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.SqlTypedDefinition;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Query;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.sql.dialects.SqlDialectImplUtil.col;
import static com.intellij.util.containers.ContainerUtil.newArrayList;

public abstract class Pg83TypeSystem extends PgBaseTypeSystem {
  protected Pg83TypeSystem(Pg83Dialect dialect) {
    super(dialect);
  }

  @Override
  public @NotNull SqlType getDefinitionType(@NotNull SqlTypedDefinition definition, @Nullable PsiElement usage) {
    // A null usage becomes Integer.MAX_VALUE, so no reference ends the scan early and the last
    // assignment found anywhere applies.
    int usageOffset = usage == null ? Integer.MAX_VALUE : usage.getTextOffset();

    SqlType sqlType = definition.getSqlType();

    if (SqlType.Category.RECORD.is(sqlType) && PgDialectBase.inPl(definition)) {
      // handle update of the type
      SqlBlockStatementImpl block = PsiTreeUtil.getTopmostParentOfType(definition, SqlBlockStatementImpl.class);

      // Limiting the search to the topmost enclosing block keeps it inside the routine body;
      // outside any block the default search scope is used.
      Query<PsiReference> search = block == null ? ReferencesSearch.search(definition) : ReferencesSearch.search(definition, new LocalSearchScope(block));

      Ref<PsiElement> targetUsage = Ref.create();

      // Later matches overwrite earlier ones in targetUsage. Returning false stops Query.forEach,
      // which happens at the first reference at or past the usage offset, after that reference has
      // already been checked.
      search.forEach(ref -> {
        PsiElement element = ref.getElement();
        PsiElement parent = element.getParent();
        // Any reference under a SELECT INTO clause counts as an assignment, but a SET only does
        // when the reference is its left value.
        if (parent instanceof SqlSelectIntoClause ||
            parent instanceof SqlSetAssignment && ((SqlSetAssignment)parent).getLValue() == element) {
          targetUsage.set(parent);
        }
        else if (parent instanceof SqlBinaryExpression) {
          SqlExpression lOperand = ((SqlBinaryExpression)parent).getLOperand();
          IElementType op = ((SqlBinaryExpression)parent).getOpSign();
          // Both := and = count as assignment, but only when the variable is the left operand, so
          // r = x assigns while x = r does not.
          if (lOperand == element && (op == SqlCommonTokens.SQL_OP_ASSIGN || op == SqlCommonTokens.SQL_OP_EQ)) {
            targetUsage.set(parent);
          }
        }


        int offset = element.getTextOffset();
        return offset < usageOffset;
      });

      // For example, with usage r.a after select a, b into r from t, the INTO clause is the target
      // and the type is the enclosing query's two-column type; an INTO under a RETURNING clause
      // uses that clause's type instead.
      if (targetUsage.get() instanceof SqlSelectIntoClause) {
        SqlQueryExpression query = PsiTreeUtil.getParentOfType(targetUsage.get(), SqlQueryExpression.class);
        if (query != null) return query.getSqlType();

        SqlReturningClause returningClause = PsiTreeUtil.getParentOfType(targetUsage.get(), SqlReturningClause.class);
        SqlType result = returningClause != null ? returningClause.getSqlType() : null;
        if (result != null) return result;
      }
      else if (targetUsage.get() instanceof SqlBinaryExpression) {
        SqlExpression rOperand = ((SqlBinaryExpression)targetUsage.get()).getROperand();
        if (rOperand != null) return rOperand.getSqlType();
      }
      else if (targetUsage.get() instanceof SqlSetAssignment) {
        SqlExpression rValue = ObjectUtils.tryCast(((SqlSetAssignment)targetUsage.get()).getRValue(), SqlExpression.class);
        if (rValue != null) return rValue.getSqlType();
      }
    }

    // Reached for non-record or non-PL definitions, or when no assignment was found or its value
    // gave no type.
    return super.getDefinitionType(definition, usage);
  }

  @Override
  public @NotNull SqlTableType createSequenceType(@NotNull PsiElement element, @Nullable PsiElement object) {
    DasTypeService typeService = getTypeService();
    // Each column gets both the dialect's own type and the matching DasTypeService type. Element
    // and object are passed to every column, and the table itself is anchored on element.
    SqlTableType table = SqlImplUtil.createType(newArrayList(
      col(element, object, "sequence_name", stringType(), typeService.getStringType()),
      col(element, object, "last_value", integerType(), typeService.getIntType()),
      col(element, object, "start_value", integerType(), typeService.getIntType()),
      col(element, object, "increment_by", integerType(), typeService.getIntType()),
      col(element, object, "max_value", integerType(), typeService.getIntType()),
      col(element, object, "min_value", integerType(), typeService.getIntType()),
      col(element, object, "cache_value", integerType(), typeService.getIntType()),
      col(element, object, "long_cnt", integerType(), typeService.getIntType()),
      col(element, object, "is_cycled", booleanType(), typeService.getBooleanType()),
      col(element, object, "is_called", booleanType(), typeService.getBooleanType())
    ), element);
    return table;
  }
}
