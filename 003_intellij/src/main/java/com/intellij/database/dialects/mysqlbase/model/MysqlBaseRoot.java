/*
 * Describes the root of a single-database MySQL-family model. It holds grants, exposes naming
 * families of schemas, collations and users, and keeps a default engine and a default temporary
 * engine as nullable string identifiers, each with its own descriptor.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.database.model.basic.BasicModSingleDatabaseRoot;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseRoot extends MysqlBaseGrantsHolder, MysqlBaseMixinRoot, BasicModSingleDatabaseRoot {
  @Override
  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseSchema> getSchemas();

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseCollation> getCollations();

  @NotNull ModNamingFamily<@NotNull ? extends MysqlBaseUser> getUsers();

  @Nullable String getDefaultEngine();

  @Nullable String getDefaultTmpEngine();

  void setDefaultEngine(@Nullable String engineId);

  void setDefaultTmpEngine(@Nullable String engineId);

  /**
   * The two engine settings have distinct descriptors named "DefaultEngine" and
   * "DefaultTmpEngine", and both use the plain string converter.
   */
  BasicMetaProperty<String> DEFAULT_ENGINE = BasicMetaProperty.create("DefaultEngine", PropertyConverter.T_STRING, MysqlBaseRoot.class);

  BasicMetaProperty<String> DEFAULT_TMP_ENGINE = BasicMetaProperty.create("DefaultTmpEngine", PropertyConverter.T_STRING, MysqlBaseRoot.class);
}
