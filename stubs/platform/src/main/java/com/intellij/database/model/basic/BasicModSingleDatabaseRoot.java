// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.families.ModNamingFamily;
import org.jetbrains.annotations.NotNull;

/** The root of an engine without databases: it holds the schemas itself. */
public interface BasicModSingleDatabaseRoot extends BasicModRoot {
  @NotNull ModNamingFamily<? extends BasicModSchema> getSchemas();
}
