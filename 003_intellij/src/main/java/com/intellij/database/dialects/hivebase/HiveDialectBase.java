/*
 * Base dialect for the Hive family. It turns a search path into a use statement and reports that
 * common table expressions are supported.
 */
package com.intellij.database.dialects.hivebase;

import com.intellij.database.dialects.base.AbstractDatabaseDialect;
import com.intellij.database.dialects.base.TypeHelper;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.SearchPath;
import org.jetbrains.annotations.NotNull;

/** What the Hive family shares: databases are its schemas, switched with {@code use}. */
public abstract class HiveDialectBase extends AbstractDatabaseDialect {
  protected HiveDialectBase(@NotNull TypeHelper typeHelper) {
    super(typeHelper);
  }

  @Override
  public String sqlSetSearchPath(@NotNull SearchPath path) {
    // Only a current schema produces a statement; a null current, or a current of any other kind,
    // returns null. The result is use followed by the schema name as catToScript renders it, with
    // quoting chosen by the code style's quote priority.
    ObjectPath current = path.getCurrent();
    if (current == null || current.kind != ObjectKind.SCHEMA) return null;
    return String.format("use %s", getNamingService().catToScript(current.getName(), current.kind, getCodeStyle().getQuotesPriority()));
  }

  @Override
  public boolean supportsCommonTableExpression() {
    return true;
  }
}
