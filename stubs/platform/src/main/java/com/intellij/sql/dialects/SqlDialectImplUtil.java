// Stand-in of the host's API, written from this project's callers.
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.ObjectName;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.types.DasType;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.psi.PsiElement;
import com.intellij.sql.dialects.functions.SqlFunctionsUtil;
import com.intellij.sql.psi.SqlReferenceExpression;
import com.intellij.sql.psi.SqlType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class SqlDialectImplUtil {
  private SqlDialectImplUtil() {
  }

  /** The dialect's system variables, one a line in the resource {@code /sql/variables/<dialect id>.txt}, in any case. */
  public static @NotNull Set<String> loadSystemVars(@NotNull SqlLanguageDialectEx dialect) {
    Set<String> variables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    variables.addAll(SqlFunctionsUtil.readLines(dialect.getClass(), "/sql/variables/" + dialect.getID() + ".txt"));
    return variables;
  }

  /**
   * What a console sees: the database and schemas of its search path when it has one (the current path's database,
   * with the dialect's schema groups), else the given database groups with their schemas.
   */
  public static @NotNull TreePattern forcedContextExpandedToSchemas(@Nullable DbDataSource dataSource, @NotNull Dbms dbms,
                                                                   @Nullable SearchPath searchPath,
                                                                   TreePatternNode.Group @NotNull [] schemas,
                                                                   TreePatternNode.Group @NotNull [] databases) {
    ObjectPath current = SearchPath.getCurrent(searchPath);
    TreePatternNode.Group[] children = databases;
    if (current != null) {
      ObjectPath database = current;
      while (database != null && database.kind != ObjectKind.DATABASE) database = database.parent;
      TreePatternNode.Group schemaGroup = current.kind == ObjectKind.SCHEMA
                                          ? TreePatternUtils.create(List.of(ObjectName.quoted(current.getName())), ObjectKind.SCHEMA)
                                          : null;
      TreePatternNode.Group[] schemaGroups = schemaGroup != null ? new TreePatternNode.Group[]{schemaGroup} : schemas;
      children = database == null ? schemaGroups
                                  : new TreePatternNode.Group[]{TreePatternUtils.create(ObjectName.quoted(database.getName()), ObjectKind.DATABASE, schemaGroups)};
    }
    return new TreePattern(SqlImportUtil.createDataSources(null, children));
  }

  /** After a reference to a schema (or database), what is seen: that namespace in place of the previous ones. */
  public static @NotNull TreePattern refPatternExpandedToSchema(@NotNull TreePattern prev, @NotNull SqlReferenceExpression ref,
                                                               @NotNull SqlLanguageDialectEx dialect) {
    List<String> names = new ArrayList<>();
    for (SqlReferenceExpression r = ref; r != null; r = r.getQualifierExpression()) {
      if (r.getName() == null) return prev;
      names.add(0, r.getName());
    }
    TreePatternNode.Group group = TreePatternUtils.create(List.of(ObjectName.plain(names.get(names.size() - 1))),
                                                          names.size() > 1 ? ObjectKind.SCHEMA : ObjectKind.DATABASE);
    if (names.size() > 1) {
      group = TreePatternUtils.create(ObjectName.plain(names.get(names.size() - 2)), ObjectKind.DATABASE, new TreePatternNode.Group[]{group});
    }
    return new TreePattern(SqlImportUtil.createDataSources(null, new TreePatternNode.Group[]{group}));
  }

  /** A column of a made-up row type. */
  public static @NotNull Column col(@NotNull PsiElement element, @Nullable PsiElement object, @NotNull String name,
                                    @NotNull SqlType type, @NotNull DasType dasType) {
    return new Column(name, type, dasType, object != null ? object : element);
  }

  /** A column of a row type made up by the dialect (such as the columns of a sequence), defined at an element. */
  public record Column(@NotNull String name, @NotNull SqlType type, @NotNull DasType dasType, @NotNull PsiElement definedAt) {
  }
}
