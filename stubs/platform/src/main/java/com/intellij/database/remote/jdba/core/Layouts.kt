// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.remote.jdba.core

import java.lang.reflect.Modifier
import java.sql.ResultSet

/** How the rows of a query's result become one value: a list of rows, one row, a single value, a map. */
fun interface Layout<T> {
  fun read(rs: ResultSet): T
}

/** How one row of a result becomes a value. */
fun interface RowLayout<T> {
  fun readRow(rs: ResultSet): T
}

object Layouts {
  /** The first column of the first row, null without rows. */
  @JvmStatic
  fun <T> singleOf(type: Class<T>): Layout<T> = Layout { rs -> nullable(if (rs.next()) convert(rs.getObject(1), type) else null) }

  /** A row as the value of its first column. */
  @JvmStatic
  fun <T> oneOf(type: Class<T>): RowLayout<T> = RowLayout { rs -> nullable(convert(rs.getObject(1), type)) }

  /** A value that may be null where the layout's type does not say so: a query gives null for a column or row it lacks. */
  @Suppress("UNCHECKED_CAST")
  private fun <T> nullable(value: T?): T = value as T

  /** A row as a new object of the class, each public field set from the column of its name. */
  @JvmStatic
  fun <T> structOf(type: Class<T>): RowLayout<T> = RowLayout { rs -> struct(rs, type, null) }

  /** The current row as a new object of the class: its public fields set from the columns of their names (of those named). */
  fun <T> struct(rs: ResultSet, type: Class<T>, columns: Set<String>?): T {
    val struct = type.getDeclaredConstructor().newInstance()
    val meta = rs.metaData
    for (i in 1..meta.columnCount) {
      val name = meta.getColumnLabel(i)
      if (columns != null && name !in columns) continue
      val field = type.fields.find { it.name == name && !Modifier.isStatic(it.modifiers) } ?: continue
      val value = convert(rs.getObject(i), field.type)
      if (value != null || !field.type.isPrimitive) field.set(struct, value)
    }
    return struct
  }

  @JvmStatic
  fun <T> listOf(row: RowLayout<T>): Layout<List<T>> = Layout { rs ->
    val list = ArrayList<T>()
    while (rs.next()) list.add(row.readRow(rs))
    list
  }

  /** The first row, null without rows. */
  @JvmStatic
  fun <T> rowOf(row: RowLayout<T>): Layout<T> = Layout { rs -> nullable(if (rs.next()) row.readRow(rs) else null) }

  /** The first column of each row as the key of the second. */
  @JvmStatic
  fun <K, V> hashMapOf(key: Class<K>, value: Class<V>): Layout<Map<K, V>> = Layout { rs ->
    val map = HashMap<K, V>()
    while (rs.next()) map[nullable(convert(rs.getObject(1), key))] = nullable(convert(rs.getObject(2), value))
    map
  }

  /** A value of a column as the type: numbers of any width, a character of a text, an array of an SQL array. */
  @Suppress("UNCHECKED_CAST")
  fun <T> convert(value: Any?, type: Class<T>): T? {
    if (value == null) return null
    val v: Any = when {
      type == java.lang.Long.TYPE || type == java.lang.Long::class.java -> (value as Number).toLong()
      type == Integer.TYPE || type == Integer::class.java -> (value as Number).toInt()
      type == java.lang.Short.TYPE || type == java.lang.Short::class.java -> (value as Number).toShort()
      type == java.lang.Boolean.TYPE || type == java.lang.Boolean::class.java -> value as Boolean
      type == Character.TYPE || type == Character::class.java -> value.toString().firstOrNull() ?: ' '
      type == String::class.java -> value.toString()
      type.isArray && value is java.sql.Array -> {
        val items = value.array as Array<*>
        val array = java.lang.reflect.Array.newInstance(type.componentType, items.size)
        items.forEachIndexed { i, item -> java.lang.reflect.Array.set(array, i, convert(item, type.componentType)) }
        array
      }
      else -> value
    }
    return v as T
  }
}
