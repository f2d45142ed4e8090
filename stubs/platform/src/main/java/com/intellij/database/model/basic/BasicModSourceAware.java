// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.script.CompositeText;
import org.jetbrains.annotations.Nullable;

/** A modifiable model element that has source text (a routine, a view). */
public interface BasicModSourceAware extends BasicElement {
  void setSourceText(@Nullable CompositeText text);
}
