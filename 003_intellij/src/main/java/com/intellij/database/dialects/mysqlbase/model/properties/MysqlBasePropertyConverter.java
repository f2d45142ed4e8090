/*
 * Class tokens that name the value types of MySQL-family properties.
 */
package com.intellij.database.dialects.mysqlbase.model.properties;

import com.intellij.database.model.properties.Grants;

import java.util.List;

/** The property types of MySQL and MariaDB models. */
public final class MysqlBasePropertyConverter {
  public static final Class<MysqlSslType> T_MYSQL_SSL_TYPE = MysqlSslType.class;
  /**
   * Generics are erased, so the raw List and Grants classes stand for the lists of role grants and
   * object grants.
   */
  @SuppressWarnings("rawtypes")
  public static final Class<List> T_LIST_OF_MYSQL_ROLE_GRANT = List.class;
  @SuppressWarnings("rawtypes")
  public static final Class<Grants> T_GRANTS_MYSQL_OBJECT_GRANT = Grants.class;

  private MysqlBasePropertyConverter() {
  }
}
