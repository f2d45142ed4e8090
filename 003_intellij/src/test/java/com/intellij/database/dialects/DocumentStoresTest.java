/*
 * Checks the document stores' helpers: the MongoDB shell calls the data editor generates for a
 * page, an insert and an update, Couchbase's N1QL page and key lookup, and how the Mongo execution
 * helper reads a sort order from a filter object given as a hand-built PSI tree. Each test takes
 * the registered extension through Engines and compares exact text.
 */
package com.intellij.database.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.console.ExecutionEnvironmentHelper;
import com.intellij.database.data.types.ConsumerColumnRef;
import com.intellij.database.data.types.EqualsPredicateOperation;
import com.intellij.database.data.types.ObjectPredicateValue;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.DataConsumer;
import com.intellij.database.datagrid.RowSortOrder;
import com.intellij.database.datagrid.mutating.ColumnQueryData;
import com.intellij.database.datagrid.mutating.RowMutation;
import com.intellij.database.dialects.Engines.Obj;
import com.intellij.database.run.ReservedCellValue;
import com.intellij.database.script.MongoJSLanguage;
import com.intellij.database.script.generator.dml.*;
import com.intellij.database.util.DdlBuilder;
import com.intellij.mock.MockProject;
import com.intellij.mock.MockPsiFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.mongo.js.JSElementTypes;
import com.intellij.sql.dialects.mongo.js.psi.MongoJSLiteralExpression;
import kotlin.Triple;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static com.intellij.database.dialects.Engines.dmlHelper;
import static org.junit.jupiter.api.Assertions.*;

/** MongoDB and Couchbase: the data editor's shell calls and N1QL, the sort order of a Mongo filter, keep-alive. */
class DocumentStoresTest {
  private static final DataConsumer.Column NAME = new DataConsumer.Column("name", "String", Set.of());
  private static final DataConsumer.Column AGE = new DataConsumer.Column("age", "Int32", Set.of());
  private static final DataConsumer.Column ID = new DataConsumer.Column("_id", "ObjectId", Set.of());

  /**
   * One condition, column equals value, joined with AND; for age and 30 the Mongo filter reads
   * {'age': 30}.
   */
  private static ValuesWhereClause equal(DataConsumer.Column column, Object value) {
    return new ValuesWhereClause(List.of(new Triple<>(new ConsumerColumnRef(column), new ObjectPredicateValue(value),
                                                      Set.of(new EqualsPredicateOperation()))), "AND", null);
  }

  @Test
  void mongoShellCallsOfTheDataEditor() {
    Obj users = Engines.table("app", "app", "users");
    SelectTask select = new SelectTask(new DdlBuilder(), users, new ColumnRefs(List.of(new ConsumerColumnRef(NAME))), null,
                                       equal(AGE, 30), new OrderBy(List.of(RowSortOrder.desc("name"))), 10, 20, null, false, false);
    // Only name is requested, so the projection gives name 1 and excludes _id with 0; descending
    // becomes -1, and limit 10 with offset 20 become limit(10) and skip(20).
    assertEquals("db.getCollection('users').find({'age': 30}, {'name': 1, '_id': 0}).sort({'name': -1}).limit(10).skip(20)",
                 dmlHelper(Dbms.MONGO).generate(select).getStatement());

    // The UNSET age is left out of the document, while the null _id is written as null.
    RowMutation row = new RowMutation(List.of(new ColumnQueryData(NAME, "O'Neil"), new ColumnQueryData(AGE, ReservedCellValue.UNSET),
                                              new ColumnQueryData(ID, null)));
    var inserts = dmlHelper(Dbms.MONGO).generate(new InsertRowsTask(users, List.of(row)));
    // The quote in O'Neil is escaped with a backslash inside the single-quoted string.
    assertEquals("db.getCollection('users').insertOne({'name': 'O\\'Neil', '_id': null})", inserts.get(0).data.sql);

    UpdateRowTask update = new UpdateRowTask(new DdlBuilder(), users, List.of(new ColumnQueryData(AGE, 31), new ColumnQueryData(NAME, ReservedCellValue.UNSET)),
                                             List.of(new ColumnQueryData(ID, 7)), null);
    // The row is found by its old _id; an UNSET new value goes to $unset with an empty string, the
    // others to $set, and $unset is written first.
    assertEquals("db.getCollection('users').updateOne({'_id': 7}, {'$unset': {'name': ''}, '$set': {'age': 31}})",
                 dmlHelper(Dbms.MONGO).generate(update).rightOrNull().sql);
  }

