/*
 * Extends the general routine model with PostgreSQL-family setters for the argument and result
 * definitions, the language and the volatility. It also fixes the package name to null.
 */
package com.intellij.database.dialects.postgresbase.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicModSourceAware;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A function or procedure of a PostgreSQL-family database. */
public interface PgBaseRoutine extends DasRoutine, BasicModSourceAware {
  /**
   * Narrows the inherited argument family to a positioning naming family of DasArgument.
   */
  @Override
  @NotNull ModPositioningNamingFamily<? extends DasArgument> getArguments();

  /** A PostgreSQL routine belongs to no package. */
  @Override
  default @Nullable String getPackageName() {
    return null;
  }

  void setArgumentsDefinition(@Nullable String argumentsDefinition);

  void setResultsDefinition(@Nullable String resultsDefinition);

  void setLanguageName(@Nullable String languageName);

  /**
   * Only the volatility setter rejects null by its annotation; the definition and language setters
   * accept null.
   */
  void setVolatilityKind(@NotNull PgVolatilityKind volatilityKind);
}
