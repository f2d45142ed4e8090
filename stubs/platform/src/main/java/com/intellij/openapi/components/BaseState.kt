// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A settings bean whose properties are declared by delegation; each property keeps its own value,
 * starting from its default, and the host's serializer fills it through the delegate.
 */
abstract class BaseState {
  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = StoredProperty(defaultValue)

  protected fun property(defaultValue: Boolean): ReadWriteProperty<BaseState, Boolean> = StoredProperty(defaultValue)

  protected fun <T> list(): ReadWriteProperty<BaseState, MutableList<T>> = StoredProperty(mutableListOf())

  /**
   * No modification count or default tracking, unlike the platform's BaseState.
   */
  private class StoredProperty<T>(private var value: T) : ReadWriteProperty<BaseState, T> {
    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
  }
}
