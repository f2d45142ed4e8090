package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgDataTypeSubCategory;
import com.intellij.database.dialects.postgres.model.properties.PgPropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {

    // packed flags: outdated at bit 2, dbms enum in bits 0..1
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * Alphabetical and index-aligned with _DEFAULTS; for example DBMS at index 1 defaults to
     * Dbms.POSTGRES.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
      LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false,
      null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {

      private @Nullable String myOwner = null;
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
        ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(),
        false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {

        /**
         * Zero is the default state number; a zero value is not exported.
         */
        private long myStateNumber = 0L;
        private @Nullable String myOwner = null;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
          0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightDefType extends BaseModel.LightBaseRegularElement implements PgDefType {

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            // Bit 9 (mask 512) holds outdated. The other fields of this class use bits 0..8, so
            // the highest bit stays well inside a short.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 9, 512);
          }

          private @Nullable String myOwner = null;

          @Override
          public @Nullable String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            // Every setter calls checkFrozen before writing, so no field changes once the object
            // is frozen.
            myOwner = deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            // Bit 8 (mask 256); it must not overlap the enum ranges at bits 0..6.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 8, 256);
          }

          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {
            return myStateNumber;
          }

          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            myStateNumber = stateNumber;
          }

          @Override
          public @NotNull PgDataTypeSubKind getSubKind() {
            // Mask 112 is binary 1110000: three bits starting at bit 4, so at most 8 distinct
            // sub-kind codes fit. A larger enum would spill into the notNull bit 7.
            PgDataTypeSubKind ret = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 4, 112), PgDataTypeSubKind.class);
            return ret;
          }

          @Override
          public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
            checkFrozen();
            // Writes only bits 4..6; subCategory, notNull, faceless and outdated share this short
            // and keep their bits.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(subKind), 4, 112);
          }

          private @Nullable String myDefinition = null;

          @Override
          public @Nullable String getDefinition() {
            return myDefinition;
          }

          @Override
          public void setDefinition(@Nullable String definition) {
            checkFrozen();
            myDefinition = deduplicateNullable(definition);
          }

          /**
           * Starts as an empty list, never null. The nullable setter still passes its argument
           * through immutable.
           */
          private @NotNull List<String> myLabels = immutable(Collections.emptyList());

          @Override
          public @NotNull List<String> getLabels() {
            return myLabels;
          }

          @Override
          public void setLabels(@Nullable List<String> labels) {
            checkFrozen();
            myLabels = immutable(labels);
          }

          @Override
          public void setLabels(String... labels) {
            // A null array makes Arrays.asList throw NullPointerException. Callers wanting to
            // clear the labels use the List overload.
            setLabels(Arrays.asList(labels));
          }

          private @Nullable String myDefaultExpression = null;

          @Override
          public @Nullable String getDefaultExpression() {
            return myDefaultExpression;
          }

          @Override
          public void setDefaultExpression(@Nullable String defaultExpression) {
            checkFrozen();
            myDefaultExpression = deduplicateNullable(defaultExpression);
          }

          @Override
          public boolean isNotNull() {
            // Bit 7 (mask 128) sits just above the sub-kind range 4..6.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setNotNull(boolean notNull) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 7, 128);
          }

          /**
           * Long.MIN_VALUE means no base type id. The same sentinel is skipped on export and
           * restored on import.
           */
          private long myBaseTypeId = Long.MIN_VALUE;

          @Override
          public long getBaseTypeId() {
            return myBaseTypeId;
          }

          @Override
          public void setBaseTypeId(long baseTypeId) {
            checkFrozen();
            myBaseTypeId = baseTypeId;
          }

          @Override
          public @NotNull PgDataTypeSubCategory getSubCategory() {
            // Mask 15 covers bits 0..3, so at most 16 sub-category codes fit before colliding with
            // sub-kind at bit 4.
            PgDataTypeSubCategory ret = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 15), PgDataTypeSubCategory.class);
            return ret;
          }

          @Override
          public void setSubCategory(@NotNull PgDataTypeSubCategory subCategory) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(subCategory), 0, 15);
          }

          @Override
          public @Nullable PgDefType getBaseType() {
            return null;
          }

          /**
           * A type definition is a leaf in this model.
           */
          public boolean hasChildren() {
            return false;
          }

          /**
           * Emits only values that differ from their defaults, so the output stays short. An
           * absent key therefore means "default", which importProperties relies on.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // NO_NAME is the stored default for a name, so it is treated like an absent name and
            // not written.
            if (name != null && !eq(name, ModelConsts.NO_NAME)) {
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
            long stateNumber = getStateNumber();
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            PgDataTypeSubKind subKind = getSubKind();
            // NONE is the default sub-kind and is omitted, just like false booleans and zero state
            // numbers.
            if (subKind != null && !eq(subKind, PgDataTypeSubKind.NONE)) {
              consumer.accept("SubKind", PropertyConverter.export(subKind));
            }
            String definition = getDefinition();
            if (definition != null) {
              consumer.accept("Definition", PropertyConverter.export(definition));
            }
            List<String> labels = getLabels();
            // An empty list is the default and produces no Labels key.
            if (!labels.isEmpty()) {
              consumer.accept("Labels", PropertyConverter.exportListOfString(labels));
            }
            String defaultExpression = getDefaultExpression();
            if (defaultExpression != null) {
              consumer.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
            }
            boolean notNull = isNotNull();
            if (notNull) {
              consumer.accept("NotNull", PropertyConverter.export(notNull));
            }
            long baseTypeId = getBaseTypeId();
            // Mirrors the ObjectId test: the Long.MIN_VALUE sentinel is never exported.
            if (baseTypeId != Long.MIN_VALUE) {
              consumer.accept("BaseTypeId", PropertyConverter.export(baseTypeId));
            }
            PgDataTypeSubCategory subCategory = getSubCategory();
            if (subCategory != null && !eq(subCategory, PgDataTypeSubCategory.NONE)) {
              consumer.accept("SubCategory", PropertyConverter.export(subCategory));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Delegates to the static form so the same key-to-setter mapping serves every caller.
            importProperties(this, _properties);
          }

          // every property missing from the map is reset to its default
          static void importProperties(@NotNull PgDefType _obj, @NotNull Map<String, String> _properties) {
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String stateNumber = _properties.get("StateNumber");
            String subKind = _properties.get("SubKind");
            String definition = _properties.get("Definition");
            String labels = _properties.get("Labels");
            String defaultExpression = _properties.get("DefaultExpression");
            String notNull = _properties.get("NotNull");
            String baseTypeId = _properties.get("BaseTypeId");
            String subCategory = _properties.get("SubCategory");
            // All keys are read first, then every setter runs. Each setter calls checkFrozen, so
            // importing into a frozen object fails as a setter would.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            // A missing StateNumber becomes 0L, matching the field initializer and the export skip
            // test.
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setSubKind(subKind != null ? PgBasePropertyConverter.importPgDataTypeSubKind(subKind) : PgDataTypeSubKind.NONE);
            _obj.setDefinition(definition != null ? PropertyConverter.importString(definition) : null);
            // Labels fall back to an empty list, not null, keeping getLabels non-null.
            _obj.setLabels(labels != null ? PropertyConverter.importListOfString(labels) : Collections.emptyList());
            _obj.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
            _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
            _obj.setBaseTypeId(baseTypeId != null ? PropertyConverter.importLong(baseTypeId) : Long.MIN_VALUE);
            // NONE is the fallback for both enums. getSubKind and getSubCategory are declared
            // @NotNull, and this keeps them non-null after import.
            _obj.setSubCategory(subCategory != null ? PgPropertyConverter.importPgDataTypeSubCategory(subCategory) : PgDataTypeSubCategory.NONE);
          }

          /**
           * Keep this array in alphabetical order and index-aligned with _DEFAULTS below:
           * _DEFAULTS[i] is the default of _PROPERTIES[i]. Adding a property means inserting into
           * both arrays at the same position.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {LightDefType.BASE_TYPE_ID, LightDefType.COMMENT,
            LightDefType.DEFAULT_EXPRESSION, LightDefType.DEFINITION, LightDefType.FACELESS,
            LightDefType.LABELS, LightDefType.NAME, LightDefType.NAME_QUOTED,
            LightDefType.NAME_SCRIPTED, LightDefType.NAME_SURROGATE, LightDefType.NOT_NULL,
            LightDefType.OBJECT_ID, LightDefType.OUTDATED, LightDefType.OWNER,
            LightDefType.STATE_NUMBER, LightDefType.SUB_CATEGORY, LightDefType.SUB_KIND};
          /**
           * These must match the fallbacks in importProperties and the skip tests in
           * exportProperties. Otherwise an exported, then re-imported object would not equal the
           * original.
           */
          static final Object[] _DEFAULTS = {Long.MIN_VALUE, null, null, null, false, Collections.emptyList(),
            ModelConsts.NO_NAME, false, false, false, false, Long.MIN_VALUE, false, null, 0L,
            PgDataTypeSubCategory.NONE, PgDataTypeSubKind.NONE};
          static final long _INTERNAL = 4148L;
          static final BasicMetaReference<PgDefType, ?>[] _REFERENCES = {LightDefType.BASE_TYPE_REF};
        }
      }
    }
  }
}
