/*
 * Gives a table-like Oracle object a record DasType whose fields come from the object's columns,
 * as listed by DasUtil.getColumns. The record is built in a supplier passed to the model's
 * getCacheableDasType.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.dialects.oracle.types.OraRecordType;
import com.intellij.database.model.DasTypeAwareObject;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.types.DasType;
import com.intellij.database.util.DasUtil;

import org.jetbrains.annotations.NotNull;

public interface OraMixinLikeTable extends BasicModTableOrView, DasTypeAwareObject {
  //<editor-fold desc="Type Access">
  @Override
  default @NotNull DasType getDasType() {
    DasType result = getModel().getCacheableDasType(this, () -> new OraRecordType(DasUtil.getColumns(this)));
    return result;
  }
  //</editor-fold>
}
