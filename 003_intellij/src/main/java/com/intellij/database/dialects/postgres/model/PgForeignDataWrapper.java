/*
 * Describes a PostgreSQL foreign data wrapper that belongs to a database and owns a family of
 * PgForeignServer children. Its handler and validator are each kept as a string, a schema string
 * and a nullable PgRoutine lookup described by a reference descriptor, so the text and element
 * forms sit side by side. It also stores an options list, a faceless flag and the shared naming,
 * comment, outdated and state-number properties. getDatabase defaults to the parent, and static
 * descriptors list each stored property.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseForeignDataWrapper;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A foreign data wrapper of a PostgreSQL model.
 */
public interface PgForeignDataWrapper extends PgGPlumBaseForeignDataWrapper, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable PgDatabase getParent();

  /**
   * Foreign servers are reached through this NotNull family; this interface declares no setter for
   * it.
   */
  @NotNull ModNamingIdentifyingFamily<? extends PgForeignServer> getForeignServers();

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

  boolean isFaceless();

  void setFaceless(boolean faceless);

  /**
   * Handler and HandlerSchema are independent strings, each with its own setter and descriptor.
   * getHandlerRef has no setter and is described by HANDLER_REF_REF.
   */
  @Nullable String getHandler();

  void setHandler(String handler);

  @Nullable String getHandlerSchema();

  void setHandlerSchema(String _handlerSchema);

  @Nullable PgRoutine getHandlerRef();

  /**
   * The validator follows the same three-part layout as the handler: a string, a schema string,
   * and a setter-less PgRoutine lookup under VALIDATOR_REF_REF.
   */
  @Nullable String getValidator();

  void setValidator(String validator);

  @Nullable String getValidatorSchema();

  void setValidatorSchema(String _validatorSchema);

  @Nullable PgRoutine getValidatorRef();

  /**
   * Options can be set from a List or from String varargs. setOptions() with no arguments passes
   * an empty array, while a bare null is ambiguous between the overloads and will not compile
   * without a cast.
   */
  @NotNull List<String> getOptions();

  void setOptions(List<String> options);

  void setOptions(String... options);

  /**
   * The default database lookup returns the parent, so a wrapper without a parent reports no
   * database.
   */
  @Override
  default @Nullable PgDatabase getDatabase() {
    return getParent();
  }

  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgForeignDataWrapper.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgForeignDataWrapper.class);
  BasicMetaProperty<String> HANDLER = BasicMetaProperty.create("Handler", PropertyConverter.T_STRING, PgForeignDataWrapper.class);
  BasicMetaProperty<String> HANDLER_SCHEMA = BasicMetaProperty.create("HandlerSchema", PropertyConverter.T_STRING, PgForeignDataWrapper.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgForeignDataWrapper.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgForeignDataWrapper.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgForeignDataWrapper.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgForeignDataWrapper.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgForeignDataWrapper.class);
  BasicMetaProperty<List<String>> OPTIONS = BasicMetaProperty.create("Options", List.class, PgForeignDataWrapper.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgForeignDataWrapper.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgForeignDataWrapper.class);
  BasicMetaProperty<String> VALIDATOR = BasicMetaProperty.create("Validator", PropertyConverter.T_STRING, PgForeignDataWrapper.class);
  BasicMetaProperty<String> VALIDATOR_SCHEMA = BasicMetaProperty.create("ValidatorSchema", PropertyConverter.T_STRING, PgForeignDataWrapper.class);
  /**
   * Both reference descriptors share the owner PgForeignDataWrapper and the target PgRoutine, so
   * the handler and validator links differ only by their names, HandlerRef and ValidatorRef.
   */
  BasicMetaReference<PgForeignDataWrapper, PgRoutine> HANDLER_REF_REF = BasicMetaReference.create("HandlerRef", PgRoutine.class, PgForeignDataWrapper.class);
  BasicMetaReference<PgForeignDataWrapper, PgRoutine> VALIDATOR_REF_REF = BasicMetaReference.create("ValidatorRef", PgRoutine.class, PgForeignDataWrapper.class);
}
