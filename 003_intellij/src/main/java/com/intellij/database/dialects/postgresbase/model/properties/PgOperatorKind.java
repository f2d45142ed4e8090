package com.intellij.database.dialects.postgresbase.model.properties;

/** Where the operand of an operator stands: on both sides, before it or after it. */
public enum PgOperatorKind { UNKNOWN, INFIX, PREFIX, POSTFIX }
