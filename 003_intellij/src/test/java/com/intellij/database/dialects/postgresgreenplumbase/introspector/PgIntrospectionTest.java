/*
 * Creates a small schema, two roles and some grants on a live PostgreSQL server. It copies the
 * names and object ids of those objects into a fresh model, then runs the family's retrievers
 * against the server and checks what they add to that model. setUp must run first, because it
 * fills the static connection, model, introspector, transaction and schema that every test shares.
 * tearDown drops the server objects again. Because the model's root is shared, the grant checks
 * use contains, which still holds whatever else other retrievers have added.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.Engines;
import com.intellij.database.dialects.postgres.introspector.PgIntroQueries;
import com.intellij.database.dialects.postgres.model.*;
import com.intellij.database.dialects.postgresbase.introspector.PgAclItem;
import com.intellij.database.dialects.postgresbase.introspector.PgBaseIntroQueries;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.dialects.redshift.introspector.RsIntroQueries;
import com.intellij.database.layoutedQueries.DBTransaction;
import com.intellij.database.remote.jdba.sql.Scriptum;
import com.intellij.database.script.generator.NamingServiceUtilKt;
import com.intellij.lexer.Lexer;
import org.junit.jupiter.api.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

/** The loaders of the PostgreSQL family fill a PostgreSQL model from a schema made on the build's PostgreSQL server. */
class PgIntrospectionTest {
  private static Connection connection;
  private static PgModel model;
  private static PgGPlumIntrospectorBase introspector;
  private static DBTransaction tran;
  private static PgSchema schema;

  @BeforeAll
  static void setUp() throws Exception {
    // Engines.serverUrl looks up the server URL under the key devtools.pg.url.
    connection = DriverManager.getConnection(Engines.serverUrl("devtools.pg.url"));
    try (Statement s = connection.createStatement()) {
      // Clears what a broken earlier run may have left behind. The schema goes first, with
      // cascade, because PostgreSQL will not drop a role that still holds privileges on objects
      // such as shop.orders.
      s.execute("drop schema if exists shop cascade; drop role if exists app; drop role if exists reader");
      // Each object here feeds a check: the index is descending on total, includes note and is
      // partial, the column-level UPDATE on note and the admin option on app's membership show up
      // in the grant tests, and the database CONNECT grant is checked at root level.
      s.execute("create role reader; create role app; grant reader to app with admin option; create schema shop;" +
                "create table shop.orders(id int primary key, total numeric, note text);" +
                "create index orders_total on shop.orders(total desc) include (note) where total > 0;" +
                "grant select on shop.orders to reader; grant update (note) on shop.orders to app;" +
                "grant connect on database postgres to reader");
    }
    // The model gets only names and object ids read from the server's own catalogs, so its
    // elements carry the same ids as the rows the retrievers read.
    model = PgModels.newModel();
    PgRoot root = model.getRoot();
    for (String role : List.of("reader", "app")) {
      PgRole r = root.getRoles().createNewOne();
      r.setName(role);
      r.setObjectId(oid("select oid from pg_roles where rolname = ?", role));
    }
    PgDatabase db = root.getDatabases().createNewOne();
    db.setName("postgres");
    db.setObjectId(oid("select oid from pg_database where datname = 'postgres'"));
    schema = db.getSchemas().createNewOne();
    schema.setName("shop");
    schema.setObjectId(oid("select 'shop'::regnamespace::oid"));
    PgLocalTable orders = schema.getTables().createNewOne();
    orders.setName("orders");
    orders.setObjectId(oid("select 'shop.orders'::regclass::oid"));
    String[] columns = {"id", "total", "note"};
    for (int i = 0; i < columns.length; i++) {
      PgLocalTableColumn c = orders.getColumns().createNewOne();
      c.setName(columns[i]);
      // Positions start at 1, as column numbers do in PostgreSQL, so note is column 3. The column
      // grant in grantsOfTheSchemaLoaded expects exactly that number.
      c.setPosition((short)(i + 1));
    }
    // The introspector works on the model filled above and uses the plain PostgreSQL query set,
    // while the dbms is POSTGRES.
    introspector = new PgGPlumIntrospectorBase(Dbms.POSTGRES, model, new PgIntroQueries());
    tran = new DBTransaction(connection);
  }

  @AfterAll
  static void tearDown() throws Exception {
    // If getConnection threw in setUp, nothing was created on the server and there is no
    // connection to close.
    if (connection == null) return;
    try (Statement s = connection.createStatement()) {
      // Dropping the schema does not remove the database-level CONNECT privilege, and a role that
      // still holds it cannot be dropped, so the privilege is revoked before the roles go.
      s.execute("drop schema shop cascade; revoke connect on database postgres from reader; drop role app; drop role reader");
    }
    connection.close();
  }

  /**
   * Binds each parameter as a string, starting at index 1, and returns column 1 of the first row
   * as a long. rs.next() is not checked, so a query that returns no row ends in the driver's
   * SQLException from getLong.
   */
  private static long oid(String query, String... parameters) throws Exception {
    try (PreparedStatement s = connection.prepareStatement(query)) {
      for (int i = 0; i < parameters.length; i++) s.setString(i + 1, parameters[i]);
      try (ResultSet rs = s.executeQuery()) {
        rs.next();
        return rs.getLong(1);
      }
    }
  }

