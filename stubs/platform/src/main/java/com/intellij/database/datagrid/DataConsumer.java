// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.datagrid;

import com.intellij.database.datagrid.mutating.ColumnDescriptor;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** Takes the rows of a query result; its columns and rows are the data grid's. */
public interface DataConsumer {
  /** A result column. */
  final class Column implements ColumnDescriptor {
    /** What a column is besides its type. */
    public enum Attribute { ZERO_PADDING, COMPUTED, AUTO_GENERATED }

    private final String myName;
    private final String myTypeName;
    private final Set<Attribute> myAttributes;

    public Column(@NotNull String name, @NotNull String typeName, @NotNull Set<Attribute> attributes) {
      myName = name;
      myTypeName = typeName;
      myAttributes = Set.copyOf(attributes);
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public @NotNull String getTypeName() {
      return myTypeName;
    }

    public @NotNull Set<Attribute> getAttributes() {
      return myAttributes;
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /** A result row. */
  final class Row {
    public final Object[] values;

    public Row(Object @NotNull ... values) {
      this.values = values;
    }
  }
}
