/*
 * Builds model objects for several engines and checks the exact scripts that the engines' alter
 * generators and producers write to create, drop or alter them. Most tests fill a fresh model, or
 * use ModelObjects.of with name/value property pairs, then pass an element or a change(from, to)
 * pair to a BaseAlterGenerator from Engines.generator and compare generate()'s text. Two tests
 * drive AlterRoutine and AlterView directly over a ScriptingContext and read its statement list.
 * Options such as IF_EXISTS are passed to the generator when it is made.
 */
package com.intellij.database.dialects;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.Dbms;
import com.intellij.database.dialects.base.generator.BaseAlterGenerator;
import com.intellij.database.dialects.base.generator.BaseScriptGeneratorHelper;
import com.intellij.database.dialects.base.generator.ScriptingContext;
import com.intellij.database.dialects.base.generator.ScriptingOptions;
import com.intellij.database.dialects.base.generator.producers.AlterProducer;
import com.intellij.database.dialects.base.generator.producers.AlterRoutine;
import com.intellij.database.dialects.base.generator.producers.AlterView;
import com.intellij.database.dialects.bigquery.model.*;
import com.intellij.database.dialects.h2.model.H2Routine;
import com.intellij.database.dialects.mysqlbase.generator.MysqlBaseDefinersKt;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseRoutine;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseSchema;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTable;
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn;
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlColumnKind;
import com.intellij.database.dialects.oracle.model.OraSchema;
import com.intellij.database.dialects.oracle.model.OraTable;
import com.intellij.database.dialects.oracle.model.OraUser;
import com.intellij.database.dialects.oracle.model.properties.OraTableType;
import com.intellij.database.dialects.oracle.model.properties.TableOrganization;
import com.intellij.database.dialects.redshift.model.RsExternalTable;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModTableColumn;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.properties.DataTypeFactory;
import com.intellij.database.model.properties.RoutineSqlAccess;
import com.intellij.database.script.CompositeText;
import com.intellij.database.script.SimpleCompositeText;
import com.intellij.database.script.generator.ScriptingOptionStatic;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.intellij.database.dialects.Engines.change;
import static com.intellij.database.dialects.Engines.generator;
import static com.intellij.database.dialects.ModelObjects.of;
import static org.junit.jupiter.api.Assertions.*;

/** Scripts from model changes, written by the producers the engines' registered script generators pick. */
class ScriptGeneratorsTest {
  @Test
  void bigQueryViewDropped() {
    BigQueryModel model = (BigQueryModel)Engines.get(ModelFacade.EP, Dbms.BIGQUERY).getMetaModel().newModel();
    BigQuerySchema sales = model.getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    sales.setName("sales");
    BigQueryView view = sales.getViews().createNewOne();
    view.setName("daily");
    // IF_EXISTS is what adds if exists to the drop statement.
    BaseAlterGenerator generator = generator(Dbms.BIGQUERY, ScriptingOptionStatic.IF_EXISTS);
    generator.drop(view);
    assertEquals("drop view if exists sales.daily;\n", generator.generate());

    BigQueryRoutine routine = sales.getRoutines().createNewOne();
    routine.setName("archive");
    routine.setRoutineKind(DasRoutine.Kind.PROCEDURE);
    BigQueryArgument day = routine.getArguments().createNewOne();
    day.setName("day");
    // The INOUT direction appears as inout before the argument name, followed by the DATE type as
    // set.
    day.setArgumentDirection(com.intellij.database.model.ArgumentDirection.INOUT);
    day.setDataType(DataTypeFactory.of("DATE"));
    routine.setComment("moves a day away");
    BaseAlterGenerator create = generator(Dbms.BIGQUERY);
    create.create(routine);
    assertEquals("create procedure sales.archive(inout day DATE);\n", create.generate(), "a routine's comment is part of no statement");
  }

