package com.intellij.database.dialects.base.generator.producers

import com.intellij.database.dialects.base.generator.ElementProducer
import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.property
import com.intellij.database.model.DasColumn
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicArrangedElement
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicIndex
import com.intellij.database.model.basic.BasicKey
import com.intellij.database.model.basic.BasicModElement

/**
 * Writes `create table`: its columns in the order of their positions, its keys, checks and foreign keys, then
 * the indices that no key makes.
 */
open class CreateTable<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  /**
   * Everything the column list can hold goes into the single create statement; indices follow as
   * separate statements.
   */
  override fun produceCreate() {
    newCoding {
      produceHeader()
      +"(" - definitions().joinToString(", ") - ")"
      produceFooter()
    }
    // Indices are written after the table, which they need to exist.
    for (index in children<BasicIndex>(ObjectKind.INDEX)) {
      // An index named like a key is the key's own index and is skipped, unless the helper says it
      // must be written anyway.
      val key = children<BasicKey>(ObjectKind.KEY).find { it.name == index.name }
      if (key == null || context.helper.isIndexExplicitFor(context, index, key)) produceIndex(index)
    }
  }

  /**
   * A temporary table is written only when the property is true; a missing property counts as
   * false.
   */
  open fun ScriptingContext.NewCodingAdapter.produceHeader() {
    +"create" + (if (element.property<Boolean>("Temporary") == true) "temporary" else null) + term() +
    ifNotExists(this@CreateTable, element.kind, false) + fqName()
  }

  /** The clauses after the column list. */
  open fun produceFooter() {
  }

  /** The columns, keys, checks and foreign keys, as the list in parentheses writes them. */
  protected open fun definitions(): List<String> {
    val result = ArrayList<String>()
    // Only DasColumn children are columns. Elements without a position sort as 0, and sortedBy is
    // stable, so equal positions keep family order.
    for (column in children<BasicElement>(ObjectKind.COLUMN).filter { it is DasColumn }.sortedBy { (it as? BasicArrangedElement)?.position ?: 0 }) {
      // The helper's producer for a column must be a CreateLikeColumn, or the cast throws.
      result += scr(column) + " " + (context.helper.createProducer(context, column) as CreateLikeColumn<*>).makeColumnSpecification()
    }
    // After the columns come keys, then checks, then foreign keys.
    for (kind in listOf(ObjectKind.KEY, ObjectKind.CHECK, ObjectKind.FOREIGN_KEY)) {
      // Children that constraintDefinition cannot write give null and are left out.
      children<BasicElement>(kind).mapNotNullTo(result) { constraintDefinition(it) }
    }
    return result
  }

  private fun produceIndex(index: BasicIndex) {
    newCoding {
      +"create" + (if (index.property<Boolean>("Unique") == true) "unique" else null) + "index" + scr(index) + "on" + fqName() +
      "(" - index.property<List<String>>("ColNames").orEmpty().scr - ")"
    }
  }

  private inline fun <reified E> children(kind: ObjectKind): List<E> =
    (element as? BasicModElement)?.familyOf(kind)?.toList().orEmpty().filterIsInstance<E>()
}

/** A key, check or foreign key as the column list of `create table` or `alter table ... add` writes it. */
fun ElementProducer<*>.constraintDefinition(e: BasicElement): String? {
  // An unnamed constraint gets no `constraint` clause.
  val constraint = if (e.name.isEmpty()) "" else "constraint ${scr(e)} "
  val columns = "(" + e.property<List<String>>("ColNames").orEmpty().scr + ")"
  return when {
    // Keys are recognized by class, before the kind checks.
    e is BasicKey -> constraint + (if (e.isPrimary) "primary key " else "unique ") + columns
    e.kind == ObjectKind.CHECK -> constraint + "check (" + e.property<String>("Predicate") + ")"
    e.kind == ObjectKind.FOREIGN_KEY -> {
      // Null parts are left out of the dotted name, so the target is written as s.t, or as t
      // alone.
      val table = listOfNotNull(e.property<String>("RefSchemaName").scr, e.property<String>("RefTableName").scr).joinToString(".")
      constraint + "foreign key " + columns + " references " + table + " (" + e.property<List<String>>("RefColNames").orEmpty().scr + ")"
    }
    else -> null
  }
}

/** Writes a key, check or foreign key added to its table. */
open class CreateConstraint<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    newCoding {
      +"alter" + term(parentOf(element)) + fqName(parentOf(element)) + "add" + constraintDefinition(element)
    }
  }
}

/** Writes the creation of an element of a kind the engine's generator does not know: nothing, and an error. */
class CreateUnknown<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  override fun produceCreate() {
    // Records an error instead of throwing, so the rest of the script is still written.
    context.errors += "${context.helper.dbms}: no create statement for ${element.kind} ${element.name}"
  }
}

/**
 * The element must be a BasicModElement with a parent; otherwise the cast or the !! throws.
 */
internal fun parentOf(e: BasicElement): BasicElement = (e as BasicModElement).parent!!

/** Writes a column: its specification in `create table`, or `alter table ... add column` by itself. */
open class CreateLikeColumn<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element) {
  /**
   * Used when a column is added by itself, outside `create table`.
   */
  override fun produceCreate() {
    newCoding {
      +"alter" + term(parentOf(element)) + fqName(parentOf(element)) + "add column" + nameScr() + makeColumnSpecification()
    }
  }

  /** The type, default and nullability of the column, as they follow its name in `create table`. */
  open fun makeColumnSpecification(): String {
    val spec = context.NewCodingAdapter()
    // The order is type, default, then `not null`, as the column definition expects.
    spec + (element as? DasColumn)?.dataType?.let(::script)
    element.property<String>("DefaultExpression")?.let { spec + "default" + it }
    // Only a true NotNull writes `not null`; false or missing writes nothing.
    if (element.property<Boolean>("NotNull") == true) spec + "not null"
    return spec.toString()
  }
}

/** Writes `create` for a routine; each engine writes its own. */
abstract class CreateRoutine<T : BasicElement>(context: ScriptingContext, element: T) : CreateProducer<T>(context, element)
