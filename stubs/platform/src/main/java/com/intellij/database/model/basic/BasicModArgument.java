// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.DasArgument;
import com.intellij.database.model.meta.BasicMetaProperty;
import org.jetbrains.annotations.NotNull;

/** An argument of a routine, or its result. */
public interface BasicModArgument extends BasicModTypedElement, BasicModArrangedElement, DasArgument {
  @NotNull ArgumentDirection getArgumentDirection();

  void setArgumentDirection(@NotNull ArgumentDirection argumentDirection);

  BasicMetaProperty<ArgumentDirection> ARGUMENT_DIRECTION =
    BasicMetaProperty.create("ArgumentDirection", ArgumentDirection.class, BasicModArgument.class);
}
