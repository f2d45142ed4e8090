/*
 * Declares a Db2 user-defined type that reports which Db2DataTypeSubKind it is, never null.
 */
package com.intellij.database.dialects.db2.model;

import com.intellij.database.dialects.db2.model.properties.Db2DataTypeSubKind;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;

/** A user-defined type of Db2. */
public interface Db2DefType extends BasicElement {
  @NotNull Db2DataTypeSubKind getSubKind();
}
