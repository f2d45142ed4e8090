package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModTypedElement;

/** An Oracle type defined as another under a name: a record type's columns are its children. */
public interface OraAliasType extends OraMixinAliasType, BasicModTypedElement {
}
