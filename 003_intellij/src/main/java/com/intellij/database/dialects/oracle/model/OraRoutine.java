package com.intellij.database.dialects.oracle.model;

/** An Oracle function or procedure. */
public interface OraRoutine extends OraSourceAware {
}
