package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * The root's packed byte starts with bit 2 false and bits 0 and 1 holding a null enum; the
   * routine accessors read and write the same shift and mask pairs.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    // bit-packed boolean and enum property values
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES,
    };

    /**
     * Pairs by index with _PROPERTIES: DATE_STYLE gets null, DBMS gets GREENPLUM, GRANTS the empty
     * grant set, down to TIME_ZONES with an empty map. Both arrays must keep the same length and
     * order.
     */
    static final Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap(),
    };

    /**
     * Null here means a root declares no references, unlike the arrays given for databases and
     * routines.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      /**
       * Positional defaults, one slot per database property, so an entry cannot be moved without
       * moving its property.
       */
      static final Object[] _DEFAULTS = {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE,
      };


      /**
       * The tablespace is the only reference a database declares.
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[] {TABLESPACE_REF};


      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        /**
         * Positional defaults for schema properties; each slot is tied to one property by its
         * index.
         */
        static final Object[] _DEFAULTS = {
          null,
          false,
          false,
          PgObjectGrantController.INSTANCE.getNoGrants(),
          0L,
          null,
          0,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          null,
          0L,
          false,
        };


        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;
        /**
         * Boolean flags and volatility live in the packed byte; the definitions, language name,
         * parameter list and cost are plain fields below.
         */
        static final class LightRoutine extends LightBaseRegularElement implements GPlumRoutine {
          private int myHashCode;

          @Override
          public void setVolatilityKind(@NotNull PgVolatilityKind volatilityKind) {
            if (volatilityKind == null) $$$reportNull$$$0(15);
            // The frozen check runs before the field is written.
            checkFrozen();
            // Volatility shares the byte with the routine flags. Shift 0 with mask 3 gives it the
            // two low bits. Leakproof, security definer, strict and returns-set each sit alone at
            // bits 2, 3, 4 and 5 (masks 4, 8, 16, 32). Any new packed value must take bits that no
            // other property uses.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(volatilityKind), 0, 3);
          }

          @Nullable
          @Override
          public String getArgumentsDefinition() {
            return myArgumentsDefinition;
          }

          @Override
          public void setArgumentsDefinition(@Nullable String argumentsDefinition) {
            checkFrozen();
            myArgumentsDefinition = deduplicateNullable(argumentsDefinition);
          }

          @Nullable
          @Override
          public String getResultsDefinition() {
            return myResultsDefinition;
          }

          @Override
          public void setResultsDefinition(@Nullable String resultsDefinition) {
            checkFrozen();
            myResultsDefinition = deduplicateNullable(resultsDefinition);
          }

          @Nullable
          @Override
          public String getLanguageName() {
            return myLanguageName;
          }

          @Override
          public void setLanguageName(@Nullable String languageName) {
            checkFrozen();
            myLanguageName = deduplicateNullable(languageName);
          }

          @NotNull
          @Override
          public List<String> getConfigurationParameters() {
            return myConfigurationParameters;
          }

          @Override
          public void setConfigurationParameters(@Nullable List<String> configurationParameters) {
            checkFrozen();
            myConfigurationParameters = immutable(configurationParameters);
          }

          @Override
          public void setConfigurationParameters(String... configurationParameters) {
            // Arrays.asList wraps the array without copying it, and the list then takes the same
            // path as the List overload.
            setConfigurationParameters(Arrays.asList(configurationParameters));
          }

          /**
           * A light routine never resolves its language object; the language is kept only by name
           * in LanguageName.
           */
          @Override
          @Nullable
          public GPlumLanguage getLanguage() {
            return null;
          }

          /**
           * Routines in this light model never report children.
           */
          public boolean hasChildren() {
            return false;
          }

          /**
           * Only values that differ from their defaults are written, so an element with every
           * property at default exports nothing. Each skip test is the inverse of an import
           * fallback: an absent key reads back as Long.MIN_VALUE, NO_NAME, VOLATILE, 100.0f,
           * false, null or an empty list.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> _export) {
            if (_export == null) $$$reportNull$$$0(17);
            if (getObjectId() != Long.MIN_VALUE) _export.accept("ObjectId", PropertyConverter.export(getObjectId()));
            // NO_NAME is what import substitutes for a missing Name, so writing it would add
            // nothing.
            if (getName() != null && !GPlumImplModel.eq(getName(), ModelConsts.NO_NAME)) {
              _export.accept("Name", PropertyConverter.export(getName()));
            }
            if (isNameSurrogate()) _export.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate()));
            if (isNameScripted()) _export.accept("NameScripted", PropertyConverter.export(isNameScripted()));
            if (isNameQuoted()) _export.accept("NameQuoted", PropertyConverter.export(isNameQuoted()));
            if (getComment() != null) _export.accept("Comment", PropertyConverter.export(getComment()));
            if (isOutdated()) _export.accept("Outdated", PropertyConverter.export(isOutdated()));
            if (getOwner() != null) _export.accept("Owner", PropertyConverter.export(getOwner()));
            if (isFaceless()) _export.accept("Faceless", PropertyConverter.export(isFaceless()));
            if (getSourceTextLength() != 0) _export.accept("SourceTextLength", PropertyConverter.export(getSourceTextLength()));
            // Errors and configuration parameters count as default when empty, matching the empty
            // lists import falls back to.
            if (!getErrors().isEmpty()) {
              _export.accept("Errors", PropertyConverter.exportListOfSourceError(getErrors()));
            }
            if (isInvalid()) _export.accept("Invalid", PropertyConverter.export(isInvalid()));
            if (getStateNumber() != 0L) _export.accept("StateNumber", PropertyConverter.export(getStateNumber()));
            // VOLATILE is what import substitutes for a missing key, so it is left out; a null
            // kind is skipped as well.
            if (getVolatilityKind() != null && !GPlumImplModel.eq(getVolatilityKind(), PgVolatilityKind.VOLATILE)) {
              _export.accept("VolatilityKind", PropertyConverter.export(getVolatilityKind()));
            }
            if (getArgumentsDefinition() != null) _export.accept("ArgumentsDefinition", PropertyConverter.export(getArgumentsDefinition()));
            if (getResultsDefinition() != null) _export.accept("ResultsDefinition", PropertyConverter.export(getResultsDefinition()));
            if (getLanguageName() != null) _export.accept("LanguageName", PropertyConverter.export(getLanguageName()));
            if (!getConfigurationParameters().isEmpty()) {
              _export.accept("ConfigurationParameters", PropertyConverter.exportListOfString(getConfigurationParameters()));
            }
            if (isReturnsSet()) _export.accept("ReturnsSet", PropertyConverter.export(isReturnsSet()));
            if (isStrict()) _export.accept("Strict", PropertyConverter.export(isStrict()));
            if (isSecurityDefiner()) _export.accept("SecurityDefiner", PropertyConverter.export(isSecurityDefiner()));
            if (isLeakproof()) _export.accept("Leakproof", PropertyConverter.export(isLeakproof()));
            // This is an exact float comparison: a cost of exactly 100.0f is omitted, and any
            // other value, however close, is written.
            if (getCost() != 100.0f) _export.accept("Cost", PropertyConverter.export(getCost()));
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) $$$reportNull$$$0(18);
            importProperties(this, _properties);
          }

          /**
           * Every setter is called, not only those whose key is present, so a property missing
           * from the map is reset to its default rather than kept. All keys are read before any
           * setter runs. Being static, this fills any GPlumRoutine, not just this light class.
           */
          static void importProperties(@NotNull GPlumRoutine _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) $$$reportNull$$$0(19);
            if (_properties == null) $$$reportNull$$$0(20);
            final String oid = _properties.get("ObjectId");
            final String name = _properties.get("Name");
            final String nameSurrogate = _properties.get("NameSurrogate");
            final String nameScripted = _properties.get("NameScripted");
            final String nameQuoted = _properties.get("NameQuoted");
            final String comment = _properties.get("Comment");
            final String outdated = _properties.get("Outdated");
            final String owner = _properties.get("Owner");
            final String faceless = _properties.get("Faceless");
            final String sourceTextLength = _properties.get("SourceTextLength");
            final String errors = _properties.get("Errors");
            final String invalid = _properties.get("Invalid");
            final String stateNumber = _properties.get("StateNumber");
            final String volatilityKind = _properties.get("VolatilityKind");
            final String argumentsDefinition = _properties.get("ArgumentsDefinition");
            final String resultsDefinition = _properties.get("ResultsDefinition");
            final String languageName = _properties.get("LanguageName");
            final String configurationParameters = _properties.get("ConfigurationParameters");
            final String returnsSet = _properties.get("ReturnsSet");
            final String strict = _properties.get("Strict");
            final String securityDefiner = _properties.get("SecurityDefiner");
            final String leakproof = _properties.get("Leakproof");
            final String cost = _properties.get("Cost");
            // Long.MIN_VALUE marks the object id as unset, the same value the export test skips
            // and _DEFAULTS lists.
            _obj.setObjectId(oid != null ? PropertyConverter.importLong(oid) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
            _obj.setErrors(errors != null ? PropertyConverter.importListOfSourceError(errors) : Collections.emptyList());
            _obj.setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setVolatilityKind(volatilityKind != null ? PgBasePropertyConverter.importPgVolatilityKind(volatilityKind) : PgVolatilityKind.VOLATILE);
            _obj.setArgumentsDefinition(argumentsDefinition != null ? PropertyConverter.importString(argumentsDefinition) : null);
            _obj.setResultsDefinition(resultsDefinition != null ? PropertyConverter.importString(resultsDefinition) : null);
            _obj.setLanguageName(languageName != null ? PropertyConverter.importString(languageName) : null);
            _obj.setConfigurationParameters(configurationParameters != null ? PropertyConverter.importListOfString(configurationParameters) : Collections.emptyList());
            _obj.setReturnsSet(returnsSet != null ? PropertyConverter.importBoolean(returnsSet) : false);
            _obj.setStrict(strict != null ? PropertyConverter.importBoolean(strict) : false);
            _obj.setSecurityDefiner(securityDefiner != null ? PropertyConverter.importBoolean(securityDefiner) : false);
            _obj.setLeakproof(leakproof != null ? PropertyConverter.importBoolean(leakproof) : false);
            _obj.setCost(cost != null ? PropertyConverter.importFloat(cost) : 100.0f);
          }

          static final BasicMetaProperty<?>[] _PROPERTIES = {
            ARGUMENTS_DEFINITION,
            COMMENT,
            CONFIGURATION_PARAMETERS,
            COST,
            ERRORS,
            FACELESS,
            INVALID,
            LANGUAGE_NAME,
            LEAKPROOF,
            NAME,
            NAME_QUOTED,
            NAME_SCRIPTED,
            NAME_SURROGATE,
            OBJECT_ID,
            OUTDATED,
            OWNER,
            RESULTS_DEFINITION,
            RETURNS_SET,
            SECURITY_DEFINER,
            SOURCE_TEXT_LENGTH,
            STATE_NUMBER,
            STRICT,
            VOLATILITY_KIND,
          };

          /**
           * Entries pair by index with _PROPERTIES above, which is sorted alphabetically. Index 3
           * is COST with 100.0f, and the last index is VOLATILITY_KIND with VOLATILE. A property
           * added or moved there needs its default at the same index here. These values must also
           * agree with the fallbacks in importProperties and the skip tests in exportProperties.
           */
          static final Object[] _DEFAULTS = {
            null,
            null,
            Collections.emptyList(),
            100.0f,
            Collections.emptyList(),
            false,
            false,
            null,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            false,
            null,
            null,
            false,
            false,
            0,
            0L,
            false,
            PgVolatilityKind.VOLATILE,
          };


          static final long _INTERNAL = 4653900L;
          /**
           * The language is the only reference a routine declares, even though getLanguage here
           * always returns null.
           */
          static final BasicMetaReference<GPlumRoutine, ?>[] _REFERENCES = new BasicMetaReference[] {LANGUAGE_REF};

          @Nullable
          private String myArgumentsDefinition = null;
          @Nullable
          private String myResultsDefinition = null;
          @Nullable
          private String myLanguageName = null;
          @NotNull
          private List<String> myConfigurationParameters = immutable(Collections.<String>emptyList());
          /**
           * The same 100.0f as the Cost entry in _DEFAULTS and the import and export fallbacks;
           * changing one means changing all four.
           */
          private float myCost = 100.0f;

          @Override
          public boolean isReturnsSet() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public boolean isStrict() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public boolean isSecurityDefiner() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public boolean isLeakproof() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public float getCost() {
            return myCost;
          }

          @Override
          public void setReturnsSet(boolean returnsSet) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(returnsSet), 5, 32);
          }

          @Override
          public void setStrict(boolean strict) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(strict), 4, 16);
          }

          @Override
          public void setSecurityDefiner(boolean securityDefiner) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(securityDefiner), 3, 8);
          }

          @Override
          public void setLeakproof(boolean leakproof) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(leakproof), 2, 4);
          }

          @Override
          public void setCost(float cost) {
            checkFrozen();
            myCost = cost;
          }

          /**
           * Its packed byte holds five boolean flags at bits 7 down to 3 and the direction in bits
           * 0 to 2 (mask 7). It starts at IN with every flag false, so all eight bits are in use.
           * Comment, not-null, naming and identity logic are delegated to GPlumGeneratedModelUtil.
           */
          static final class LightRoutineArgument extends LightBaseRegularElement implements GPlumRoutineArgument {
            private int myHashCode;

            @Nullable
            @Override
            public String getComment() {
              return GPlumGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              GPlumGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            public boolean isNotNull() {
              return GPlumGeneratedModelUtil.isNotNull(this);
            }

            @Override
            public void setNotNull(boolean notNull) {
              GPlumGeneratedModelUtil.setNotNull(this, notNull);
            }

            @NotNull
            @Override
            public ObjectKind getKind() {
              return ObjectKind.ARGUMENT;
            }

            /**
             * The light argument is detached: parent, parent family, database and schema are
             * always null, and it has no families.
             */
            @Override
            @Nullable
            public Routine getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<GPlumRoutineArgument> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public GPlumSchema getSchema() {
              return null;
            }

            @NotNull
            @Override
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @NotNull
            @Override
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * Holds whatever hash was last stored; until a store happens, getStoredHashCode
             * returns 0.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Override
            @Nullable
            public String getRealName() {
              return GPlumGeneratedModelUtil.getRealName(this);
            }

            @Override
            @Nullable
            public String getNaturalName() {
              return GPlumGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            @NotNull
            public String identity() {
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // bit-packed boolean flags and the argument direction
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(ArgumentDirection.IN), 0, 7));
            /**
             * Position is 0 until set.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }
          }
        }
      }
    }
  }
}
