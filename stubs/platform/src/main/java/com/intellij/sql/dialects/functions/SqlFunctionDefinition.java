// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects.functions;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlSimpleType;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A built-in function of a dialect: its name, parameter types (the last one may repeat) and result type. */
public final class SqlFunctionDefinition {
  private final String myName;
  private final List<Type> myParameters;
  private final boolean myVarArgs;
  private final Type myResult;

  public SqlFunctionDefinition(@NotNull String name, @NotNull List<Type> parameters, boolean varArgs, @NotNull Type result) {
    myName = name;
    myParameters = List.copyOf(parameters);
    myVarArgs = varArgs;
    myResult = result;
  }

  public @NotNull String getName() {
    return myName;
  }

  public @NotNull List<Type> getParameters() {
    return myParameters;
  }

  public @NotNull Type getResultType() {
    return myResult;
  }

  /** Whether a call with so many arguments fits. */
  public boolean acceptsArgumentCount(int count) {
    return myVarArgs ? count >= myParameters.size() - 1 : count == myParameters.size();
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(myName).append('(');
    for (int i = 0; i < myParameters.size(); i++) {
      if (i > 0) text.append(", ");
      text.append(myParameters.get(i).name);
      if (myVarArgs && i == myParameters.size() - 1) text.append("...");
    }
    return text.append("): ").append(myResult.name).toString();
  }

  /** A type that function definitions name. */
  public static final class Type {
    public final @NotNull String name;
    public final @NotNull SqlType sqlType;

    public Type(@NotNull String name, @NotNull SqlType sqlType) {
      this.name = name;
      this.sqlType = sqlType;
    }
  }

  /** Adds a type known by its own name to the types that function definitions may name ({@code key}, in any case). */
  public static void addSimpleType(@NotNull Map<String, Type> types, @NotNull String key, @NotNull String typeName,
                                   @NotNull SqlLanguageDialectEx dialect) {
    types.put(key.toLowerCase(Locale.ROOT), new Type(typeName, new SqlSimpleType(typeName, SqlType.Category.UNKNOWN)));
  }
}
