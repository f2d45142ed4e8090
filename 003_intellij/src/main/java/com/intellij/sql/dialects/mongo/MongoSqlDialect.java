/*
 * Describes the SQL dialect used for MongoDB queries as a singleton whose keyword sets,
 * reserved-word lookup, system variables, functions and allowed operators are kept in a nested
 * holder class. The JVM initializes that holder on its first use, so the static block runs when a
 * lookup method is first called rather than when the dialect is created. The block loads the
 * function map, registers lexer tokens, then derives keyword sets and the reserved-token provider
 * from the token classes. The dialect also supplies its own type system, statement separators and
 * column nesting rule, and extends the inherited type map with MongoDB type names.
 */
package com.intellij.sql.dialects.mongo;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.lang.DependentLanguage;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.SqlTypeSystemBase;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.Dbms.MONGO;
import static com.intellij.sql.dialects.functions.SqlFunctionDefinition.addSimpleType;
import static com.intellij.sql.psi.SqlTokens.SQL_AND;
import static com.intellij.sql.psi.SqlTokens.SQL_IN;
import static com.intellij.sql.psi.SqlTokens.SQL_IS;
import static com.intellij.sql.psi.SqlTokens.SQL_LIKE;
import static com.intellij.sql.psi.SqlTokens.SQL_NOT;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_DIV;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_EQ;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_GE;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_GT;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_LE;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_LT;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_MINUS;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_MUL;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_NEQ;
import static com.intellij.sql.psi.SqlTokens.SQL_OP_PLUS;
import static com.intellij.sql.psi.SqlTokens.SQL_OR;

public final class MongoSqlDialect extends SqlLanguageDialectEx implements DependentLanguage {
  public static final MongoSqlDialect INSTANCE = new MongoSqlDialect();

  public MongoSqlDialect() {
    super("MongoDB");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return MONGO;
  }

  @Override
  public boolean isReservedKeyword(final IElementType keyword) {
    // Only keyword token types qualify, and then only if the reserved provider maps the keyword's
    // string form to a non-null element; other element types return false without a lookup.
    return keyword instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(keyword.toString()) != null;
  }

  /**
   * Every dialect method below reads its data from this holder, and the data is built once and
   * shared by all callers.
   */
  static final class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(MongoSqlTokens.class);
    static final BuiltinFunctions ourFunctionMap = SqlFunctionsUtil.loadFunctionDefinition(MongoSqlDialect.INSTANCE);
    static final Set<String> ourSystemVars;
    static final NullableFunction<String, IElementType> ourReservedTokens;
    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;
    static final Set<IElementType> ourSupportedOperators;
    static final TokenSet ourClosingTokens;

    static {
      // Token initialization comes first in the block, ahead of the registry reads that build the
      // reserved provider and keyword sets from the same token classes.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      // The wrapper makes the system-variable set returned by getSystemVariables read-only for
      // callers.
      ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(MongoSqlDialect.INSTANCE));
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
      // Fixed operator set; any operator not listed makes isOperatorSupported return false, while
      // both inequality forms and "==" are accepted alongside "=".
      ourSupportedOperators = Set.of(
        SQL_OP_PLUS,
        SQL_OP_MINUS,
        SQL_OP_MUL,
        SQL_OP_DIV,
        SQL_OP_NEQ,
        SQL_OP_LE,
        SQL_OP_LT,
        SQL_OP_GE,
        SQL_OP_EQ,
        SQL_OP_GT,
        SQL_AND,
        SQL_NOT,
        SQL_OR,
        SQL_IS,
        SQL_LIKE,
        SQL_IN,
        SqlTokens.SQL_OP_MODULO,
        SqlTokens.SQL_OP_NEQ2,
        SqlTokens.SQL_OP_EQEQ
      );

      // Statements end on the shared separator tokens, with no dialect-specific additions.
      ourClosingTokens = SqlTokens.STATEMENT_SEPARATORS;
    }
  }

  @Override
  public @NotNull BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(@Nullable IElementType type) {
    // The null test comes first because a Set.of collection throws NullPointerException from
    // contains(null).
    return type != null && LazyData.ourSupportedOperators.contains(type);
  }

  @Override
  public @NotNull Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @Override
  public @NotNull Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  @Override
  public @NotNull Set<String> getSystemVariables() {
    return LazyData.ourSystemVars;
  }

  @Override
  public @NotNull SqlTypeSystemBase getTypeSystem() {
    return MongoSqlTypeSystem.INSTANCE;
  }

  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(final T result, final ObjectKind type) {
    // After the inherited parent kinds are collected, a COLUMN also accepts COLUMN as a parent, so
    // columns can sit under other columns.
    T res = super.getParentDbTypes(result, type);
    if (type == ObjectKind.COLUMN) res.add(ObjectKind.COLUMN);
    return res;
  }

  @Override
  public TokenSet getStatementSeparators() {
    return LazyData.ourClosingTokens;
  }

  /**
   * Always reports that JOIN with USING is supported for this dialect.
   */
  public boolean supportsJoinUsing() {
    return true;
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> types) {
    // Inherited types go into the map first, and the MongoDB names are added after them, each
    // passing the same string for both name arguments.
    super.addTypes(types);

    addSimpleType(types, "double", "double", this);
    addSimpleType(types, "string", "string", this);
    addSimpleType(types, "object", "object", this);
    addSimpleType(types, "array", "array", this);
    addSimpleType(types, "binData", "binData", this);
    addSimpleType(types, "objectId", "objectId", this);
    addSimpleType(types, "bool", "bool", this);
    addSimpleType(types, "date", "date", this);
    addSimpleType(types, "regex", "regex", this);
    addSimpleType(types, "code", "code", this);
    addSimpleType(types, "int", "int", this);
    addSimpleType(types, "timestamp", "timestamp", this);
    addSimpleType(types, "long", "long", this);
    addSimpleType(types, "decimal", "decimal", this);
    addSimpleType(types, "minKey", "minKey", this);
    addSimpleType(types, "maxKey", "maxKey", this);
    addSimpleType(types, "number", "number", this);
  }
}
