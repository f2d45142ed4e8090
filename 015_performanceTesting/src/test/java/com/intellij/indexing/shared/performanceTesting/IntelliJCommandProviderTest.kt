package com.intellij.indexing.shared.performanceTesting

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Test

class IntelliJCommandProviderTest {
  @Test
  fun `maps the script command to a check made from the line`() {
    val (name, factory) = IntelliJCommandProvider().commands.single().let { it.first to it.second }
    assertEquals("%checkSharedIndices", name)
    val command = assertInstanceOf(CheckSharedIndices::class.java, factory.create("%checkSharedIndices", 7))
    assertEquals("%checkSharedIndices", command.text)
    assertEquals(7, command.line)
  }
}
