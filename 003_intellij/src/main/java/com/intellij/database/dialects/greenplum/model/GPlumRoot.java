/*
 * Declares the top node of a Greenplum model. It owns three named families: databases, roles and
 * tablespaces. It also holds server-wide settings: default casing, server version, date style,
 * time zones, startup time and the Dbms kind. Each setting has a getter and setter pair, and
 * static meta-property descriptors name the stored attributes. The root's own parent is a plain
 * BasicModElement and may be null.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgTimeZone;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRoot;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModRoot;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A root of a Greenplum model.
 */
public interface GPlumRoot extends PgGPlumBaseRoot, BasicModRoot {
  @Nullable BasicModElement getParent();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumDatabase> getDatabases();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumRole> getRoles();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumTablespace> getTablespaces();

  @NotNull Casing getDefaultCasing();

  void setDefaultCasing(Casing defaultCasing);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  @Nullable Version getServerVersion();

  void setServerVersion(Version serverVersion);

  @Nullable PgDateInputStyle getDateStyle();

  void setDateStyle(PgDateInputStyle dateStyle);

  @NotNull Map<String, PgTimeZone> getTimeZones();

  void setTimeZones(Map<String, PgTimeZone> timeZones);

  long getStartupTime();

  void setStartupTime(long startupTime);

  @NotNull Dbms getDbms();

  void setDbms(Dbms dbms);

  BasicMetaProperty<PgDateInputStyle> DATE_STYLE = BasicMetaProperty.create("DateStyle", PgDateInputStyle.class, GPlumRoot.class);
  BasicMetaProperty<Dbms> DBMS = BasicMetaProperty.create("Dbms", Dbms.class, GPlumRoot.class);
  /**
   * GRANTS has no accessor in this interface. Grants.class and Map.class are raw class tokens, so
   * the PgObjectGrant and String/PgTimeZone types exist only in the field declarations.
   */
  BasicMetaProperty<Grants<PgObjectGrant>> GRANTS = BasicMetaProperty.create("Grants", Grants.class, GPlumRoot.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumRoot.class);
  BasicMetaProperty<Version> SERVER_VERSION = BasicMetaProperty.create("ServerVersion", Version.class, GPlumRoot.class);
  BasicMetaProperty<Long> STARTUP_TIME = BasicMetaProperty.create("StartupTime", PropertyConverter.T_LONG, GPlumRoot.class);
  BasicMetaProperty<Map<String, PgTimeZone>> TIME_ZONES = BasicMetaProperty.create("TimeZones", Map.class, GPlumRoot.class);
}
