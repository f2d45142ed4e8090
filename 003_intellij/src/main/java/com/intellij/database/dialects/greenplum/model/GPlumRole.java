/*
 * Declares the contract for one role object in a Greenplum model. It has getters and setters for
 * name flags, comment, staleness and role privileges. Static meta-property descriptors each pair
 * an attribute name with a converter or class token and tie it to GPlumRole. A role sits under a
 * GPlumRoot, and getRoot simply returns getParent, so both give the same object and are null
 * together.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseRole;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A role of a Greenplum model.
 */
public interface GPlumRole extends PgGPlumBaseRole, BasicIdentifiedElement {
  @Nullable GPlumRoot getParent();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean nameSurrogate);

  boolean isNameScripted();

  void setNameScripted(boolean nameScripted);

  boolean isNameQuoted();

  void setNameQuoted(boolean nameQuoted);

  @Nullable String getComment();

  void setComment(String comment);

  boolean isOutdated();

  void setOutdated(boolean outdated);

  boolean isSuperRole();

  void setSuperRole(boolean superRole);

  boolean isCreateDb();

  void setCreateDb(boolean createDb);

  void setConnectionLimit(long connectionLimit);

  void setValidUntil(String validUntil);

  void setConfig(List<String> config);

  /**
   * The varargs overload sets the same configuration as the List form. A call with no arguments
   * passes an empty array. A bare setConfig(null) does not compile, because both overloads accept
   * null and neither is more specific.
   */
  void setConfig(String... config);

  boolean isInherit();

  void setInherit(boolean inherit);

  boolean isCreateRole();

  void setCreateRole(boolean createRole);

  void setRoleGrants(PgRoleGrant... roleGrants);

  /** The element this one belongs to: its parent. */
  default @Nullable GPlumRoot getRoot() {
    return getParent();
  }

  /**
   * Each descriptor's string is the accessor name without its is/get/set prefix, for example
   * "NameSurrogate" for isNameSurrogate. CAN_LOGIN, NAME and OBJECT_ID have no accessor declared
   * in this interface.
   */
  BasicMetaProperty<Boolean> CAN_LOGIN = BasicMetaProperty.create("CanLogin", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumRole.class);
  BasicMetaProperty<Boolean> CREATE_DB = BasicMetaProperty.create("CreateDb", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<Boolean> CREATE_ROLE = BasicMetaProperty.create("CreateRole", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<Boolean> INHERIT = BasicMetaProperty.create("Inherit", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumRole.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumRole.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumRole.class);
  /**
   * List.class carries no element type, so the PgRoleGrant element type exists only in the field's
   * generic declaration. The class token does not enforce it at runtime.
   */
  BasicMetaProperty<List<PgRoleGrant>> ROLE_GRANTS = BasicMetaProperty.create("RoleGrants", List.class, GPlumRole.class);
  BasicMetaProperty<Boolean> SUPER_ROLE = BasicMetaProperty.create("SuperRole", PropertyConverter.T_BOOLEAN, GPlumRole.class);
}
