/*
 * Describes the Db2 dialect to the SQL engine, with keywords, reserved keywords, built-in
 * functions, supported operators, system variables and major child kinds all read from the nested
 * LazyData holder, which loads them once from Db2LUWDialect.INSTANCE and the Db2Tokens token
 * classes. Resolution is tuned in three places: virtual object-type symbols are accepted where
 * routines are expected, routines owned by a user-defined type are rejected unless the reference
 * uses a double dot, and a reserved "prevval" integer column is offered on sequence qualifiers.
 * Table aliases are also allowed anywhere inside DELETE, UPDATE and MERGE statements.
 */
package com.intellij.sql.dialects.db2;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.symbols.DasSymbol;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.sql.dialects.ReservedEntity;
import com.intellij.sql.dialects.SqlDialectImplUtil;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlDeleteStatement;
import com.intellij.sql.psi.SqlKeywordTokenType;
import com.intellij.sql.psi.SqlMergeStatement;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlUpdateStatement;
import com.intellij.sql.psi.impl.SqlImplUtil;
import com.intellij.sql.symbols.virtual.DasVirtualSymbol;
import com.intellij.sql.util.SqlTokenRegistry;
import com.intellij.util.NullableFunction;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ObjectKind.COLUMN;
import static com.intellij.database.model.ObjectKind.INDEX;
import static com.intellij.database.model.ObjectKind.METHOD;
import static com.intellij.database.model.ObjectKind.ROUTINE;
import static com.intellij.database.model.ObjectKind.SEQUENCE;
import static com.intellij.database.model.ObjectKind.TRIGGER;
import static com.intellij.sql.dialects.db2.Db2OptionalKeywords.DB2_CONCAT;
import static com.intellij.sql.psi.SqlElementTypes.*;

public abstract class Db2DialectBase extends SqlLanguageDialectEx {
  /**
   * Held per instance because it needs getDbms(); atomicLazy creates the entity on first use and
   * then returns that same object, even when the first calls race.
   */
  private final NotNullLazyValue<ReservedEntity> myPrevValColumn = NotNullLazyValue.atomicLazy(() -> new ReservedEntity(getDbms(), "prevval", COLUMN));

  public Db2DialectBase(String name) {
    super(name);
  }

  @Override
  public boolean isReservedKeyword(IElementType type) {
    // A type counts as reserved only if it is a keyword token and the reserved-token provider maps
    // its string form to something, so operators and other non-keyword tokens are never reserved
    // here.
    return type instanceof SqlKeywordTokenType && LazyData.ourReservedTokens.fun(type.toString()) != null;
  }

  @Override
  @NotNull
  public BuiltinFunctions getSupportedFunctions() {
    return LazyData.ourFunctionMap;
  }

  @Override
  public boolean isOperatorSupported(@Nullable final IElementType type) {
    // The null check must come first, because a set built with Set.of throws NullPointerException
    // on contains(null).
    return type != null && LazyData.ourSupportedOperators.contains(type);
  }

  @Override
  @NotNull
  public Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @Override
  @NotNull
  public Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  @Override
  @NotNull
  public Set<String> getSystemVariables() {
    return LazyData.ourSystemVars;
  }

  @Override
  public boolean isResolveTargetAccepted(@Nullable DasSymbol dasSymbol,
                                         ObjectKind objectKind,
                                         @NotNull Set<ObjectKind> expectedKinds,
                                         @Nullable PsiElement place,
                                         boolean qualifier,
                                         boolean completion) {
    // Example: a virtual symbol of kind OBJECT_TYPE, looked up where ROUTINE is among the expected
    // kinds, is accepted at once without asking the base rules.
    if (dasSymbol instanceof DasVirtualSymbol && objectKind == ObjectKind.OBJECT_TYPE && expectedKinds.contains(ObjectKind.ROUTINE)) {
      return true;
    }
    return super.isResolveTargetAccepted(dasSymbol, objectKind, expectedKinds, place, qualifier, completion);
  }

  @NotNull
  public Collection<ObjectKind> getMajorChildKinds() {
    return LazyData.MAJOR_CHILD_KINDS;
  }

  @Override
  public boolean isTableAliasAllowedAt(@NotNull final PsiElement element) {
    // The base rules are tried first; failing them, any element with a DELETE, UPDATE or MERGE
    // statement in its context may carry a table alias.
    return super.isTableAliasAllowedAt(element) || PsiTreeUtil.getContextOfType(element, SqlDeleteStatement.class, SqlUpdateStatement.class, SqlMergeStatement.class) != null;
  }

  @Override
  public boolean processReservedEntitiesWithType(@Nullable String qualifier, @NotNull PsiElement place, boolean forTarget, @NotNull SqlScopeProcessor processor) {
    ReservedEntity prevval = myPrevValColumn.getValue();
    // The prevval entity is offered only when the qualifier matches its name under
    // SqlImplUtil.equalsInsensitiveOrTrue and the place is qualified by a sequence.
    if (SqlImplUtil.equalsInsensitiveOrTrue(qualifier, prevval.name, forTarget) && SqlImplUtil.getQualifierKind(place) == SEQUENCE) {
      // A false result from the processor means it wants no more targets, so false is returned at
      // once and the inherited reserved entities are skipped.
      if (!processor.executeTarget(prevval, getTypeSystem().integerType(), false, ResolveState.initial())) {
        return false;
      }
    }
    return super.processReservedEntitiesWithType(qualifier, place, forTarget, processor);
  }

