/*
 * Builds Greenplum DDL text for tables, external tables, partitions and sequences by overriding
 * the header, footer or create steps of the base producers. Each producer appends SQL words to a
 * coding adapter. The table footers add their clauses after the column list in a fixed order:
 * storage options and tablespace, then the distribution clause from GPlumCreateTable, then the
 * partitions. Column positions stored in the model become names through columnNames. Partition
 * clauses come from specification, which the table footer and the standalone add-partition
 * statement share, so the two forms are written alike.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.producers.CreateProducer
import com.intellij.database.dialects.base.generator.producers.CreateTable
import com.intellij.database.dialects.base.generator.producers.ifNotExists
import com.intellij.database.dialects.base.generator.producers.parentOf
import com.intellij.database.dialects.base.generator.property
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.greenplum.model.GPlumExternalTable
import com.intellij.database.dialects.greenplum.model.GPlumExternalTableColumn
import com.intellij.database.dialects.greenplum.model.GPlumLocalTable
import com.intellij.database.dialects.greenplum.model.GPlumPartition
import com.intellij.database.dialects.greenplum.model.GPlumSequence
import com.intellij.database.dialects.greenplum.model.GPlumTable
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableRejectLimitType
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionKind
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.openapi.util.text.StringUtil

/** The names of a table's columns at the positions. */
internal fun columnNames(table: BasicModElement, positions: List<Int>): List<String> {
  // A table with no column family gives an empty list, so every position then maps to nothing.
  val columns = table.familyOf(ObjectKind.COLUMN)?.toList().orEmpty()
  // Each position is matched against a column's position converted to Int, and the output follows
  // the order of the positions list. A position with no matching column is dropped, as is any
  // column without a position. For example, positions [1, 3] with columns at 1 and 2 give only the
  // first column's name.
  return positions.mapNotNull { p -> columns.find { (it as? BasicArrangedElement)?.position?.toInt() == p }?.name }
}

/** `create table` of Greenplum: the table's distribution follows its columns. */
open class GPlumCreateTable<T : GPlumTable>(context: ScriptingContext, element: T) : CreateTable<T>(context, element) {
  /**
   * Random distribution wins: when DistributedRandomly is true, any keys are ignored. When it is
   * not true and there are no keys, no distribution clause is written at all.
   */
  override fun produceFooter() {
    sqlClause {
      // A null DistributionKeys value becomes an empty list, which counts as having no keys.
      val keys = element.property<List<Int>>("DistributionKeys").orEmpty()
      if (element.property<Boolean>("DistributedRandomly") == true) +"distributed randomly"
      else if (keys.isNotEmpty()) +"distributed by (" - columnNames(element, keys).scr - ")"
    }
  }
}

/** A local table: its storage options and tablespace before the distribution, its partitions after it. */
class GPlumCreateLocalTable(context: ScriptingContext, element: GPlumLocalTable) : GPlumCreateTable<GPlumLocalTable>(context, element) {
  /**
   * Order matters here. The with and tablespace clauses are written before the distribution clause
   * from super.produceFooter, and partitioning is written after it.
   */
  override fun produceFooter() {
    sqlClause {
      // Options are joined exactly as stored, with a comma and a space between them inside one
      // with clause.
      if (element.options.isNotEmpty()) +"with (" - element.options.joinToString(", ") - ")"
      element.tablespace?.let { +"tablespace" + scr(it) }
    }
    super.produceFooter()
    // Only level-0 partitions are written here, sorted by their order value.
    val top = element.partitions.toList().filter { it.level == 0 }.sortedBy { it.order }
    // A table with no top-level partitions stops right after its distribution clause.
    val first = top.firstOrNull() ?: return
    // The kind and the columns are taken from the first top-level partition alone, so the other
    // top-level partitions are assumed to share them. The enum name is lowercased to form the
    // keyword, so RANGE becomes range.
    sqlClause {
      +"partition by" + StringUtil.toLowerCase(first.partitionKind.name) + "(" - columnNames(element, first.columns).scr - ")"
      +"(" - top.joinToString(", ") { specification(this@GPlumCreateLocalTable, it) } - ")"
    }
  }
}

