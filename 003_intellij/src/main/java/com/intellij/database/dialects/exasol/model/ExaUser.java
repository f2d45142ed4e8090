/*
 * Declares an Exasol user whose password, which may be null, is a OneTimeString. The PASSWORD meta
 * property names it and converts it through PropertyConverter.T_ONE_TIME_STRING.
 */
package com.intellij.database.dialects.exasol.model;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** An Exasol user. */
public interface ExaUser extends BasicModNamedElement {
  @Nullable OneTimeString getPassword();

  void setPassword(@Nullable OneTimeString password);

  BasicMetaProperty<OneTimeString> PASSWORD = BasicMetaProperty.create("Password", PropertyConverter.T_ONE_TIME_STRING, ExaUser.class);
}
