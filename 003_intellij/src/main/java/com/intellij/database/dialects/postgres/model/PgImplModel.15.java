package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgIdentityKind;
import com.intellij.database.dialects.postgres.model.properties.PgPropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, o -> new PgImplModel((ModelTextStorage) o));


  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * This byte packs two column properties: the computed flag at (2, 4) and the nullable identity
     * kind at (0, 3). The accessors below must use the same pairs, or they read or overwrite the
     * wrong bits. The initial value means computed is false and identity kind is null.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    /**
     * Each entry here is the default for the property at the same index in _PROPERTIES, e.g. DBMS
     * is Dbms.POSTGRES, STARTUP_TIME is 0L and TIME_ZONES is an empty map. A new property needs
     * its default inserted at the matching index.
     */
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = (BasicMetaReference<PgDatabase, ?>[]) new BasicMetaReference<?, ?>[]{TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;

        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};

        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightLocalTable extends LightBaseRegularElement implements PgLocalTable {
          private int myHashCode;

          static final Object[] _DEFAULTS = new Object[]{Collections.emptyList(), null, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, false, null, null, false, 0L, Collections.emptySet(), false, Long.MIN_VALUE, false, false};

          static final BasicMetaReference<PgLocalTable, ?>[] _REFERENCES = (BasicMetaReference<PgLocalTable, ?>[]) new BasicMetaReference<?, ?>[]{TABLESPACE_REF};

          static final class LightLocalTableColumn extends LightBaseRegularElement implements PgLocalTableColumn {
            private @Nullable String myDefaultExpression = null;

            @Override
            public void setDefaultExpression(@Nullable String value) {
              // Every setter calls checkFrozen first, before any field is written.
              checkFrozen();
              myDefaultExpression = deduplicateNullable(value);
            }

            /**
             * Long.MIN_VALUE means no type id is set, so 0 remains an ordinary id. The same
             * sentinel is the default, the export skip value and the import fallback.
             */
            private long myTypeId = Long.MIN_VALUE;

            @Override
            public long getTypeId() {
              return myTypeId;
            }

            @Override
            public void setTypeId(long value) {
              checkFrozen();
              myTypeId = value;
            }

            // identity kind and the computed flag are packed into _compact0
            @Override
            public @Nullable PgIdentityKind getIdentityKind() {
              // extractNullableEnum maps the stored bits back to null when nothing was set, which
              // is the default produced by compactNullableEnum(null).
              return (PgIdentityKind) PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 3),
                                                                            PgIdentityKind.class);
            }

            @Override
            public void setIdentityKind(@Nullable PgIdentityKind value) {
              checkFrozen();
              // applyCompact starts from the current byte and replaces only the identity-kind
              // bits, so the computed flag keeps its value. setComputed relies on the same rule in
              // the other direction.
              _compact0 = (short) PropertyConverter.applyCompact(_compact0,
                                                                 PropertyConverter.compactNullableEnum(value), 0, 3);
            }

            @Override
            public boolean isComputed() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setComputed(boolean value) {
              checkFrozen();
              _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 2, 4);
            }

            /**
             * This always returns null. The column keeps only the raw TypeId, which is what gets
             * exported.
             */
            @Override
            public @Nullable PgGPlumBaseDefType getType() {
              return null;
            }

            /**
             * This always returns null. Only BelongingSequenceName is stored and exported for this
             * column.
             */
            @Override
            public @Nullable PgSequence getBelongingSequence() {
              return null;
            }


            /**
             * A column never has child elements.
             */
            public boolean hasChildren() {
              return false;
            }

            /**
             * Export all not default values of non-null properties to the {@code consumer}
             *
             * @param consumer Non-null consumer to which property names and string values are propagated in an undefined order
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              // A property is written only when it differs from its default, and import turns a
              // missing key back into that default. This keeps a round trip lossless. For example,
              // TypeId Long.MIN_VALUE is omitted, while TypeId 0 is exported.
              PgLocalTableColumn target = this;

              short $Position = target.getPosition();
              if ($Position != 0) consumer.accept("Position", PropertyConverter.export($Position));

              String $Name = target.getName();
              // Both null and NO_NAME are left out. On import a missing Name becomes NO_NAME, so a
              // null name comes back as NO_NAME.
              if ($Name != null && !eq($Name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export($Name));

              boolean $NameSurrogate = target.isNameSurrogate();
              if ($NameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export($NameSurrogate));

              boolean $NameScripted = target.isNameScripted();
              if ($NameScripted) consumer.accept("NameScripted", PropertyConverter.export($NameScripted));

              boolean $NameQuoted = target.isNameQuoted();
              if ($NameQuoted) consumer.accept("NameQuoted", PropertyConverter.export($NameQuoted));

              String $Comment = target.getComment();
              if ($Comment != null) consumer.accept("Comment", PropertyConverter.export($Comment));

              boolean $Outdated = target.isOutdated();
              if ($Outdated) consumer.accept("Outdated", PropertyConverter.export($Outdated));

              String $BelongingSequenceName = target.getBelongingSequenceName();
              if ($BelongingSequenceName != null)
                consumer.accept("BelongingSequenceName", PropertyConverter.export($BelongingSequenceName));

              DataType $DataType = target.getDataType();
              // As with Name, a null data type and NO_DATA_TYPE are both omitted and come back as
              // NO_DATA_TYPE.
              if ($DataType != null && !eq($DataType, ModelConsts.NO_DATA_TYPE))
                consumer.accept("DataType", PropertyConverter.export($DataType));

              boolean $NotNull = target.isNotNull();
              if ($NotNull) consumer.accept("NotNull", PropertyConverter.export($NotNull));

              long $StateNumber = target.getStateNumber();
              if ($StateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export($StateNumber));

              boolean $Inherited = target.isInherited();
              if ($Inherited) consumer.accept("Inherited", PropertyConverter.export($Inherited));

              String $DefaultExpression = target.getDefaultExpression();
              if ($DefaultExpression != null) consumer.accept("DefaultExpression", PropertyConverter.export($DefaultExpression));

              long $TypeId = target.getTypeId();
              if ($TypeId != Long.MIN_VALUE) consumer.accept("TypeId", PropertyConverter.export($TypeId));

              PgIdentityKind $IdentityKind = target.getIdentityKind();
              if ($IdentityKind != null) consumer.accept("IdentityKind", PropertyConverter.export($IdentityKind));

              boolean $Computed = target.isComputed();
              if ($Computed) consumer.accept("Computed", PropertyConverter.export($Computed));
            }

            /**
             * Assign values of properties from string map {@code _properties} to this element
             *
             * @param _properties Non-null map with property names and string values
             */
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              // The work lives in the static overload so that META can refer to it as
              // LightLocalTableColumn::importProperties.
              importProperties(this, _properties);
            }

            /**
             * Every setter runs even when its key is absent, so a missing key resets that property
             * to its default rather than keeping the current value. An empty map resets every
             * property, and keys not listed here are ignored.
             */
            static void importProperties(@NotNull PgLocalTableColumn _obj, @NotNull  Map<String, String> _properties) {
              String $Position = _properties.get("Position");
              String $Name = _properties.get("Name");
              String $NameSurrogate = _properties.get("NameSurrogate");
              String $NameScripted = _properties.get("NameScripted");
              String $NameQuoted = _properties.get("NameQuoted");
              String $Comment = _properties.get("Comment");
              String $Outdated = _properties.get("Outdated");
              String $BelongingSequenceName = _properties.get("BelongingSequenceName");
              String $DataType = _properties.get("DataType");
              String $NotNull = _properties.get("NotNull");
              String $StateNumber = _properties.get("StateNumber");
              String $Inherited = _properties.get("Inherited");
              String $DefaultExpression = _properties.get("DefaultExpression");
              String $TypeId = _properties.get("TypeId");
              String $IdentityKind = _properties.get("IdentityKind");
              String $Computed = _properties.get("Computed");

              // Each fallback repeats the matching entry in _DEFAULTS.
              _obj.setPosition($Position != null ? PropertyConverter.importShort($Position) : (short) 0);
              _obj.setName($Name != null ? PropertyConverter.importString($Name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate($NameSurrogate != null ? PropertyConverter.importBoolean($NameSurrogate) : false);
              _obj.setNameScripted($NameScripted != null ? PropertyConverter.importBoolean($NameScripted) : false);
              _obj.setNameQuoted($NameQuoted != null ? PropertyConverter.importBoolean($NameQuoted) : false);
              _obj.setComment($Comment != null ? PropertyConverter.importString($Comment) : null);
              _obj.setOutdated($Outdated != null ? PropertyConverter.importBoolean($Outdated) : false);
              _obj.setBelongingSequenceName($BelongingSequenceName != null ? PropertyConverter.importString($BelongingSequenceName) : null);
              _obj.setDataType($DataType != null ? PropertyConverter.importDataType($DataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull($NotNull != null ? PropertyConverter.importBoolean($NotNull) : false);
              _obj.setStateNumber($StateNumber != null ? PropertyConverter.importLong($StateNumber) : 0L);
              _obj.setInherited($Inherited != null ? PropertyConverter.importBoolean($Inherited) : false);
              _obj.setDefaultExpression($DefaultExpression != null ? PropertyConverter.importString($DefaultExpression) : null);
              _obj.setTypeId($TypeId != null ? PropertyConverter.importLong($TypeId) : Long.MIN_VALUE);
              // The identity kind is a Postgres-specific enum, so it is parsed by
              // PgPropertyConverter rather than the generic converter.
              _obj.setIdentityKind($IdentityKind != null ? PgPropertyConverter.importPgIdentityKind($IdentityKind) : null);
              _obj.setComputed($Computed != null ? PropertyConverter.importBoolean($Computed) : false);
            }

            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{BELONGING_SEQUENCE_NAME, COMMENT, COMPUTED, DATA_TYPE, DEFAULT_EXPRESSION, IDENTITY_KIND, INHERITED, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION, STATE_NUMBER, TYPE_ID};
            /**
             * Each default sits at the same index as its property in _PROPERTIES, e.g. index 13
             * POSITION is (short)0 and index 15 TYPE_ID is Long.MIN_VALUE. These values must match
             * the skips in exportProperties and the fallbacks in importProperties.
             */
            static final Object[] _DEFAULTS = new Object[]{null, null, false, ModelConsts.NO_DATA_TYPE, null, null, false, ModelConsts.NO_NAME, false, false, false, false, false, (short)0, 0L, Long.MIN_VALUE};

            static final long _INTERNAL = 15L;

            static final BasicMetaReference<PgLocalTableColumn, ?>[] _REFERENCES = (BasicMetaReference<PgLocalTableColumn, ?>[]) new BasicMetaReference<?, ?>[]{BELONGING_SEQUENCE_REF, TYPE_REF};

            static BasicMetaObject<PgLocalTableColumn> META = new BasicMetaObject<>(ObjectKind.COLUMN, PgLocalTableColumn.class, LightLocalTableColumn::new, LightLocalTableColumn::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

            @Override
            public @NotNull BasicMetaObject<PgLocalTableColumn> getMetaObject() {
              return META;
            }
          }

          static final class LightIndex extends LightIndexBase implements PgIndex {
            static BasicMetaObject<PgIndex> META = new BasicMetaObject<>(ObjectKind.INDEX, PgIndex.class, LightIndex::new, LightIndexBase::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 594020L, null);

            @Override
            public @NotNull BasicMetaObject<PgIndex> getMetaObject() {
              return META;
            }
          }

          /**
           * In this class the key has no parent, database, schema or families; those getters
           * return null or empty lists. Naming, identity and display values are all computed by
           * PgGeneratedModelUtil.
           */
          static final class LightKey extends LightBaseRegularElement implements PgKey {
            private int myHashCode;

            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.KEY;
            }

            @Override
            public @Nullable LocalTable getParent() {
              return null;
            }

            @Override
            public @Nullable ModNamingIdentifyingFamily<PgKey> getParentFamily() {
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

            @Override
            public @NotNull List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * This stores the given value as-is and does not compute anything. Until it is set,
             * getStoredHashCode returns 0.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Override
            public @Nullable String getRealName() {
              return PgGeneratedModelUtil.getRealName(this);
            }

            @Override
            public @Nullable String getNaturalName() {
              return PgGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            public @NotNull String identity() {
              // This is the same as identity(true).
              return identity(true);
            }

            @Override
            public @NotNull Iterable<? extends BasicElement> getPredecessors() {
              return PgGeneratedModelUtil.getPredecessors((BasicColumniation) this);
            }

            @Override
            public @NotNull boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            public @NotNull String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicKey) this);
            }

            public @NotNull String identity(boolean subCall) {
              return PgGeneratedModelUtil.identity((BasicElement) this, subCall);
            }

            public @NotNull String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            public boolean isDisabled() {
              return PgGeneratedModelUtil.isDisabled(this);
            }

            @Override
            public void setDisabled(boolean isDisabled) {
              PgGeneratedModelUtil.setDisabled(this, isDisabled);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }
          }
        }

      }

    }

  }
}
