package com.intellij.database.dialects.oracle.model;

/** An Oracle package: routines, types and variables under one name, with their source. */
public interface OraPackage extends OraMajorObject, OraSourceAware {
}
