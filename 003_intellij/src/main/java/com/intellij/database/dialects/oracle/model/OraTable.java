package com.intellij.database.dialects.oracle.model;

import com.intellij.database.dialects.oracle.model.properties.OraTableType;
import com.intellij.database.dialects.oracle.model.properties.TableOrganization;
import com.intellij.database.model.basic.BasicModTable;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A table of an Oracle schema: a heap or index-organized one, a temporary one, one stored in a cluster, or an object
 * table whose rows are of an object type (the row type).
 */
public interface OraTable extends OraMajorObject, OraLikeTable, OraStoredSchemaObject, BasicModTable {
  /**
   * Narrowed: the parent of an Oracle table, if any, is an Oracle schema.
   */
  @Override
  @Nullable OraSchema getParent();

  /** The name of the schema of the table. */
  default @Nullable String getSchemaName() {
    // Null when the table has no schema; there is no fallback name.
    BasicSchema schema = getSchema();
    return schema == null ? null : schema.getName();
  }

  @NotNull OraTableType getTableType();

  @NotNull TableOrganization getOrganization();

  /** Whether the rows of a temporary table stay until the session ends (else until the transaction ends). */
  boolean isTemporaryPreserve();

  @Nullable String getClusterName();

  /**
   * Never null, even for a table outside a cluster.
   */
  @NotNull List<String> getClusterColNames();

  /** The object type of the rows of an object table, and its schema. */
  @Nullable String getRowTypeObjectName();

  /**
   * Pairs with getRowTypeObjectName to name the row type.
   */
  @Nullable String getRowTypeSchemaName();

  /**
   * Only these three properties have meta keys declared here.
   */
  BasicMetaProperty<TableOrganization> ORGANIZATION = BasicMetaProperty.create("Organization", TableOrganization.class, OraTable.class);
  BasicMetaProperty<Boolean> TEMPORARY_PRESERVE = BasicMetaProperty.create("TemporaryPreserve", PropertyConverter.T_BOOLEAN, OraTable.class);
  BasicMetaProperty<String> CLUSTER_NAME = BasicMetaProperty.create("ClusterName", PropertyConverter.T_STRING, OraTable.class);
}
