// Stand-in of the host's API, written from this project's callers.
package com.intellij.database;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.KeyedLazyInstance;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The extensions of a per-engine extension point ({@code <database.x dbms="ORACLE" implementationClass="…"/>}). */
public class DbmsExtension<T> {
  private final ExtensionPointName<KeyedLazyInstance<T>> myPointName;

  public DbmsExtension(@NotNull String epName) {
    myPointName = new ExtensionPointName<>(epName);
  }

  public @Nullable T forDbms(@NotNull Dbms dbms) {
    List<T> extensions = allForDbms(dbms);
    return extensions.isEmpty() ? null : extensions.get(0);
  }

  public @NotNull List<T> allForDbms(@NotNull Dbms dbms) {
    List<T> result = new ArrayList<>();
    for (KeyedLazyInstance<T> bean : myPointName.getExtensionList()) {
      if (dbms.name().equals(bean.getKey())) result.add(bean.getInstance());
    }
    return result;
  }
}
