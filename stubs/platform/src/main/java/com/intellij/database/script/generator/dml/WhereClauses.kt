// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.script.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.data.types.ColumnRef
import com.intellij.database.data.types.ConsumerColumnRef
import com.intellij.database.data.types.EqualsPredicateOperation
import com.intellij.database.data.types.NullPredicateValue
import com.intellij.database.data.types.ObjectPredicateValue
import com.intellij.database.data.types.PredicateOperation
import com.intellij.database.data.types.PredicateValue
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.run.ReservedCellValue
import com.intellij.openapi.util.Ref

/** The condition of a statement. */
sealed interface WhereClause

/** Columns compared with values, joined by [joiner] (AND, OR); [next] continues the condition, if any. */
class ValuesWhereClause(
  val predicates: List<Triple<ColumnRef, PredicateValue, Set<PredicateOperation>>>,
  val joiner: String,
  val next: WhereClause?,
) : WhereClause

/**
 * The condition that finds the row with these old values: each column equal to its value, or NULL. The values that
 * are bound go to [newData] in order; [allColumnsGenerated] tells whether every value could be put in the condition
 * (a value not known to the grid cannot).
 */
fun List<ColumnQueryData>.whereClause(newData: MutableList<ColumnQueryData>, dbms: Dbms, allColumnsGenerated: Ref<Boolean>): WhereClause {
  val equals = setOf<PredicateOperation>(EqualsPredicateOperation())
  var all = true
  val predicates = mapNotNull { data ->
    val value = data.`object`
    when {
      value === ReservedCellValue.UNSET -> { all = false; null }
      value == null || value === ReservedCellValue.NULL -> Triple(ConsumerColumnRef(data.column), NullPredicateValue, equals)
      else -> { newData.add(data); Triple(ConsumerColumnRef(data.column), ObjectPredicateValue(value), equals) }
    }
  }
  allColumnsGenerated.set(all && predicates.isNotEmpty())
  return ValuesWhereClause(predicates, "AND", null)
}
