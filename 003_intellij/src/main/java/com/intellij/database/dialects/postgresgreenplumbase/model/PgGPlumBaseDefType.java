package com.intellij.database.dialects.postgresgreenplumbase.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A data type a PostgreSQL or Greenplum schema defines: an enum, a domain, a composite type. */
public interface PgGPlumBaseDefType extends BasicIdentifiedElement, PgGPlumBaseObjectWithOwner {
  void setSubKind(PgDataTypeSubKind subKind);

  void setLabels(List<String> labels);

  /**
   * Attributes are kept by position, in the order of the composite type.
   */
  @NotNull ModPositioningNamingFamily<? extends PgGPlumBaseDefTypeAttribute> getAttributes();
}
