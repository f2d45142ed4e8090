package com.intellij.sql.dialects.mongo;

/** The token interfaces of MongoDB SQL. */
public interface MongoSqlTokens extends MongoSqlReservedKeywords {
}
