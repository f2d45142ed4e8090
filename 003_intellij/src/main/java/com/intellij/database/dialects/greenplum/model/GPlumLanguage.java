/*
 * Declares a Greenplum language element owned by a database. It holds naming and state flags, a
 * comment and a trusted flag. It also names three functions, handler, inline handler and
 * validator, each by a schema string and a name string. Every stored property has a descriptor
 * keyed by the same name, with GPlumLanguage as owner. getDatabase is overridden with a default
 * that returns the parent, so it is null whenever the parent is.
 */
package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.Nullable;

/**
 * A language of a Greenplum model.
 */
public interface GPlumLanguage extends BasicIdentifiedElement {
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
   * A plain boolean stored under TRUSTED; no other member in this interface depends on it.
   */
  boolean isTrusted();

  void setTrusted(boolean trusted);

  /**
   * The handler is split into a name and a schema string, both nullable and under separate
   * properties; the inline handler and validator below follow the same pattern.
   */
  @Nullable String getHandlerName();

  void setHandlerName(String handlerName);

  @Nullable String getHandlerSchema();

  void setHandlerSchema(String handlerSchema);

  @Nullable String getInlineHandlerName();

  void setInlineHandlerName(String inlineHandlerName);

  @Nullable String getInlineHandlerSchema();

  void setInlineHandlerSchema(String inlineHandlerSchema);

  @Nullable String getValidatorName();

  void setValidatorName(String validatorName);

  @Nullable String getValidatorSchema();

  void setValidatorSchema(String validatorSchema);

  /**
   * The parent is already typed GPlumDatabase, so the override just returns getParent() with no
   * lookup.
   */
  @Override
  default @Nullable GPlumDatabase getDatabase() {
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<String> HANDLER_NAME = BasicMetaProperty.create("HandlerName", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<String> HANDLER_SCHEMA = BasicMetaProperty.create("HandlerSchema", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<String> INLINE_HANDLER_NAME = BasicMetaProperty.create("InlineHandlerName", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<String> INLINE_HANDLER_SCHEMA = BasicMetaProperty.create("InlineHandlerSchema", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumLanguage.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumLanguage.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumLanguage.class);
  /**
   * OBJECT_ID and NAME have descriptors but no accessor declared in this interface.
   */
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumLanguage.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumLanguage.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumLanguage.class);
  BasicMetaProperty<Boolean> TRUSTED = BasicMetaProperty.create("Trusted", PropertyConverter.T_BOOLEAN, GPlumLanguage.class);
  BasicMetaProperty<String> VALIDATOR_NAME = BasicMetaProperty.create("ValidatorName", PropertyConverter.T_STRING, GPlumLanguage.class);
  BasicMetaProperty<String> VALIDATOR_SCHEMA = BasicMetaProperty.create("ValidatorSchema", PropertyConverter.T_STRING, GPlumLanguage.class);
}
