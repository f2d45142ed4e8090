// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.symbols;

import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.Nullable;

/** What a name in SQL resolves to: a database object, or a symbol that stands for one. */
public interface DasSymbol {
  @Nullable DasObject getDasObject();
}
