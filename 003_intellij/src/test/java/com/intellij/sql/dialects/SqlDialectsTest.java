/*
 * Checks the SQL dialects and the helpers that the loaded plugins register for them. No parser is
 * used; SqlTrees builds small PSI trees by hand instead. Each test builds only the surroundings a
 * rule looks at, such as the statement around an identifier or the block before the caret, then
 * calls a dialect or helper method on one element of that tree. The checks cover keyword, function
 * and operator tables, T-SQL name rules and pseudo-columns, Enter handling that closes an open
 * block, keywords used as names, and date-time literal formats.
 */
package com.intellij.sql.dialects;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate.Result;
import com.intellij.codeInspection.InspectionManager;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.mock.MockPsiFile;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.psi.ResolveState;
import com.intellij.sql.dialects.couchbase.CouchbaseDialect;
import com.intellij.sql.dialects.couchbase.CouchbaseReservedKeywords;
import com.intellij.sql.dialects.db2.Db2LUWDialect;
import com.intellij.sql.dialects.db2.Db2OptionalKeywords;
import com.intellij.sql.dialects.functions.SqlFunctionDefinition;
import com.intellij.sql.dialects.mongo.MongoSqlDialect;
import com.intellij.sql.dialects.mssql.MsDialect;
import com.intellij.sql.dialects.mssql.MsElementTypes;
import com.intellij.sql.dialects.mssql.MsReservedKeywords;
import com.intellij.sql.dialects.mssql.MsTypes;
import com.intellij.sql.dialects.mysql.MysqlDialect;
import com.intellij.sql.dialects.oracle.OraDialect;
import com.intellij.sql.psi.SqlCommonKeywords;
import com.intellij.sql.psi.SqlCommonTokens;
import com.intellij.sql.psi.SqlCompositeElementType;
import com.intellij.sql.psi.SqlCompositeElementTypes;
import com.intellij.sql.psi.SqlDbElementType;
import com.intellij.sql.psi.SqlIdentifier;
import com.intellij.sql.psi.SqlScopeProcessor;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.SqlType;
import com.intellij.sql.psi.impl.SqlBlockStatementImpl;
import com.intellij.sql.psi.impl.SqlCompositeElementImpl;
import com.intellij.sql.psi.impl.SqlCreateStatementImpl;
import com.intellij.sql.psi.impl.SqlReferenceExpressionImpl;
import com.intellij.sql.psi.impl.SqlStatementImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static com.intellij.sql.dialects.SqlTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The SQL dialects and their editor helpers as the part registers them. */
class SqlDialectsTest {
  /**
   * Reading SqlTrees.PROJECT initializes SqlTrees, and its static block loads the plugins before
   * any test here runs.
   */
  private static final InspectionManager MANAGER = InspectionManager.getInstance(PROJECT);

