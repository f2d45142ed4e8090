package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModTypedElement;

/** A collection type of Oracle (a table or a varying array of its data type, the element type). */
public interface OraCollectionTypeBase extends BasicModTypedElement {
}
