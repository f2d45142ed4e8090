package com.intellij.sql.dialects.mssql;

/** The token interfaces of Transact-SQL, reserved keywords first. */
public interface MsTokens extends MsReservedKeywords, MsTypes {
}
