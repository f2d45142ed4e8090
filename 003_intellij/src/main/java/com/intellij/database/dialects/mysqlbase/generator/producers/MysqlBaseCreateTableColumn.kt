/*
 * Writes the specification MySQL expects after a column's name. The same text serves a plain
 * create and the later `alter table … modify` that MysqlAutoIncHack writes. The `hack` field links
 * the two: while the hack is active, `auto_increment` is held back until the table's keys exist.
 */
package com.intellij.database.dialects.mysqlbase.generator.producers

import com.intellij.database.dialects.base.generator.ScriptingContext
import com.intellij.database.dialects.base.generator.producers.CreateLikeColumn
import com.intellij.database.dialects.base.generator.sqlString
import com.intellij.database.dialects.mysqlbase.model.MysqlBaseTableColumn
import com.intellij.database.dialects.mysqlbase.model.properties.MysqlColumnKind

/**
 * A column as MySQL writes it: type, collation, generation, nullability, default, `on update`, `auto_increment`
 * and comment. While an auto-increment hack is active, the column is written without `auto_increment`.
 */
internal open class MysqlBaseCreateTableColumn(context: ScriptingContext, element: MysqlBaseTableColumn) :
  CreateLikeColumn<MysqlBaseTableColumn>(context, element) {
  /**
   * Null unless this column's `auto_increment` must wait for the hack.
   */
  var hack: MysqlAutoIncHack? = null

  override fun makeColumnSpecification(): String {
    val spec = context.NewCodingAdapter()
    spec + script(element.dataType)
    element.collation?.let { spec + "collate" + it }
    // Any kind but NORMAL is generated, and then defaultExpression holds the generation
    // expression: GENERATED_VIRTUAL with `a + b` gives `as (a + b) virtual`.
    val generated = element.columnKind != MysqlColumnKind.NORMAL
    if (generated) {
      spec + "as (" - element.defaultExpression - ")" + (if (element.columnKind == MysqlColumnKind.GENERATED_STORED) "stored" else "virtual")
    }
    if (element.isNotNull) spec + "not null"
    // A generated column takes no default, since its expression has already been written as the
    // generation clause.
    if (!generated) element.defaultExpression?.let { spec + "default" + it }
    element.onUpdate_2?.let { spec + "on update" + it }
    // `!= true` makes a null hack count as inactive.
    if (element.isAutoInc && hack?.isActive != true) spec + "auto_increment"
    element.comment?.let { spec + "comment" + it.sqlString }
    return spec.toString()
  }

  /**
   * Left empty because the comment already sits inside the specification; a separate comment step
   * would write it twice.
   */
  override fun produceComment(exists: Boolean, comment: String?) {
  }
}
