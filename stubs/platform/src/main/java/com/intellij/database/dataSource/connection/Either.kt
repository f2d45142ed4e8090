// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.dataSource.connection

/** A failure (left) or a value (right). */
class Either<out L, out R> private constructor(private val left: Any?, private val right: Any?, val isLeft: Boolean) {
  val isRight: Boolean get() = !isLeft

  @Suppress("UNCHECKED_CAST")
  fun rightOr(default: @UnsafeVariance R): R = if (isLeft) default else right as R

  @Suppress("UNCHECKED_CAST")
  fun leftOrNull(): L? = if (isLeft) left as L else null

  @Suppress("UNCHECKED_CAST")
  fun rightOrNull(): R? = if (isLeft) null else right as R

  override fun toString(): String = if (isLeft) "Left($left)" else "Right($right)"

  companion object {
    @JvmStatic
    fun <L, R> left(value: L): Either<L, R> = Either(value, null, true)

    @JvmStatic
    fun <L, R> right(value: R): Either<L, R> = Either(null, value, false)
  }
}

/** The value, whichever side holds it. */
fun Either<*, *>.any(): Any? = if (isLeft) leftOrNull() else rightOrNull()

/** The right value; a left one that is a throwable is thrown. */
fun <R> Either<*, R>.tryGet(): R {
  if (isLeft) {
    val left = leftOrNull()
    throw left as? Throwable ?: IllegalStateException(left.toString())
  }
  @Suppress("UNCHECKED_CAST")
  return rightOrNull() as R
}
