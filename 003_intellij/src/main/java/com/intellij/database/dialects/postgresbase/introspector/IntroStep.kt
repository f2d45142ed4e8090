package com.intellij.database.dialects.postgresbase.introspector

/** A step of an introspection that runs after the main content, in the order of the steps' priorities. */
interface IntroStep {
  /**
   * Does the step's work. Its order among the steps is set only by priority().
   */
  fun perform()

  /** Steps of a lower priority run first. */
  fun priority(): Int
}
