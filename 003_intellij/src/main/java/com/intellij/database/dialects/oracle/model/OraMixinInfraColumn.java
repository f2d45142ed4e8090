/*
 * Gives an Oracle infrastructure column its DasType by converting the column's data type with
 * OraModelUtils.createDasType, inside a supplier that is handed to the model's getCacheableDasType
 * together with the column itself.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasTypedObjectEx;
import com.intellij.database.model.basic.BasicModTypedElement;
import com.intellij.database.types.DasType;

import org.jetbrains.annotations.NotNull;

public interface OraMixinInfraColumn extends BasicModTypedElement, DasTypedObjectEx {
  //<editor-fold desc="Type Access">
  @Override
  default @NotNull DasType getDasType() {
    DasType result = getModel().getCacheableDasType(this, () -> OraModelUtils.createDasType(getDataType(), this));
    return result;
  }
  //</editor-fold>
}
