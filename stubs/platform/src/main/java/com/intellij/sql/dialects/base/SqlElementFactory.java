// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects.base;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlCompositeElementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlFunctionDefinitionImpl;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.sql.psi.impl.SqlWindowClauseImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the PSI node of each node type of a dialect's trees: the implementation class registered for the type (each
 * has a constructor taking the type), a plain SQL node for a type that has none.
 */
public abstract class SqlElementFactory {
  /** Node type → implementation class. */
  public static class Info {
    private final Map<IElementType, Class<? extends PsiElement>> myClasses = new HashMap<>();

    public @Nullable Class<? extends PsiElement> getImplementation(@NotNull IElementType type) {
      return myClasses.get(type);
    }
  }

  protected abstract Info getStaticInfo();

  public @NotNull PsiElement createElement(@NotNull IElementType type) {
    Class<? extends PsiElement> implementation = getStaticInfo().getImplementation(type);
    if (implementation == null) return new SqlCompositeElementImpl(type);
    try {
      return implementation.getConstructor(IElementType.class).newInstance(type);
    }
    catch (InvocationTargetException | InstantiationException | IllegalAccessException | NoSuchMethodException e) {
      throw new IllegalStateException("Cannot create " + implementation.getName() + " for " + type, e);
    }
  }

  /** The dialect's node type of the name (prefix + name), else the common SQL type of it ({@code SQL_} + name). */
  protected static @Nullable IElementType getCompositeType(@NotNull String name, @NotNull String prefix) {
    SqlCompositeElementType type = SqlCompositeElementType.find(prefix + name);
    return type != null ? type : SqlCompositeElementType.find("SQL_" + name);
  }

  protected static void registerImplementation(@NotNull Info info, @NotNull IElementType type, @NotNull Class<? extends PsiElement> implementation) {
    info.myClasses.put(type, implementation);
  }

  /** The implementations of the node types that every dialect shares. */
  protected static void getDefaultRegistrations(@NotNull Info info) {
    registerImplementation(info, SqlCompositeElementTypes.SQL_BLOCK_STATEMENT, SqlBlockStatementImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_CALL_STATEMENT, SqlStatementImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_CREATE_TRIGGER_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_CREATE_FUNCTION_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_CREATE_PROCEDURE_STATEMENT, SqlCreateStatementImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_FUNCTION_DEFINITION, SqlFunctionDefinitionImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_PROCEDURE_DEFINITION, SqlProcedureDefinitionImpl.class);
    registerImplementation(info, SqlCompositeElementTypes.SQL_WINDOW_CLAUSE, SqlWindowClauseImpl.class);
  }
}
