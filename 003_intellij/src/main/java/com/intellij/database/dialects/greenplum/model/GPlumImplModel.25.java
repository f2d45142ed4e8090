package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts the storage to ModelTextStorage, so it must always be given that type.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, textStorage -> new GPlumImplModel((ModelTextStorage)textStorage)
  );

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {

    // compact storage of a boolean and a nullable enum property
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    /**
     * Same positional rule as the column defaults: DBMS defaults to GREENPLUM, STARTUP_TIME to 0,
     * and TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
        ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {

        private long myStateNumber = 0;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0,
          ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightForeignTable extends LightBaseRegularElement implements GPlumForeignTable {
          private long myStateNumber = 0;
          static final Object[] _DEFAULTS = {Collections.emptyList(), null, false, Collections.emptyList(), false, ModelConsts.NO_NAME,
            false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, null, 0L, Collections.emptySet(), false, false};
          static final BasicMetaReference<GPlumForeignTable, ?>[] _REFERENCES = null;

          static final class LightForeignTableColumn extends LightBaseRegularElement implements GPlumForeignTableColumn {

            @Override
            @NotNull
            public BasicMetaObject<GPlumForeignTableColumn> getMetaObject() {
              return META;
            }

            private long myStateNumber = 0;

            @Override
            public long getStateNumber() {
              return myStateNumber;
            }

            @Override
            public void setStateNumber(long stateNumber) {
              // Every setter runs checkFrozen before writing, so the check happens before any
              // state changes.
              checkFrozen();
              myStateNumber = stateNumber;
            }

            static final BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, DATA_TYPE, DEFAULT_EXPRESSION, INHERITED, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OPTIONS, OUTDATED, POSITION, STATE_NUMBER, TYPE_ID};
            /**
             * Defaults match _PROPERTIES by position, and both arrays follow the alphabetical
             * order of the property names, so adding a property means inserting its default at the
             * same index. Here the 14 entries line up one for one, ending with TYPE_ID mapped to
             * Long.MIN_VALUE.
             */
            static final Object[] _DEFAULTS = {null, ModelConsts.NO_DATA_TYPE, null, false, ModelConsts.NO_NAME, false, false, false, false, Collections.emptyList(), false, (short)0, 0L, Long.MIN_VALUE};
            static final long _INTERNAL = 15L;
            static final BasicMetaReference<GPlumForeignTableColumn, ?>[] _REFERENCES = {TYPE_REF};
            static BasicMetaObject<GPlumForeignTableColumn> META = new BasicMetaObject<>(
              ObjectKind.COLUMN, GPlumForeignTableColumn.class, LightForeignTableColumn::new, LightForeignTableColumn::importProperties,
              _PROPERTIES,
              _REFERENCES, _DEFAULTS, _INTERNAL, null);

            /**
             * Shared importer used both by META and by the instance method below. Every property
             * falls back to its default when its key is absent, so a map missing all keys resets
             * the object to defaults rather than leaving earlier values.
             */
            static void importProperties(@NotNull GPlumForeignTableColumn _obj, @NotNull Map<String, String> _properties) {
              String _property$Position = _properties.get("Position");
              String _property$Name = _properties.get("Name");
              String _property$NameSurrogate = _properties.get("NameSurrogate");
              String _property$NameScripted = _properties.get("NameScripted");
              String _property$NameQuoted = _properties.get("NameQuoted");
              String _property$Comment = _properties.get("Comment");
              String _property$Outdated = _properties.get("Outdated");
              String _property$Options = _properties.get("Options");
              String _property$DataType = _properties.get("DataType");
              String _property$NotNull = _properties.get("NotNull");
              String _property$StateNumber = _properties.get("StateNumber");
              String _property$Inherited = _properties.get("Inherited");
              String _property$DefaultExpression = _properties.get("DefaultExpression");
              String _property$TypeId = _properties.get("TypeId");

              _obj.setPosition(_property$Position != null ? PropertyConverter.importShort(_property$Position) : (short)0);
              _obj.setName(_property$Name != null ? PropertyConverter.importString(_property$Name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(_property$NameSurrogate != null ? PropertyConverter.importBoolean(_property$NameSurrogate) : false);
              _obj.setNameScripted(_property$NameScripted != null ? PropertyConverter.importBoolean(_property$NameScripted) : false);
              _obj.setNameQuoted(_property$NameQuoted != null ? PropertyConverter.importBoolean(_property$NameQuoted) : false);
              _obj.setComment(_property$Comment != null ? PropertyConverter.importString(_property$Comment) : null);
              _obj.setOutdated(_property$Outdated != null ? PropertyConverter.importBoolean(_property$Outdated) : false);
              // An absent key yields an empty list, never null. exportProperties calls isEmpty on
              // the result without a null check.
              _obj.setOptions(_property$Options != null ? PropertyConverter.importListOfString(_property$Options) : Collections.emptyList());
              _obj.setDataType(_property$DataType != null ? PropertyConverter.importDataType(_property$DataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(_property$NotNull != null ? PropertyConverter.importBoolean(_property$NotNull) : false);
              _obj.setStateNumber(_property$StateNumber != null ? PropertyConverter.importLong(_property$StateNumber) : 0L);
              _obj.setInherited(_property$Inherited != null ? PropertyConverter.importBoolean(_property$Inherited) : false);
              _obj.setDefaultExpression(_property$DefaultExpression != null ? PropertyConverter.importString(_property$DefaultExpression) : null);
              _obj.setTypeId(_property$TypeId != null ? PropertyConverter.importLong(_property$TypeId) : Long.MIN_VALUE);
            }

            /**
             * Columns are leaves. Their META registers no child meta objects.
             */
            public boolean hasChildren() {
              return false;
            }

            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              // A position of 0 is treated as unset and not written, so a real position must be
              // nonzero to survive export.
              short _Position = getPosition();
              if (_Position != 0) {
                consumer.accept("Position", PropertyConverter.export(_Position));
              }
              String _Name = getName();
              // Both null and NO_NAME count as "no name" and produce no "Name" entry. On import, a
              // missing entry comes back as NO_NAME, not null.
              if (_Name != null && !GPlumImplModel.eq(_Name, ModelConsts.NO_NAME)) {
                consumer.accept("Name", PropertyConverter.export(_Name));
              }
              boolean _NameSurrogate = isNameSurrogate();
              if (_NameSurrogate) {
                consumer.accept("NameSurrogate", PropertyConverter.export(_NameSurrogate));
              }
              boolean _NameScripted = isNameScripted();
              if (_NameScripted) {
                consumer.accept("NameScripted", PropertyConverter.export(_NameScripted));
              }
              boolean _NameQuoted = isNameQuoted();
              if (_NameQuoted) {
                consumer.accept("NameQuoted", PropertyConverter.export(_NameQuoted));
              }
              String _Comment = getComment();
              if (_Comment != null) {
                consumer.accept("Comment", PropertyConverter.export(_Comment));
              }
              boolean _Outdated = isOutdated();
              if (_Outdated) {
                consumer.accept("Outdated", PropertyConverter.export(_Outdated));
              }
              List<String> _Options = getOptions();
              if (!_Options.isEmpty()) {
                consumer.accept("Options", PropertyConverter.exportListOfString(_Options));
              }
              DataType _DataType = getDataType();
              // As with the name, a null data type and NO_DATA_TYPE are both omitted, and they are
              // restored as NO_DATA_TYPE.
              if (_DataType != null && !GPlumImplModel.eq(_DataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(_DataType));
              }
              boolean _NotNull = isNotNull();
              if (_NotNull) {
                consumer.accept("NotNull", PropertyConverter.export(_NotNull));
              }
              // Export leaves out every property that still holds its default, and
              // importProperties restores that same default when a key is missing. This keeps a
              // round trip lossless while the stored text stays short, so the skip values here
              // must stay in step with _DEFAULTS and the import fallbacks.
              long _StateNumber = getStateNumber();
              if (_StateNumber != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(_StateNumber));
              }
              boolean _Inherited = isInherited();
              if (_Inherited) {
                consumer.accept("Inherited", PropertyConverter.export(_Inherited));
              }
              String _DefaultExpression = getDefaultExpression();
              if (_DefaultExpression != null) {
                consumer.accept("DefaultExpression", PropertyConverter.export(_DefaultExpression));
              }
              // Long.MIN_VALUE marks an unset type id rather than 0. A type id of 0 is exported as
              // "TypeId", and only MIN_VALUE is dropped.
              long _TypeId = getTypeId();
              if (_TypeId != Long.MIN_VALUE) {
                consumer.accept("TypeId", PropertyConverter.export(_TypeId));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            @Override
            public boolean isInherited() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }

            @Override
            public void setInherited(boolean inherited) {
              checkFrozen();
              // Inherited is packed into one bit of _compact0 instead of having its own field.
              // applyCompact rewrites only the slice at offset 0, width 1, so other values packed
              // into the same byte are kept.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(inherited), 0, 1);
            }

            @Nullable
            private String myDefaultExpression = null;

            @Override
            @Nullable
            public String getDefaultExpression() {
              return myDefaultExpression;
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              // Null passes through and stays null, which matches the default, so export skips it.
              myDefaultExpression = GPlumImplModel.deduplicateNullable(defaultExpression);
            }

            private long myTypeId = Long.MIN_VALUE;

            @Override
            public long getTypeId() {
              return myTypeId;
            }

            @Override
            public void setTypeId(long typeId) {
              checkFrozen();
              myTypeId = typeId;
            }

            @Override
            @Nullable
            public PgGPlumBaseDefType getType() {
              return null;
            }
          }

          static final class LightRule extends LightRuleBase implements GPlumRule {
            static BasicMetaObject<GPlumRule> META = new BasicMetaObject<>(
              ObjectKind.RULE, GPlumRule.class, LightRule::new, LightRuleBase::importProperties,
              _PROPERTIES, _REFERENCES, _DEFAULTS, 4638L, null);


            @Override
            @NotNull
            public BasicMetaObject<GPlumRule> getMetaObject() {
              return META;
            }
          }

          static final class LightTrigger extends LightTriggerBase implements GPlumTrigger {
            static BasicMetaObject<GPlumTrigger> META = new BasicMetaObject<>(
              ObjectKind.TRIGGER, GPlumTrigger.class, LightTrigger::new, LightTriggerBase::importProperties,
              _PROPERTIES, _REFERENCES, _DEFAULTS, 14L, null);


            @Override
            @NotNull
            public BasicMetaObject<GPlumTrigger> getMetaObject() {
              return META;
            }
          }

          /**
           * A foreign table is modeled as VIRTUAL_TABLE. Checks, columns, rules and triggers are
           * the only child kinds it accepts, so a new child kind needs an entry in this array.
           */
          static BasicMetaObject<GPlumForeignTable> META = new BasicMetaObject<>(
            ObjectKind.VIRTUAL_TABLE, GPlumForeignTable.class, LightForeignTable::new, LightForeignTable::importProperties,
            _PROPERTIES, _REFERENCES, _DEFAULTS, 8522L, new BasicMetaObject[]{LightCheck.META, LightForeignTableColumn.META,
                                                                            LightRule.META, LightTrigger.META});

          @Override
          @NotNull
          public BasicMetaObject<GPlumForeignTable> getMetaObject() {
            return META;
          }
        }

        static final class LightView extends LightBaseRegularElement implements GPlumView {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.VIEW;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }
        }
      }
    }
  }
}
