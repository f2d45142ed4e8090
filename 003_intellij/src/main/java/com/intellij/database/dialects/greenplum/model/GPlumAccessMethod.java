/*
 * Describes an access method of the Greenplum model as getters and setters, plus meta property
 * constants that name each value so it can be read or written by name. The handler appears three
 * ways: as text, as a numeric id, and as a resolved routine reference. The database is reached
 * through the parent.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAccessMethodType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An access method of a Greenplum model.
 */
public interface GPlumAccessMethod extends BasicIdentifiedElement {
  /**
   * The parent may be null, and getDatabase then returns null as well.
   */
  @Nullable GPlumDatabase getParent();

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

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * The handler is kept as text; getHandlerId and getHandlerRef give its numeric id and its
   * resolved routine.
   */
  @Nullable String getHandler();

  void setHandler(String handler);

  long getHandlerId();

  void setHandlerId(long handlerId);

  /**
   * The type is declared not null, unlike the comment and the handler text.
   */
  @NotNull PgAccessMethodType getType();

  void setType(PgAccessMethodType type);

  /**
   * No setter is declared for this reference in this interface.
   */
  @Nullable GPlumRoutine getHandlerRef();

  @Override
  default @Nullable GPlumDatabase getDatabase() {
    return getParent();
  }

  /**
   * Each constant pairs a property name with its converter and this interface. The names match the
   * accessors, so HandlerId goes with getHandlerId.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumAccessMethod.class);
  BasicMetaProperty<String> HANDLER = BasicMetaProperty.create("Handler", PropertyConverter.T_STRING, GPlumAccessMethod.class);
  BasicMetaProperty<Long> HANDLER_ID = BasicMetaProperty.create("HandlerId", PropertyConverter.T_LONG, GPlumAccessMethod.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumAccessMethod.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumAccessMethod.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumAccessMethod.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumAccessMethod.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumAccessMethod.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumAccessMethod.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumAccessMethod.class);
  /**
   * The type uses its enum class directly, in place of a converter constant.
   */
  BasicMetaProperty<PgAccessMethodType> TYPE = BasicMetaProperty.create("Type", PgAccessMethodType.class, GPlumAccessMethod.class);
  /**
   * References are declared apart from properties and carry the class of the object they resolve
   * to.
   */
  BasicMetaReference<GPlumAccessMethod, GPlumRoutine> HANDLER_REF_REF = BasicMetaReference.create("HandlerRef", GPlumRoutine.class, GPlumAccessMethod.class);
}
