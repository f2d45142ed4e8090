package com.intellij.database.dialects.hive.model;

import com.intellij.database.model.basic.BasicModNamedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

/** A Hive role; one that can log in is a user. */
public interface HiveRole extends BasicModNamedElement {
  /**
   * True marks the role as a user.
   */
  boolean isCanLogin();

  void setCanLogin(boolean canLogin);

  BasicMetaProperty<Boolean> CAN_LOGIN = BasicMetaProperty.create("CanLogin", PropertyConverter.T_BOOLEAN, HiveRole.class);
}
