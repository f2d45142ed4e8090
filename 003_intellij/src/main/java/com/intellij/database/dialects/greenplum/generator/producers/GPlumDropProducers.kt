/*
 * Builds Greenplum drop statements. Plain tables and external table columns reuse the base drops
 * unchanged, and external tables rewrite the statement to say external. Partitions are dropped
 * through alter table on their parent, naming the partition after the drop keyword.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.DropColumn
import com.intellij.database.dialects.base.generator.producers.DropProducer
import com.intellij.database.dialects.base.generator.producers.DropTable
import com.intellij.database.dialects.base.generator.producers.parentOf
import com.intellij.database.dialects.greenplum.model.GPlumExternalTable
import com.intellij.database.dialects.greenplum.model.GPlumExternalTableColumn
import com.intellij.database.dialects.greenplum.model.GPlumPartition
import com.intellij.database.dialects.greenplum.model.GPlumTable

class GPlumDropTable(context: ScriptingContext, element: GPlumTable) : DropTable<GPlumTable>(context, element)

/** `drop external table`: a web table is dropped by the same words. */
class GPlumDropExternalTable(context: ScriptingContext, element: GPlumExternalTable) : DropTable<GPlumExternalTable>(context, element) {
  /**
   * Writable, readable and web external tables all go through this one statement, with optional if
   * exists and cascade parts.
   */
  override fun produceDrop() {
    newCoding {
      +"drop external table" + ifExists() + fqName() + cascade()
    }
  }
}

class GPlumDropExternalTableColumn(context: ScriptingContext, element: GPlumExternalTableColumn) :
  DropColumn<GPlumExternalTableColumn>(context, element)

/** A partition dropped from its table; the default partition is dropped as such. */
class GPlumDropPartition(context: ScriptingContext, element: GPlumPartition) : DropProducer<GPlumPartition>(context, element) {
  /**
   * The flag chooses between default partition and partition; the partition's name follows in
   * either case.
   */
  override fun produceDrop() {
    newCoding {
      +"alter table" + fqName(parentOf(element)) + "drop" + (if (element.isDefaultPartition) "default partition" else "partition") +
      ifExists() + nameScr() + cascade()
    }
  }
}
