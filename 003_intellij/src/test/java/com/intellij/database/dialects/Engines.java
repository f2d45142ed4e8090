/*
 * Shared setup for the dialect tests: loads the plugins once when the class initializes and fails
 * if the dialects plugin reported failures, then looks up what each engine registers, builds
 * script generators with options switched on, and opens connections to servers named by system
 * properties. Obj is an in-memory schema tree in which each object made under a parent joins that
 * parent's children, so table() returns a table whose schema and database are reachable through
 * getDasParent.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dialects.base.BaseDmlHelper;
import com.intellij.database.dialects.base.generator.BaseAlterGenerator;
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper;
import com.intellij.database.dialects.base.generator.ScriptingContext;
import com.intellij.database.dialects.base.generator.ScriptingOptions;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ElementAlteration;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicFamily;
import com.intellij.database.script.generator.ScriptingOption;
import com.intellij.database.script.generator.dml.DmlHelperKt;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Assumptions;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The part loaded as the host loads it, its helpers and script generators, schema objects made in a test, and connections to the engines. */
public final class Engines {
  static {
    // Runs once, on first use of the class, so each lookup below sees the loaded plugins; the
    // assertion makes every test using Engines fail at once if the dialects plugin recorded load
    // failures.
    PluginManagerCore.loadPlugins();
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.database.dialects").getFailures());
  }

  private Engines() {
  }

  /** The extension the part registers for the engine. */
  public static <T> T get(@NotNull DbmsExtension<T> extension, @NotNull Dbms dbms) {
    // A missing registration throws an AssertionError naming the engine, so the test fails here
    // instead of on a null later.
    T instance = extension.forDbms(dbms);
    if (instance == null) throw new AssertionError("nothing registered for " + dbms);
    return instance;
  }

  static DatabaseDialectEx dialect(Dbms dbms) {
    return get(com.intellij.database.util.DbImplUtilCore.DIALECTS, dbms);
  }

  static BaseDmlHelper dmlHelper(Dbms dbms) {
    // The cast fails with ClassCastException if the engine's helper is not a BaseDmlHelper; the
    // tests need its methods such as getPlaceForLimit and appendLimit.
    return (BaseDmlHelper)get(DmlHelperKt.DML_HELPERS, dbms);
  }

  /** A script generator of the engine's registered helper, with the options on. */
  public static BaseAlterGenerator generator(Dbms dbms, ScriptingOption<?>... on) {
    // Each option passed maps to true and any other is absent; generator(dbms, A, A, B) gives
    // {A=true, B=true}, a repeated option counting once.
    Map<ScriptingOption<?>, Object> options = new HashMap<>();
    for (ScriptingOption<?> option : on) options.put(option, true);
    return new BaseAlterGenerator(new ScriptingContext(get(BaseScriptGeneratorHelper.EP, dbms), new ScriptingOptions(options)));
  }

  /** The change of the element into the other. */
  public static <T extends BasicElement> ElementAlteration<T> change(T from, T to) {
    return new ElementAlteration<>(from, to);
  }

  /** A schema object of a kind; a column or argument has a data type. */
  static class Obj implements DasTable, DasColumn, DasRoutine, BasicElement {
    final String name;
    final ObjectKind kind;
    final Obj parent;
    final List<Obj> children = new ArrayList<>();
    DataType dataType;
    DasRoutine.Kind routineKind = DasRoutine.Kind.FUNCTION;
    boolean autoCreated;

    Obj(String name, ObjectKind kind, @Nullable Obj parent) {
      this.name = name;
      this.kind = kind;
      this.parent = parent;
      // Joining the parent here means child() needs no separate add, and children keep their
      // creation order.
      if (parent != null) parent.children.add(this);
    }

    Obj child(String name, ObjectKind kind) {
      return new Obj(name, kind, this);
    }

    @Override public @NotNull String getName() { return name; }
    @Override public @NotNull ObjectKind getKind() { return kind; }
    @Override public @Nullable DasObject getDasParent() { return parent; }
    /**
     * A null kind gives all children, otherwise only those of that kind.
     */
    @Override public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
      return JBIterable.from(children).filter(c -> kind == null || c.kind == kind);
    }
    @Override public @NotNull DataType getDataType() { return dataType; }
    @Override public @NotNull Kind getRoutineKind() { return routineKind; }
    /**
     * A package name exists only when the direct parent is a PACKAGE; a table under a schema gets
     * null.
     */
    @Override public @Nullable String getPackageName() { return parent != null && parent.kind == ObjectKind.PACKAGE ? parent.name : null; }
    @Override public @NotNull Iterable<? extends com.intellij.database.model.DasArgument> getArguments() { return List.of(); }
    @Override public @NotNull JBIterable<? extends BasicElement> getChildren() { return JBIterable.from(children); }
    /**
     * The family is a lambda that filters the children on each call, so children added later are
     * included.
     */
    @Override public @Nullable BasicFamily<? extends BasicElement> familyOf(@NotNull ObjectKind kind) {
      return () -> JBIterable.<BasicElement>from(JBIterable.from(children).filter(c -> c.kind == kind));
    }
    @Override public boolean isAutoCreated() { return autoCreated; }
  }

  /** {@code schema.table} under a database. */
  static Obj table(String database, String schema, String table) {
    // Builds database, schema and table in turn and returns only the table: table("db", "HR",
    // "EMP") is EMP under HR under db.
    return new Obj(database, ObjectKind.DATABASE, null).child(schema, ObjectKind.SCHEMA).child(table, ObjectKind.TABLE);
  }

  static DatabaseConnection connect(Dbms dbms, String url) throws SQLException {
    // The data source is named after the engine in lower case and keeps the URL; DriverManager
    // throws SQLException if no driver accepts the URL or the server cannot be reached.
    return new DatabaseConnection(new LocalDataSource(dbms.name().toLowerCase(), dbms, url), DriverManager.getConnection(url));
  }

  /** The JDBC address of a server the build starts ({@code devtools.pg.url}, {@code devtools.mariadb.url}); the test is skipped without one. */
  public static String serverUrl(String property) {
    String url = System.getProperty(property);
    // A missing or empty property aborts the test as skipped, not failed.
    Assumptions.assumeTrue(url != null && !url.isEmpty(), property + " is not set: the server is not running (see the README)");
    return url;
  }
}
