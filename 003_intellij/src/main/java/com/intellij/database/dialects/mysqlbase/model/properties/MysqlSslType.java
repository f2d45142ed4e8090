package com.intellij.database.dialects.mysqlbase.model.properties;

/** What an account requires of the SSL of its connections: nothing, SSL, or a valid X.509 certificate. */
public enum MysqlSslType {
  /**
   * These run from no requirement up to a valid certificate.
   */
  NONE, SSL, X509
}