  @Test
  void keywordFunctionAndOperatorTablesOfTsqlDb2AndMongo() {
    // The extension point must hand back the dialect singleton itself, not a copy or wrapper.
    SqlLanguageDialect tsql = SqlLanguageDialect.EP.forDbms(Dbms.MSSQL);
    assertSame(MsDialect.INSTANCE, tsql);
    MsDialect ms = MsDialect.INSTANCE;
    assertTrue(ms.isReservedKeyword(MsReservedKeywords.MSSQL_SELECT));
    assertFalse(ms.isReservedKeyword(MsTypes.MSSQL_TRY), "TRY is a keyword, not a reserved one");
    // The keyword set is queried with lower-case text, while the reserved set is queried below in
    // upper and mixed case.
    assertTrue(ms.getKeywords().contains("try") && !ms.getReservedKeywords().contains("TRY"));
    assertTrue(ms.getReservedKeywords().contains("Select"), "in any case");
    // The function table is looked up here as "dateadd" and later as "XML_SCHEMA_NAMESPACE"; each
    // name maps to a list of overloads.
    List<SqlFunctionDefinition> dateAdd = ms.getSupportedFunctions().get("dateadd");
    assertEquals(1, dateAdd.size());
    assertEquals(SqlType.Category.TIMESTAMP, dateAdd.get(0).getResultType().sqlType.getCategory());
    // DATEADD takes exactly three arguments: a count of 3 is accepted and a count of 2 is refused.
    assertTrue(dateAdd.get(0).acceptsArgumentCount(3) && !dateAdd.get(0).acceptsArgumentCount(2));
    assertEquals("xml", ms.getSupportedFunctions().get("XML_SCHEMA_NAMESPACE").get(0).getResultType().name, "a type T-SQL adds");
    assertTrue(ms.getSystemVariables().contains("@@ROWCOUNT"));
    assertTrue(ms.isOperatorSupported(SqlCommonTokens.SQL_OP_PLUS_EQ));
    assertFalse(ms.isOperatorSupported(SqlCommonTokens.SQL_OP_EQEQ));
    // A null operator gives false rather than an exception.
    assertFalse(ms.isOperatorSupported(null));
    // T-SQL has two statement separators, the GO token and the semicolon, and both must be
    // present.
    assertTrue(ms.getStatementSeparators().contains(MsTypes.MSSQL_GO) && ms.getStatementSeparators().contains(SqlTokens.SQL_SEMICOLON));

    Db2LUWDialect db2 = (Db2LUWDialect)SqlLanguageDialect.EP.forDbms(Dbms.DB2_LUW);
    assertTrue(db2.getKeywords().contains("concat"));
    // For Db2, CONCAT is a keyword but not a reserved one, and the same token also counts as an
    // operator.
    assertFalse(db2.isReservedKeyword(Db2OptionalKeywords.DB2_CONCAT));
    assertTrue(db2.getReservedKeywords().contains("while"));
    assertTrue(db2.isOperatorSupported(Db2OptionalKeywords.DB2_CONCAT));
    // Db2 registers two overloads of SUBSTR.
    assertEquals(2, db2.getSupportedFunctions().get("SUBSTR").size());
    assertTrue(db2.getSystemVariables().contains("current schema"));
    assertTrue(db2.getMajorChildKinds().contains(ObjectKind.INDEX));

    MongoSqlDialect mongo = (MongoSqlDialect)SqlLanguageDialect.EP.forDbms(Dbms.MONGO);
    // Mongo accepts ==, which T-SQL refuses a few lines above.
    assertTrue(mongo.isOperatorSupported(SqlCommonTokens.SQL_OP_EQEQ));
    assertEquals("number", mongo.getSupportedFunctions().get("abs").get(0).getResultType().name);
    assertTrue(mongo.getReservedKeywords().contains("unwind"));
    assertTrue(mongo.getSystemVariables().isEmpty());
  }

