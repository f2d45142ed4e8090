package com.intellij.sql.dialects.mysql;

import com.intellij.sql.dialects.SqlLanguageDialectEx;
import com.intellij.sql.dialects.base.SqlLexer;
import com.intellij.sql.dialects.base.TokenClasses;
import com.intellij.sql.util.SqlTokenRegistry;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

/** The SQL dialect of MySQL and the engines that speak it (MariaDB): their keyword tables. */
public abstract class MysqlDialectBase extends SqlLanguageDialectEx {
  protected MysqlDialectBase(@NotNull String id) {
    super(id);
  }

  @Override
  public @NotNull Set<String> getKeywords() {
    return LazyData.ourKeywords;
  }

  @Override
  public @NotNull Set<String> getReservedKeywords() {
    return LazyData.ourReservedKeywords;
  }

  /** Built on first use, after the dialect instances exist. */
  private static final class LazyData {
    /**
     * Static in the base class, so MySQL and MariaDB share one keyword table built once.
     */
    static final TokenClasses ourClasses = new TokenClasses(MysqlTypes.class);
    static final Set<String> ourKeywords;
    static final Set<String> ourReservedKeywords;

    static {
      // Both sets are read only after initTokens has filled ourClasses; swapping the order would
      // read them first.
      SqlLexer.initTokens(new BuiltinFunctions(), ourClasses);
      ourKeywords = SqlTokenRegistry.getTokens(ourClasses.all);
      ourReservedKeywords = SqlTokenRegistry.getTokens(ourClasses.reserved);
    }
  }
}
