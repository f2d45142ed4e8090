// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.remote.jdba.sql

import com.intellij.database.remote.jdba.core.Layout

/**
 * The named queries of an engine, read from a text where each query follows a line {@code --- Name}; a parameter is
 * written {@code ?}.
 */
class Scriptum(private val queries: Map<String, String>) {
  fun <T> query(name: String, layout: Layout<T>): SqlQuery<T> = SqlQuery(name, queries[name], layout)

  companion object {
    @JvmStatic
    fun parse(text: String): Scriptum {
      val queries = LinkedHashMap<String, String>()
      var name: String? = null
      val body = StringBuilder()
      for (line in text.lines() + "--- ") {
        if (line.startsWith("--- ")) {
          if (name != null) queries[name] = body.toString().trim()
          name = line.removePrefix("--- ").trim()
          body.setLength(0)
        }
        else body.append(line).append('\n')
      }
      return Scriptum(queries)
    }

    /** The scriptum of a resource of the class's loader. */
    @JvmStatic
    fun load(owner: Class<*>, resource: String): Scriptum =
      parse(owner.getResourceAsStream(resource)?.use { String(it.readAllBytes(), Charsets.UTF_8) }
            ?: throw IllegalArgumentException("No scriptum $resource"))
  }
}
