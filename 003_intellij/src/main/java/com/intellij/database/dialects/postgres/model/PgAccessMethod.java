/*
 * Describes a PostgreSQL access method as an identified model element whose parent is a database.
 * It declares getter and setter pairs for naming flags, comment, outdated flag, state number,
 * handler name, handler id and type, plus a read-only handler reference. The database is not
 * stored on its own but taken from the parent. Static descriptors pair each stored property's name
 * with its value class.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAccessMethodType;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An access method of a PostgreSQL model.
 */
public interface PgAccessMethod extends BasicIdentifiedElement {
  /**
   * Typed PgDatabase; getDatabase below returns it unchanged, so both are null together.
   */
  @Nullable PgDatabase getParent();

  boolean isNameSurrogate();

  void setNameSurrogate(boolean value);

  boolean isNameScripted();

  void setNameScripted(boolean value);

  boolean isNameQuoted();

  void setNameQuoted(boolean value);

  @Nullable String getComment();

  void setComment(String value);

  boolean isOutdated();

  void setOutdated(boolean value);

  long getStateNumber();

  void setStateNumber(long value);

  /**
   * The handler is kept twice, as a name here and as a numeric id below, each with its own setter;
   * nothing in this interface links the two.
   */
  @Nullable String getHandler();

  void setHandler(String value);

  long getHandlerId();

  void setHandlerId(long value);

  @NotNull PgAccessMethodType getType();

  void setType(PgAccessMethodType value);

  /**
   * Read-only here: no setter is declared. It is described by HANDLER_REF_REF, a
   * BasicMetaReference to PgRoutine, not by a BasicMetaProperty.
   */
  @Nullable PgRoutine getHandlerRef();

  @Override
  default @Nullable PgDatabase getDatabase() {
    // Narrows the inherited database getter to the parent, so an access method with no parent
    // reports no database.
    return getParent();
  }

  /**
   * Each descriptor names a property and its value class. Booleans, longs and strings use
   * PropertyConverter's T_ constants, while TYPE passes the enum class itself.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgAccessMethod.class);
  BasicMetaProperty<String> HANDLER = BasicMetaProperty.create("Handler", PropertyConverter.T_STRING, PgAccessMethod.class);
  BasicMetaProperty<Long> HANDLER_ID = BasicMetaProperty.create("HandlerId", PropertyConverter.T_LONG, PgAccessMethod.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgAccessMethod.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgAccessMethod.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgAccessMethod.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgAccessMethod.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgAccessMethod.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgAccessMethod.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgAccessMethod.class);
  BasicMetaProperty<PgAccessMethodType> TYPE = BasicMetaProperty.create("Type", PgAccessMethodType.class, PgAccessMethod.class);
  BasicMetaReference<PgAccessMethod, PgRoutine> HANDLER_REF_REF = BasicMetaReference.create("HandlerRef", PgRoutine.class, PgAccessMethod.class);
}
