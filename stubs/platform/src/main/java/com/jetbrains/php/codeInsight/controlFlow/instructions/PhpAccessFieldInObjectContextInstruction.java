// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.codeInsight.controlFlow.instructions;

/** An access of a field of the object itself, such as {@code $this->b} or {@code self::$b}. */
public interface PhpAccessFieldInObjectContextInstruction extends PhpAccessInstruction {
  CharSequence getFieldName();
}
