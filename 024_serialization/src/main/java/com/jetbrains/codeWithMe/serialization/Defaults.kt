/*
 * Empty class, constructible only by passing a nullable DefaultConstructorMarker.
 */
package com.jetbrains.codeWithMe.serialization

import kotlin.jvm.internal.DefaultConstructorMarker

public class Defaults private constructor() {
  public constructor(marker: DefaultConstructorMarker?) : this()
}
