// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A function or procedure of a schema, with its arguments. */
public interface BasicModRoutine extends BasicModMajorObject, BasicModMixinSourceAware, DasRoutine {
  @Override
  @NotNull ModPositioningNamingFamily<? extends BasicModArgument> getArguments();

  void setRoutineKind(@NotNull Kind routineKind);

  boolean isDeterministic();

  void setDeterministic(boolean deterministic);

  /** A routine of a schema belongs to no package. */
  @Override
  default @Nullable String getPackageName() {
    return null;
  }

  BasicMetaProperty<Kind> ROUTINE_KIND = BasicMetaProperty.create("RoutineKind", Kind.class, BasicModRoutine.class);
  BasicMetaProperty<Boolean> DETERMINISTIC = BasicMetaProperty.create("Deterministic", PropertyConverter.T_BOOLEAN, BasicModRoutine.class);
}
