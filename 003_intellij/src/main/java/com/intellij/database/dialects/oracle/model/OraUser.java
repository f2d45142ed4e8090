/*
 * Models an Oracle database user whose parent is the model root. It holds a password, locked and
 * expired flags, default and temporary tablespace names and a profile name. Each has a getter and
 * setter and a BasicMetaProperty descriptor that names the property and gives the converter for
 * its values.
 */
package com.intellij.database.dialects.oracle.model;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.families.NamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OraUser extends BasicModIdentifiedElement, BasicModNamedElement {
  default @Nullable OraRoot getRoot() {
    return getParent();
  }

  @Override
  @Nullable OraRoot getParent();

  @Override
  default @Nullable NamingIdentifyingFamily<? extends OraUser> getParentFamily() {
    // Returns null, so this method reports no family of sibling users.
    return null;
  }

  //<editor-fold desc="Properties">
  @Nullable OneTimeString getPassword();

  boolean isLocked();

  boolean isExpired();

  /**
   * Tablespaces and the profile are kept as plain nullable names, not as references to other model
   * objects.
   */
  @Nullable String getDefaultTablespace();

  @Nullable String getTemporaryTablespace();

  @Nullable String getProfile();

  /**
   * The password is held as a OneTimeString rather than a String, and its descriptor uses the
   * matching T_ONE_TIME_STRING converter.
   */
  void setPassword(@Nullable OneTimeString val);

  void setLocked(boolean val);

  void setExpired(boolean val);

  void setDefaultTablespace(@Nullable String val);

  void setTemporaryTablespace(@Nullable String val);

  void setProfile(@Nullable String val);
  //</editor-fold>

  //<editor-fold desc="Helpers">
  BasicMetaProperty<OneTimeString> PASSWORD =
    BasicMetaProperty.create("Password", PropertyConverter.T_ONE_TIME_STRING, OraUser.class);
  BasicMetaProperty<Boolean> LOCKED = BasicMetaProperty.create("Locked", PropertyConverter.T_BOOLEAN, OraUser.class);
  BasicMetaProperty<Boolean> EXPIRED = BasicMetaProperty.create("Expired", PropertyConverter.T_BOOLEAN, OraUser.class);
  BasicMetaProperty<String> DEFAULT_TABLESPACE =
    BasicMetaProperty.create("DefaultTablespace", PropertyConverter.T_STRING, OraUser.class);
  BasicMetaProperty<String> TEMPORARY_TABLESPACE =
    BasicMetaProperty.create("TemporaryTablespace", PropertyConverter.T_STRING, OraUser.class);
  BasicMetaProperty<String> PROFILE = BasicMetaProperty.create("Profile", PropertyConverter.T_STRING, OraUser.class);
  //</editor-fold>
}
