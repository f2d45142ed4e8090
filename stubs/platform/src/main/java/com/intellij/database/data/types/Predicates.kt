// Stand-in of the host's API, written from this project's callers: the parts of a row filter.
package com.intellij.database.data.types

import com.intellij.database.datagrid.DataConsumer

/** A column a filter names. */
interface ColumnRef {
  val name: String
}

/** A column of a query result. */
class ConsumerColumnRef(val column: DataConsumer.Column) : ColumnRef {
  override val name: String get() = column.name
}

/** What a column is compared with. */
interface PredicateValue

class ObjectPredicateValue(val value: Any) : PredicateValue

object NullPredicateValue : PredicateValue

/** How a column is compared. */
interface PredicateOperation

class EqualsPredicateOperation : PredicateOperation {
  override fun equals(other: Any?): Boolean = other is EqualsPredicateOperation
  override fun hashCode(): Int = 1
}