  @Test
  void indicesOfTheSchemaLoaded() throws Exception {
    // PgGPlumBaseSchemaRetriever is an inner class, so it is created through the introspector
    // instance and writes into that introspector's model.
    introspector.new PgGPlumBaseSchemaRetriever(tran, schema).retrieveIndices();

    PgLocalTable orders = schema.getTables().get("orders");
    // Indices are expected in name order: orders_pkey, which comes from the primary key, before
    // orders_total.
    assertEquals(List.of("orders_pkey", "orders_total"), orders.getIndices().jbi().transform(PgIndex::getName).toList());
    PgIndex pkey = orders.getIndices().get("orders_pkey");
    assertTrue(pkey.isPrimary() && pkey.isUnique());
    assertEquals(List.of("id"), pkey.getColNames());
    PgIndex total = orders.getIndices().get("orders_total");
    assertEquals(List.of("total"), total.getColNames());
    assertEquals(List.of("note"), total.getIncludedColNames());
    assertEquals(Set.of("total"), total.getReverseColNames());
    // This is the partial index's predicate as the server prints it back. The literal is cast to
    // numeric because total is numeric.
    assertEquals("(total > (0)::numeric)", total.getCondition());
    assertEquals(oid("select 'shop.orders_total'::regclass::oid"), total.getObjectId());
    // The loaded index is registered with its database: looking up its object id there gives back
    // this same instance.
    assertSame(total, schema.getDatabase().findIdentifiedElement(total.getObjectId()));
  }

  @Test
  void grantsOfTheSchemaLoaded() throws Exception {
    // Only this schema's object ACLs are loaded here, yet the expected grants are read from the
    // root's grant list.
    introspector.new PgGPlumBaseSchemaRetriever(tran, schema).retrieveAcls();

    long orders = schema.getTables().get("orders").getObjectId();
    List<PgObjectGrant> grants = model.getRoot().getGrants().toList();
    // An empty column array means a grant on the whole table. The expected grantor is postgres,
    // and the final false means no grant option.
    assertTrue(grants.contains(new PgObjectGrant(orders, new int[0], "reader", "postgres", "SELECT", false)), grants.toString());
    // A column grant carries column positions; here that is 3, the position setUp gave note.
    assertTrue(grants.contains(new PgObjectGrant(orders, new int[]{3}, "app", "postgres", "UPDATE", false)), grants.toString());
  }

  @Test
  void grantsOfTheServerAndRoleMembershipsLoaded() throws Exception {
    PgRoot root = model.getRoot();
    // The server-level ACLs, role memberships and tablespaces are each loaded into the same root
    // before the checks below.
    introspector.retrieveAcls(tran, root);
    introspector.retrieveRoleGrants(tran, root);
    introspector.retrieveTablespaces(tran, root);

    long db = root.getDatabases().get("postgres").getObjectId();
    assertTrue(root.getGrants().toList().contains(new PgObjectGrant(db, new int[0], "reader", "postgres", "CONNECT", false)));
    long reader = root.getRoles().get("reader").getObjectId();
    // app holds one membership, in reader; true matches the admin option given in setUp.
    assertEquals(List.of(new PgRoleGrant(reader, true)), root.getRoles().get("app").getRoleGrants());
    // Only the two tablespaces present on every PostgreSQL server are expected, in name order.
    assertEquals(List.of("pg_default", "pg_global"), root.getTablespaces().jbi().transform(PgTablespace::getName).toList());
    assertEquals("postgres", root.getTablespaces().get("pg_default").getOwner());
  }

  @Test
  void redshiftAclsOfTheSchemaReadFromTheCatalog() {
    List<String> acls = new ArrayList<>();
    // Runs the Redshift query set over the same PostgreSQL connection. The callback is a Kotlin
    // function, so it returns Unit, and it keeps only the ACL entries of the orders table.
    new RsIntroQueries(Scriptum.parse("")).processObjectAcls(tran, schema, null, acl -> {
      if (acl.object_id == schema.getTables().get("orders").getObjectId()) acls.addAll(Arrays.asList(acl.acl));
      return kotlin.Unit.INSTANCE;
    });
    // An entry in raw aclitem text: grantee reader, privilege r (SELECT), granted by postgres.
    assertTrue(acls.contains("reader=r/postgres"), acls.toString());
  }

  @Test
  void aclItemsParsed() {
    Lexer lexer = introspector.getSqlHelper().createLexer();
    var ns = NamingServiceUtilKt.getNamingService(Dbms.POSTGRES, model);
    // The grantee is double-quoted with doubled quotes inside, so it parses to my "role". The
    // privileges are r with * (SELECT with grant option), w (UPDATE) and U (USAGE), granted by
    // postgres.
    PgAclItem item = introspector.parseAclItem(lexer, ns, "\"my \"\"role\"\"\"=r*wU/postgres");
    assertNotNull(item);
    assertEquals("my \"role\"", item.getGrantee());
    List<PgObjectGrant> grants = new ArrayList<>();
    // toGrants appends one grant per privilege letter to the list, for object 7 and the whole
    // object, in the order the letters appear.
    item.toGrants(7, grants, new int[0]);
    assertEquals(List.of(new PgObjectGrant(7, new int[0], "my \"role\"", "postgres", "SELECT", true),
                         new PgObjectGrant(7, new int[0], "my \"role\"", "postgres", "UPDATE", false),
                         new PgObjectGrant(7, new int[0], "my \"role\"", "postgres", "USAGE", false)), grants);
    assertEquals("", introspector.parseAclItem(lexer, ns, "=Tc/postgres").getGrantee(), "an item without a grantee is PUBLIC's");
    // An unknown privilege letter makes the whole item unreadable, so parseAclItem returns null
    // instead of a partial item.
    assertNull(introspector.parseAclItem(lexer, ns, "reader=q/postgres"), "q is no privilege");
    // Without an = sign there is no grantee part, and this also gives null instead of an
    // exception.
    assertNull(introspector.parseAclItem(lexer, ns, "reader/postgres"));
  }
}
