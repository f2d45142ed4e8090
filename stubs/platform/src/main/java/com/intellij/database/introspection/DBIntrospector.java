// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.introspection;

import com.intellij.database.Dbms;
import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.ModelFactory;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModModel;
import com.intellij.database.util.Version;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads the catalog of a data source into a schema model. */
public interface DBIntrospector {
  /** A new model of the data source of the connection, filled from its catalog. */
  @NotNull BasicModModel introspect(@NotNull DatabaseConnection connection) throws Exception;

  /** Makes the introspectors of an engine, registered for it. */
  interface Factory {
    DbmsExtension<Factory> EP = new DbmsExtension<>("com.intellij.database.introspector");

    boolean isSupported(@NotNull Version version);

    @NotNull DBIntrospector createIntrospector(@NotNull Dbms dbms, @NotNull Project project, @NotNull ModelFactory modelFactory);

    /** The version of the introspection of the kind: a model read by an older one is read anew. */
    int getVersion(@NotNull ObjectKind kind);

    boolean isOutdatedCheckSupported(@Nullable BasicElement e);
  }
}
