/*
 * Finds the Oracle debugger facade and line breakpoint type among the registered extensions and
 * checks which statements, routines and file lines they accept. The breakpoint checks run on
 * hand-built PSI trees. file() writes each tree's text to a temporary directory and records the
 * tree, and a PsiManager registered on the mock project returns that tree for the file, so
 * canPutAt sees exactly the prepared structure. model() makes proxies of model interfaces whose
 * methods all return null, which is enough for rules that look only at the kind.
 */
package com.intellij.database.dialects.oracle.debugger;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.debugger.SqlDebuggerFacade;
import com.intellij.database.dialects.oracle.model.OraBody;
import com.intellij.database.dialects.oracle.model.OraObjectTypeRoutine;
import com.intellij.database.dialects.oracle.model.OraRoutine;
import com.intellij.database.model.basic.BasicSourceAware;
import com.intellij.database.util.DbImplUtil;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.sql.dialects.oracle.OraDialect;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlProcedureDefinitionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.intellij.sql.dialects.SqlTrees.leaf;
import static com.intellij.sql.dialects.SqlTrees.node;
import static com.intellij.sql.dialects.SqlTrees.ws;
import static org.junit.jupiter.api.Assertions.*;

/** The Oracle PL/SQL debugger as the part registers it: what it debugs and where its breakpoints go. */
class OraDebuggerTest {
  static {
    PluginManagerCore.loadPlugins();
    // Asserting that the plugin loaded without failures makes a broken registration show up here,
    // not later as a missing extension.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.database.dialects").getFailures());
  }

  /**
   * The composite type exists only in the test and serves as a plain select statement, which the
   * facade must refuse.
   */
  private static final SqlCompositeElementType SELECT = new SqlCompositeElementType("TEST_SELECT_STATEMENT");
  private final MockProject myProject = new MockProject();
  /**
   * Filled by file() and read by the overridden PsiManager; a file absent from the map gets a null
   * tree.
   */
  private final Map<VirtualFile, PsiFile> myTrees = new HashMap<>();
  @TempDir Path myDir;

  @Test
  void debuggableStatementsAndRoutines() {
    // orElseThrow fails the test outright if the Oracle facade is not registered.
    SqlDebuggerFacade facade = SqlDebuggerFacade.EP_NAME.getExtensionList().stream()
      .filter(OraDebuggerFacade.class::isInstance).findFirst().orElseThrow();
    assertTrue(facade.isApplicableToDebugStatement(new SqlCreateStatementImpl(SqlCompositeElementTypes.SQL_CREATE_PROCEDURE_STATEMENT)));
    assertTrue(facade.isApplicableToDebugStatement(new SqlBlockStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT)));
    assertFalse(facade.isApplicableToDebugStatement(new SqlStatementImpl(SELECT)));
    assertFalse(facade.isApplicableToDebugStatement(new SqlCreateStatementImpl(SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT)));

    assertTrue(facade.isApplicableToDebugRoutine(model(OraRoutine.class)));
    // The proxy is only of the object-type routine interface, so it is the kind alone that makes
    // the facade refuse it.
    assertFalse(facade.isApplicableToDebugRoutine(model(OraObjectTypeRoutine.class)), "member routines of object types are not");
    assertFalse(facade.isApplicableToDebugRoutine(model(OraBody.class)));

