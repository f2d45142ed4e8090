// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;
import com.intellij.database.script.CompositeText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** An object with source text (a view, a routine) and what the server said of that source. */
public interface BasicModMixinSourceAware extends BasicModSourceAware, BasicModNamedElement {
  @Nullable CompositeText getSourceText();

  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  boolean isInvalid();

  void setInvalid(boolean invalid);

  boolean isObfuscated();

  void setObfuscated(boolean obfuscated);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean withDebugInfo);

  @NotNull List<SourceError> getErrors();

  void setErrors(@NotNull List<SourceError> errors);

  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH =
    BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, BasicModMixinSourceAware.class);
}
