/*
 * Declares one routine of a Greenplum model. It is held in a GPlumSchema and owns an ordered
 * family of GPlumRoutineArgument children. Besides name flags, comment and staleness, it carries
 * source metadata: text length, an error list, an invalid flag and a state number. It also carries
 * function attributes (volatility, strict, security definer, leakproof, returns-set, cost) and a
 * configuration-parameter list. The language appears twice: as the LanguageName string and as a
 * GPlumLanguage returned by getLanguage and described by LANGUAGE_REF. getSchema forwards to
 * getParent.
 */
package com.intellij.database.dialects.greenplum.model;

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
 * A routine of a Greenplum model.
 */
public interface GPlumRoutine extends PgBaseRoutine, PgGPlumBaseObjectWithOwner, BasicOverloadable, BasicIdentifiedElement {
  @Nullable GPlumSchema getParent();

  /**
   * Arguments come in a ModPositioningNamingFamily, unlike the ModNamingIdentifyingFamily
   * collections that GPlumSchema uses for its children. Each argument also carries a Short
   * Position descriptor.
   */
  @NotNull ModPositioningNamingFamily<? extends GPlumRoutineArgument> getArguments();

  boolean isDeterministic();

  void setDeterministic(boolean value);

  boolean isObfuscated();

  void setObfuscated(boolean value);

  boolean isWithDebugInfo();

  void setWithDebugInfo(boolean value);

  @NotNull DasRoutine.Kind getRoutineKind();

  void setRoutineKind(DasRoutine.Kind value);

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

  @NotNull PgVolatilityKind getVolatilityKind();

  @Nullable String getArgumentsDefinition();

  @Nullable String getResultsDefinition();

  @Nullable String getLanguageName();

  @NotNull List<String> getConfigurationParameters();

  void setConfigurationParameters(List<String> configurationParameters);

  /**
   * Sets the same parameter list as the List overload. No arguments gives an empty array, and a
   * bare null argument is a compile-time ambiguity between the two overloads.
   */
  void setConfigurationParameters(String... configurationParameters);

  @Nullable GPlumLanguage getLanguage();

  boolean isReturnsSet();

  boolean isStrict();

  boolean isSecurityDefiner();

  boolean isLeakproof();

  /**
   * The getter, setCost and the COST descriptor's T_FLOAT converter all use float, so a type
   * change must touch all three together.
   */
  float getCost();

  void setReturnsSet(boolean returnsSet);

  void setStrict(boolean strict);

  void setSecurityDefiner(boolean securityDefiner);

  void setLeakproof(boolean leakproof);

  void setCost(float cost);

  /**
   * Returns the parent directly, because a routine's parent is declared as GPlumSchema. The
   * inherited schema lookup therefore yields that narrower type, or null when there is no parent.
   */
  @Override
  default @Nullable GPlumSchema getSchema() {
    return getParent();
  }

  BasicMetaProperty<String> ARGUMENTS_DEFINITION = BasicMetaProperty.create("ArgumentsDefinition", PropertyConverter.T_STRING, GPlumRoutine.class);
  BasicMetaProperty<String> COMMENT = BasicMetaProperty.create("Comment", PropertyConverter.T_STRING, GPlumRoutine.class);
  BasicMetaProperty<List<String>> CONFIGURATION_PARAMETERS = BasicMetaProperty.create("ConfigurationParameters", List.class, GPlumRoutine.class);
  BasicMetaProperty<Float> COST = BasicMetaProperty.create("Cost", PropertyConverter.T_FLOAT, GPlumRoutine.class);
  BasicMetaProperty<List<SourceError>> ERRORS = BasicMetaProperty.create("Errors", List.class, GPlumRoutine.class);
  BasicMetaProperty<Boolean> FACELESS = BasicMetaProperty.create("Faceless", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<Boolean> INVALID = BasicMetaProperty.create("Invalid", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<String> LANGUAGE_NAME = BasicMetaProperty.create("LanguageName", PropertyConverter.T_STRING, GPlumRoutine.class);
  BasicMetaProperty<Boolean> LEAKPROOF = BasicMetaProperty.create("Leakproof", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<String> NAME = BasicMetaProperty.create("Name", PropertyConverter.T_STRING, GPlumRoutine.class);
  BasicMetaProperty<Boolean> NAME_QUOTED = BasicMetaProperty.create("NameQuoted", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<Boolean> NAME_SCRIPTED = BasicMetaProperty.create("NameScripted", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<Boolean> NAME_SURROGATE = BasicMetaProperty.create("NameSurrogate", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<Long> OBJECT_ID = BasicMetaProperty.create("ObjectId", PropertyConverter.T_LONG, GPlumRoutine.class);
  BasicMetaProperty<Boolean> OUTDATED = BasicMetaProperty.create("Outdated", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<String> RESULTS_DEFINITION = BasicMetaProperty.create("ResultsDefinition", PropertyConverter.T_STRING, GPlumRoutine.class);
  BasicMetaProperty<Boolean> RETURNS_SET = BasicMetaProperty.create("ReturnsSet", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<Boolean> SECURITY_DEFINER = BasicMetaProperty.create("SecurityDefiner", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  /**
   * SourceTextLength uses T_INT and StateNumber uses T_LONG, matching the int and long accessors.
   * Keep each descriptor's converter in step with its accessor type.
   */
  BasicMetaProperty<Integer> SOURCE_TEXT_LENGTH = BasicMetaProperty.create("SourceTextLength", PropertyConverter.T_INT, GPlumRoutine.class);
  BasicMetaProperty<Long> STATE_NUMBER = BasicMetaProperty.create("StateNumber", PropertyConverter.T_LONG, GPlumRoutine.class);
  BasicMetaProperty<Boolean> STRICT = BasicMetaProperty.create("Strict", PropertyConverter.T_BOOLEAN, GPlumRoutine.class);
  BasicMetaProperty<PgVolatilityKind> VOLATILITY_KIND = BasicMetaProperty.create("VolatilityKind", PgVolatilityKind.class, GPlumRoutine.class);
  /**
   * Unlike the BasicMetaProperty constants, this is a BasicMetaReference typed from GPlumRoutine
   * to GPlumLanguage, matching getLanguage. LANGUAGE_NAME stores only the name text.
   */
  BasicMetaReference<GPlumRoutine, GPlumLanguage> LANGUAGE_REF = BasicMetaReference.create("Language", GPlumLanguage.class, GPlumRoutine.class);
}
