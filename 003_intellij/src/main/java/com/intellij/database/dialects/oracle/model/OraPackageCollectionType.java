/*
 * Models a collection type declared in an Oracle package; the package is both its parent and its
 * major object. It carries an index element type, stored as a non-null DataType and described by
 * the INDEX_ELEMENT_TYPE descriptor.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DataType;
import com.intellij.database.model.families.NamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraPackageCollectionType extends OraCollectionTypeBase {
  default @Nullable OraPackage getPackage() {
    return getParent();
  }

  @Override
  @Nullable OraPackage getParent();

  default @Nullable OraPackage getMajorObject() {
    // Goes through getPackage to getParent, so a type without a parent package has no major
    // object.
    return getPackage();
  }

  @Override
  default @Nullable NamingFamily<? extends OraPackageCollectionType> getParentFamily() {
    return null;
  }

  @Override
  @Nullable OraSchema getSchema();

  //<editor-fold desc="Properties">
  @NotNull DataType getIndexElementType();

  void setIndexElementType(@NotNull DataType val);
  //</editor-fold>

  //<editor-fold desc="Helpers">
  BasicMetaProperty<DataType> INDEX_ELEMENT_TYPE =
    BasicMetaProperty.create("IndexElementType", PropertyConverter.T_DATA_TYPE, OraPackageCollectionType.class);
  //</editor-fold>
}