  @Test
  void routineAndViewRenamedWithANewDefinitionMadeAnewUnderTheNewName() {
    BigQueryModel model = (BigQueryModel)Engines.get(ModelFacade.EP, Dbms.BIGQUERY).getMetaModel().newModel();
    BigQuerySchema sales = model.getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    sales.setName("sales");
    BigQueryRoutine archive = sales.getRoutines().createNewOne();
    archive.setName("archive");
    archive.setRoutineKind(DasRoutine.Kind.PROCEDURE);
    // The two routines differ in source text, so AlterRoutine.produce sets the definition flag to
    // true. Both the definition flag and the name flag then go to produceDropCreate, which drops
    // under the old name and creates under the new one instead of renaming. The created statement
    // carries no body.
    archive.setSourceText(new SimpleCompositeText("begin end", CompositeText.Kind.ORIGINAL_TEXT));
    BigQueryRoutine archiveDay = sales.getRoutines().createNewOne();
    archiveDay.setName("archive_day");
    archiveDay.setRoutineKind(DasRoutine.Kind.PROCEDURE);
    archiveDay.setSourceText(new SimpleCompositeText("begin select 1; end", CompositeText.Kind.ORIGINAL_TEXT));
    ScriptingContext routines = new ScriptingContext(Engines.get(BaseScriptGeneratorHelper.EP, Dbms.BIGQUERY), new ScriptingOptions());
    new AlterRoutine<>(routines, change(archive, archiveDay)).produce();
    assertEquals(List.of("drop procedure sales.archive", "create procedure sales.archive_day()"), routines.getStatements());

    BigQueryView daily = sales.getViews().createNewOne();
    daily.setName("daily");
    // The view queries select 1 and select 2 differ, so AlterView also takes the drop-and-create
    // path; only the drop appears in the statements.
    daily.setSourceText(new SimpleCompositeText("select 1", CompositeText.Kind.ORIGINAL_TEXT));
    BigQueryView totals = sales.getViews().createNewOne();
    totals.setName("daily_totals");
    totals.setSourceText(new SimpleCompositeText("select 2", CompositeText.Kind.ORIGINAL_TEXT));
    ScriptingContext views = new ScriptingContext(Engines.get(BaseScriptGeneratorHelper.EP, Dbms.BIGQUERY), new ScriptingOptions());
    new AlterView<>(views, change(daily, totals)).produce();
    assertEquals(List.of("drop view sales.daily"), views.getStatements(), "the view is dropped under its old name (BigQuery has no create statement of a view here)");
  }

  @Test
  void bigQueryFunctionCreatedWithItsArguments() {
    BigQueryModel model = (BigQueryModel)Engines.get(ModelFacade.EP, Dbms.BIGQUERY).getMetaModel().newModel();
    BigQuerySchema sales = model.getRoot().getDatabases().createNewOne().getSchemas().createNewOne();
    sales.setName("sales");
    // No routine kind is set here, and the generator still writes a create function statement. The
    // arguments follow their creation order, each with its NUMERIC type.
    BigQueryRoutine net = sales.getRoutines().createNewOne();
    net.setName("net");
    for (String name : List.of("price", "tax")) {
      BigQueryArgument argument = net.getArguments().createNewOne();
      argument.setName(name);
      argument.setDataType(DataTypeFactory.of("NUMERIC"));
    }
    BaseAlterGenerator create = generator(Dbms.BIGQUERY);
    create.create(net);
    assertEquals("create function sales.net(price NUMERIC, tax NUMERIC);\n", create.generate());
  }

