/*
 * Declares the root of a BigQuery model: its family of projects, plus getter and setter pairs for
 * the engine, server version, default casing and outdated flag. The DBMS, SERVER_VERSION and
 * OUTDATED constants name three of these as meta properties for code that reads or writes
 * properties by name. The default casing has no such constant here.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root of a BigQuery model: the projects (databases) of the data source, the engine and its version.
 */
public interface BigQueryRoot extends BasicModRoot {
  @NotNull ModNamingFamily<? extends BigQueryDatabase> getDatabases();

  @NotNull Dbms getDbms();

  void setDbms(@NotNull Dbms dbms);

  /**
   * May be null, so readers must handle a root with no server version.
   */
  @Nullable Version getServerVersion();

  void setServerVersion(@Nullable Version serverVersion);

  @NotNull Casing getDefaultCasing();

  void setDefaultCasing(@NotNull Casing defaultCasing);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  /**
   * Each constant ties a property name to its value type and to BigQueryRoot. Dbms and Version are
   * given as classes, while the boolean goes through PropertyConverter.T_BOOLEAN.
   */
  BasicMetaProperty<Dbms> DBMS = BasicMetaProperty.create("Dbms", Dbms.class, BigQueryRoot.class);
  BasicMetaProperty<Version> SERVER_VERSION = BasicMetaProperty.create("ServerVersion", Version.class, BigQueryRoot.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, BigQueryRoot.class);
}
