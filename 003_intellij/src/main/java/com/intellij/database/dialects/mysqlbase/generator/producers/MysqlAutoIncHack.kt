package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.BaseAlterGenerator
import com.intellij.database.dialects.base.generator.EffectType
import com.intellij.database.dialects.base.generator.Operation
import com.intellij.database.dialects.base.generator.ScenarioOperations
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn

/**
 * MySQL takes `auto_increment` only for a column of a key. When a column becomes auto-increment together with other
 * changes of its table, its alteration is written without `auto_increment`, and this hack writes a second one with
 * it once everything of the table exists.
 */
internal class MysqlAutoIncHack(column: MysqlBaseTableColumn, creator: BaseAlterGenerator.Creator, root: Operation) {
  /**
   * Set by activate and cleared when the operation writes, so one activation yields at most one
   * extra alteration.
   */
  var isActive: Boolean = false
    private set

  init {
    // The operation writes nothing unless the hack is active when it runs.
    val operation = creator.operation(root, column) { context ->
      if (isActive) {
        isActive = false
        // The new producer has no hack attached, so its specification includes `auto_increment`.
        val producer = MysqlBaseCreateTableColumn(context, column)
        producer.newCoding {
          +"alter table" + producer.fqName(column.parent!!) + "modify" + producer.nameScr() + producer.makeColumnSpecification()
        }
      }
    }
    // This waits until every child of the column's table exists, so the key the column needs is
    // there.
    ScenarioOperations.requires(operation, ScenarioOperations.children(EffectType.Existent, column.table))
  }

  /** Makes the column's alteration leave `auto_increment` to the hack. */
  fun activate(column: MysqlBaseTableColumn) {
    isActive = true
  }
}
