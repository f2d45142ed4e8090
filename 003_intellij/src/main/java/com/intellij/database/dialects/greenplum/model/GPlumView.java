/*
 * Describes a Greenplum view as a model element. It lists the view's children: columns, rules,
 * triggers, and the index, key, foreign-key and check families. It also holds state about the
 * view's source: the text length, a list of source errors, and an invalid flag. Each child family
 * is typed by how its members are found. Columns are positioned and named, while rules and
 * triggers are named and identified. getSchema is the parent schema unchanged. The
 * BasicMetaProperty constants at the end name the plain properties; no child family appears among
 * them.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A view of a Greenplum model.
 */
public interface GPlumView extends GPlumLikeStoredTable, PgGPlumBaseObjectWithOwner, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  /**
   * Each family getter is declared non-null. The family type differs by kind: indices are in a
   * plain ModFamily, while keys, foreign keys and checks are in ModNamingFamily.
   */
  @NotNull ModFamily<? extends BasicModIndex> getIndices();

  @NotNull ModNamingFamily<? extends BasicModKey> getKeys();

  @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys();

  @NotNull ModNamingFamily<? extends BasicModCheck> getChecks();

  /**
   * Columns form a positioning naming family, which matches the POSITION property that
   * GPlumViewColumn declares.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumViewColumn> getColumns();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumRule> getRules();

  @NotNull ModNamingIdentifyingFamily<? extends GPlumTrigger> getTriggers();

  boolean isObfuscated();

  void setObfuscated(boolean obfuscated);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean withDebugInfo);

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
   * Length of the view's source text, stored as an int under SOURCE_TEXT_LENGTH.
   */
  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  /**
   * Declared non-null; ERRORS keeps these SourceError entries under the raw List class.
   */
  @NotNull List<SourceError> getErrors();

  void setErrors(List<SourceError> errors);

  boolean isInvalid();

  void setInvalid(boolean invalid);

  boolean isFaceless();

  void setFaceless(boolean faceless);

  boolean isSystem();

  void setSystem(boolean system);

  /**
   * State number, stored as a long under STATE_NUMBER.
   */
  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Overrides the schema getter with the parent, so a view with no parent also has no schema.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  /**
   * The constants are ordered alphabetically by property name; each pairs a name with its
   * converter and with this interface.
   */
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumView.class);
  BasicMetaProperty<List<SourceError>> ERRORS = BasicMetaProperty.create("Errors", List.class, GPlumView.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumView.class);
  BasicMetaProperty<Boolean> INVALID = BasicMetaProperty.create("Invalid", PropertyConverter.T_BOOLEAN, GPlumView.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumView.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumView.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumView.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumView.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumView.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumView.class);
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, GPlumView.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumView.class);
  BasicMetaProperty<Boolean> SYSTEM = BasicMetaProperty.create("System", PropertyConverter.T_BOOLEAN, GPlumView.class);
}
