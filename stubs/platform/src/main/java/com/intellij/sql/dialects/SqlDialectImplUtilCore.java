// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasNamespace;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectName;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlDialectImplUtilCore {
  private static final Pattern DATABASE_PROPERTY = Pattern.compile("[;?&](?:databaseName|database)=([^;&]+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern DATABASE_PATH = Pattern.compile("^jdbc:[^:]+://[^/;?]+/([^/;?]+)");

  private SqlDialectImplUtilCore() {
  }

  /** The database the data source's URL names ({@code databaseName=} or the path after the host), null if none. */
  public static @Nullable String getDatabaseName(@Nullable LocalDataSource config) {
    if (config == null) return null;
    Matcher property = DATABASE_PROPERTY.matcher(config.getUrl());
    if (property.find()) return property.group(1);
    Matcher path = DATABASE_PATH.matcher(config.getUrl());
    return path.find() ? path.group(1) : null;
  }

  public static @Nullable String getUserName(@Nullable LocalDataSource config) {
    return config == null ? null : config.getUsername();
  }

  /** The namespace and, under it, the given child groups; over it, the path of its parents up to the data sources. */
  public static @NotNull TreePattern createObjectPattern(ObjectName @Nullable [] dsNames, @NotNull DasNamespace namespace,
                                                         TreePatternNode.Group @NotNull [] children) {
    List<TreePatternNode.Group> nonNull = new ArrayList<>();
    for (TreePatternNode.Group child : children) if (child != null) nonNull.add(child);
    TreePatternNode.Group group = TreePatternUtils.create(ObjectName.quoted(namespace.getName()), namespace.getKind(),
                                                          nonNull.toArray(new TreePatternNode.Group[0]));
    for (DasObject parent = namespace.getDasParent(); parent instanceof DasNamespace; parent = parent.getDasParent()) {
      group = TreePatternUtils.create(ObjectName.quoted(parent.getName()), parent.getKind(), new TreePatternNode.Group[]{group});
    }
    return new TreePattern(SqlImportUtil.createDataSources(dsNames, new TreePatternNode.Group[]{group}));
  }
}
