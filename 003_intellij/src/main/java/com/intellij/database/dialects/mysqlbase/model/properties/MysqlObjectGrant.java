package com.intellij.database.dialects.mysqlbase.model.properties;

/** A privilege granted on an object of a MySQL or MariaDB server. */
public final class MysqlObjectGrant {
}
