/*
 * Models one named, positioned and typed column of an Oracle alias type; that alias type is its
 * parent.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModArrangedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.model.families.PositioningNamingFamily;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraRecordColumn extends BasicModTypedElement, BasicModArrangedElement, BasicModNamedElement {
  default @Nullable OraAliasType getAliasType() {
    return getParent();
  }

  @Override
  @Nullable OraAliasType getParent();

  @Override
  default @Nullable PositioningNamingFamily<? extends OraRecordColumn> getParentFamily() {
    // Returns null, so this method exposes no positioning family of sibling record columns.
    return null;
  }

  @Override
  @Nullable OraSchema getSchema();
}
