package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    /**
     * This array runs parallel to _DEFAULTS below, matched by index. For example, DBMS defaults to
     * Greenplum and STARTUP_TIME defaults to 0.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    // region Properties
    // bit-packed storage for boolean and enum properties
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));
    // endregion

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      @Nullable
      private String myOwner = null;
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private long myStateNumber = 0L;
        @Nullable
        private String myOwner = null;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightDefType extends LightBaseRegularElement implements GPlumDefType {
          /**
           * This array runs parallel to _DEFAULTS: entry i of one pairs with entry i of the other.
           * Both follow the alphabetical order of the property names, so a property added here
           * needs its default at the same index.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {BASE_TYPE_ID, COMMENT, DEFAULT_EXPRESSION, DEFINITION, FACELESS, LABELS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OBJECT_ID, OUTDATED, OWNER, STATE_NUMBER, SUB_KIND};
          /**
           * These defaults are exactly the values that exportProperties leaves out and
           * importProperties falls back to. If they drift apart, an export followed by an import
           * no longer reproduces the element.
           */
          static final Object[] _DEFAULTS = {Long.MIN_VALUE, null, null, null, false, Collections.emptyList(), ModelConsts.NO_NAME, false, false, false, false, Long.MIN_VALUE, false, null, 0L, PgDataTypeSubKind.NONE};
          static final long _INTERNAL = 2074L;
          static final BasicMetaReference<GPlumDefType, ?>[] _REFERENCES = {BASE_TYPE_REF};

          /**
           * A type definition is a leaf, so it never reports children.
           */
          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) {
              $$$reportNull$$$0(15);
            }
            long objectId = getObjectId();
            // Long.MIN_VALUE marks an object id that was never assigned, so it is not written.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // A name equal to ModelConsts.NO_NAME counts as unnamed and is left out, matching the
            // import fallback.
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
            // NONE is the default sub-kind and is omitted, just like the other defaults.
            if (subKind != null && !eq(subKind, PgDataTypeSubKind.NONE)) {
              consumer.accept("SubKind", PropertyConverter.export(subKind));
            }
            String definition = getDefinition();
            if (definition != null) {
              consumer.accept("Definition", PropertyConverter.export(definition));
            }
            List<String> labels = getLabels();
            // An empty label list is the default, so the key appears only when at least one label
            // is present.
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
            if (baseTypeId != Long.MIN_VALUE) {
              consumer.accept("BaseTypeId", PropertyConverter.export(baseTypeId));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(16);
            }
            importProperties(this, _properties);
          }

          /**
           * Every property is assigned, including those whose key is absent. A missing key resets
           * that property to its default rather than keeping the previous value. The import is
           * therefore a full replacement, not a merge.
           */
          static void importProperties(@NotNull GPlumDefType _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(17);
            }
            if (_properties == null) {
              $$$reportNull$$$0(18);
            }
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
            // Each fallback here must equal the matching entry in _DEFAULTS and the skip condition
            // in exportProperties.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            // The sub-kind goes through the Postgres-base converter rather than PropertyConverter,
            // because its enum belongs to that dialect family.
            _obj.setSubKind(subKind != null ? PgBasePropertyConverter.importPgDataTypeSubKind(subKind) : PgDataTypeSubKind.NONE);
            _obj.setDefinition(definition != null ? PropertyConverter.importString(definition) : null);
            _obj.setLabels(labels != null ? PropertyConverter.importListOfString(labels) : Collections.emptyList());
            _obj.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
            _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
            _obj.setBaseTypeId(baseTypeId != null ? PropertyConverter.importLong(baseTypeId) : Long.MIN_VALUE);
          }

          // region Properties
          
          @Nullable
          private String myOwner = null;
          @Override
          @Nullable
          public String getOwner() {
            //noinspection ConstantConditions
            return myOwner;
          }
          
          @Override
          public void setOwner(@Nullable String val) {
            // checkFrozen runs before the field is touched, so a rejected call leaves the element
            // unchanged. The other setters follow the same order.
            checkFrozen();
            myOwner = deduplicateNullable(val);
          }
          
          @Override
          public boolean isFaceless() {
            // Faceless is read from the bit under mask 16, at offset 4, of the shared byte.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }
          
          @Override
          public void setFaceless(boolean val) {
            checkFrozen();
            // Only the mask-16 bit is rewritten, so the sub-kind and NotNull bits are kept.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(val), 4, 16);
          }
          
          private long myStateNumber = 0L;
          @Override
          public long getStateNumber() {
            return myStateNumber;
          }
          
          @Override
          public void setStateNumber(long val) {
            checkFrozen();
            myStateNumber = val;
          }
          
          @Override
          @NotNull
          public PgDataTypeSubKind getSubKind() {
            // The sub-kind code is taken from the three low bits. The enum therefore has at most
            // eight encodable codes in this slot.
            @NotNull PgDataTypeSubKind result = (PgDataTypeSubKind)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 7), PgDataTypeSubKind.class);
            if (result == null) {
              $$$reportNull$$$0(12);
            }
            return result;
          }
          
          @Override
          public void setSubKind(@NotNull PgDataTypeSubKind val) {
            if (val == null) {
              $$$reportNull$$$0(13);
            }
            checkFrozen();
            // Writing the sub-kind replaces only bits 0 through 2 and leaves the two flag bits
            // above them intact.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(val), 0, 7);
          }
          
          @Nullable
          private String myDefinition = null;
          @Override
          @Nullable
          public String getDefinition() {
            //noinspection ConstantConditions
            return myDefinition;
          }
          
          @Override
          public void setDefinition(@Nullable String val) {
            checkFrozen();
            myDefinition = deduplicateNullable(val);
          }
          
          @NotNull
          private List<String> myLabels = immutable(Collections.emptyList());
          @Override
          @NotNull
          public List<String> getLabels() {
            @NotNull List<String> result = myLabels;
            if (result == null) {
              $$$reportNull$$$0(14);
            }
            return result;
          }
          
          @Override
          public void setLabels(@Nullable List<String> val) {
            checkFrozen();
            // The stored list is always the result of immutable(...), never the caller's list
            // directly.
            myLabels = immutable(val);
          }
          @Override
          public void setLabels(String... val) {
            // The varargs form wraps the array and delegates, so both overloads share the frozen
            // check and the immutable wrapping.
            setLabels(Arrays.asList(val));
          }
          
          @Nullable
          private String myDefaultExpression = null;
          @Override
          @Nullable
          public String getDefaultExpression() {
            //noinspection ConstantConditions
            return myDefaultExpression;
          }
          
          @Override
          public void setDefaultExpression(@Nullable String val) {
            checkFrozen();
            myDefaultExpression = deduplicateNullable(val);
          }
          
          @Override
          public boolean isNotNull() {
            // NotNull is read from the bit under mask 8, at offset 3, between the sub-kind bits
            // and the Faceless bit.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }
          
          @Override
          public void setNotNull(boolean val) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(val), 3, 8);
          }
          
          /**
           * Long.MIN_VALUE means no base type id is set, and export skips it in that state.
           */
          private long myBaseTypeId = Long.MIN_VALUE;
          @Override
          public long getBaseTypeId() {
            return myBaseTypeId;
          }
          
          @Override
          public void setBaseTypeId(long val) {
            checkFrozen();
            myBaseTypeId = val;
          }
          // endregion
          // region Properties: reference resolve
          
          @Override
          @Nullable
          public GPlumDefType getBaseType() {
            return null;
          }
          // endregion
        }
      }
    }
  }
}
