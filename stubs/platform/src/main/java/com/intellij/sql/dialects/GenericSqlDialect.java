// Stand-in of the host's API: the SQL plug-in's dialect for engines that have none of their own, with the reserved
// words of standard SQL.
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public final class GenericSqlDialect extends SqlLanguageDialect {
  public static final GenericSqlDialect INSTANCE = new GenericSqlDialect();

  /** Reserved words, in any case. */
  private static final Set<String> RESERVED = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

  static {
    Collections.addAll(RESERVED,
    "all", "alter", "and", "any", "as", "asc", "between", "by", "case", "check", "column", "constraint", "create", "cross",
    "current", "default", "delete", "desc", "distinct", "drop", "else", "end", "exists", "false", "fetch", "for", "foreign",
    "from", "full", "grant", "group", "having", "in", "inner", "insert", "intersect", "into", "is", "join", "left", "like",
    "not", "null", "of", "on", "or", "order", "outer", "primary", "references", "revoke", "right", "select", "set", "some",
    "table", "then", "to", "true", "union", "unique", "update", "user", "using", "values", "when", "where", "with");
  }

  private GenericSqlDialect() {
    super("SQL92");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.UNKNOWN;
  }

  @Override
  public @NotNull Set<String> getReservedKeywords() {
    return Collections.unmodifiableSet(RESERVED);
  }
}