/** A partition as `partition by` and `add partition` write it: its name and its bounds or values. */
internal fun specification(producer: ElementProducer<*>, p: GPlumPartition): String {
  // A fresh adapter collects the text, which is returned as a string rather than added to the
  // producer's own output. This lets callers embed it in a larger clause.
  val spec = producer.context.NewCodingAdapter()
  // A default partition takes no bounds or values, so it returns straight after its name.
  if (p.isDefaultPartition) return (spec + "default partition" + producer.scr(p)).toString()
  spec + "partition" + producer.scr(p)
  // List partitions get a values list; every other kind is written with start, end and every
  // bounds instead.
  if (p.partitionKind == GPlumPartitionKind.LIST) {
    spec + "values (" - p.values - ")"
  }
  else {
    // A start bound adds a word only when it is not inclusive; the inclusive case passes null in
    // place of a word.
    p.startValue?.let { spec + "start (" - it - ")" + (if (p.isStartInclusive) null else "exclusive") }
    // An end bound does the opposite: only the inclusive case adds a word. For example, start 1
    // and inclusive end 10 give start (1) end (10) inclusive.
    p.endValue?.let { spec + "end (" - it - ")" + (if (p.isEndInclusive) "inclusive" else null) }
    p.everyValue?.let { spec + "every (" - it - ")" }
  }
  return spec.toString()
}

/** An external table: where its rows come from or go to, their format, and how many bad rows it takes. */
class GPlumCreateExternalTable(context: ScriptingContext, element: GPlumExternalTable) : GPlumCreateTable<GPlumExternalTable>(context, element) {
  /**
   * A command marks the table as web, and writable is added on its own, so the two words are
   * independent. A writable table with a command reads create writable external web table.
   */
  override fun ScriptingContext.NewCodingAdapter.produceHeader() {
    +"create" + (if (element.isWritable) "writable" else null) + "external" + (if (element.command != null) "web" else null) + "table" +
    ifNotExists(this@GPlumCreateExternalTable, element.kind, false) + fqName()
  }

  override fun produceFooter() {
    sqlClause {
      val command = element.command
      // A command takes precedence over locations, and locations are used only when there is no
      // command. An execLocation, when set, follows the command as on plus its value.
      if (command != null) +"execute" + command.sqlString + element.execLocation?.let { "on $it" }
      else +"location (" - element.locations.joinToString(", ") { it.sqlString } - ")"
      +"format" + StringUtil.toLowerCase(element.format.name).sqlString + element.formatOptions?.let { "($it)" }
      // Encoding is written only when it is set, as a quoted string.
      element.encoding?.let { +"encoding" + it.sqlString }
      // A reject limit of zero or less writes no reject clause. Otherwise the clause is the limit
      // followed by the lowercased limit type name.
      if (element.rejectLimit > 0) {
        +"segment reject limit" + element.rejectLimit.toString() + StringUtil.toLowerCase(element.rejectLimitType.name)
      }
    }
    // Only writable external tables receive the distribution clause from GPlumCreateTable;
    // readable ones end after the reject limit.
    if (element.isWritable) super.produceFooter()
  }
}

/** A column of an external table, added by itself: `alter external table ... add column`. */
class GPlumCreateExternalTableColumn(context: ScriptingContext, element: GPlumExternalTableColumn) :
  CreateLikeColumn<GPlumExternalTableColumn>(context, element)

/** A partition added to its table. */
class GPlumCreatePartition(context: ScriptingContext, element: GPlumPartition) : CreateProducer<GPlumPartition>(context, element) {
  /**
   * The partition is added to its parent table, using the same specification text that a table's
   * own partition clause uses.
   */
  override fun produceCreate() {
    newCoding {
      +"alter table" + fqName(parentOf(element)) + "add" + specification(this@GPlumCreatePartition, element)
    }
  }
}

/** A sequence: how it counts, what it caches, whether it cycles. */
class GPlumCreateSequence(context: ScriptingContext, element: GPlumSequence) : CreateProducer<GPlumSequence>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"create sequence" + ifNotExists(this@GPlumCreateSequence, ObjectKind.SEQUENCE, false) + fqName()
      // The options go into the same coding block, so they follow the sequence name in one
      // statement.
      sequenceOptions(this, element)
    }
  }
}

/**
 * Appends options to a coding the caller already has open. Nothing is written for a null increment
 * or start, for a cache size of 1 or less, or for a sequence that does not cycle. With all of
 * these at their defaults, the statement is just create sequence and the name.
 */
internal fun sequenceOptions(coding: ScriptingContext.NewCodingAdapter, sequence: GPlumSequence) {
  sequence.sequenceIdentity.increment?.let { coding + "increment by" + it.toString() }
  sequence.sequenceIdentity.start?.let { coding + "start with" + it.toString() }
  if (sequence.cacheSize > 1) coding + "cache" + sequence.cacheSize.toString()
  if (sequence.isCycled) coding + "cycle"
}