  @Test
  void oracleUserAltered() {
    OraUser scott = of(OraUser.class, ObjectKind.USER, null, "Name", "SCOTT", "DefaultTablespace", "USERS");
    // The target differs in lock state, tablespace, profile and password; the script writes one
    // alter user statement for each, in the order lock, tablespace, profile, password.
    OraUser target = of(OraUser.class, ObjectKind.USER, null, "Name", "SCOTT", "DefaultTablespace", "APP_DATA", "Locked", true,
                        "Password", new OneTimeString("tiger2"), "Profile", "APP_PROFILE");
    BaseAlterGenerator generator = generator(Dbms.ORACLE);
    generator.alter(change(scott, target));
    assertEquals("alter user SCOTT account lock;\nalter user SCOTT default tablespace APP_DATA;\nalter user SCOTT profile APP_PROFILE;\n" +
                 "alter user SCOTT identified by tiger2;\n", generator.generate());

    // Here only the expired state and the password change, and the script has just the password
    // expire statement.
    target = of(OraUser.class, ObjectKind.USER, null, "Name", "SCOTT", "DefaultTablespace", "USERS", "Expired", true,
                "Password", new OneTimeString("tiger2"));
    BaseAlterGenerator expire = generator(Dbms.ORACLE);
    expire.alter(change(scott, target));
    assertEquals("alter user SCOTT password expire;\n", expire.generate(), "an expired password is not written");
  }

  @Test
  void oracleObjectAndTemporaryTablesCreated() {
    OraSchema hr = of(OraSchema.class, ObjectKind.SCHEMA, null, "Name", "HR");
    // An OBJECT table takes its row type from RowTypeSchemaName and RowTypeObjectName, giving of
    // COMMON.EMP_T and no column list.
    OraTable emps = of(OraTable.class, ObjectKind.TABLE, hr, "Name", "EMPS", "RowTypeObjectName", "EMP_T", "RowTypeSchemaName", "COMMON",
                       "TableType", OraTableType.OBJECT);
    BaseAlterGenerator objects = generator(Dbms.ORACLE);
    objects.create(emps);
    assertEquals("create table HR.EMPS of COMMON.EMP_T;\n", objects.generate());

    // Temporary together with TemporaryPreserve gives a global temporary table with on commit
    // preserve rows; the comment follows as a separate statement.
    OraTable session = of(OraTable.class, ObjectKind.TABLE, hr, "Name", "SESSION_DATA", "Temporary", true, "TemporaryPreserve", true,
                          "Organization", TableOrganization.HEAP, "TableType", OraTableType.BASIC, "Comment", "kept per session");
    of(Column.class, ObjectKind.COLUMN, session, "Name", "ID", "DataType", DataTypeFactory.of("NUMBER(10)"), "NotNull", true);
    BaseAlterGenerator temporary = generator(Dbms.ORACLE);
    temporary.create(session);
    assertEquals("create global temporary table HR.SESSION_DATA (ID NUMBER(10) not null) on commit preserve rows;\n" +
                 "comment on table HR.SESSION_DATA is 'kept per session';\n", temporary.generate());
  }

  /** A column of a table of an engine without a column type of its own here. */
  interface Column extends BasicModTableColumn {
  }

  /**
   * Starts from the four pairs every column needs (name, type, position, NORMAL kind) and appends
   * the extra pairs. With more = {"NotNull", true} the array grows from 8 to 10 values before
   * being passed to of.
   */
  static MysqlBaseTableColumn mysqlColumn(MysqlBaseTable table, String name, String type, short position, Object... more) {
    Object[] values = {"Name", name, "DataType", DataTypeFactory.of(type), "Position", position, "ColumnKind", MysqlColumnKind.NORMAL};
    Object[] all = java.util.Arrays.copyOf(values, values.length + more.length);
    System.arraycopy(more, 0, all, values.length, more.length);
    return of(MysqlBaseTableColumn.class, ObjectKind.COLUMN, table, all);
  }

