/*
 * Supplies type information for an Oracle alias type. Its underlying data type also serves as its
 * super data type, which is resolved to a user-defined type where possible. Its DasType wraps an
 * inner type together with the type's definition, and it is built inside a supplier handed to the
 * model's getCacheableDasType.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.dialects.oracle.types.OraRecordType;
import com.intellij.database.model.DasTypedObjectEx;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DasUserDefinedTypeEx;
import com.intellij.database.model.DataType;
import com.intellij.database.model.basic.BasicModUserDefinedType;
import com.intellij.database.types.DasAliasDefinedType;
import com.intellij.database.types.DasType;
import com.intellij.database.util.DasUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraMixinAliasType extends BasicModUserDefinedType, DasUserDefinedTypeEx, DasTypedObjectEx {
  //<editor-fold desc="Model Access">
  @Override
  default @Nullable DataType getSuperDataType() {
    return getDataType();
  }

  @Override
  default @Nullable DasUserDefinedType getSuperType() {
    DataType dataType = getSuperDataType();
    // With no data type there is nothing to resolve, so null is returned without calling
    // OraModelUtils.
    return dataType == null ? null : OraModelUtils.resolveTypeDefinition(dataType, this);
  }
  //</editor-fold>

  //<editor-fold desc="Type Access">
  @Override
  default @NotNull DasType getDasType() {
    DasType result = getModel().getCacheableDasType(this, () -> {
      // The cast requires every implementor to also be an OraAliasType; otherwise the supplier
      // throws ClassCastException when it runs.
      OraAliasType typeDef = (OraAliasType)this;

      DataType dataType = typeDef.getDataType();
      // a non-custom "record" type is a record built from the type's own columns
      DasType innerType = dataType.typeName.equalsIgnoreCase("record") && !dataType.custom
                          ? new OraRecordType(DasUtil.getColumns(typeDef))
                          : OraModelUtils.createDasType(dataType, typeDef);

      // The wrapper returns the innerType and typeDef captured when the supplier ran and does not
      // recompute them on each call.
      return new DasAliasDefinedType() {
        @Override
        public @NotNull DasType getInnerType() {
          //noinspection ConstantConditions
          return innerType;
        }

        @Override
        public @NotNull DasUserDefinedType getDefinition() {
          //noinspection ConstantConditions
          return typeDef;
        }
      };
    });
    return result;
  }
  //</editor-fold>
}
