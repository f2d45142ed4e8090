// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types;

import com.intellij.database.DbmsExtension;
import com.intellij.database.data.types.domain.Domain;
import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The value domains of an engine's types, in the order added. */
public class BaseDomainRegistry {
  public static final DbmsExtension<BaseDomainRegistry> EP = new DbmsExtension<>("com.intellij.database.domainRegistry");

  private final List<Domain> myDomains = new ArrayList<>();

  protected void add(@NotNull Domain domain) {
    myDomains.add(domain);
  }

  public @NotNull List<Domain> getDomains() {
    return List.copyOf(myDomains);
  }

  /** The first domain that serves the column, or null. */
  public @Nullable Domain getDomain(@NotNull ColumnDescriptor descriptor) {
    for (Domain domain : myDomains) if (domain.isSuitable(descriptor)) return domain;
    return null;
  }
}