  @Test
  void mysqlColumnAltered() {
    MysqlBaseSchema shop = of(MysqlBaseSchema.class, ObjectKind.SCHEMA, null, "Name", "shop");
    MysqlBaseTable from = of(MysqlBaseTable.class, ObjectKind.TABLE, shop, "Name", "orders");
    mysqlColumn(from, "id", "int", (short)1);
    MysqlBaseTableColumn total = mysqlColumn(from, "total", "decimal(10,2)", (short)2);
    MysqlBaseTable to = of(MysqlBaseTable.class, ObjectKind.TABLE, shop, "Name", "orders");
    mysqlColumn(to, "id", "int", (short)1);
    // A new name, a new type, not null and a comment together are written as one change statement
    // that names the old and the new column.
    MysqlBaseTableColumn sum = mysqlColumn(to, "sum", "decimal(12,2)", (short)2, "NotNull", true, "Comment", "with tax");
    BaseAlterGenerator generator = generator(Dbms.MYSQL);
    generator.alter(change(total, sum));
    assertEquals("alter table shop.orders change total sum decimal(12,2) not null comment 'with tax';\n", generator.generate());

    // Same name and type but position 0 gives a modify statement ending in first.
    MysqlBaseTableColumn first = mysqlColumn(to, "total", "decimal(10,2)", (short)0);
    BaseAlterGenerator move = generator(Dbms.MYSQL);
    move.alter(change(total, first));
    assertEquals("alter table shop.orders modify total decimal(10,2) first;\n", move.generate());

    // When only the default expression differs, the script uses alter column set default rather
    // than restating the whole column.
    MysqlBaseTableColumn withDefault = mysqlColumn(to, "total", "decimal(10,2)", (short)2, "DefaultExpression", "0");
    BaseAlterGenerator onlyDefault = generator(Dbms.MYSQL);
    onlyDefault.alter(change(total, withDefault));
    assertEquals("alter table shop.orders alter column total set default 0;\n", onlyDefault.generate());
  }

  @Test
  void mysqlColumnMadeAutoIncrementAfterTheKeyOfItsTable() {
    MysqlBaseSchema shop = of(MysqlBaseSchema.class, ObjectKind.SCHEMA, null, "Name", "shop");
    MysqlBaseTable from = of(MysqlBaseTable.class, ObjectKind.TABLE, shop, "Name", "orders");
    MysqlBaseTableColumn id = mysqlColumn(from, "id", "int", (short)1);
    MysqlBaseTable to = of(MysqlBaseTable.class, ObjectKind.TABLE, shop, "Name", "orders");
    // Changing the type and adding AutoInc gives two modify statements: first the new type with
    // not null, then the same with auto_increment.
    MysqlBaseTableColumn counted = mysqlColumn(to, "id", "bigint", (short)1, "AutoInc", true, "NotNull", true);
    BaseAlterGenerator generator = generator(Dbms.MYSQL);
    generator.alter(change(id, counted));
    assertEquals("alter table shop.orders modify id bigint not null;\nalter table shop.orders modify id bigint not null auto_increment;\n",
                 generator.generate());
  }

