package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgPropertyConverter;
import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {

    // boolean and enum properties packed into bit ranges (shift, mask)
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
        | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    /**
     * Parallel to _PROPERTIES: DATE_STYLE → null, DBMS → POSTGRES, GRANTS → no grants, OUTDATED →
     * false, SERVER_VERSION → null, STARTUP_TIME → 0L, TIME_ZONES → empty map.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {

      /**
       * One default per property of this element, in the same positional order as its property
       * list. Long.MIN_VALUE here matches the "unset" sentinel used for object ids below.
       */
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {

        /**
         * Positional like the database defaults; the length and order must track the schema's
         * property list.
         */
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightRoutine extends BaseModel.LightBaseRegularElement implements PgRoutine {

          @Override
          public void setVolatilityKind(@NotNull PgVolatilityKind volatilityKind) {
            // Every setter calls checkFrozen before writing, and this includes setters reached
            // through importProperties.
            checkFrozen();
            // Volatility occupies bits 4-5: the mask is 3 << 4 = 48. Every packed property in this
            // class must keep its own bits. Concurrency uses bits 0-1, routine kind 2-3,
            // volatility 4-5, window 6, leakproof 7, security definer 8, strict 9 and returns-set
            // 10, so a new flag needs a free position.
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(volatilityKind), 4, 48);
          }

          @Nullable
          private String myArgumentsDefinition = null;

          @Override
          @Nullable
          public String getArgumentsDefinition() {
            return myArgumentsDefinition;
          }

          @Override
          public void setArgumentsDefinition(@Nullable String argumentsDefinition) {
            checkFrozen();
            myArgumentsDefinition = PgImplModel.deduplicateNullable(argumentsDefinition);
          }

          @Nullable
          private String myResultsDefinition = null;

          @Override
          @Nullable
          public String getResultsDefinition() {
            return myResultsDefinition;
          }

          @Override
          public void setResultsDefinition(@Nullable String resultsDefinition) {
            checkFrozen();
            myResultsDefinition = PgImplModel.deduplicateNullable(resultsDefinition);
          }

          @Nullable
          private String myLanguageName = null;

          @Override
          @Nullable
          public String getLanguageName() {
            return myLanguageName;
          }

          @Override
          public void setLanguageName(@Nullable String languageName) {
            checkFrozen();
            myLanguageName = PgImplModel.deduplicateNullable(languageName);
          }

          @NotNull
          private List<String> myConfigurationParameters = PgImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<String> getConfigurationParameters() {
            return myConfigurationParameters;
          }

          @Override
          public void setConfigurationParameters(@Nullable List<String> configurationParameters) {
            checkFrozen();
            // A null argument is passed to PgImplModel.immutable as is; the getter is declared
            // not-null, so that helper decides what null becomes.
            myConfigurationParameters = PgImplModel.immutable(configurationParameters);
          }

          @Override
          public void setConfigurationParameters(String... configurationParameters) {
            // Routes through the list overload so the freeze check and the immutable wrapping
            // happen in one place.
            setConfigurationParameters(Arrays.asList(configurationParameters));
          }

          @Override
          @NotNull
          public DasRoutine.Kind getRoutineKind() {
            // Reads bits 2-3 (mask 3 << 2 = 12), so the encoded routine kind must fit in two bits,
            // four codes at most. The setter below must use the same shift and mask, or the two
            // will disagree.
            return (DasRoutine.Kind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 2, 12), DasRoutine.Kind.class);
          }

          @Override
          public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(routineKind), 2, 12);
          }

          @Override
          public boolean isReturnsSet() {
            // Single-bit flags use mask = 1 << shift; here 1 << 10 = 1024. Getter and setter must
            // agree on both numbers.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024));
          }

          @Override
          public void setReturnsSet(boolean returnsSet) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(returnsSet), 10, 1024);
          }

          @Override
          public boolean isStrict() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
          }

          @Override
          public void setStrict(boolean strict) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(strict), 9, 512);
          }

          @Override
          public boolean isSecurityDefiner() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setSecurityDefiner(boolean securityDefiner) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(securityDefiner), 8, 256);
          }

          @Override
          public boolean isLeakproof() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setLeakproof(boolean leakproof) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(leakproof), 7, 128);
          }

          /**
           * The same 100.0F appears as the export skip value and the import fallback. Change all
           * three together, or a default cost will be written out or lost on reload.
           */
          private float myCost = 100.0F;

          @Override
          public float getCost() {
            return myCost;
          }

          @Override
          public void setCost(float cost) {
            checkFrozen();
            myCost = cost;
          }

          /**
           * 1000.0F is repeated in the export check and the import fallback and must stay
           * identical there.
           */
          private float myRows = 1000.0F;

          @Override
          public float getRows() {
            return myRows;
          }

          @Override
          public void setRows(float rows) {
            checkFrozen();
            myRows = rows;
          }

          @Override
          @NotNull
          public PgRoutineConcurrencyKind getConcurrencyKind() {
            // Bits 0-1 hold the concurrency kind. If nothing has set them, they decode to whatever
            // enum code zero means, not necessarily UNSAFE.
            return (PgRoutineConcurrencyKind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgRoutineConcurrencyKind.class);
          }

          @Override
          public void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(concurrencyKind), 0, 3);
          }

          @Override
          public boolean isWindow() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setWindow(boolean window) {
            checkFrozen();
            _compact0 = PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(window), 6, 64);
          }

          @Override
          @Nullable
          public PgLanguage getLanguage() {
            return null;
          }

          public boolean hasChildren() {
            return false;
          }

          // only values that differ from the defaults are exported
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            // Long.MIN_VALUE is the "no object id" sentinel; import maps a missing key back to it,
            // so the round trip preserves "unset".
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // NO_NAME is treated as the default and omitted; import restores NO_NAME when the key
            // is absent.
            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(name));
            }
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) {
              consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            boolean nameScripted = isNameScripted();
            if (nameScripted) {
              consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) {
              consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            String comment = getComment();
            if (comment != null) {
              consumer.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            // Zero is the default length and is not written; import uses 0 when the key is absent.
            int sourceTextLength = getSourceTextLength();
            if (sourceTextLength != 0) {
              consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            }
            // Errors follow the same rule: an empty list is omitted and restored as an empty list.
            List<SourceError> errors = getErrors();
            if (!errors.isEmpty()) {
              consumer.accept("Errors", PropertyConverter.exportListOfSourceError(errors));
            }
            boolean invalid = isInvalid();
            if (invalid) {
              consumer.accept("Invalid", PropertyConverter.export(invalid));
            }
            // A state number of 0L is not exported; import falls back to 0L.
            long stateNumber = getStateNumber();
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            PgVolatilityKind volatilityKind = getVolatilityKind();
            // Both null and VOLATILE are left out; on import an absent key becomes VOLATILE, so a
            // null kind is not preserved across a round trip.
            if (volatilityKind != null && !PgImplModel.eq(volatilityKind, PgVolatilityKind.VOLATILE)) {
              consumer.accept("VolatilityKind", PropertyConverter.export(volatilityKind));
            }
            String argumentsDefinition = getArgumentsDefinition();
            if (argumentsDefinition != null) {
              consumer.accept("ArgumentsDefinition", PropertyConverter.export(argumentsDefinition));
            }
            String resultsDefinition = getResultsDefinition();
            if (resultsDefinition != null) {
              consumer.accept("ResultsDefinition", PropertyConverter.export(resultsDefinition));
            }
            String languageName = getLanguageName();
            if (languageName != null) {
              consumer.accept("LanguageName", PropertyConverter.export(languageName));
            }
            // An empty list is not exported; import substitutes an empty list, so empty and absent
            // read back the same.
            List<String> configurationParameters = getConfigurationParameters();
            if (!configurationParameters.isEmpty()) {
              consumer.accept("ConfigurationParameters", PropertyConverter.exportListOfString(configurationParameters));
            }
            DasRoutine.Kind routineKind = getRoutineKind();
            // NONE is the default and is skipped; import falls back to NONE.
            if (routineKind != null && !PgImplModel.eq(routineKind, DasRoutine.Kind.NONE)) {
              consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
            }
            boolean returnsSet = isReturnsSet();
            if (returnsSet) {
              consumer.accept("ReturnsSet", PropertyConverter.export(returnsSet));
            }
            boolean strict = isStrict();
            if (strict) {
              consumer.accept("Strict", PropertyConverter.export(strict));
            }
            boolean securityDefiner = isSecurityDefiner();
            if (securityDefiner) {
              consumer.accept("SecurityDefiner", PropertyConverter.export(securityDefiner));
            }
            boolean leakproof = isLeakproof();
            if (leakproof) {
              consumer.accept("Leakproof", PropertyConverter.export(leakproof));
            }
            float cost = getCost();
            // Exact float comparison. Only a value that is bit-for-bit 100.0F is skipped; NaN
            // always compares unequal and is therefore exported.
            if (cost != 100.0F) {
              consumer.accept("Cost", PropertyConverter.export(cost));
            }
            float rows = getRows();
            if (rows != 1000.0F) {
              consumer.accept("Rows", PropertyConverter.export(rows));
            }
            PgRoutineConcurrencyKind concurrencyKind = getConcurrencyKind();
            // UNSAFE is the default concurrency kind; it is omitted here and restored on import
            // when the key is missing.
            if (concurrencyKind != null && !PgImplModel.eq(concurrencyKind, PgRoutineConcurrencyKind.UNSAFE)) {
              consumer.accept("ConcurrencyKind", PropertyConverter.export(concurrencyKind));
            }
            boolean window = isWindow();
            if (window) {
              consumer.accept("Window", PropertyConverter.export(window));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Delegates to the static form, so the same reset-to-default logic can fill any
            // PgRoutine, not just this light implementation.
            importProperties(this, _properties);
          }

          // missing properties are reset to their defaults
          static void importProperties(@NotNull PgRoutine _obj, @NotNull Map<String, String> _properties) {
            // Every key is fetched first; a missing key yields null, which each setter call below
            // turns into that property's default. Every property is therefore overwritten, not
            // merged with the object's current state.
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String sourceTextLength = _properties.get("SourceTextLength");
            String errors = _properties.get("Errors");
            String invalid = _properties.get("Invalid");
            String stateNumber = _properties.get("StateNumber");
            String volatilityKind = _properties.get("VolatilityKind");
            String argumentsDefinition = _properties.get("ArgumentsDefinition");
            String resultsDefinition = _properties.get("ResultsDefinition");
            String languageName = _properties.get("LanguageName");
            String configurationParameters = _properties.get("ConfigurationParameters");
            String routineKind = _properties.get("RoutineKind");
            String returnsSet = _properties.get("ReturnsSet");
            String strict = _properties.get("Strict");
            String securityDefiner = _properties.get("SecurityDefiner");
            String leakproof = _properties.get("Leakproof");
            String cost = _properties.get("Cost");
            String rows = _properties.get("Rows");
            String concurrencyKind = _properties.get("ConcurrencyKind");
            String window = _properties.get("Window");
            // Each fallback value here must equal the value the export method skips, or a default
            // written by one side would not be recognised by the other.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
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
            _obj.setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
            _obj.setReturnsSet(returnsSet != null ? PropertyConverter.importBoolean(returnsSet) : false);
            _obj.setStrict(strict != null ? PropertyConverter.importBoolean(strict) : false);
            _obj.setSecurityDefiner(securityDefiner != null ? PropertyConverter.importBoolean(securityDefiner) : false);
            _obj.setLeakproof(leakproof != null ? PropertyConverter.importBoolean(leakproof) : false);
            _obj.setCost(cost != null ? PropertyConverter.importFloat(cost) : 100.0F);
            _obj.setRows(rows != null ? PropertyConverter.importFloat(rows) : 1000.0F);
            _obj.setConcurrencyKind(concurrencyKind != null ? PgPropertyConverter.importPgRoutineConcurrencyKind(concurrencyKind) : PgRoutineConcurrencyKind.UNSAFE);
            _obj.setWindow(window != null ? PropertyConverter.importBoolean(window) : false);
          }

          /**
           * Kept in constant-name order; _DEFAULTS relies on this exact order, so reordering one
           * array without the other shifts every default.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {ARGUMENTS_DEFINITION, COMMENT, CONCURRENCY_KIND, CONFIGURATION_PARAMETERS,
              COST, ERRORS, FACELESS, INVALID, LANGUAGE_NAME, LEAKPROOF, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE,
              OBJECT_ID, OUTDATED, OWNER, RESULTS_DEFINITION, RETURNS_SET, ROUTINE_KIND, ROWS, SECURITY_DEFINER,
              SOURCE_TEXT_LENGTH, STATE_NUMBER, STRICT, VOLATILITY_KIND, WINDOW};
          /**
           * This array is positional: entry i is the default for _PROPERTIES[i], 27 entries in
           * each. For example, index 4 is COST → 100.0F and index 20 is ROWS → 1000.0F. Inserting
           * a property means inserting its default at the same index.
           */
          static final Object[] _DEFAULTS = {null, null, PgRoutineConcurrencyKind.UNSAFE, Collections.emptyList(), 100.0F, Collections.emptyList(), false, false, null, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, null, false, DasRoutine.Kind.NONE, 1000.0F, false, 0, 0L, false, PgVolatilityKind.VOLATILE, false};
          static final long _INTERNAL = 70785560L;
          static final BasicMetaReference<PgRoutine, ?>[] _REFERENCES = {LANGUAGE_REF};

          static final class LightRoutineArgument extends BaseModel.LightBaseRegularElement implements PgRoutineArgument {

            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.ARGUMENT;
            }

            @Override
            @Nullable
            public Routine getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<PgRoutineArgument> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public PgSchema getSchema() {
              return null;
            }
          }
        }
      }
    }
  }
}
