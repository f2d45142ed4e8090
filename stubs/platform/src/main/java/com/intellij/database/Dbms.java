// Stand-in of the host's API, written from this project's callers.
package com.intellij.database;

import org.jetbrains.annotations.NotNull;

/** A database engine the database tooling knows. */
public enum Dbms {
  UNKNOWN("Unknown"),
  POSTGRES("PostgreSQL"), GREENPLUM("Greenplum"), REDSHIFT("Amazon Redshift"),
  MYSQL("MySQL"), MARIA("MariaDB"), ORACLE("Oracle"), MSSQL("Microsoft SQL Server"), SYBASE("Sybase ASE"),
  DB2_LUW("IBM Db2 LUW"), SQLITE("SQLite"), HSQL("HSQLDB"), H2("H2"), DERBY("Apache Derby"), EXASOL("Exasol"),
  CLICKHOUSE("ClickHouse"), HIVE("Apache Hive"), BIGQUERY("BigQuery"), MONGO("MongoDB"), COUCHBASE("Couchbase"),
  CASSANDRA("Apache Cassandra"), TIBERO("Tibero"), FILEMAKER("FileMaker"), INGRES("Ingres"), FIREBIRD("Firebird"),
  INFORMIX("Informix"), TERADATA("Teradata"), OPENEDGE("OpenEdge");

  private final String myDisplayName;

  Dbms(String displayName) {
    myDisplayName = displayName;
  }

  public @NotNull String getDisplayName() {
    return myDisplayName;
  }

  /** PostgreSQL and the engines built on it. */
  public boolean isPostgres() {
    return this == POSTGRES || this == GREENPLUM || this == REDSHIFT;
  }

  public boolean isRedshift() {
    return this == REDSHIFT;
  }

  public boolean isOracle() {
    return this == ORACLE;
  }
}