    // The JDBC URL points at an Oracle server, but the test expects canDebug to be false because
    // no driver is set up to debug with.
    assertFalse(facade.canDebug(new LocalDataSource("ora", Dbms.ORACLE, "jdbc:oracle:thin:@//db:1521/x")), "no driver to debug with");
  }

  @Test
  void lineBreakpointsGoWhereCodeRuns() throws IOException {
    OraLineBreakpointType type = new ExtensionPointName<XBreakpointType<?>>("com.intellij.xdebugger.breakpointType").getExtensionList()
      .stream().filter(OraLineBreakpointType.class::isInstance).map(OraLineBreakpointType.class::cast).findFirst().orElseThrow();
    // Replacing the PsiManager service makes findFile return the hand-built tree, so breakpoint
    // rules read prepared PSI and not a parse of the text.
    myProject.registerService(PsiManager.class, new PsiManager(myProject) {
      @Override
      public PsiFile findFile(VirtualFile file) {
        return myTrees.get(file);
      }
    });

    // a script: only inside its block
    VirtualFile script = file("script.sql",
      node(new SqlStatementImpl(SELECT), word("select"), ws(" "), word("1"), leaf(SqlCommonTokens.SQL_SEMICOLON, ";")), ws("\n\n"),
      node(new SqlBlockStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT), leaf(SqlCommonKeywords.SQL_BEGIN, "begin"), ws("\n  "),
           node(new SqlStatementImpl(SELECT), word("null"), leaf(SqlCommonTokens.SQL_SEMICOLON, ";")), ws("\n"),
           leaf(SqlCommonKeywords.SQL_END, "end"), leaf(SqlCommonTokens.SQL_SEMICOLON, ";")), ws("\n"));
    assertFalse(type.canPutAt(script, 0, myProject), "select 1;");
    assertFalse(type.canPutAt(script, 1, myProject), "an empty line");
    assertTrue(type.canPutAt(script, 3, myProject), "null; inside begin … end");

    // a procedure's source: the lines of its definition
    VirtualFile procedure = file("p.sql",
      node(new SqlCreateStatementImpl(SqlCompositeElementTypes.SQL_CREATE_PROCEDURE_STATEMENT), word("create"), ws(" "), word("procedure"), ws(" "),
           node(new SqlProcedureDefinitionImpl(SqlCompositeElementTypes.SQL_PROCEDURE_DEFINITION), word("p"), ws(" "), word("as"), ws("\n"),
                node(new SqlBlockStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT), leaf(SqlCommonKeywords.SQL_BEGIN, "begin"), ws(" "),
                     word("null;"), ws(" "), leaf(SqlCommonKeywords.SQL_END, "end;")))), ws("\n"), word("/"));
    // Marking the file as the source of a routine is what makes the procedure rules apply to it.
    procedure.putUserData(DbImplUtil.SOURCE_OF_KEY, model(OraRoutine.class));
    assertTrue(type.canPutAt(procedure, 1, myProject));
    assertFalse(type.canPutAt(procedure, 2, myProject), "the / after it");

    // a package body: the routines it defines
    VirtualFile body = file("pk.sql",
      word("create"), ws(" "), word("package"), ws(" "), word("body"), ws(" "), word("pk"), ws("\n"),
      node(new SqlProcedureDefinitionImpl(SqlCompositeElementTypes.SQL_PROCEDURE_DEFINITION), word("procedure"), ws(" "), word("p"), ws(" "),
           word("is"), ws(" "), node(new SqlStatementImpl(SELECT), word("null"), leaf(SqlCommonTokens.SQL_SEMICOLON, ";"))));
    body.putUserData(DbImplUtil.SOURCE_OF_KEY, model(OraBody.class));
    assertFalse(type.canPutAt(body, 0, myProject));
    // The text is "create package body pk" then "procedure p is null;"; the header line is refused
    // and the line of the procedure definition accepted.
    assertTrue(type.canPutAt(body, 1, myProject));

    // The finally block clears the property again, so turning the debugger off here cannot reach
    // later tests in the same JVM.
    System.setProperty("database.debugger.enabled", "false");
    try {
      assertFalse(type.canPutAt(script, 3, myProject), "not with the debugger off");
    }
    finally {
      System.clearProperty("database.debugger.enabled");
    }
  }

  /** A model object of the kind; the rules look at its kind only. */
  private static <T extends BasicSourceAware> T model(Class<T> kind) {
    // The handler returns null for every method call, so the rules may only use the proxy's
    // interfaces and never a value read from it.
    return kind.cast(Proxy.newProxyInstance(kind.getClassLoader(), new Class<?>[]{kind}, (proxy, method, args) -> null));
  }

  /** A file on disk with the text of the hand-built tree, which the project's PSI manager hands out for it. */
  private VirtualFile file(String name, PsiElement... children) throws IOException {
    MockPsiFile psi = node(new MockPsiFile(name, OraDialect.INSTANCE, myProject), children);
    // The file on disk holds the tree's own text, so line numbers in the file match offsets in the
    // tree.
    Path path = Files.writeString(myDir.resolve(name), psi.getText());
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
    myTrees.put(file, psi);
    return file;
  }

  private static LeafPsiElement word(String text) {
    // Every plain word, keyword text included, becomes an identifier leaf; only begin, end and
    // semicolons get their own token types.
    return leaf(SqlCommonTokens.SQL_IDENT, text);
  }
}
