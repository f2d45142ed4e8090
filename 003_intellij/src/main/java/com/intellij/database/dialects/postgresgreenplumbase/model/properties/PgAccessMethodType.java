package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

/** What an access method serves, UNKNOWN when not told. */
public enum PgAccessMethodType { UNKNOWN, INDEX }
