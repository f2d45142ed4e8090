package com.intellij.database.dialects.mongo.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.data.types.NullPredicateValue
import com.intellij.database.data.types.ObjectPredicateValue
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.dialects.mongo.inCurly
import com.intellij.database.dialects.mongo.inParenth
import com.intellij.database.run.ReservedCellValue
import com.intellij.database.script.generator.dml.DmlTask
import com.intellij.database.script.generator.dml.OrderBy
import com.intellij.database.script.generator.dml.UpdateRowTask
import com.intellij.database.script.generator.dml.ValuesWhereClause
import com.intellij.database.script.generator.dml.WhereClause
import com.intellij.database.script.generator.dml.newLine
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DdlBuilder

/** The collection in the MongoDB shell: {@code db.getCollection('name')}. */
fun dbCollection(dbms: Dbms, builder: DdlBuilder, name: String): DdlBuilder =
  builder.plain("db").symbol(".").plain("getCollection").inParenth { literal(string(name, dbms)) }

/**
 * Collection names, keys and strings all go through this one decorator for the given dbms.
 */
private fun string(value: String, dbms: Dbms) = DbImplUtil.StringLiteralDecorator.PLAIN.decorate(value, dbms)

/** A value as the shell writes it: numbers and booleans as they are, strings quoted, maps as documents, lists as arrays. */
private fun DdlBuilder.value(value: Any?, dbms: Dbms): DdlBuilder = when (value) {
  // A Kotlin null and the NULL cell marker both print null. The branch order matters: any value
  // not matched earlier is quoted from its toString.
  null, ReservedCellValue.NULL -> keyword("null")
  is Number, is Boolean -> plain(value.toString())
  is Map<*, *> -> document(value.entries, dbms, { it.key.toString() }) { this.value(it.value, dbms) }
  is Iterable<*> -> apply {
    symbol("[")
    // Elements recurse through value, so nested lists and maps print as nested arrays and
    // documents.
    value.forEachIndexed { i, v -> if (i > 0) symbol(",").space(); value(v, dbms) }
    symbol("]")
  }
  else -> literal(string(value.toString(), dbms))
}

/** A document of the items: {@code {'key': value, …}}, each item's key quoted and its value written by [write]. */
private fun <T> DdlBuilder.document(items: Iterable<T>, dbms: Dbms, key: (T) -> String, write: DdlBuilder.(T) -> Unit): DdlBuilder =
  inCurly {
    items.forEachIndexed { i, item ->
      if (i > 0) symbol(",").space()
      literal(string(key(item), dbms)).symbol(":").space().write(item)
    }
  }

/**
 * The filter document: each column equal to its value ({@code {'a': 1, 'b': null}}); with OR, the columns' documents
 * in {@code $or}; no clause: {@code {}}.
 */
fun generateWhere(dbms: Dbms, whereClause: WhereClause?, builder: DdlBuilder, task: DmlTask<*>): DdlBuilder {
  // A null clause gives the empty filter {}. Any clause other than ValuesWhereClause throws
  // ClassCastException.
  val clause = whereClause as ValuesWhereClause?
  val predicates = clause?.predicates.orEmpty()
  // The joiner is compared ignoring case. Anything else, e.g. AND, gives one flat document.
  val or = clause != null && clause.joiner.equals("OR", ignoreCase = true)
  return builder.inCurly {
    // The dollar sign is escaped for Kotlin. With OR over a=1, b=2 this writes {'$or': [{'a': 1},
    // {'b': 2}]}.
    if (or) literal("'\$or'").symbol(":").space().symbol("[")
    predicates.forEachIndexed { i, (column, value, _) ->
      if (i > 0) symbol(",").space()
      if (or) symbol("{")
      literal(string(column.name, dbms)).symbol(":").space()
      // Values other than NullPredicateValue must be ObjectPredicateValue, or the cast throws.
      value(if (value === NullPredicateValue) null else (value as ObjectPredicateValue).value, dbms)
      if (or) symbol("}")
    }
    if (or) symbol("]")
  }
}

/** The sort order: {@code .sort({'a': 1, 'b': -1})}, on a new line when asked. */
fun generateOrderBy(dbms: Dbms, orderBy: OrderBy, builder: DdlBuilder, chained: Boolean, insertNewLines: Boolean): DdlBuilder {
  // When chained, the sort call follows a dot, on a new line if insertNewLines asks for one.
  if (chained) builder.newLine(insertNewLines).symbol(".")
  return builder.plain("sort").inParenth {
    // Only DESC writes -1. Every other order type writes 1.
    document(orderBy.orders, dbms, { it.column }) { plain(if (it.type == RowSortOrder.Type.DESC) "-1" else "1") }
  }
}

/** {@code $unset} of the fields the user unset, or null when there are none. */
fun generateUnset(builder: DdlBuilder, newData: List<ColumnQueryData>): (DdlBuilder.() -> Unit)? {
  // The UNSET marker is found by identity, the same test generateSet uses to exclude these
  // entries.
  val unset = newData.filter { it.`object` === ReservedCellValue.UNSET }
  if (unset.isEmpty()) return null
  return {
    // This function takes no dbms, so names are quoted for Dbms.MONGO. Each field maps to '', e.g.
    // {'$unset': {'a': ''}}.
    literal("'\$unset'").symbol(":").space().document(unset, Dbms.MONGO, { it.column.name }) { literal("''") }
  }
}

/** {@code $set} of the fields' new values, or null when there are none. */
fun generateSet(dbms: Dbms, task: UpdateRowTask): (DdlBuilder.() -> Unit)? {
  // Together with generateUnset, this splits newData so that each entry lands in exactly one of
  // $set and $unset.
  val set = task.newData.filter { it.`object` !== ReservedCellValue.UNSET }
  // Null lets the caller leave $set out when every change is an unset.
  if (set.isEmpty()) return null
  return {
    literal("'\$set'").symbol(":").space().document(set, dbms, { it.column.name }) { value(it.`object`, dbms) }
  }
}