  @Test
  void tsqlNameRules() {
    MsDialect ms = MsDialect.INSTANCE;
    // A placeholder identifier: in the calls below, the result depends on the text and the object
    // kind passed.
    SqlIdentifier name = ident(SqlCommonTokens.SQL_IDENT, "x");
    // For the same text, the kind decides the form: a variable gets underscores in place of
    // spaces, while a column keeps the space and gets double quotes.
    assertEquals("my_var", ms.quoteIdentifier(name, "my var", ObjectKind.VARIABLE));
    assertEquals("\"my var\"", ms.quoteIdentifier(name, "my var", ObjectKind.COLUMN));
    assertEquals(128, ms.getMaxIdentifierLength(name, null));
    // With no element at all, FILEGROUP references are not resolved.
    assertFalse(ms.shallResolve(null, MsElementTypes.Kinds.FILEGROUP));
    assertTrue(ms.getParentDbTypes(new HashSet<>(), ObjectKind.INDEX).contains(ObjectKind.TABLE));
    // A quoted type name that is a keyword, like select, is skipped, while varchar is checked.
    assertFalse(ms.shouldQuotedTypeReferenceBeChecked("select"), "a keyword used as a quoted type is not checked");
    assertTrue(ms.shouldQuotedTypeReferenceBeChecked("varchar"));

    // EXEC proc bare_word: the argument is no reference to resolve
    SqlReferenceExpressionImpl argument = node(new SqlReferenceExpressionImpl(new SqlCompositeElementType("TEST_ANY_REFERENCE", SqlDbElementType.ANY)),
                                               ident(SqlCommonTokens.SQL_IDENT, "bare_word"));
    // The returned node is not kept. What matters is that the argument now sits under a call
    // statement, which is the context isExecArg looks for.
    node(new SqlStatementImpl(SqlCompositeElementTypes.SQL_CALL_STATEMENT), argument);
    assertTrue(MsDialect.isExecArg(argument));
    // An EXEC argument written as a bare word is not resolved, even for the ANY kind.
    assertFalse(ms.shallResolve(argument, SqlDbElementType.ANY));

    // the pseudo-columns of T-SQL, offered by name with their types
    List<String> offered = new ArrayList<>();
    // Accepts every kind and records each offer as name:type, returning true so processing goes
    // on.
    SqlScopeProcessor processor = new SqlScopeProcessor() {
      @Override
      public boolean mayAccept(ObjectKind kind) {
        return true;
      }

      @Override
      public boolean executeTarget(DasObject target, SqlType type, Boolean explicit, ResolveState state) {
        offered.add(target.getName() + ":" + (type == null ? null : type.getDisplayName()));
        return true;
      }
    };
    // $identity is offered in upper case with type string, and rowversion is offered with no type,
    // which is recorded as null. Both calls return true because the processor never stops them.
    assertTrue(ms.processReservedEntitiesWithType("$identity", argument, true, processor));
    assertTrue(ms.processReservedEntitiesWithType("rowversion", argument, true, processor));
    assertEquals(List.of("$IDENTITY:string", "rowversion:null"), offered);
  }

  @Test
  void enterClosesTheBlockThatTheLineOpens() {
    // T-SQL: begin<Enter> gets its end
    MockPsiFile open = file(MsDialect.INSTANCE, node(new SqlBlockStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT),
                                                     leaf(SqlCommonKeywords.SQL_BEGIN, "begin"), ws("\n")));
    // The caret sits after the newline, on the empty line that follows begin.
    EditorImpl editor = editorAtEnd(open);
    // Stop means the handler has changed the text itself. It adds a blank line and end, and leaves
    // the caret at offset 6, just after "begin" plus its newline, on the new blank line.
    assertEquals(Result.Stop, helper(MsDialect.INSTANCE).getEnterHandler().postProcessEnter(open, editor, id -> null));
    assertEquals("begin\n\nend", editor.getDocument().getText());
    assertEquals(6, editor.getCaretModel().getOffset());

