/*
 * A MongoDB dialect for a JavaScript-based query language rather than SQL. It reports no SQL type
 * names and rejects sequence drops and procedure and view definitions. It turns a schema search
 * path into a `use` command and qualifies names with their schema only. Its introspection check
 * resolves callee references through MongoJSResolveHelper: only a method call on a collection or
 * database whose name suggests inserting, creating or dropping counts.
 */
package com.intellij.database.dialects.mongo;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiQualifiedReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.sql.dialects.mongo.js.psi.resolve.MongoJSResolveHelper;
import com.intellij.sql.dialects.mongo.js.psi.resolve.symbols.MongoJSMethod;
import com.intellij.sql.dialects.mongo.js.psi.resolve.symbols.MongoJSSymbol;
import com.intellij.sql.dialects.mongo.js.psi.resolve.types.MongoJSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MongoDialect extends AbstractDatabaseDialect {
  public MongoDialect() {
    // This type helper returns null for every JDBC type, length, precision and scale.
    super(new TypeHelper() {
      @Override
      public @Nullable String getTypeName(int jdbcType, int length, int precision, int scale) {
        return null;
      }
    });
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.MONGO;
  }

  @Override
  public @NotNull String getDisplayName() {
    return "MongoDB";
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    ObjectPath current = path.getCurrent();
    // A search path whose current element is not a schema gives null, so no statement is produced.
    if (current.kind != ObjectKind.SCHEMA) return null;
    // For a current schema named sales, the result is "use sales", with quoting left to the naming
    // service and the code style's quote priority.
    String db = getNamingService().catToScript(current.getDisplayName(), current.kind, getCodeStyle().getQuotesPriority());
    return String.format("use %s", db);
  }

  /**
   * Sequences can't be dropped in this dialect, so callers get an exception with a localized
   * message naming MongoDB.
   */
  public @NotNull DdlBuilder sqlDropSequence(@NotNull DdlBuilder builder, @NotNull DasObject sequence, boolean ifExists) {
    throw new UnsupportedOperationException(DatabaseBundle.message("ddl.error.drop.sequence", getDisplayName()));
  }

  @Override
  public Pair<String, DbImplUtilCore.ConcatenationProps> sqlViewDefinition(@NotNull DasObject view) {
    // This matches supportsViewDefinition returning false.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean supportsProcedureDefinition() {
    return false;
  }

  @Override
  public @NotNull Pair<String, DbImplUtilCore.ConcatenationProps> sqlProcedureDefinition(@NotNull DasRoutine routine) {
    throw new UnsupportedOperationException("Not supported");
  }

  public boolean supportsCommonTableExpression() {
    return false;
  }

  @Override
  public boolean supportsViewDefinition() {
    return false;
  }

  public boolean supportsEmptyTables() {
    return false;
  }

  @Override
  public boolean supportsInsertInto() {
    return false;
  }

  @Override
  public boolean triggersIntrospection(@NotNull PsiElement element) {
    // The base rule is checked first, and any true result there wins.
    if (super.triggersIntrospection(element)) return true;
    // only method calls on a collection or a database may change the schema
    MongoJSResolveHelper holder = MongoJSResolveHelper.Companion_2.getInstance(element);
    if (holder == null) return false;
    if (!holder.isCalleeReference(element)) return false;
    PsiReference ref = element.getReference();
    if (!(ref instanceof PsiPolyVariantReference)) return false;
    // The qualifier is the receiver of the call, for example the collection in
    // db.users.insertOne(...).
    PsiElement p = ref instanceof PsiQualifiedReference ? ((PsiQualifiedReference)ref).getQualifier() : null;
    if (p == null) return false;
    MongoJSType t = holder.getMongoType(p);
    boolean isCollection = t == MongoJSType.COLLECTION;
    boolean isDatabase = t == MongoJSType.DATABASE;
    // Only a receiver whose Mongo type is a collection or a database can go on; other types end
    // the check here.
    if (!isCollection && !isDatabase) return false;
    ResolveResult[] results = ((PsiPolyVariantReference)ref).multiResolve(false);
    // Every resolve variant is checked, so one matching method among several candidates is enough.
    for (ResolveResult r : results) {
      MongoJSSymbol symbol = holder.getSymbol(r);
      // A symbol that can't be found gets an empty name, and the instanceof checks below then
      // reject it.
      String name = symbol == null ? "" : symbol.getName();
      if (isCollection && symbol instanceof MongoJSMethod) {
        // On a collection, insertOne, insertMany or drop return true, while find does not.
        if (name.startsWith("insert") || name.equals("drop")) {
          return true;
        }
      }
      else if (isDatabase && symbol instanceof MongoJSMethod) {
        // On a database, createCollection or dropDatabase return true.
        if (name.startsWith("create") || name.equals("dropDatabase")) return true;
      }
    }
    return false;
  }

  @NotNull
  public DdlBuilder qualifiedIdentifier(DdlBuilder builder, @NotNull String id, @Nullable DasObject decl, @NotNull DasObject source) {
    // The name is qualified with the schema that contains source, and that schema's name is the
    // qualifier; without such a schema the name is written alone.
    DasObject db = DasUtil.getSchemaObject(source);
    return (db == null ? builder.identifier(decl, id) : builder.qualifiedRef(decl, id, db, DasUtil.getName(db), null, null, null, null));
  }
}
