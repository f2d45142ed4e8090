/*
 * Provides a SQL dialect, registered under the name "TSQL", that supplies its type system,
 * keyword, operator, function and system-variable tables, and the rules that decide how references
 * resolve and which schemas are searched. The tables live in the nested LazyData holder, whose
 * static initializer builds them once, when a dialect method first touches the holder.
 * processReservedEntitiesWithType offers fixed reserved names and the fields of geometry and
 * geography values to a scope processor, then hands over to the base dialect. getBaseImports,
 * forcedContextPattern and srcFilePattern build search patterns from the connection's database
 * name, which defaults to "master", and from the schemas dbo and the connecting user.
 */
package com.intellij.sql.dialects.mssql;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.database.util.Version;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlDialectImplUtilCore;
import com.intellij.sql.dialects.SqlImportUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.SqlTypeSystemBase;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlCallStatement;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlElementTypes;
import com.intellij.sql.psi.SqlExpressionList;
import com.intellij.sql.psi.SqlFunctionCallExpression;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlMergeStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.psi.impl.SqlNamedParameterValueExpression;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MsDialect extends SqlLanguageDialectEx {
  /**
   * Shared instance; LazyData passes it to the function-definition and system-variable loaders, so
   * those loaders get this same object.
   */
  public static final MsDialect INSTANCE = new MsDialect();

  public MsDialect() {
    super("TSQL");
  }

  @Override
  public @NotNull SqlTypeSystemBase getTypeSystem() {
    return MsTypeSystem.INSTANCE;
  }

  @Override
  protected void addTypes(Map<String, SqlFunctionDefinition.Type> myTypes) {
    super.addTypes(myTypes);
    SqlFunctionDefinition.addSimpleType(myTypes, "hierarchyid", "hierarchyid", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "xml", "xml", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "geometry", "geometry", this);
    SqlFunctionDefinition.addSimpleType(myTypes, "geography", "geography", this);
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MSSQL;
  }

  @Override
  public boolean isReservedKeyword(IElementType tokenType) {
    // Only keyword token types can be reserved; the token's string form is looked up in the
    // provider built from the reserved token class, and a non-null hit means reserved.
    return tokenType instanceof SqlKeywordTokenType &&  LazyData.ourReservedTokens.fun(tokenType.toString()) != null; 
  }

  @Override
  public @NotNull SqlLanguageDialectEx.BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(@Nullable IElementType tokenType) {
    // A null token is never supported; anything else must be in the fixed operator set built in
    // LazyData.
    return tokenType != null && LazyData.ourSupportedOperators.contains(tokenType);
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
  public boolean isResolveTargetAccepted(@Nullable DasSymbol symbol, ObjectKind type, @NotNull Set<ObjectKind> expectedTypes, @Nullable PsiElement place, boolean strict, boolean isCompletion) {
    // Alias types and table types are accepted wherever an object type is one of the expected
    // kinds.
    if ((type == ObjectKind.ALIAS_TYPE || type == ObjectKind.TABLE_TYPE) && expectedTypes.contains(ObjectKind.OBJECT_TYPE)) {
      return true;
    }
    else if (type == ObjectKind.INDEX && expectedTypes.contains(SqlDbElementType.STATISTICS) && place instanceof SqlReferenceExpression && PsiUtilCore.getElementType(place.getParent()) == MsTypes.MSSQL_UPDATE_STATISTICS_STATEMENT) {
      // An index stands in for statistics only when the reference's direct parent is an UPDATE
      // STATISTICS statement node.
      return true;
    }
    else {
      // Every other combination follows the base dialect's rules.
      return super.isResolveTargetAccepted(symbol, type, expectedTypes, place, strict, isCompletion);
    }
  }

  @Override
  public boolean processReservedEntitiesWithType(@Nullable String name, @NotNull PsiElement place, boolean resolve,
                                                 @NotNull SqlScopeProcessor processor) {
    // The three $-named column entities are offered with the string type; XML, rowversion,
    // geometry and geography are offered with a null type.
    SqlTypeSystemBase typeSystem = getTypeSystem();
    // Every matching reserved name is fed to the processor; when resolve is false every name
    // matches, so all the entities are offered in that case.
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_ACTION.name, resolve)) {
      // A false result from the processor stops the whole walk at once, so later entities and the
      // base dialect are not consulted.
      if (!processor.executeTarget(LazyData.RE_ACTION, typeSystem.stringType(), false, ResolveState.initial())) return false;
    }
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_IDENTITY.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_IDENTITY, typeSystem.stringType(), false, ResolveState.initial())) {
        return false;
      }
    }
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_ROWGUID.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_ROWGUID, typeSystem.stringType(), false, ResolveState.initial())) {
        return false;
      }
    }
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_XML.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_XML, null, false, ResolveState.initial())) {
        return false;
      }
    }
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_ROWVERSION.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_ROWVERSION, null, false, ResolveState.initial())) {
        return false;
      }
    }
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_GEOMETRY.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_GEOMETRY, null, false, ResolveState.initial())) {
        return false;
      }
    }
    if (SqlImplUtil.equalsInsensitiveOrTrue(name, LazyData.RE_GEOGRAPHY.name, resolve)) {
      if (!processor.executeTarget(LazyData.RE_GEOGRAPHY, null, false, ResolveState.initial())) {
        return false;
      }
    }
    {
      // Holds null when the place is not a reference expression.
      String referenceName = place instanceof SqlReferenceExpression ? ((SqlReferenceExpression)place).getName() : null;
      // Geometry and geography members are only offered to processors looking for columns or
      // variables.
      if (SqlImplUtil.isProcessingOneOf(processor, ObjectKind.COLUMN, ObjectKind.VARIABLE)) {
        // When the place has a scoping type whose display name is geometry or geography in any
        // letter case, the single Null entity is offered with that scoping type.
        SqlType scopingType = SqlImplUtil.getScopingType(place);
        if (scopingType != null) {
          String typeName = scopingType.getDisplayName();
          if (typeName.equalsIgnoreCase("geometry") ||
              typeName.equalsIgnoreCase("geography")) {
            if (!processor.executeTarget(LazyData.RE_GEO_NULL, scopingType, null, ResolveState.initial())) return false;
          }
        }
        else {
          // Without a scoping type, the qualifier's type picks the field map; for example a
          // geography qualifier with name "Lat" misses COMMON_GEO_FIELDS, then finds RE_GEO_LAT in
          // GEOGRAPHY_FIELDS and offers it with the real type, while "STSrid" is found in the
          // common map for either type.
          String typeName = SqlImplUtil.getQualifierType(place).getDisplayName();
          Map<String, ReservedEntity.Typed> fieldMap = typeName.equalsIgnoreCase("geometry") ? LazyData.GEOMETRY_FIELDS
                                                                                             : typeName.equalsIgnoreCase("geography") ? LazyData.GEOGRAPHY_FIELDS
                                                                                                                                      : null;
          if (fieldMap != null) {
            // Fields shared by both types are looked up before the type-specific map.
            ReservedEntity.Typed target = LazyData.COMMON_GEO_FIELDS.get(referenceName);
            if (target == null) {
              target = fieldMap.get(referenceName);
            }
            if (target != null) {
              if (!processor.executeTarget(target, target.type, null, ResolveState.initial())) return false;
            }
          }
        }
      }
    }
    // The base dialect's reserved entities are processed after this dialect's own ones.
    return super.processReservedEntitiesWithType(name, place, resolve, processor);
  }

  @Override
  public @Nullable Condition<DasObject> getAdditionalExpandCondition(@NotNull SqlScopeProcessor processor, @NotNull PsiElement place) {
    // When a routine is looked up from a function call that sits directly in a call statement,
    // expansion also accepts schema objects named exactly "sys" (case-sensitive equals).
    PsiElement parent = place.getParent();
    if (processor.mayAccept(ObjectKind.ROUTINE) &&
        parent instanceof SqlFunctionCallExpression &&
        parent.getParent() instanceof SqlCallStatement) {
      return o -> o.getKind() == ObjectKind.SCHEMA && o.getName().equals("sys");
    }
    // No extra condition in every other context.
    return null;
  }

  @Override
  public int getMaxIdentifierLength(@NotNull SqlIdentifier identifier, Version version) {
    // Fixed limit that ignores both the identifier and the version.
    return 128;
  }

  @Override
  public TokenSet getStatementSeparators() {
    // Common statement separators plus the GO token, merged once in LazyData.
    return LazyData.ourClosingTokens;
  }

  @Override
  public String quoteIdentifier(@NotNull SqlIdentifier identifier, @NotNull String newElementName, @Nullable ObjectKind kind) {
    // Variable names are not quoted; spaces become underscores instead, so "my var" is returned as
    // "my_var".
    if (kind == ObjectKind.VARIABLE) {
      return  newElementName.replace(' ', '_');
    }
    return super.quoteIdentifier(identifier, newElementName, kind);
  }

  @Override
  public boolean shallResolve(@Nullable SqlReferenceExpression o, ObjectKind type) {
    // Untyped references that are arguments of an executed statement are left unresolved.
    if (type == SqlDbElementType.ANY && isExecArg(o)) {
      return false;
    }
    // Filegroup and file references are never resolved; every other kind follows the base rule.
    return MsElementTypes.Kinds.FILEGROUP != type &&
           MsElementTypes.Kinds.FILE != type &&
           super.shallResolve(o, type);
  }

  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T result, ObjectKind type) {
    // The base parents are added first; an index may also sit under a table and a routine under a
    // column. The passed collection is filled in place and returned.
    super.getParentDbTypes(result, type);
    if (type == ObjectKind.INDEX) result.add(ObjectKind.TABLE);
    if (type == ObjectKind.ROUTINE) result.add(ObjectKind.COLUMN);
    return result;
  }

  @Override
  public boolean shouldQuotedTypeReferenceBeChecked(@NotNull String ref) {
    // The check is skipped when the quoted text equals a known keyword exactly.
    return !getKeywords().contains(ref);
  }

  @Override
  public @NotNull Collection<ObjectKind> getMajorChildKinds() {
    // Trigger is the only major child kind.
    return LazyData.MAJOR_CHILD_KINDS;
  }

  @Override
  public @NotNull TreePattern getBaseImports(@Nullable DbDataSource dataSource, ObjectName @Nullable [] dsNames) {
    // Schema candidates are dbo plus the user name when known; the database name falls back to
    // "master".
    List<ObjectName> schemas = getSchemaNames(dataSource);
    ObjectName dbname = getDatabaseName(dataSource);
    DasNamespace namespace = getDefaultNamespace(dataSource, dbname);
    if (namespace != null) {
      // With a default namespace the pattern is rooted there; if that namespace is already a
      // schema the schema group is left null, otherwise the dbo/user schemas are searched beneath
      // it.
      TreePattern pattern = SqlDialectImplUtilCore.createObjectPattern(
        dsNames,
        namespace,
        new TreePatternNode.Group[] {namespace.getKind() == ObjectKind.SCHEMA ? null : TreePatternUtils.create(schemas, ObjectKind.SCHEMA)});
      return pattern;
    }
    // Without a default namespace the pattern runs data sources, then the database, then the
    // dbo/user schemas; the database node's flag is set when there is no data source.
    return new TreePattern(SqlImportUtil.createDataSources(dsNames,
                                                           SqlImportUtil.optAr(
                                                             SqlImportUtil.createPositiveDatabase(dataSource == null,
                                                                                                  dbname,
                                                                                                  new TreePatternNode.Group[]{
                                                                                                    TreePatternUtils.create(
                                                                                                      schemas, ObjectKind.SCHEMA)}))));
  }

  @Override
  public @NotNull TreePattern forcedContextPattern(@Nullable DbDataSource dataSource, @Nullable SearchPath searchPath) {
    // Schemas are nested under the single database node, then the helper expands the context to
    // schemas using the search path.
    TreePatternNode.Group[] schemas = ContainerUtil.ar(TreePatternUtils.create(getSchemaNames(dataSource), ObjectKind.SCHEMA));
    TreePatternNode.Group[] databases = ContainerUtil.ar(
      TreePatternUtils.create(getDatabaseName(dataSource), ObjectKind.DATABASE, schemas));
    TreePattern pattern = SqlDialectImplUtil.forcedContextExpandedToSchemas(dataSource, getDbms(), searchPath, schemas, databases);
    return pattern;
  }

  @Override
  protected TreePattern createRefPattern(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref) {
    // Reference patterns are widened to schema level by the shared helper.
    return SqlDialectImplUtil.refPatternExpandedToSchema(prev, ref, this);
  }

  @Override
  public @NotNull TreePattern srcFilePattern(@Nullable DbDataSource dataSource, @NotNull SearchPath searchPath) {
    // Source files use exactly the forced context pattern.
    TreePattern pattern = forcedContextPattern(dataSource, searchPath);
    return pattern;
  }

  @Override
  public boolean isTableAliasAllowedAt(@NotNull PsiElement element) {
    // Aliases are also allowed anywhere inside a MERGE statement.
    return super.isTableAliasAllowedAt(element) || PsiTreeUtil.getContextOfType(element, SqlMergeStatement.class) != null;
  }

  /**
   * Walks the SQL ancestors starting at the reference, skipping the reference itself and any
   * enclosing named parameter values, expression lists and function calls; the result is true when
   * the first ancestor left is a statement.
   */
  public static boolean isExecArg(@Nullable SqlReferenceExpression o) {
    // A null reference is never an argument.
    if (o == null) return false;
    PsiElement top = SqlImplUtil.sqlParents(o).skipWhile(x -> x == o ||
                                         x instanceof SqlNamedParameterValueExpression ||
                                         x instanceof SqlExpressionList ||
                                         x instanceof SqlFunctionCallExpression
    ).first();
    return top instanceof SqlStatement;
  }

  private static ObjectName getDatabaseName(@Nullable DbDataSource dataSource) {
    // Database name from the connection configuration, or "master" when none is set.
    return ObjectName.plain(ObjectUtils.chooseNotNull(SqlDialectImplUtilCore.getDatabaseName(
      SqlImportUtil.getConnectionConfig(dataSource)), "master"));
  }

  private static @NotNull List<ObjectName> getSchemaNames(@Nullable DbDataSource dataSource) {
    // dbo is always first and quoted; the user name, when known, follows as a plain name, so the
    // list holds one or two entries.
    List<ObjectName> schemas = new SmartList<>(ObjectName.quoted("dbo"));
    String username = SqlDialectImplUtilCore.getUserName(SqlImportUtil.getConnectionConfig(dataSource));
    if (username != null) schemas.add(ObjectName.plain(username));
    return schemas;
  }

  static final class LazyData {
    /**
     * Token classes are collected from MsTokens and feed every keyword set below.
     */
    static final TokenClasses ourClasses = new TokenClasses(MsTokens.class);
    /**
     * Function definitions are loaded for the shared instance and also handed to the lexer setup
     * in the static block.
     */
    static final BuiltinFunctions ourFunctionMap = SqlFunctionsUtil.loadFunctionDefinition(INSTANCE);
    static final Set<String> ourSystemVars;
    static final NullableFunction<String, IElementType> ourReservedTokens;
    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;
    static final TokenSet ourClosingTokens;
    static final Set<IElementType> ourSupportedOperators;

    static {
      // initTokens receives the function map and the token classes before any set below is derived
      // from ourClasses.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);
      // System variables are wrapped read-only before being exposed through getSystemVariables.
      ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(INSTANCE));
      // Lookup from a keyword's text to its reserved token; isReservedKeyword reads it.
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      // All keywords and the reserved subset both come from the same token classes.
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
      // GO is added to the common separators, so it ends statements in this dialect.
      ourClosingTokens = TokenSet.orSet(SqlCommonTokens.STATEMENT_SEPARATORS, TokenSet.create(MsTypes.MSSQL_GO));
      // Set.of builds an immutable set and throws on a duplicate or null element, so adding an
      // operator that is already listed would fail class initialization.
      ourSupportedOperators = Set.of(SqlElementTypes.SQL_OP_PLUS,
                                     SqlElementTypes.SQL_OP_MINUS,
                                     SqlElementTypes.SQL_OP_MUL,
                                     SqlElementTypes.SQL_OP_DIV, 
                                     SqlElementTypes.SQL_OP_NEQ,
                                     SqlElementTypes.SQL_OP_LE,
                                     SqlElementTypes.SQL_OP_LT,
                                     SqlElementTypes.SQL_OP_GE,
                                     SqlElementTypes.SQL_OP_EQ,
                                     SqlElementTypes.SQL_OP_GT,
                                     SqlElementTypes.SQL_AND,
                                     SqlElementTypes.SQL_NOT,
                                     SqlElementTypes.SQL_OR,
                                     SqlElementTypes.SQL_IS,
                                     SqlElementTypes.SQL_LIKE,
                                     SqlElementTypes.SQL_COLLATE,
                                     SqlElementTypes.SQL_IN,
                                     SqlElementTypes.SQL_OP_LOGICAL_AND,
                                     SqlElementTypes.SQL_OP_BITWISE_AND,
                                     SqlElementTypes.SQL_OP_BITWISE_NOT,
                                     SqlElementTypes.SQL_OP_BITWISE_OR,
                                     SqlElementTypes.SQL_OP_LOGICAL_OR,
                                     SqlElementTypes.SQL_OP_BITWISE_XOR,
                                     SqlElementTypes.SQL_OP_MODULO,
                                     SqlElementTypes.SQL_OP_NEQ2,
                                     SqlElementTypes.SQL_OP_NOT_LT,
                                     SqlElementTypes.SQL_OP_NOT_GT,
                                     SqlElementTypes.SQL_OP_PLUS_EQ,
                                     SqlElementTypes.SQL_OP_MINUS_EQ,
                                     SqlElementTypes.SQL_OP_MUL_EQ,
                                     SqlElementTypes.SQL_OP_DIV_EQ,
                                     SqlElementTypes.SQL_OP_MODULO_EQ,
                                     SqlElementTypes.SQL_OP_BITWISE_AND_EQ,
                                     SqlElementTypes.SQL_OP_BITWISE_OR_EQ,
                                     SqlElementTypes.SQL_OP_BITWISE_XOR_EQ
      );
    }

    /**
     * Fixed names offered by processReservedEntitiesWithType; the first three are columns and the
     * rest are object types.
     */
    static final ReservedEntity RE_ACTION = new ReservedEntity(Dbms.MSSQL, "$action", ObjectKind.COLUMN);
    static final ReservedEntity RE_IDENTITY = new ReservedEntity(Dbms.MSSQL, "$IDENTITY", ObjectKind.COLUMN); 
    static final ReservedEntity RE_ROWGUID = new ReservedEntity(Dbms.MSSQL, "$ROWGUID", ObjectKind.COLUMN);
    static final ReservedEntity RE_XML = new ReservedEntity(Dbms.MSSQL, "XML", ObjectKind.OBJECT_TYPE);
    static final ReservedEntity RE_ROWVERSION = new ReservedEntity(Dbms.MSSQL, "rowversion", ObjectKind.OBJECT_TYPE);
    static final ReservedEntity RE_GEOMETRY = new ReservedEntity(Dbms.MSSQL, "geometry", ObjectKind.OBJECT_TYPE);
    static final ReservedEntity RE_GEOGRAPHY = new ReservedEntity(Dbms.MSSQL, "geography", ObjectKind.OBJECT_TYPE);

    /**
     * Geometry and geography fields as typed variables: the SRID is integer, HasM and HasZ are
     * boolean, and coordinates are real.
     */
    static final ReservedEntity.Typed RE_GEO_STSRID = new ReservedEntity.Typed(Dbms.MSSQL, "STSrid", ObjectKind.VARIABLE, 
                                                                               MsTypeSystem.INSTANCE.integerType());
    static final ReservedEntity.Typed RE_GEO_STX = new ReservedEntity.Typed(Dbms.MSSQL, "STX", ObjectKind.VARIABLE, 
                                                                            MsTypeSystem.INSTANCE.realType());
    static final ReservedEntity.Typed RE_GEO_STY = new ReservedEntity.Typed(Dbms.MSSQL, "STY", ObjectKind.VARIABLE,
                                                                            MsTypeSystem.INSTANCE.realType());
    static final ReservedEntity.Typed RE_GEO_HASM = new ReservedEntity.Typed(Dbms.MSSQL, "HasM", ObjectKind.VARIABLE,
                                                                             MsTypeSystem.INSTANCE.booleanType());
    static final ReservedEntity.Typed RE_GEO_HASZ = new ReservedEntity.Typed(Dbms.MSSQL, "HasZ", ObjectKind.VARIABLE,
                                                                             MsTypeSystem.INSTANCE.booleanType());
    static final ReservedEntity.Typed RE_GEO_M = new ReservedEntity.Typed(Dbms.MSSQL, "M", ObjectKind.VARIABLE,
                                                                           MsTypeSystem.INSTANCE.realType());
    static final ReservedEntity.Typed RE_GEO_Z = new ReservedEntity.Typed(Dbms.MSSQL, "Z", ObjectKind.VARIABLE,
                                                                          MsTypeSystem.INSTANCE.realType());
    static final ReservedEntity.Typed RE_GEO_LAT = new ReservedEntity.Typed(Dbms.MSSQL, "Lat", ObjectKind.VARIABLE,
                                                                            MsTypeSystem.INSTANCE.realType());
    static final ReservedEntity.Typed RE_GEO_LONG = new ReservedEntity.Typed(Dbms.MSSQL, "Long", ObjectKind.VARIABLE,
                                                                             MsTypeSystem.INSTANCE.realType());
    // TODO: STEnvelope and all the Bounds
    static final ReservedEntity RE_GEO_NULL = new ReservedEntity(Dbms.MSSQL, "Null", ObjectKind.VARIABLE);
    /**
     * Fields valid on both geometry and geography, keyed by entity name and checked before the
     * type-specific maps.
     */
    private static final Map<String, ReservedEntity.Typed> COMMON_GEO_FIELDS = new ContainerUtil.ImmutableMapBuilder<String, ReservedEntity.Typed>()
      .put(RE_GEO_STSRID.name, RE_GEO_STSRID).put(RE_GEO_HASM.name, RE_GEO_HASM).put(RE_GEO_HASZ.name, RE_GEO_HASZ).put(RE_GEO_M.name, RE_GEO_M).put(RE_GEO_Z.name, RE_GEO_Z).build();
    /**
     * Fields offered only when the qualifier type is geometry.
     */
    private static final Map<String, ReservedEntity.Typed> GEOMETRY_FIELDS = new ContainerUtil.ImmutableMapBuilder<String, ReservedEntity.Typed>()
      .put(RE_GEO_STX.name, RE_GEO_STX).put(RE_GEO_STY.name, RE_GEO_STY).build();
    /**
     * Fields offered only when the qualifier type is geography.
     */
    private static final Map<String, ReservedEntity.Typed> GEOGRAPHY_FIELDS = new ContainerUtil.ImmutableMapBuilder<String, ReservedEntity.Typed>()
      .put(RE_GEO_LAT.name, RE_GEO_LAT).put(RE_GEO_LONG.name, RE_GEO_LONG).build();
    /**
     * Single-element list returned by getMajorChildKinds.
     */
    private static final Collection<ObjectKind> MAJOR_CHILD_KINDS = Collections.singletonList(ObjectKind.TRIGGER);
  }
}
