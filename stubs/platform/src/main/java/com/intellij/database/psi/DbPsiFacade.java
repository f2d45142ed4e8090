// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.psi;

import com.intellij.database.model.DasObject;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The data sources of a project. */
public final class DbPsiFacade {
  private static final Map<Project, DbPsiFacade> FACADES = new ConcurrentHashMap<>();
  private final List<DbDataSource> myDataSources = new CopyOnWriteArrayList<>();

  public static @NotNull DbPsiFacade getInstance(@NotNull Project project) {
    return FACADES.computeIfAbsent(project, p -> new DbPsiFacade());
  }

  public @NotNull List<DbDataSource> getDataSources() {
    return myDataSources;
  }

  /** The data source of the local data source with the id, or null. */
  public @Nullable DbDataSource findDataSource(@Nullable String uniqueId) {
    for (DbDataSource dataSource : myDataSources) {
      com.intellij.database.dataSource.LocalDataSource local = com.intellij.database.util.DbImplUtil.getLocalDataSource(dataSource);
      if (local != null && local.getUniqueId().equals(uniqueId)) return dataSource;
    }
    return null;
  }

  /** The data source whose tree holds the model object, or null. */
  public @Nullable DbDataSource findDataSource(@NotNull DasObject element) {
    DasObject root = element;
    while (root.getDasParent() != null) root = root.getDasParent();
    for (DbDataSource dataSource : myDataSources) {
      for (DasObject child : dataSource.getDasChildren(null)) {
        if (child == root || child == element) return dataSource;
      }
    }
    return null;
  }
}