  @Test
  void couchbaseN1qlSelects() {
    Obj beers = Engines.table("default", "default", "beers");
    SelectTask page = new SelectTask(new DdlBuilder(), beers, AllColumns.INSTANCE, null, null, null, 10, 5, null, true, false);
    // A Couchbase document's row id is meta().id, added to the select list; the page becomes LIMIT
    // 10 OFFSET 5.
    assertEquals("SELECT t.*, meta().id FROM beers t LIMIT 10 OFFSET 5", dmlHelper(Dbms.COUCHBASE).generate(page).getStatement());
    SelectUsingKeys keys = new SelectUsingKeys(new DdlBuilder(), beers, List.of("k1", "k\"2"), AllColumns.INSTANCE, "b", true);
    // Keys become double-quoted strings in a USE KEYS array, with the quote inside the second key
    // escaped by a backslash.
    assertEquals("SELECT b.*, meta().id FROM beers b USE KEYS [\"k1\", \"k\\\"2\"]", dmlHelper(Dbms.COUCHBASE).generate(keys).getStatement());
  }

  private static final IElementType LITERAL = new IElementType("LITERAL", MongoJSLanguage.INSTANCE);

  /**
   * One leaf holding the text inside a composite node; implementing MongoJSLiteralExpression lets
   * the helper take it as a literal value.
   */
  private static class Literal extends CompositePsiElement implements MongoJSLiteralExpression {
    Literal(String text) {
      super(LITERAL);
      addChildren(new LeafPsiElement(LITERAL, text));
    }
  }

  /**
   * A PROPERTY node whose children are name, colon and value.
   */
  private static PsiElement property(PsiElement name, PsiElement value) {
    return new CompositePsiElement(JSElementTypes.PROPERTY).addChildren(name, new LeafPsiElement(JSElementTypes.COLON, ":"), value);
  }

  @Test
  void mongoSortOrderFromTheFilterArgumentAndKeepAlive() {
    ExecutionEnvironmentHelper mongo = Engines.get(ExecutionEnvironmentHelper.EP, Dbms.MONGO);
    // Three pairs: a single-quoted key written with a JavaScript escape and value 1, a
    // double-quoted age with -1 as a prefix expression, and an unquoted city with value 2.
    CompositePsiElement object = new CompositePsiElement(JSElementTypes.OBJECT_LITERAL_EXPRESSION).addChildren(
      property(new LeafPsiElement(JSElementTypes.STRING_LITERAL, "'na\\u006de'"), new Literal("1")),
      property(new LeafPsiElement(JSElementTypes.STRING_LITERAL, "\"age\""),
               new CompositePsiElement(JSElementTypes.PREFIX_EXPRESSION).addChildren(new LeafPsiElement(LITERAL, "-1"))),
      property(new LeafPsiElement(LITERAL, "city"), new Literal("2")));
    MockPsiFile file = new MockPsiFile("sort.js", MongoJSLanguage.INSTANCE, new MockProject());
    file.addChildren(new CompositePsiElement(JSElementTypes.ARGUMENT_LIST).addChildren(object));
    // 1 gives ascending and -1 descending; the escaped key comes out as name, and the city pair
    // with value 2 adds no entry.
    assertEquals(List.of(RowSortOrder.asc("name"), RowSortOrder.desc("age")), mongo.getOrderByElements(file));
    // A file with no argument list gives an empty list, not null.
    assertEquals(List.of(), mongo.getOrderByElements(new MockPsiFile("empty.js", MongoJSLanguage.INSTANCE, new MockProject())));
    // Mongo's keep-alive query is a ping command.
    assertEquals("db.runCommand({ping: 1});", mongo.getKeepAliveQuery(new MockProject(), new LocalDataSource("m", Dbms.MONGO, "mongodb://h")));
  }
}
