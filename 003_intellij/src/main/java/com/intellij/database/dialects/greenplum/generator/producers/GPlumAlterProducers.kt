/*
 * Writes Greenplum ALTER statements for changed tables, external tables and their columns,
 * partitions, sequences, rules, types and constraints. Each producer's init calls computeFlag for
 * the properties it watches, and canAlter tells which of them may be altered in place. produceFlag
 * or produceRename then writes statements through newCoding, handing anything unmatched to the
 * AlterProducer base. Here element is the old state and to the new one. Properties are matched by
 * name, not by identity.
 */
package com.intellij.database.dialects.greenplum.generator.producers

import com.intellij.database.dialects.base.generator.SUPPORTED
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.UNSUPPORTED
import com.intellij.database.dialects.base.generator.producers.AlterProducer
import com.intellij.database.dialects.base.generator.producers.AlterTableColumn
import com.intellij.database.dialects.base.generator.producers.DEFINITION_FLAG_ID
import com.intellij.database.dialects.base.generator.producers.parentOf
import com.intellij.database.dialects.base.generator.producers.sourceOf
import com.intellij.database.dialects.base.generator.property
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.greenplum.model.GPlumCheck
import com.intellij.database.dialects.greenplum.model.GPlumDefType
import com.intellij.database.dialects.greenplum.model.GPlumExternalTable
import com.intellij.database.dialects.greenplum.model.GPlumExternalTableColumn
import com.intellij.database.dialects.greenplum.model.GPlumForeignKey
import com.intellij.database.dialects.greenplum.model.GPlumKey
import com.intellij.database.dialects.greenplum.model.GPlumLocalTable
import com.intellij.database.dialects.greenplum.model.GPlumPartition
import com.intellij.database.dialects.greenplum.model.GPlumRule
import com.intellij.database.dialects.greenplum.model.GPlumSequence
import com.intellij.database.dialects.greenplum.model.GPlumTable
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.script.generator.ScriptingCapabilities.VersionedCapability

/** `owner to`, the statement of a changed owner. */
private fun AlterProducer<*>.produceOwner() {
  // Built from the new element: alter, its term, its new qualified name, owner to, then its Owner
  // property through scr. Tables, external tables, sequences and types share this helper.
  newCoding {
    +"alter" + term() + fqToName() + "owner to" + to.property<String>("Owner").scr
  }
}

/** A table: its owner, tablespace, storage options and distribution. */
class GPlumAlterTable(context: ScriptingContext, elements: ElementAlteration<out GPlumTable>) : AlterProducer<GPlumTable>(context, elements) {
  /**
   * Owner, tablespace and options each get their own branch in produceFlag. The two distribution
   * properties share one.
   */
  init {
    computeFlag(GPlumLocalTable.OWNER)
    computeFlag(GPlumLocalTable.TABLESPACE_ID)
    computeFlag(GPlumLocalTable.OPTIONS)
    computeFlag(GPlumLocalTable.DISTRIBUTION_KEYS)
    computeFlag(GPlumLocalTable.DISTRIBUTED_RANDOMLY)
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id.name) {
      GPlumLocalTable.OWNER.name -> produceOwner()
      GPlumLocalTable.TABLESPACE_ID.name -> newCoding {
        +"alter table" + fqToName() + "set tablespace" + (to as? GPlumLocalTable)?.tablespace?.let { scr(it) }
      }
      // Old option keys absent from the new list are reset, then the whole new list is set,
      // unchanged entries included. For example, old fillfactor=70, appendonly=true and new
      // fillfactor=80 give reset (appendonly) then set (fillfactor=80).
      GPlumLocalTable.OPTIONS.name -> {
        val options = to.property<List<String>>("Options").orEmpty()
        val kept = options.map { it.substringBefore('=').trim() }
        // Options are compared by the part before '=', trimmed, so a changed value alone is not
        // reset, only set again.
        val removed = element.property<List<String>>("Options").orEmpty().map { it.substringBefore('=').trim() }.filter { it !in kept }
        if (removed.isNotEmpty()) newCoding {
          +"alter table" + fqToName() + "reset (" - removed.joinToString(", ") - ")"
        }
        if (options.isNotEmpty()) newCoding {
          +"alter table" + fqToName() + "set (" - options.joinToString(", ") - ")"
        }
      }
      // Both properties are added to produced, so the one statement written here stands for either
      // change.
      GPlumLocalTable.DISTRIBUTION_KEYS.name, GPlumLocalTable.DISTRIBUTED_RANDOMLY.name -> {
        produced += GPlumLocalTable.DISTRIBUTION_KEYS
        produced += GPlumLocalTable.DISTRIBUTED_RANDOMLY
        newCoding {
          +"alter table" + fqToName() + "set"
          // A true DistributedRandomly wins over any keys. Otherwise the DistributionKeys ints of
          // the new table are turned into names by columnNames.
          if (to.property<Boolean>("DistributedRandomly") == true) +"distributed randomly"
          else +"distributed by (" - columnNames(to, to.property<List<Int>>("DistributionKeys").orEmpty()).scr - ")"
        }
      }
      else -> super.produceFlag(id, produced)
    }
  }
}

