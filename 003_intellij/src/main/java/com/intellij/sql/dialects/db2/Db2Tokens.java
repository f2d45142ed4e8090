package com.intellij.sql.dialects.db2;

/** The token interfaces of Db2: reserved keywords, keywords that may be names, other tokens. */
public interface Db2Tokens extends Db2ReservedKeywords, Db2OptionalKeywords, Db2Types {
}
