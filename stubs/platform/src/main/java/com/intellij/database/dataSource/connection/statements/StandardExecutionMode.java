// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection.statements;

public enum StandardExecutionMode { QUERY, UPDATE }
