package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicElement;

/** An Oracle object type: attributes and member routines. */
public interface OraObjectType extends BasicElement {
}
