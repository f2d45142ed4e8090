package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Postgres model implementation. Its META builds a model over a text storage, and the nested
 * Light* classes hold the elements of that model.
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * The factory casts its argument to ModelTextStorage, so the storage passed in must be one; any
   * other type fails with a ClassCastException when the model is built.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES,
    LightRoot.META,
    PgModel.class,
    (textStorage) -> new PgImplModel((ModelTextStorage)textStorage)  );


  static final class LightRoot extends LightBaseRoot implements PgRoot {

    /**
     * This array and _DEFAULTS are read in parallel: the default at index i belongs to the
     * property at index i. Both hold seven entries, for example STARTUP_TIME at index 5 pairs with
     * 0L. Adding, removing or reordering a property means editing both arrays in the same way.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{ DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES };
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * Null here, not an empty array, so code reading _REFERENCES must allow for null.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    private int myHashCode;

    // packed flags: a boolean at bit 2, a nullable enum in bits 0-1
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));


    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{ TABLESPACE_REF };

      private int myHashCode;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;


      static final class LightSchema extends LightBaseRegularElement implements PgSchema {

        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        private int myHashCode;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        private long myStateNumber = 0L;


        static final class LightForeignTable extends LightBaseRegularElement implements PgForeignTable {

          /**
           * There are twenty properties and _DEFAULTS has twenty values in the same order. For
           * example, OBJECT_ID at index 7 pairs with Long.MIN_VALUE, and SUCCESSOR_IDS at index 17
           * pairs with an empty set.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{ ANCESTOR_IDS, COMMENT, FACELESS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, OWNER, PARTITION, PARTITION_EXPRESSION, PARTITION_KEY, PARTITIONED, SERVER, STATE_NUMBER, SUCCESSOR_IDS, SYSTEM, TEMPORARY };
          static final Object[] _DEFAULTS = new Object[]{Collections.emptyList(), null, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, false, null, null, false, null, 0L, Collections.emptySet(), false, false};
          static final long _INTERNAL = 136202L;
          static final BasicMetaReference<PgForeignTable, ?>[] _REFERENCES = null;

          private int myHashCode;

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          private long myStateNumber = 0L;
          @NotNull
          private List<String> myOptions = PgImplModel.immutable(Collections.emptyList());


          static final class LightRule extends LightRuleBase implements PgRule {
            static BasicMetaObject<PgRule> META = new BasicMetaObject<PgRule>(ObjectKind.RULE, PgRule.class, LightRule::new, LightRuleBase::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 4638L, null);
            @NotNull
            @Override
            public BasicMetaObject<PgRule> getMetaObject() {
              return META;
            }
          }


          /**
           * A column of a foreign table. It reports no parent, parent family, database, schema or
           * families, and never has children, so callers navigating upward from it get null.
           */
          static final class LightForeignTableColumn extends LightBaseRegularElement implements PgForeignTableColumn {

            private int myHashCode;

            // packed booleans: name surrogate (bit 5), name scripted (4), name quoted (3), outdated (2), not null (1), inherited (0)
            private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Stored as a short, so a position must fit in -32768..32767. 0 is the default and is
             * not exported.
             */
            private short myPosition = 0;
            @NotNull
            private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
            @Nullable
            private String myComment = null;
            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;
            private long myStateNumber = 0L;
            @Nullable
            private String myDefaultExpression = null;
            /**
             * Long.MIN_VALUE marks an unset type id. exportProperties skips it, and
             * importProperties restores it when the key is absent.
             */
            private long myTypeId = Long.MIN_VALUE;
            @NotNull
            private List<String> myOptions = PgImplModel.immutable(Collections.emptyList());


            @NotNull
            @Override
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }
            @Nullable
            @Override
            public ForeignTable getParent() {
              return null;
            }
            @Nullable
            @Override
            public ModPositioningNamingFamily<PgForeignTableColumn> getParentFamily() {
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
             * No frozen check here, unlike the property setters. This only caches a hash value and
             * does not change a property.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }
            public int getStoredHashCode() {
              return myHashCode;
            }
            @Nullable
            @Override
            public String getRealName() {
              return PgGeneratedModelUtil.getRealName(this);
            }
            @Nullable
            @Override
            public String getNaturalName() {
              return PgGeneratedModelUtil.getNaturalName(this);
            }
            @NotNull
            @Override
            public String identity() {
              // The no-argument form always includes the surrogate part of the identity.
              return identity(true);
            }
            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              return PgGeneratedModelUtil.getPredecessors((BasicElement) this);
            }
            @NotNull
            @Override
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }
            @NotNull
            public String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement) this);
            }
            @NotNull
            public String identity(boolean includingSurrogate) {
              return PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
            }
            @NotNull
            public String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }
            @Override
            public boolean isAutoInc() {
              return PgGeneratedModelUtil.isAutoInc(this);
            }
            @Override
            public void setAutoInc(boolean autoInc) {
              PgGeneratedModelUtil.setAutoInc(this, autoInc);
            }
            @Nullable
            @Override
            public SequenceIdentity getSequenceIdentity() {
              return PgGeneratedModelUtil.getSequenceIdentity(this);
            }
            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
              PgGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
            }
            @Override
            public boolean isComputed() {
              return PgGeneratedModelUtil.isComputed(this);
            }
            @Override
            public void setComputed(boolean computed) {
              PgGeneratedModelUtil.setComputed(this, computed);
            }
            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }


            @Override
            public short getPosition() {
              return myPosition;
            }
            @Override
            public void setPosition(short position) {
              // The check runs before the field is written, so if it fails, the element is left as
              // it was. Every property setter below follows the same order.
              checkFrozen();
              myPosition = position;
            }
            @NotNull
            @Override
            public String getName() {
              return myName;
            }
            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Names pass through deduplicate both here and in the field initializer, so every
              // stored name takes the same path.
              myName = PgImplModel.deduplicate(name);
            }
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Only bit 5 is replaced. applyCompact keeps the other five flags in the byte.
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }
            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }
            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
            }
            @Override
            public @Nullable String getComment() {
              return myComment;
            }
            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              myComment = PgImplModel.deduplicateNullable(comment);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
            }
            @NotNull
            @Override
            public DataType getDataType() {
              return myDataType;
            }
            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 1, 2);
            }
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
            public boolean isInherited() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setInherited(boolean inherited) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(inherited), 0, 1);
            }
            @Nullable
            @Override
            public String getDefaultExpression() {
              return myDefaultExpression;
            }
            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              myDefaultExpression = PgImplModel.deduplicateNullable(defaultExpression);
            }

            @Override
            public long getTypeId() {
              return myTypeId;
            }
            @Override
            public void setTypeId(long typeId) {
              checkFrozen();
              myTypeId = typeId;
            }
            @NotNull
            @Override
            public List<String> getOptions() {
              return myOptions;
            }
            @Override
            public void setOptions(@Nullable List<String> options) {
              checkFrozen();
              // The parameter may be null. The stored list always goes through immutable, as the
              // initial empty list does.
              myOptions = PgImplModel.immutable(options);
            }
            @Override
            public void setOptions(String... options) {
              // Arrays.asList throws NullPointerException if the varargs array itself is null. Use
              // the List overload to pass null.
              setOptions(Arrays.asList(options));
            }
            @Nullable
            @Override
            public PgGPlumBaseDefType getType() {
              return null;
            }


            public boolean hasChildren() {
              return false;
            }


            /**
             * Only values that differ from their defaults are emitted. Each skipped default must
             * match the fallback in importProperties, or a round trip would change the element.
             * For example, position 0, name NO_NAME, false flags, state number 0, type id
             * Long.MIN_VALUE and empty options are all left out.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
              short _data_position = getPosition();
              if (_data_position != 0) {
                _consumer.accept("Position", PropertyConverter.export(_data_position));
              }
              String _data_name = getName();
              // getName is declared not null, so the null test only matters if that contract is
              // broken. The comparison against NO_NAME is what drops the default.
              if (_data_name != null && !PgImplModel.eq(_data_name, ModelConsts.NO_NAME)) {
                _consumer.accept("Name", PropertyConverter.export(_data_name));
              }
              boolean _data_nameSurrogate = isNameSurrogate();
              if (_data_nameSurrogate) {
                _consumer.accept("NameSurrogate", PropertyConverter.export(_data_nameSurrogate));
              }
              boolean _data_nameScripted = isNameScripted();
              if (_data_nameScripted) {
                _consumer.accept("NameScripted", PropertyConverter.export(_data_nameScripted));
              }
              boolean _data_nameQuoted = isNameQuoted();
              if (_data_nameQuoted) {
                _consumer.accept("NameQuoted", PropertyConverter.export(_data_nameQuoted));
              }
              String _data_comment = getComment();
              if (_data_comment != null) {
                _consumer.accept("Comment", PropertyConverter.export(_data_comment));
              }
              boolean _data_outdated = isOutdated();
              if (_data_outdated) {
                _consumer.accept("Outdated", PropertyConverter.export(_data_outdated));
              }
              DataType _data_dataType = getDataType();
              // DataType is compared with eq against NO_DATA_TYPE, so a type equal to the
              // placeholder is omitted even if it is a different instance.
              if (_data_dataType != null && !PgImplModel.eq(_data_dataType, ModelConsts.NO_DATA_TYPE)) {
                _consumer.accept("DataType", PropertyConverter.export(_data_dataType));
              }
              boolean _data_notNull = isNotNull();
              if (_data_notNull) {
                _consumer.accept("NotNull", PropertyConverter.export(_data_notNull));
              }
              long _data_stateNumber = getStateNumber();
              if (_data_stateNumber != 0L) {
                _consumer.accept("StateNumber", PropertyConverter.export(_data_stateNumber));
              }
              boolean _data_inherited = isInherited();
              if (_data_inherited) {
                _consumer.accept("Inherited", PropertyConverter.export(_data_inherited));
              }
              String _data_defaultExpression = getDefaultExpression();
              if (_data_defaultExpression != null) {
                _consumer.accept("DefaultExpression", PropertyConverter.export(_data_defaultExpression));
              }
              long _data_typeId = getTypeId();
              if (_data_typeId != Long.MIN_VALUE) {
                _consumer.accept("TypeId", PropertyConverter.export(_data_typeId));
              }
              List<String> _data_options = getOptions();
              // Only an empty list is skipped. A non-empty list is exported whole through
              // exportListOfString.
              if (!_data_options.isEmpty()) {
                _consumer.accept("Options", PropertyConverter.exportListOfString(_data_options));
              }
            }


            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }
            /**
             * All keys are read and converted before the first setter runs. If a conversion
             * throws, nothing on _obj has changed yet.
             */
            static void importProperties(@NotNull PgForeignTableColumn _obj, @NotNull Map<String, String> _properties) {
              String _prop_position = _properties.get("Position");
              String _prop_name = _properties.get("Name");
              String _prop_nameSurrogate = _properties.get("NameSurrogate");
              String _prop_nameScripted = _properties.get("NameScripted");
              String _prop_nameQuoted = _properties.get("NameQuoted");
              String _prop_comment = _properties.get("Comment");
              String _prop_outdated = _properties.get("Outdated");
              String _prop_dataType = _properties.get("DataType");
              String _prop_notNull = _properties.get("NotNull");
              String _prop_stateNumber = _properties.get("StateNumber");
              String _prop_inherited = _properties.get("Inherited");
              String _prop_defaultExpression = _properties.get("DefaultExpression");
              String _prop_typeId = _properties.get("TypeId");
              String _prop_options = _properties.get("Options");
              // Every property is assigned, including those missing from the map. A missing key
              // therefore resets that property to its default instead of keeping the value _obj
              // had before.
              short _val_position = _prop_position != null ? PropertyConverter.importShort(_prop_position) : (short) 0;
              String _val_name = _prop_name != null ? PropertyConverter.importString(_prop_name) : ModelConsts.NO_NAME;
              boolean _val_nameSurrogate = _prop_nameSurrogate != null ? PropertyConverter.importBoolean(_prop_nameSurrogate) : false;
              boolean _val_nameScripted = _prop_nameScripted != null ? PropertyConverter.importBoolean(_prop_nameScripted) : false;
              boolean _val_nameQuoted = _prop_nameQuoted != null ? PropertyConverter.importBoolean(_prop_nameQuoted) : false;
              String _val_comment = _prop_comment != null ? PropertyConverter.importString(_prop_comment) : null;
              boolean _val_outdated = _prop_outdated != null ? PropertyConverter.importBoolean(_prop_outdated) : false;
              DataType _val_dataType = _prop_dataType != null ? PropertyConverter.importDataType(_prop_dataType) : ModelConsts.NO_DATA_TYPE;
              boolean _val_notNull = _prop_notNull != null ? PropertyConverter.importBoolean(_prop_notNull) : false;
              long _val_stateNumber = _prop_stateNumber != null ? PropertyConverter.importLong(_prop_stateNumber) : 0L;
              boolean _val_inherited = _prop_inherited != null ? PropertyConverter.importBoolean(_prop_inherited) : false;
              String _val_defaultExpression = _prop_defaultExpression != null ? PropertyConverter.importString(_prop_defaultExpression) : null;
              // Long.MIN_VALUE is the same unset marker that exportProperties omits. An absent
              // "TypeId" key restores it.
              long _val_typeId = _prop_typeId != null ? PropertyConverter.importLong(_prop_typeId) : Long.MIN_VALUE;
              List<String> _val_options = _prop_options != null ? PropertyConverter.importListOfString(_prop_options) : Collections.emptyList();
              // The setters run in the order the properties are declared. Each one goes through
              // the frozen check, so importing into a frozen element fails at the first setter,
              // before any value is written.
              _obj.setPosition(_val_position);
              _obj.setName(_val_name);
              _obj.setNameSurrogate(_val_nameSurrogate);
              _obj.setNameScripted(_val_nameScripted);
              _obj.setNameQuoted(_val_nameQuoted);
              _obj.setComment(_val_comment);
              _obj.setOutdated(_val_outdated);
              _obj.setDataType(_val_dataType);
              _obj.setNotNull(_val_notNull);
              _obj.setStateNumber(_val_stateNumber);
              _obj.setInherited(_val_inherited);
              _obj.setDefaultExpression(_val_defaultExpression);
              _obj.setTypeId(_val_typeId);
              _obj.setOptions(_val_options);
            }
          }
        }
      }
    }
  }
}
