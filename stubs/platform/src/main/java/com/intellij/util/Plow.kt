// Stand-in of the host's API, written from this project's callers.
package com.intellij.util

/** A lazy sequence fed by a producing function that hands each item to a processor. */
class Plow<T> private constructor(private val producingFunction: (Processor<T>) -> Boolean) {
  fun processWith(processor: Processor<T>): Boolean = producingFunction(processor)

  fun filter(predicate: (T) -> Boolean): Plow<T> =
    Plow { p -> producingFunction(Processor { t -> if (predicate(t)) p.process(t) else true }) }

  fun <R> map(transform: (T) -> R): Plow<R> =
    Plow { p -> producingFunction(Processor { t -> p.process(transform(t)) }) }

  fun toList(): List<T> {
    val result = ArrayList<T>()
    processWith(Processor { result.add(it); true })
    return result
  }

  companion object {
    @JvmStatic
    fun <T> of(producingFunction: (Processor<T>) -> Boolean): Plow<T> = Plow(producingFunction)
  }
}
