/*
 * Runs foreign-server rows built in the test through ForeignServersForDatabase against a database
 * that holds one wrapper, and checks that the servers land under the wrapper whose object id
 * matches their fdw id, sorted by name, with options and owner carried over.
 */
package com.intellij.database.dialects.postgresgreenplumbase.introspector;

import com.intellij.database.dialects.postgres.model.*;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Rows of foreign servers, made in the test, applied to the wrappers of a PostgreSQL database. */
class ForeignServersTest {
  /**
   * Fills one row with the given ids, name and options. The owner is always "admin", so the test
   * can check that the owner reaches the model.
   */
  private static PgGPlumBaseIntroQueries.OneForeignServer server(long id, long fdw, String name, String... options) {
    PgGPlumBaseIntroQueries.OneForeignServer s = new PgGPlumBaseIntroQueries.OneForeignServer();
    s.id = id;
    s.fdw_id = fdw;
    s.name = name;
    s.owner = "admin";
    s.options = options;
    return s;
  }

  @Test
  void serversJoinTheirWrappersInOrderOfName() {
    PgDatabase db = PgModels.newModel().getRoot().getDatabases().createNewOne();
    PgForeignDataWrapper files = db.getForeignDataWrappers().createNewOne();
    files.setName("file_fdw");
    files.setObjectId(10);

    // The third row points at wrapper 99, which this database does not have, and the assertion
    // below expects only two servers. The rows arrive out of name order (logs, then exports) so
    // the sort can be seen.
    new ForeignServersForDatabase(List.of(server(21, 10, "logs", "dir=/var/log"), server(20, 10, "exports"), server(30, 99, "lost")))
      .invoke(db);

    // The expected order is by name, not by input order or id: exports (id 20) comes before logs
    // (id 21).
    assertEquals(List.of("exports", "logs"), files.getForeignServers().jbi().transform(PgForeignServer::getName).toList());
    PgForeignServer logs = files.getForeignServers().getByObjectId(21);
    assertEquals(List.of("dir=/var/log"), logs.getOptions());
    assertEquals("admin", logs.getOwner());
  }
}
