// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** Builds the patterns of what SQL text sees (see {@link com.intellij.database.util.TreePattern}). */
public final class SqlImportUtil {
  private SqlImportUtil() {
  }

  /** The connection settings of the data source: its local data source, null without one. */
  public static @Nullable LocalDataSource getConnectionConfig(@Nullable DbDataSource dataSource) {
    return dataSource == null ? null : DbImplUtil.getLocalDataSource(dataSource);
  }

  /** The data sources named (any one when there are no names), each with the child groups. */
  public static @NotNull TreePatternNode.Group createDataSources(ObjectName @Nullable [] dsNames, TreePatternNode.Group @NotNull [] children) {
    List<TreePatternNode> nodes = new ArrayList<>();
    if (dsNames == null || dsNames.length == 0) nodes.add(new TreePatternNode(null, children));
    else for (ObjectName name : dsNames) nodes.add(new TreePatternNode(name, children));
    return new TreePatternNode.Group(ObjectKind.ROOT, nodes);
  }

  /** The group as an array, empty for none. */
  public static TreePatternNode.Group @NotNull [] optAr(@Nullable TreePatternNode.Group group) {
    return group == null ? new TreePatternNode.Group[0] : new TreePatternNode.Group[]{group};
  }

  /** The database named, or any database when {@code anyDatabase}, with the child groups. */
  public static @NotNull TreePatternNode.Group createPositiveDatabase(boolean anyDatabase, @Nullable ObjectName name,
                                                                     TreePatternNode.Group @NotNull [] children) {
    return TreePatternUtils.create(anyDatabase ? null : name, ObjectKind.DATABASE, children);
  }
}