    // an existing END is not added again
    MockPsiFile closed = file(MsDialect.INSTANCE, node(new SqlBlockStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT),
                                                       leaf(SqlCommonKeywords.SQL_BEGIN, "begin"), ws("\n"),
                                                       leaf(SqlCommonKeywords.SQL_END, "end"), leaf(SqlTokens.SQL_SEMICOLON, ";")));
    editor = editorAtEnd(closed);
    // The caret is moved to offset 6, in front of the existing end. The handler returns Continue
    // and leaves the text unchanged.
    editor.getCaretModel().moveToOffset(6);
    assertEquals(Result.Continue, helper(MsDialect.INSTANCE).getEnterHandler().postProcessEnter(closed, editor, id -> null));
    assertEquals("begin\nend;", editor.getDocument().getText());

    // T-SQL: begin try<Enter> gets the whole try-catch frame
    MockPsiFile tryBlock = file(MsDialect.INSTANCE, node(new SqlStatementImpl(MsElementTypes.Misc.MSSQL_TRY_CATCH_STATEMENT),
                                                         leaf(SqlCommonKeywords.SQL_BEGIN, "begin"), ws(" "), leaf(MsTypes.MSSQL_TRY, "try"), ws("\n")));
    editor = editorAtEnd(tryBlock);
    // A block opened with begin try gets the whole frame: end try, then an empty catch part.
    helper(MsDialect.INSTANCE).getEnterHandler().postProcessEnter(tryBlock, editor, id -> null);
    assertEquals("begin try\n\nend try\nbegin catch\nend catch", editor.getDocument().getText());

    // Db2: THEN closes the IF statement two levels up
    MockPsiFile ifThen = file(Db2LUWDialect.INSTANCE, node(new SqlStatementImpl(SqlCompositeElementTypes.SQL_IF_STATEMENT),
      leaf(SqlCommonKeywords.SQL_IF, "if"), ws(" "), leaf(SqlCommonTokens.SQL_IDENT, "x"), ws(" "),
      node(new SqlCompositeElementImpl(SqlCompositeElementTypes.SQL_THEN_CLAUSE), leaf(SqlCommonKeywords.SQL_THEN, "then"), ws("\n"))));
    editor = editorAtEnd(ifThen);
    // The caret is inside the THEN clause, two levels below the IF statement. The closing text
    // added is end if followed by a semicolon.
    helper(Db2LUWDialect.INSTANCE).getEnterHandler().postProcessEnter(ifThen, editor, id -> null);
    assertEquals("if x then\n\nend if;", editor.getDocument().getText());

    // MySQL: the closing text ends with the delimiter in force
    MockPsiFile loop = file(MysqlDialect.INSTANCE,
      node(new SqlStatementImpl(com.intellij.sql.dialects.mysql.MysqlElementTypes.Misc.MYSQL_DELIMITER_STATEMENT),
           leaf(SqlCommonTokens.SQL_IDENT, "delimiter"), ws(" "), leaf(SqlTokens.MYSQL_DELIMITER_TOKEN, "$$")), ws("\n"),
      node(new SqlStatementImpl(SqlCompositeElementTypes.SQL_LOOP_STATEMENT), leaf(SqlCommonKeywords.SQL_LOOP, "loop"), ws("\n")));
    // A delimiter statement comes before the loop and sets $$. The closing text takes that
    // delimiter in place of a semicolon.
    editor = editorAtEnd(loop);
    helper(MysqlDialect.INSTANCE).getEnterHandler().postProcessEnter(loop, editor, id -> null);
    assertEquals("delimiter $$\nloop\n\nend loop$$", editor.getDocument().getText());
  }

  @Test
  void keywordsUsedAsNames() {
    // Element types made just for this test. They carry only an object kind, so the helper sees a
    // table reference or a column reference.
    SqlCompositeElementType tableReference = new SqlCompositeElementType("TEST_TABLE_REFERENCE", ObjectKind.TABLE);
    SqlCompositeElementType columnReference = new SqlCompositeElementType("TEST_COLUMN_REFERENCE", ObjectKind.COLUMN);
    SqlDialectHelper couchbase = helper(CouchbaseDialect.INSTANCE);

    // system:keyspaces — SYSTEM may qualify a keyspace
    SqlIdentifier system = ident(CouchbaseReservedKeywords.COUCH_SYSTEM, "system");
    SqlReferenceExpressionImpl qualifier = node(new SqlReferenceExpressionImpl(tableReference), system);
    // system is the qualifier of an outer table reference. A null result means the helper reports
    // no problem for it there.
    node(new SqlReferenceExpressionImpl(tableReference), qualifier, leaf(SqlCommonTokens.SQL_DOT, ":"), ident(SqlCommonTokens.SQL_IDENT, "keyspaces"));
    assertNull(couchbase.checkIdentifierText(system, MANAGER, true));

    // … but not stand as a column
    SqlIdentifier column = ident(CouchbaseReservedKeywords.COUCH_SYSTEM, "system");
    node(new SqlReferenceExpressionImpl(columnReference), column);
    // The same SYSTEM token under a column reference gets a problem, while the plain identifier on
    // the next line, which has no parent, gets none.
    assertNotNull(couchbase.checkIdentifierText(column, MANAGER, true));
    assertNull(couchbase.checkIdentifierText(ident(SqlCommonTokens.SQL_IDENT, "keyspaces"), MANAGER, true));

    // Oracle: in PL/SQL code every keyword is taken, in SQL only the reserved ones; the routine's own name is SQL
    SqlDialectHelper oracle = helper(OraDialect.INSTANCE);
    SqlIdentifier inBody = ident(SqlCommonKeywords.SQL_LOOP, "loop");
    // Both identifiers hold the same LOOP keyword token; only their position in the tree differs.
    SqlIdentifier routineName = ident(SqlCommonKeywords.SQL_LOOP, "loop");
    // routineName sits directly under the CREATE PROCEDURE statement, and inBody sits inside its
    // begin block, so only inBody counts as PL/SQL code.
    node(new SqlCreateStatementImpl(SqlCompositeElementTypes.SQL_CREATE_PROCEDURE_STATEMENT), routineName, ws(" "),
         node(new SqlBlockStatementImpl(SqlCompositeElementTypes.SQL_BLOCK_STATEMENT), leaf(SqlCommonKeywords.SQL_BEGIN, "begin"), inBody));
    assertTrue(oracle.checkIdentifierText(inBody, MANAGER, true).getDescriptionTemplate().contains("'loop' is a keyword"));
    assertNull(oracle.checkIdentifierText(routineName, MANAGER, true));
    SqlIdentifier inTable = ident(SqlCommonKeywords.SQL_LOOP, "loop");
    node(new SqlCreateStatementImpl(SqlCompositeElementTypes.SQL_CREATE_TABLE_STATEMENT), ident(SqlCommonTokens.SQL_IDENT, "t"), inTable);
    // In a CREATE TABLE the identifier is in SQL, where LOOP is not reserved, so no problem is
    // reported.
    assertNull(oracle.checkIdentifierText(inTable, MANAGER, true));
    // A name starting with an underscore is refused, even though the identifier has no parent.
    assertTrue(oracle.checkIdentifierText(ident(SqlCommonTokens.SQL_IDENT, "_tmp"), MANAGER, true).getDescriptionTemplate().contains("start with a letter"));
  }

  @Test
  void dateTimeLiteralsPerDialect() {
    var db2 = helper(Db2LUWDialect.INSTANCE).getDateTimeHelper();
    // Db2 timestamps use a dash between date and time and dots inside the time, here with six
    // fractional digits.
    assertTrue(db2.isValidLiteral(SqlType.Category.TIMESTAMP, "2024-01-31-13.45.00.123456"));
    assertTrue(db2.isValidLiteral(SqlType.Category.TIME, "13.45.00"));
    // A date whose pattern is valid but whose day does not exist is still refused, so the check
    // covers the calendar as well as the form.
    assertFalse(db2.isValidLiteral(SqlType.Category.DATE, "2024-02-30"), "no such day");
    assertFalse(helper(MsDialect.INSTANCE).getDateTimeHelper().isValidLiteral(SqlType.Category.TIMESTAMP, "2024-01-31-13.45.00"),
                "Db2's form is Db2's own");
    var mysql = helper(MysqlDialect.INSTANCE).getDateTimeHelper();
    // MySQL accepts a date with no separators and a timestamp with a T separator and fractional
    // seconds.
    assertTrue(mysql.isValidLiteral(SqlType.Category.DATE, "20240131"));
    assertTrue(mysql.isValidLiteral(SqlType.Category.TIMESTAMP, "2024-01-31T13:45:00.25"));
    var oracle = helper(OraDialect.INSTANCE).getDateTimeHelper();
    // Oracle timestamps may carry fractional seconds and a zone offset.
    assertTrue(oracle.isValidLiteral(SqlType.Category.TIMESTAMP, "2024-01-31 13:45:00.5 +02:00"));
    assertFalse(oracle.isValidLiteral(SqlType.Category.TIME, "13:45:00"), "Oracle has no TIME type");
  }
}