  @Override
  public <T extends Collection<ObjectKind>> T getParentDbTypes(T kinds, ObjectKind kind) {
    // The base fills the given collection first; COLUMN is then added for routines and methods,
    // and the same collection object is returned.
    super.getParentDbTypes(kinds, kind);
    if (kind == ROUTINE || kind == METHOD) {
      kinds.add(COLUMN);
    }
    return kinds;
  }

  /**
   * True only for a reference expression that has a DB2_DOUBLE_DOT token among its direct
   * children; deeper descendants are not searched, and any other element type gives false.
   */
  private static boolean isMethodReference(PsiElement place) {
    if (!(place instanceof SqlReferenceExpression)) {
      return false;
    }

    for (PsiElement child : place.getChildren()) {
      if (PsiUtilCore.getElementType(child) == Db2Types.DB2_DOUBLE_DOT) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean isResolveTargetNotAccepted(@Nullable DasSymbol dasSymbol,
                                            ObjectKind kind,
                                            @NotNull Set<ObjectKind> expectedKinds,
                                            @Nullable PsiElement place,
                                            boolean forTarget,
                                            boolean annError) {
    // A null symbol gives a null object, which fails the DasRoutine test and goes straight to the
    // base rules.
    DasObject object = dasSymbol != null ? dasSymbol.getDasObject() : null;
    if (kind == ROUTINE && object instanceof DasRoutine) {
      DasObject parent = object.getDasParent();
      // Example: a routine whose parent is a user-defined type, referenced without a double dot,
      // is rejected as a ROUTINE target.
      if (parent instanceof DasUserDefinedType && !isMethodReference(place)) {
        return true;
      }
    }
    return super.isResolveTargetNotAccepted(dasSymbol, kind, expectedKinds, place, forTarget, annError);
  }

  /**
   * Holder class whose static fields are built on the first access to LazyData, so the loading
   * happens when a dialect method first needs the data; the field initializers run in textual
   * order before the static block.
   */
  static final class LazyData {
    /**
     * Every Db2 dialect built on this class shares data loaded for the LUW dialect instance.
     */
    static final Db2DialectBase INSTANCE = Db2LUWDialect.INSTANCE;
    static final TokenClasses ourClasses = new TokenClasses(Db2Tokens.class);
    static final BuiltinFunctions ourFunctionMap = SqlFunctionsUtil.loadFunctionDefinition(INSTANCE);
    static final Set<String> ourSystemVars;
    static final NullableFunction<String, IElementType> ourReservedTokens;
    static Set<String> ourKeywords;
    static Set<String> ourReservedKeywords;
    static final Set<IElementType> ourSupportedOperators;

    static {
      // Runs after ourFunctionMap is loaded and before the token registry lookups below.
      SqlLexer.initTokens(ourFunctionMap, ourClasses);

      // Wrapped as unmodifiable so callers of getSystemVariables cannot change the shared set.
      ourSystemVars = Collections.unmodifiableSet(SqlDialectImplUtil.loadSystemVars(INSTANCE));
      ourReservedTokens = SqlTokenRegistry.getTokenProvider(ourClasses.reserved);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
      // Set.of throws IllegalArgumentException on duplicate elements, so listing an operator twice
      // would make the class initialization fail.
      ourSupportedOperators = Set.of(
        SQL_OP_PLUS, SQL_OP_MINUS, SQL_OP_MUL, SQL_OP_DIV,
        SQL_OP_NEQ, SQL_OP_LE, SQL_OP_LT, SQL_OP_GE, SQL_OP_EQ, SQL_OP_GT,
        SQL_AND, SQL_NOT, SQL_OR, SQL_IS, SQL_LIKE, SQL_COLLATE, SQL_IN,
        SQL_OP_LOGICAL_AND, SQL_OP_BITWISE_AND, SQL_OP_BITWISE_NOT,
        SQL_OP_BITWISE_OR, SQL_OP_LOGICAL_OR,
        SQL_OP_BITWISE_XOR,
        SQL_OP_MODULO, SQL_OP_NOT_LT, SQL_OP_NOT_GT,
        SQL_OP_NEQ2, SQL_OP_PLUS_EQ,
        SQL_OP_MINUS_EQ,
        SQL_OP_MUL_EQ, SQL_OP_DIV_EQ,
        SQL_OP_MODULO_EQ, SQL_OP_BITWISE_AND_EQ,
        SQL_OP_BITWISE_OR_EQ, SQL_OP_BITWISE_XOR_EQ,

        DB2_CONCAT,
        SQL_LEFT_BRACKET
      );

      // This final field is declared after the static block; the assignment here is its only one.
      MAJOR_CHILD_KINDS = Arrays.asList(TRIGGER, INDEX, Db2ElementTypes.Kinds.MASK, Db2ElementTypes.Kinds.PERMISSION);
    }

    private static final Collection<ObjectKind> MAJOR_CHILD_KINDS;
  }
}