/** An external table: a new name or owner is altered; where its rows come from and their format are not, it is made anew. */
class GPlumAlterExternalTable(context: ScriptingContext, elements: ElementAlteration<out GPlumExternalTable>) :
  AlterProducer<GPlumExternalTable>(context, elements) {
  init {
    computeFlag(GPlumExternalTable.OWNER)
    // RECREATED properties are watched as well, so a change to them is noticed even though
    // canAlter refuses them.
    for (p in RECREATED) computeFlag(p)
  }

  /**
   * The match is by name, so any property named like one in RECREATED answers UNSUPPORTED.
   */
  override fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> =
    if (RECREATED.any { it.name == prop.name }) UNSUPPORTED else super.canAlter(prop)

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    if (id.name == GPlumExternalTable.OWNER.name) produceOwner() else super.produceFlag(id, produced)
  }

  private companion object {
    val RECREATED = listOf(GPlumExternalTable.LOCATIONS, GPlumExternalTable.COMMAND, GPlumExternalTable.EXEC_LOCATION,
                           GPlumExternalTable.FORMAT, GPlumExternalTable.FORMAT_OPTIONS, GPlumExternalTable.ENCODING,
                           GPlumExternalTable.REJECT_LIMIT, GPlumExternalTable.REJECT_LIMIT_TYPE, GPlumExternalTable.WRITABLE,
                           GPlumExternalTable.DISTRIBUTION_KEYS, GPlumExternalTable.DISTRIBUTED_RANDOMLY)
  }
}

/** A column of an external table: its name and type change; it has no default and no not-null to change. */
class GPlumAlterExternalTableColumn(context: ScriptingContext, elements: ElementAlteration<out GPlumExternalTableColumn>) :
  AlterTableColumn<GPlumExternalTableColumn>(context, elements) {
  /**
   * Every property except the data type answers UNSUPPORTED, so a default or not-null change is
   * never altered in place here.
   */
  override fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> =
    if (prop.name == BasicModTypedElement.DATA_TYPE.name) SUPPORTED else UNSUPPORTED
}

/** A partition is renamed in its table; other changes drop it and add it anew. */
class GPlumAlterPartition(context: ScriptingContext, elements: ElementAlteration<out GPlumPartition>) :
  AlterProducer<GPlumPartition>(context, elements) {
  init {
    // The values, bounds, step, inclusivity and default flag of a partition are watched; canAlter
    // below refuses every one of them.
    for (p in listOf(GPlumPartition.VALUES, GPlumPartition.START_VALUE, GPlumPartition.END_VALUE, GPlumPartition.EVERY_VALUE,
                     GPlumPartition.START_INCLUSIVE, GPlumPartition.END_INCLUSIVE, GPlumPartition.DEFAULT_PARTITION)) {
      computeFlag(p)
    }
  }

  override fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * The partition is renamed through its parent table, using the old name and then the new one.
   */
  override fun produceRename() {
    newCoding {
      +"alter table" + fqName(parentOf(to)) + "rename partition" + fromNameScr() + "to" + toNameScr()
    }
  }
}

/** A sequence: its counting, cache and cycling in one statement, and its owner. */
class GPlumAlterSequence(context: ScriptingContext, elements: ElementAlteration<out GPlumSequence>) :
  AlterProducer<GPlumSequence>(context, elements) {
  init {
    computeFlag(GPlumSequence.SEQUENCE_IDENTITY)
    computeFlag(GPlumSequence.CACHE_SIZE)
    computeFlag(GPlumSequence.CYCLED)
    computeFlag(GPlumSequence.OWNER)
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id.name) {
      GPlumSequence.OWNER.name -> produceOwner()
      // Counting, cache and cycling are added to produced together and written as one alter
      // sequence.
      GPlumSequence.SEQUENCE_IDENTITY.name, GPlumSequence.CACHE_SIZE.name, GPlumSequence.CYCLED.name -> {
        produced += listOf(GPlumSequence.SEQUENCE_IDENTITY, GPlumSequence.CACHE_SIZE, GPlumSequence.CYCLED)
        newCoding {
          +"alter sequence" + fqToName()
          sequenceOptions(this, to)
          // A no cycle clause is written only when the old sequence cycled and the new one does
          // not. For example, old cycled true and new false give alter sequence name … no cycle.
          if (!to.isCycled && element.isCycled) +"no cycle"
        }
      }
      else -> super.produceFlag(id, produced)
    }
  }
}

/** A rule: renamed, or switched on and off for replication; a new definition replaces the rule. */
class GPlumAlterRule(context: ScriptingContext, elements: ElementAlteration<out GPlumRule>) : AlterProducer<GPlumRule>(context, elements) {
  init {
    computeFlag(GPlumRule.FIRE_MODE)
    // The definition flag is set when the old and new source texts differ by equals, so a null on
    // one side and text on the other also counts as a change.
    flags.add(DEFINITION_FLAG_ID, sourceOf(element) != sourceOf(to))
  }

