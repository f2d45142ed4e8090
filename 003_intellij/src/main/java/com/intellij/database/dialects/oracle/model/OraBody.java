package com.intellij.database.dialects.oracle.model;

/** The body of an Oracle package or object type: the code of its routines. */
public interface OraBody extends OraSourceAware {
}
