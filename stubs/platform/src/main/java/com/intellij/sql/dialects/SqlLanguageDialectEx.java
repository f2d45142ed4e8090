// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlSimpleType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A dialect of the SQL language with its tables (keywords, functions, operators, types) and its rules for names and
 * resolving them. Each method's default is the rule of standard SQL; engines override what differs.
 */
public abstract class SqlLanguageDialectEx extends SqlLanguageDialect {
  private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z_0-9$]*");
  private volatile SqlTypeSystemBase myTypeSystem;

  protected SqlLanguageDialectEx(@NotNull String id) {
    super(id);
  }

  public @NotNull SqlTypeSystemBase getTypeSystem() {
    if (myTypeSystem == null) myTypeSystem = new SqlTypeSystemBase(this);
    return myTypeSystem;
  }

  /** The types that the dialect's function definitions name. */
  public final @NotNull Map<String, SqlFunctionDefinition.Type> createFunctionTypes() {
    Map<String, SqlFunctionDefinition.Type> types = new LinkedHashMap<>();
    addTypes(types);
    return types;
  }

  /** Adds the types every dialect's functions take and give; dialects add their own. */
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> types) {
    SqlTypeSystemBase typeSystem = getTypeSystem();
    types.put("any", new SqlFunctionDefinition.Type("any", SqlSimpleType.UNKNOWN));
    types.put("string", new SqlFunctionDefinition.Type("string", typeSystem.stringType()));
    types.put("integer", new SqlFunctionDefinition.Type("integer", typeSystem.integerType()));
    types.put("real", new SqlFunctionDefinition.Type("real", typeSystem.realType()));
    types.put("boolean", new SqlFunctionDefinition.Type("boolean", typeSystem.booleanType()));
    for (SqlType.Category category : new SqlType.Category[]{SqlType.Category.DATE, SqlType.Category.TIME, SqlType.Category.TIMESTAMP,
      SqlType.Category.BINARY, SqlType.Category.TABLE}) {
      String name = category.name().toLowerCase();
      types.put(name, new SqlFunctionDefinition.Type(name, new SqlSimpleType(name, category)));
    }
  }

  /** Whether the token is a keyword that cannot name an object without quotes. */
  public boolean isReservedKeyword(IElementType tokenType) {
    return tokenType instanceof SqlKeywordTokenType && getReservedKeywords().contains(tokenType.toString());
  }

  public @NotNull BuiltinFunctions getSupportedFunctions() {
    return new BuiltinFunctions();
  }

  public boolean isOperatorSupported(@Nullable IElementType tokenType) {
    return false;
  }

  public @NotNull Set<String> getKeywords() {
    return getReservedKeywords();
  }

  public @NotNull Set<String> getSystemVariables() {
    return Collections.emptySet();
  }

  /** Whether an object of the kind may be what a reference expecting the kinds resolves to. */
  public boolean isResolveTargetAccepted(@Nullable DasSymbol symbol, ObjectKind type, @NotNull Set<ObjectKind> expectedTypes,
                                         @Nullable PsiElement place, boolean strict, boolean isCompletion) {
    return expectedTypes.contains(type) || expectedTypes.contains(SqlDbElementType.ANY);
  }

  /** Whether an object the reference would accept must still be turned down. */
  public boolean isResolveTargetNotAccepted(@Nullable DasSymbol symbol, ObjectKind kind, @NotNull Set<ObjectKind> expectedKinds,
                                            @Nullable PsiElement place, boolean forTarget, boolean annError) {
    return false;
  }

  /** Offers the dialect's reserved entities named so (all when not resolving); false when the processor stopped. */
  public boolean processReservedEntitiesWithType(@Nullable String name, @NotNull PsiElement place, boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    return true;
  }

  /** Which further objects are opened up when looking for the processor's targets at the place; null for none. */
  public @Nullable Condition<DasObject> getAdditionalExpandCondition(@NotNull SqlScopeProcessor processor, @NotNull PsiElement place) {
    return null;
  }

  /** The longest name the engine takes; no limit by default. */
  public int getMaxIdentifierLength(@NotNull SqlIdentifier identifier, Version version) {
    return Integer.MAX_VALUE;
  }

  public TokenSet getStatementSeparators() {
    return SqlCommonTokens.STATEMENT_SEPARATORS;
  }

  /** The name as it is to be written: in double quotes unless it is a plain word that is no reserved keyword. */
  public String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName, @Nullable ObjectKind kind) {
    if (PLAIN_NAME.matcher(newElementName).matches() && !getReservedKeywords().contains(newElementName)) return newElementName;
    return '"' + newElementName.replace("\"", "\"\"") + '"';
  }

  /** Whether a reference to an object of the kind is to be resolved at all. */
  public boolean shallResolve(@Nullable SqlReferenceExpression o, ObjectKind type) {
    return true;
  }

  /** Adds the kinds of objects that objects of the kind are looked up in, and returns the collection. */
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type) {
    if (type == ObjectKind.SCHEMA) result.add(ObjectKind.DATABASE);
    else if (type == ObjectKind.COLUMN) Collections.addAll(result, ObjectKind.TABLE, ObjectKind.VIEW);
    else if (type == ObjectKind.TRIGGER || type == ObjectKind.INDEX || type == ObjectKind.KEY) result.add(ObjectKind.TABLE);
    else if (type != ObjectKind.DATABASE && type != ObjectKind.ROOT) result.add(ObjectKind.SCHEMA);
    return result;
  }

  /** Whether a quoted name used as a type is checked against the known types. */
  public boolean shouldQuotedTypeReferenceBeChecked(@NotNull String ref) {
    return true;
  }

  /** Kinds of children that are shown and resolved as objects of their own. */
  public @NotNull Collection<ObjectKind> getMajorChildKinds() {
    return Collections.emptyList();
  }

  /** What files of the data source see before any USE or SET: its databases and schemas. */
  public @NotNull TreePattern getBaseImports(@Nullable DbDataSource dataSource, ObjectName @Nullable [] dsNames) {
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, new TreePatternNode.Group[0]));
  }

  /** What a console sees when its search path is fixed. */
  public @NotNull TreePattern forcedContextPattern(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath) {
    return SqlDialectImplUtil.forcedContextExpandedToSchemas(dataSource, getDbms(), searchPath, new TreePatternNode.Group[0],
                                                            new TreePatternNode.Group[0]);
  }

  /** What a file attached to the data source sees. */
  public @NotNull TreePattern srcFilePattern(@Nullable DbDataSource dataSource, @NotNull SearchPath searchPath) {
    return forcedContextPattern(dataSource, searchPath);
  }

  /** What is seen after a statement that refers to a namespace (such as USE db). */
  protected TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    return prev;
  }

  /** Whether a table alias may be written at the element. */
  public boolean isTableAliasAllowedAt(@NotNull PsiElement element) {
    return false;
  }

  /** The data source's database of the name, when its model holds it. */
  protected @Nullable DasNamespace getDefaultNamespace(@Nullable DbDataSource dataSource, @Nullable ObjectName name) {
    if (dataSource == null || name == null) return null;
    for (DasObject child : dataSource.getDasChildren(ObjectKind.DATABASE)) {
      if (child instanceof DasNamespace namespace && name.matches(child.getName())) return namespace;
    }
    return null;
  }

  /** The built-in functions of a dialect by name, in any case; a name may have overloads. */
  public static class BuiltinFunctions {
    private final Map<String, List<SqlFunctionDefinition>> myFunctions = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void add(@NotNull SqlFunctionDefinition definition) {
      myFunctions.computeIfAbsent(definition.getName(), k -> new java.util.ArrayList<>()).add(definition);
    }

    /** The definitions of the name, empty when the dialect has no such function. */
    public @NotNull List<SqlFunctionDefinition> get(@NotNull String name) {
      return Collections.unmodifiableList(myFunctions.getOrDefault(name, List.of()));
    }

    public @NotNull Set<String> getNames() {
      return Collections.unmodifiableSet(myFunctions.keySet());
    }
  }
}