  override fun produceRename() {
    newCoding {
      +"alter rule" + fromNameScr() + "on" + fqName(parentOf(to)) + "rename to" + toNameScr()
    }
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when (id.name) {
      // The four fire modes map to enable rule, enable always rule, enable replica rule and
      // disable rule, each written on the rule's table.
      GPlumRule.FIRE_MODE.name -> newCoding {
        +"alter table" + fqName(parentOf(to)) + when (to.fireMode) {
          PgFireMode.ORIGIN -> "enable rule"
          PgFireMode.ALWAYS -> "enable always rule"
          PgFireMode.REPLICA -> "enable replica rule"
          PgFireMode.DISABLED -> "disable rule"
        } + toNameScr()
      }
      DEFINITION_FLAG_ID.name -> {
        // The old rule is dropped on the old table first so its name is free. The new source text
        // is then run as written, and only when it is not null.
        newCoding { +"drop rule" + fromNameScr() + "on" + fqName(parentOf(element)) }
        sourceOf(to)?.let { text -> newCoding { +text } }
      }
      else -> super.produceFlag(id, produced)
    }
  }
}

/** A type: renamed, its owner changed, labels added at the end of an enum; other changes make it anew. */
class GPlumAlterDefType(context: ScriptingContext, elements: ElementAlteration<out GPlumDefType>) :
  AlterProducer<GPlumDefType>(context, elements) {
  init {
    computeFlag(GPlumDefType.OWNER)
    computeFlag(GPlumDefType.LABELS)
    computeFlag(GPlumDefType.DEFINITION)
  }

  override fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> = when (prop.name) {
    // Labels are alterable only when the new list starts with the whole old list. For example, old
    // [a, b] and new [a, b, c] is SUPPORTED, while new [b, a, c] is UNSUPPORTED.
    GPlumDefType.LABELS.name -> if (to.labels.take(element.labels.size) == element.labels) SUPPORTED else UNSUPPORTED
    GPlumDefType.DEFINITION.name -> UNSUPPORTED
    else -> super.canAlter(prop)
  }

  override fun produceFlag(id: BasicMetaProperty<*>, produced: MutableSet<BasicMetaProperty<*>>) {
    when {
      id.name == GPlumDefType.OWNER.name -> produceOwner()
      // This branch runs only when canAlter allows the labels; otherwise the base class handles
      // the flag.
      id.name == GPlumDefType.LABELS.name && canAlter(id).get(null) -> {
        // Each label past the old count gets its own statement, in order. For example, old [a, b]
        // and new [a, b, c] write one add value for c.
        for (label in to.labels.drop(element.labels.size)) newCoding { +"alter type" + fqToName() + "add value" + label.sqlString }
      }
      else -> super.produceFlag(id, produced)
    }
  }
}

/** A key, foreign key or check: renamed in its table; any other change drops it and adds it anew. */
abstract class GPlumAlterConstraint<T : BasicElement>(context: ScriptingContext, elements: ElementAlteration<out T>) :
  AlterProducer<T>(context, elements) {
  init {
    // constrained() runs during the base constructor, before a subclass's own properties are set,
    // so implementations must build their list without instance state.
    for (p in constrained()) computeFlag(p)
  }

  abstract fun constrained(): List<BasicMetaProperty<*>>

  override fun canAlter(prop: BasicMetaProperty<*>): VersionedCapability<Boolean> = UNSUPPORTED

  /**
   * Constraints are renamed through their parent table, using the old name and then the new one.
   */
  override fun produceRename() {
    newCoding {
      +"alter table" + fqName(parentOf(to)) + "rename constraint" + fromNameScr() + "to" + toNameScr()
    }
  }
}

class GPlumAlterKey(context: ScriptingContext, elements: ElementAlteration<out GPlumKey>) : GPlumAlterConstraint<GPlumKey>(context, elements) {
  /**
   * Key columns, primary and deferral settings are the watched properties.
   */
  override fun constrained(): List<BasicMetaProperty<*>> = listOf(GPlumKey.COL_NAMES, GPlumKey.PRIMARY, GPlumKey.DEFERRABLE, GPlumKey.INITIALLY_DEFERRED)
}

class GPlumAlterForeignKey(context: ScriptingContext, elements: ElementAlteration<out GPlumForeignKey>) :
  GPlumAlterConstraint<GPlumForeignKey>(context, elements) {
  /**
   * Columns, referenced table and columns, and the delete and update actions are watched.
   */
  override fun constrained(): List<BasicMetaProperty<*>> =
    listOf(GPlumForeignKey.COL_NAMES, GPlumForeignKey.REF_TABLE_ID, GPlumForeignKey.REF_COL_NAMES, GPlumForeignKey.ON_DELETE, GPlumForeignKey.ON_UPDATE)
}

class GPlumAlterCheck(context: ScriptingContext, elements: ElementAlteration<out GPlumCheck>) : GPlumAlterConstraint<GPlumCheck>(context, elements) {
  /**
   * The predicate is the only watched property of a check.
   */
  override fun constrained(): List<BasicMetaProperty<*>> = listOf(GPlumCheck.PREDICATE)
}
