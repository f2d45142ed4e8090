// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dialects;

import com.intellij.database.DbmsExtension;
import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.model.DasObject;
import com.intellij.util.PairConsumer;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Loads the source text of database objects (views, routines, …) of an engine. */
public abstract class AbstractDefinitionProvider {
  public static final DbmsExtension<AbstractDefinitionProvider> EP = new DbmsExtension<>("com.intellij.database.definitionProvider");

  public abstract boolean isSupported(@NotNull DasObject object);

  /** Hands each object's source text (or the error that kept it) to the consumer. */
  protected abstract void fetchSources(@NotNull Iterable<? extends DasObject> objects, @NotNull DatabaseConnection connection,
                                       @NotNull PairConsumer<DasObject, Object> consumer);

  /** The source (a string, or the error that kept it; null: none) of each supported object, in order. */
  public @NotNull Map<DasObject, Object> loadSources(@NotNull Iterable<? extends DasObject> objects, @NotNull DatabaseConnection connection) {
    List<DasObject> supported = new ArrayList<>();
    for (DasObject object : objects) if (isSupported(object)) supported.add(object);
    Map<DasObject, Object> sources = new LinkedHashMap<>();
    fetchSources(supported, connection, sources::put);
    return sources;
  }
}
