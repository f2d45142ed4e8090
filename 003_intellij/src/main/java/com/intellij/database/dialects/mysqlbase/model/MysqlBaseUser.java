/*
 * Describes a user account in the MySQL-family model, parented by the root. It carries several
 * kinds of data: connection settings (host, SSL type and cipher, X.509 issuer and subject,
 * plugin), four resource limits as ints, a password held as a one-time string, a login flag and a
 * list of granted roles. Every property has a getter, a setter and a descriptor whose converter
 * matches its type.
 */
package com.intellij.database.dialects.mysqlbase.model;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlBasePropertyConverter;
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlRoleGrant;
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlSslType;
import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MysqlBaseUser extends BasicModMajorObject, BasicOverloadable {
  /**
   * getRoot forwards to getParent, so it is null when the user has no parent.
   */
  default @Nullable MysqlBaseRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable MysqlBaseRoot getParent();

  /**
   * Defaults to null, so callers get no parent family.
   */
  @Override
  default @Nullable NamingFamily<@NotNull ? extends MysqlBaseUser> getParentFamily() {
    return null;
  }

  @Nullable String getHost();

  /**
   * The SSL type is non-null, unlike the cipher and X.509 fields, so it can be read without a null
   * check.
   */
  @NotNull MysqlSslType getSslType();

  @Nullable String getSslCipher();

  @Nullable String getX509Issuer();

  @Nullable String getX509Subject();

  /**
   * All four limits are primitive ints, so none of them can be null.
   */
  int getMaxQuestions();

  int getMaxUpdates();

  int getMaxConnections();

  int getMaxUserConnections();

  @Nullable String getPlugin();

  /**
   * The password is a nullable OneTimeString rather than a String.
   */
  @Nullable OneTimeString getPassword();

  /**
   * The login flag is a primitive boolean pair backed by CAN_LOGIN.
   */
  boolean isCanLogin();

  /**
   * Role grants are a non-null list, and setRoleGrants also has a varargs form.
   */
  @NotNull List<MysqlRoleGrant> getRoleGrants();

  void setHost(@Nullable String host);

  void setSslType(@NotNull MysqlSslType sslType);

  void setSslCipher(@Nullable String sslCipher);

  void setX509Issuer(@Nullable String x509Issuer);

  void setX509Subject(@Nullable String x509Subject);

  void setMaxQuestions(int maxQuestions);

  void setMaxUpdates(int maxUpdates);

  void setMaxConnections(int maxConnections);

  void setMaxUserConnections(int maxUserConnections);

  void setPlugin(@Nullable String plugin);

  void setPassword(@Nullable OneTimeString password);

  void setCanLogin(boolean canLogin);

  void setRoleGrants(@NotNull List<MysqlRoleGrant> roleGrants);

  void setRoleGrants(MysqlRoleGrant @NotNull ... grantedRoles);

  BasicMetaProperty<String> HOST = BasicMetaProperty.create("Host", PropertyConverter.T_STRING, MysqlBaseUser.class);

  BasicMetaProperty<MysqlSslType> SSL_TYPE = BasicMetaProperty.create("SslType", MysqlBasePropertyConverter.T_MYSQL_SSL_TYPE, MysqlBaseUser.class);

  BasicMetaProperty<String> SSL_CIPHER = BasicMetaProperty.create("SslCipher", PropertyConverter.T_STRING, MysqlBaseUser.class);

  BasicMetaProperty<String> X509_ISSUER = BasicMetaProperty.create("X509Issuer", PropertyConverter.T_STRING, MysqlBaseUser.class);

  BasicMetaProperty<String> X509_SUBJECT = BasicMetaProperty.create("X509Subject", PropertyConverter.T_STRING, MysqlBaseUser.class);

  BasicMetaProperty<Integer> MAX_QUESTIONS = BasicMetaProperty.create("MaxQuestions", PropertyConverter.T_INT, MysqlBaseUser.class);

  BasicMetaProperty<Integer> MAX_UPDATES = BasicMetaProperty.create("MaxUpdates", PropertyConverter.T_INT, MysqlBaseUser.class);

  BasicMetaProperty<Integer> MAX_CONNECTIONS = BasicMetaProperty.create("MaxConnections", PropertyConverter.T_INT, MysqlBaseUser.class);

  BasicMetaProperty<Integer> MAX_USER_CONNECTIONS = BasicMetaProperty.create("MaxUserConnections", PropertyConverter.T_INT, MysqlBaseUser.class);

  BasicMetaProperty<String> PLUGIN = BasicMetaProperty.create("Plugin", PropertyConverter.T_STRING, MysqlBaseUser.class);

  /**
   * PASSWORD uses the one-time-string converter, which matches the getter's type.
   */
  BasicMetaProperty<OneTimeString> PASSWORD =
    BasicMetaProperty.create("Password", PropertyConverter.T_ONE_TIME_STRING, MysqlBaseUser.class);

  BasicMetaProperty<Boolean> CAN_LOGIN =
    BasicMetaProperty.create("CanLogin", PropertyConverter.T_BOOLEAN, MysqlBaseUser.class);

  /**
   * ROLE_GRANTS uses the MySQL list-of-role-grant converter and is the only list-typed descriptor
   * in this interface.
   */
  BasicMetaProperty<List<MysqlRoleGrant>> ROLE_GRANTS =
    BasicMetaProperty.create("RoleGrants", MysqlBasePropertyConverter.T_LIST_OF_MYSQL_ROLE_GRANT, MysqlBaseUser.class);
}