  @Test
  void mysqlRoutineDefinerCheck() {
    MysqlBaseSchema shop = of(MysqlBaseSchema.class, ObjectKind.SCHEMA, null, "Name", "shop");
    // The source definer is written with backquotes and the target without; the script alters only
    // security and SQL access, so the two spellings count as one account.
    MysqlBaseRoutine from = of(MysqlBaseRoutine.class, ObjectKind.ROUTINE, shop, "Name", "total_of", "RoutineKind", DasRoutine.Kind.FUNCTION,
                               "Definer", "`admin`@`%`", "SqlAccess", RoutineSqlAccess.CONTAINS_SQL);
    MysqlBaseRoutine sameDefiner = of(MysqlBaseRoutine.class, ObjectKind.ROUTINE, shop, "Name", "total_of", "RoutineKind", DasRoutine.Kind.FUNCTION,
                                      "Definer", "admin@%", "SqlAccess", RoutineSqlAccess.READS_SQL_DATA, "SecurityDefiner", true);
    BaseAlterGenerator alter = generator(Dbms.MYSQL);
    alter.alter(change(from, sameDefiner));
    assertEquals("alter function total_of security definer;\nalter function total_of reads sql data;\n", alter.generate(),
                 "a definer written with other quotes is the same account");

    // With a different definer the script has only a drop, with the schema-qualified name.
    MysqlBaseRoutine otherDefiner = of(MysqlBaseRoutine.class, ObjectKind.ROUTINE, shop, "Name", "total_of", "RoutineKind", DasRoutine.Kind.FUNCTION,
                                       "Definer", "etl@localhost", "SqlAccess", RoutineSqlAccess.CONTAINS_SQL);
    BaseAlterGenerator redefine = generator(Dbms.MYSQL);
    redefine.alter(change(from, otherDefiner));
    assertEquals("drop function shop.total_of;\n", redefine.generate(), "a new definer drops the routine to define it anew");
    AlterProducer<?> producer = (AlterProducer<?>)Engines.get(BaseScriptGeneratorHelper.EP, Dbms.MYSQL)
      .createAlterProducer(new ScriptingContext(Engines.get(BaseScriptGeneratorHelper.EP, Dbms.MYSQL), new ScriptingOptions()), change(from, otherDefiner));
    // A null target definer makes checkAlterDefiner answer false, even with a source definer that
    // differs from the routine's own.
    assertFalse(MysqlBaseDefinersKt.checkAlterDefiner(producer, "etl@LOCALHOST", null), "a target without a definer keeps the source's");
  }

  @Test
  void h2AliasCreatedForAMethodOrFromItsSource() {
    BasicSchema schema = of(MysqlBaseSchema.class, ObjectKind.SCHEMA, null, "Name", "PUBLIC");
    // A routine with JavaClass and JavaMethod gets an alias for the class and method name joined
    // by a dot; its comment goes into a separate comment on alias statement.
    H2Routine bound = of(H2Routine.class, ObjectKind.ROUTINE, schema, "Name", "TWICE", "JavaClass", "org.acme.Funcs", "JavaMethod", "twice",
                         "Comment", "doubles");
    BaseAlterGenerator generator = generator(Dbms.H2);
    generator.create(bound);
    assertEquals("create force alias PUBLIC.TWICE for \"org.acme.Funcs.twice\";\ncomment on alias PUBLIC.TWICE is 'doubles';\n", generator.generate());

    // A routine with Source instead gets its code placed between $$ marks after as.
    H2Routine inline = of(H2Routine.class, ObjectKind.ROUTINE, schema, "Name", "HALF", "Source", "int half(int x) { return x / 2; }");
    BaseAlterGenerator source = generator(Dbms.H2);
    source.create(inline);
    assertEquals("create force alias PUBLIC.HALF as $$int half(int x) { return x / 2; }$$;\n", source.generate());
  }

  @Test
  void redshiftExternalTableDroppedByItsSchemaName() {
    // The external table is dropped with the name of its parent schema in front.
    BasicSchema spectrum = of(MysqlBaseSchema.class, ObjectKind.EXTERNAL_SCHEMA, null, "Name", "spectrum");
    RsExternalTable sales = of(RsExternalTable.class, ObjectKind.TABLE, spectrum, "Name", "sales");
    BaseAlterGenerator generator = generator(Dbms.REDSHIFT, ScriptingOptionStatic.IF_EXISTS);
    generator.drop(sales);
    assertEquals("drop table if exists spectrum.sales;\n", generator.generate());

    // With no parent the schema name is unknown: generate still returns, and the problem is
    // recorded as one error in the generator's context.
    RsExternalTable orphan = of(RsExternalTable.class, ObjectKind.TABLE, null, "Name", "orphan");
    BaseAlterGenerator missing = generator(Dbms.REDSHIFT);
    missing.drop(orphan);
    missing.generate();
    assertEquals(List.of("table orphan: a name the statement needs is unknown"), missing.getContext().getErrors());
  }
}
