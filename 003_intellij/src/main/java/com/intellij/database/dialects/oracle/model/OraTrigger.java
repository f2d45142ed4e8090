package com.intellij.database.dialects.oracle.model;

/** An Oracle trigger. */
public interface OraTrigger extends OraSourceAware {
}
