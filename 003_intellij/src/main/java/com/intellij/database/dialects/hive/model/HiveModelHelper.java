/*
 * Adjusts how Hive model objects are shown and which kinds they generate as, leaving every other
 * case to the base helper.
 */
package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ModelHelper;
import com.intellij.database.model.ModelHelperCore;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.util.containers.JBIterable;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HiveModelHelper extends ModelHelper {
  @Override
  public @Nullable Icon getIcon(@NotNull DasObject o) {
    // A role that can log in gets the user icon, so it looks like a user; other roles and all
    // other objects keep the default icon.
    return o instanceof HiveRole && ((HiveRole)o).isCanLogin() ? getIcon(ObjectKind.USER) : super.getIcon(o);
  }

  @Override
  public @NotNull JBIterable<ModelHelperCore.ObjectKindVariant> generationVariants(@NotNull BasicMetaObject<?> meta) {
    // Routines offer only the FUNCTION generation variant; every other kind keeps the base
    // helper's variants.
    return meta.kind == ObjectKind.ROUTINE ? JBIterable.of(FUNCTION) : super.generationVariants(meta);
  }
}
