/*
 * Couchbase SQL dialect, reached through INSTANCE; it reports Dbms.COUCHBASE. The reserved-keyword
 * set lives in the nested LazyData holder. Its static initializer runs only when
 * getReservedKeywords first reads it, which is after INSTANCE exists. It first registers the
 * CouchbaseReservedKeywords tokens and the builtin functions with the lexer, and only then reads
 * back the reserved words.
 */
package com.intellij.sql.dialects.couchbase;

import com.intellij.database.Dbms;
import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.util.SqlTokenRegistry;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** The SQL dialect of Couchbase: SQL++ (N1QL). */
public final class CouchbaseDialect extends SqlLanguageDialectEx {
  public static final CouchbaseDialect INSTANCE = new CouchbaseDialect();

  private CouchbaseDialect() {
    super("Couchbase");
  }

  @Override
  public @NotNull Dbms getDbms() {
    return Dbms.COUCHBASE;
  }

  @Override
  public @NotNull Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  /** Built on first use, after the dialect instance exists. */
  private static final class LazyData {
    static final TokenClasses ourClasses = new TokenClasses(CouchbaseReservedKeywords.class);
    static final Set<String> ourReservedKeywords;

    static {
      // This runs before ourReservedKeywords is assigned on the next line, so the set is read from
      // the classes this call has just filled.
      SqlLexer.initTokens(new BuiltinFunctions(), ourClasses);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    }
  }
}
