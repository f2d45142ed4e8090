/*
 * Runs the tSQLt console properties against a mock project and a hand-built data source tree.
 * TeamCity-style service messages go through the events converter, and the location hint of the
 * started test is captured. The test locator then maps that hint, and other written forms, back to
 * objects in the tree. Db builds the tree from linked DbDataSource objects with the data source at
 * the root, and Events ignores every event so that an anonymous subclass can listen for just one.
 */
package com.intellij.database.dialects.mssql.testing.tsqlt;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.execution.Location;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.testframework.sm.runner.GeneralTestEventsProcessor;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.ASTNode;
import com.intellij.mock.MockProject;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The tSQLt test console: test events read from the run's output, and the test procedures they locate. */
class TSqltConsolePropertiesTest {
  static {
    // Plugins load once when the class is first used, before any instance field is set up, so the
    // extensions these tests look up are registered.
    PluginManagerCore.loadPlugins();
  }

  private final MockProject myProject = new MockProject();
  /**
   * The configuration below picks this data source by its unique id, and the locator reads the
   * database name shop from the configuration.
   */
  private final LocalDataSource myLocal = new LocalDataSource("sales", Dbms.MSSQL, "jdbc:sqlserver://localhost;databaseName=shop");
  /**
   * The root has no parent and delegates to the local data source; getDataSource on any node walks
   * up to this object.
   */
  private final Db mySource = new Db(myLocal.getName(), ObjectKind.ROOT, null, myLocal);
  /**
   * Building the routine builds its schema and database too; each constructor adds itself to its
   * parent's children, giving the chain sales, shop, OrderTests, then the test routine.
   */
  private final Db myTest = new Db("test total is the sum of lines", ObjectKind.ROUTINE,
                                   new Db("OrderTests", ObjectKind.SCHEMA, new Db("shop", ObjectKind.DATABASE, mySource, null), null), null);

  @Test
  void aTestStartedEventLocatesItsProcedure() {
    // Registering the root in the project's facade is what lets the locator reach the tree through
    // the configured data source id.
    DbPsiFacade.getInstance(myProject).getDataSources().add(mySource);
    TSqltRunConfiguration configuration = new TSqltRunConfiguration(myProject, null, "order tests");
    configuration.getState().setDataSourceId(myLocal.getUniqueId());
    configuration.getState().setDb("shop");
    TSqltConsoleProperties properties = new TSqltConsoleProperties(configuration, "tSQLt", DefaultRunExecutor.getRunExecutorInstance());
    assertSame(configuration, properties.getConfiguration());

    List<String> started = new ArrayList<>();
    var converter = properties.createTestEventsConverter("tSQLt", properties);
    // Only onTestStarted is overridden, so the list collects just the location hints of started
    // tests; the suite message is heard and dropped.
    converter.setProcessor(new Events() {
      @Override
      public void onTestStarted(@NotNull String name, @Nullable String locationUrl) {
        started.add(locationUrl);
      }
    });
    converter.process("##teamcity[testSuiteStarted name='OrderTests']\n" +
                      "##teamcity[testStarted name='test total is the sum of lines' locationHint='tsqlt://OrderTests.test total is the sum of lines']\n");
    assertEquals(List.of("tsqlt://OrderTests.test total is the sum of lines"), started);

    SMTestLocator locator = properties.getTestLocator();
    GlobalSearchScope scope = GlobalSearchScope.allScope(myProject);
    // The limit of 2 splits only at the first "://", giving the protocol "tsqlt" and the path
    // "OrderTests.test total is the sum of lines".
    String[] hint = started.get(0).split("://", 2);
    List<Location<?>> locations = locator.getLocation(hint[0], hint[1], myProject, scope);
    assertEquals(1, locations.size());
    assertSame(myTest, locations.get(0).getPsiElement());

    // The bracket-quoted form names the same schema and routine and must locate the same object.
    assertEquals(List.of(myTest), elements(locator.getLocation("tsqlt", "[OrderTests].[test total is the sum of lines]", myProject, scope)));
    // A path with only a schema name locates the schema itself, which the locator treats as the
    // test class.
    assertEquals(List.of(myTest.getDasParent()), elements(locator.getLocation("tsqlt", "OrderTests", myProject, scope)), "a test class");
    assertEquals(List.of(), locator.getLocation("tsqlt", "OrderTests.test missing", myProject, scope));
    // An unclosed bracket gives no location rather than an error.
    assertEquals(List.of(), locator.getLocation("tsqlt", "[OrderTests", myProject, scope));
    // With an id no registered data source has, the hint that located the routine before now
    // yields an empty list.
    configuration.getState().setDataSourceId("gone");
    assertEquals(List.of(), locator.getLocation(hint[0], hint[1], myProject, scope), "the data source was removed");
  }

  private static List<PsiElement> elements(List<Location<?>> locations) {
    // Location<?> gives back its element with an unknown type, so each one is cast to compare
    // against Db objects.
    return locations.stream().map(l -> (PsiElement)l.getPsiElement()).toList();
  }

  /** A database object of a data source's tree (the data source itself at the top). */
  private static final class Db implements DbDataSource {
    final String name;
    final ObjectKind kind;
    final Db parent;
    /**
     * The delegate is set only on the root, where it holds the local data source; the other nodes
     * keep null.
     */
    final Object delegate;
    final List<Db> children = new ArrayList<>();

    Db(String name, ObjectKind kind, Db parent, Object delegate) {
      this.name = name;
      this.kind = kind;
      this.parent = parent;
      this.delegate = delegate;
      if (parent != null) parent.children.add(this);
    }

    @Override public @NotNull String getName() { return name; }
    @Override public @NotNull ObjectKind getKind() { return kind; }
    @Override public @Nullable DasObject getDasParent() { return parent; }
    @Override public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
      // A null kind lets every child through; otherwise only children of that exact kind pass.
      return JBIterable.from(children).filter(c -> kind == null || c.kind == kind);
    }
    @Override public @Nullable Object getDelegate() { return delegate; }
    /**
     * Recurses up the parent chain until it reaches the node without a parent.
     */
    @Override public @Nullable DbDataSource getDataSource() { return parent == null ? this : parent.getDataSource(); }
    @Override public ASTNode getNode() { return null; }
    @Override public String getText() { return name; }
    /**
     * The PSI parent is the same Db parent, so walking up through PSI and through the model gives
     * the same chain.
     */
    @Override public PsiElement getParent() { return parent; }
  }

  /** Hears no event until a method is overridden. */
  private static class Events implements GeneralTestEventsProcessor {
    @Override public void onSuiteStarted(@NotNull String name, @Nullable String locationUrl) {}
    @Override public void onSuiteFinished(@NotNull String name) {}
    @Override public void onTestStarted(@NotNull String name, @Nullable String locationUrl) {}
    @Override public void onTestFailure(@NotNull String name, @NotNull String message, @Nullable String details) {}
    @Override public void onTestIgnored(@NotNull String name, @NotNull String message) {}
    @Override public void onTestFinished(@NotNull String name, long durationMillis) {}
    @Override public void onTestOutput(@NotNull String name, @NotNull String text, boolean stdOut) {}
    @Override public void onUncapturedOutput(@NotNull String text) {}
  }
}
