/*
 * Describes a PostgreSQL routine as a model node whose parent is a schema. It owns an ordered
 * family of argument nodes and carries read-write flags and values, plus definition texts that can
 * only be read. Every value has a matching static meta-property key built with
 * BasicMetaProperty.create from a name string, a converter constant or class token, and
 * PgRoutine.class, so generic model code can address a property by key instead of through the
 * named method. The language appears twice: as text through getLanguageName, and as a resolved
 * PgLanguage node through getLanguage and the LANGUAGE_REF key.
 */
package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresbase.model.PgBaseRoutine;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseObjectWithOwner;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A routine of a PostgreSQL model.
 */
public interface PgRoutine extends PgBaseRoutine, PgGPlumBaseObjectWithOwner, BasicOverloadable, BasicIdentifiedElement {
  /**
   * Nullable, so code walking up from a routine must handle a routine with no schema; getSchema
   * below returns this same value.
   */
  @Nullable PgSchema getParent();

  /**
   * Arguments live in a positioning family, so their order is part of the model; each argument
   * keeps its place under PgRoutineArgument.POSITION and points back to this routine through its
   * own getParent.
   */
  @NotNull ModPositioningNamingFamily<? extends PgRoutineArgument> getArguments();

  boolean isDeterministic();

  void setDeterministic(boolean deterministic);

  boolean isObfuscated();

  void setObfuscated(boolean obfuscated);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean withDebugInfo);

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

  boolean isFaceless();

  void setFaceless(boolean faceless);

  int getSourceTextLength();

  void setSourceTextLength(int sourceTextLength);

  @NotNull List<SourceError> getErrors();

  void setErrors(List<SourceError> errors);

  boolean isInvalid();

  void setInvalid(boolean invalid);

  long getStateNumber();

  void setStateNumber(long stateNumber);

  /**
   * Volatility has no setter in this interface, like the definition texts and the language name
   * below, so a caller holding only a PgRoutine can read it but cannot change it through a named
   * method.
   */
  @NotNull PgVolatilityKind getVolatilityKind();

  /**
   * The argument list as a single nullable string, a second form alongside the structured nodes
   * returned by getArguments.
   */
  @Nullable String getArgumentsDefinition();

  @Nullable String getResultsDefinition();

  @Nullable String getLanguageName();

  @NotNull List<String> getConfigurationParameters();

  void setConfigurationParameters(List<String> configurationParameters);

  /**
   * Varargs overload of the List setter above, so callers with an array or literal values need not
   * wrap them in a list first.
   */
  void setConfigurationParameters(String... configurationParameters);

  /**
   * The annotation promises a non-null Kind, so callers can switch on it without a null check.
   */
  @NotNull DasRoutine.Kind getRoutineKind();

  void setRoutineKind(DasRoutine.Kind routineKind);

  boolean isReturnsSet();

  void setReturnsSet(boolean returnsSet);

  boolean isStrict();

  void setStrict(boolean strict);

  boolean isSecurityDefiner();

  void setSecurityDefiner(boolean securityDefiner);

  boolean isLeakproof();

  void setLeakproof(boolean leakproof);

  /**
   * Cost and rows are floats, so fractional estimates are kept; the COST and ROWS keys use the
   * T_FLOAT converter to match.
   */
  float getCost();

  void setCost(float cost);

  float getRows();

  void setRows(float rows);

  @NotNull PgRoutineConcurrencyKind getConcurrencyKind();

  void setConcurrencyKind(PgRoutineConcurrencyKind concurrencyKind);

  boolean isWindow();

  void setWindow(boolean window);

  /**
   * Nullable result of following LANGUAGE_REF; callers must handle null regardless of what
   * getLanguageName returns.
   */
  @Nullable PgLanguage getLanguage();

  @Override
  default @Nullable PgSchema getSchema() {
    return getParent();
  }

  /**
   * Keys are declared in alphabetical order of their name strings, not in the order of the
   * accessors above.
   */
  BasicMetaProperty<String> ARGUMENTS_DEFINITION = BasicMetaProperty.create("ArgumentsDefinition", PropertyConverter.T_STRING, PgRoutine.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, PgRoutine.class);
  BasicMetaProperty<PgRoutineConcurrencyKind> CONCURRENCY_KIND = BasicMetaProperty.create("ConcurrencyKind", PgRoutineConcurrencyKind.class, PgRoutine.class);
  /**
   * The raw List.class token cannot carry an element type, so the String element type of this key
   * exists only in its declared generic type; the same holds for ERRORS and SourceError.
   */
  BasicMetaProperty<List<String>> CONFIGURATION_PARAMETERS = BasicMetaProperty.create("ConfigurationParameters", List.class, PgRoutine.class);
  BasicMetaProperty<Float> COST = BasicMetaProperty.create("Cost", PropertyConverter.T_FLOAT, PgRoutine.class);
  BasicMetaProperty<List<SourceError>> ERRORS = BasicMetaProperty.create("Errors", List.class, PgRoutine.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<Boolean> INVALID = BasicMetaProperty.create("Invalid", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<String> LANGUAGE_NAME = BasicMetaProperty.create("LanguageName", PropertyConverter.T_STRING, PgRoutine.class);
  BasicMetaProperty<Boolean> LEAKPROOF = BasicMetaProperty.create("Leakproof", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, PgRoutine.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, PgRoutine.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<String> RESULTS_DEFINITION = BasicMetaProperty.create("ResultsDefinition", PropertyConverter.T_STRING, PgRoutine.class);
  BasicMetaProperty<Boolean> RETURNS_SET = BasicMetaProperty.create("ReturnsSet", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<DasRoutine.Kind> ROUTINE_KIND = BasicMetaProperty.create("RoutineKind", DasRoutine.Kind.class, PgRoutine.class);
  BasicMetaProperty<Float> ROWS = BasicMetaProperty.create("Rows", PropertyConverter.T_FLOAT, PgRoutine.class);
  BasicMetaProperty<Boolean> SECURITY_DEFINER = BasicMetaProperty.create("SecurityDefiner", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, PgRoutine.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, PgRoutine.class);
  BasicMetaProperty<Boolean> STRICT = BasicMetaProperty.create("Strict", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  BasicMetaProperty<PgVolatilityKind> VOLATILITY_KIND = BasicMetaProperty.create("VolatilityKind", PgVolatilityKind.class, PgRoutine.class);
  BasicMetaProperty<Boolean> WINDOW = BasicMetaProperty.create("Window", PropertyConverter.T_BOOLEAN, PgRoutine.class);
  /**
   * A reference key rather than a plain property: it is typed by both the owning PgRoutine and the
   * target PgLanguage, the type that getLanguage returns.
   */
  BasicMetaReference<PgRoutine, PgLanguage> LANGUAGE_REF = BasicMetaReference.create("Language", PgLanguage.class, PgRoutine.class);
}
