/*
 * Describes a view in the database model. It has a schema parent and families of columns, rules,
 * triggers, indices, keys, foreign keys and checks. It also stores values such as its comment,
 * source errors, source length, state number and check option, each with a getter and a setter.
 * The default getSchema answers with the parent, so schema and parent of a view never differ. The
 * BasicMetaProperty constants at the end name the stored properties with their value types;
 * CHECK_OPTION holds the same enum that PgPropertyConverter.importPgCheckOption produces from
 * text.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgCheckOption;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of a PostgreSQL model.
 */
public interface PgView extends PgLikeStoredTable, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable PgSchema getParent();

  /**
   * Indices sit in a plain ModFamily, while keys, foreign keys and checks are in naming families
   * and rules and triggers in naming-identifying ones.
   */
  @NotNull ModFamily<? extends BasicModIndex> getIndices();

  @NotNull ModNamingFamily<? extends BasicModKey> getKeys();

  @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys();

  @NotNull ModNamingFamily<? extends BasicModCheck> getChecks();

  /**
   * Columns are kept in a positioning family, which lines up with the Position property of
   * PgViewColumn.
   */
  @NotNull ModPositioningNamingFamily<? extends PgViewColumn> getColumns();

  @NotNull ModNamingIdentifyingFamily<? extends PgRule> getRules();

  @NotNull ModNamingIdentifyingFamily<? extends PgTrigger> getTriggers();

  boolean isObfuscated();

  void setObfuscated(boolean value);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean value);

  boolean isTemporary();

  void setTemporary(boolean temporary);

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

  /**
   * Held as an int, in line with SOURCE_TEXT_LENGTH using the T_INT converter.
   */
  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  /**
   * Never null by its annotation, so callers test the list for emptiness rather than for null.
   */
  @NotNull List<SourceError> getErrors();

  void setErrors(List<SourceError> errors);

  boolean isInvalid();

  void setInvalid(boolean invalid);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  boolean isSystem();

  void setSystem(boolean system);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Never null by its annotation, so a view without a check option is expected to hold
   * PgCheckOption.NONE rather than null.
   */
  @NotNull PgCheckOption getCheckOption();

  void setCheckOption(PgCheckOption checkOption);

  /**
   * Overrides a supertype's schema accessor by reading the parent, so a view with no parent schema
   * yields null here too.
   */
  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  /**
   * Made from the enum class itself rather than from a PropertyConverter constant, unlike the
   * string, boolean and number properties below.
   */
  BasicMetaProperty<PgCheckOption> CHECK_OPTION = BasicMetaProperty.create("CheckOption", PgCheckOption.class, PgView.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgView.class);
  /**
   * Uses the raw List class, so SourceError as the element type comes only from the declared
   * generic type.
   */
  BasicMetaProperty<List<SourceError>> ERRORS = BasicMetaProperty.create("Errors", List.class, PgView.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgView.class);
  BasicMetaProperty<Boolean> INVALID = BasicMetaProperty.create("Invalid", PropertyConverter.T_BOOLEAN, PgView.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgView.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgView.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgView.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgView.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgView.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgView.class);
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, PgView.class);
  /**
   * Long-valued, matching getStateNumber and setStateNumber.
   */
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgView.class);
  BasicMetaProperty<Boolean> SYSTEM = BasicMetaProperty.create("System", PropertyConverter.T_BOOLEAN, PgView.class);
}
