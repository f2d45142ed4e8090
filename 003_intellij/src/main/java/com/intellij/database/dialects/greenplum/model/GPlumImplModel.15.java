package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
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

/**
 * Greenplum model whose nested Light classes follow the object tree: root, database, schema, local
 * table, and the local table's columns, indexes and keys.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Binds Dbms.GREENPLUM to the root meta object and to the constructor used to create the model.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM,
    LightRoot.META,
    GPlumModel.class,
    GPlumImplModel::new
  );

  /*package*/static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    /**
     * Cached hash code of the root, kept in a field.
     */
    private int myHashCode;

    // Packed storage for a boolean flag and a nullable enum value
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /*package*/static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES
    };
    /*package*/static final Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };
    /*package*/static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    /*package*/static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE marks an unset object id and matches the Long.MIN_VALUE entry in _DEFAULTS.
       */
      private long myObjectId = Long.MIN_VALUE;
      /**
       * The name starts as NO_NAME, passed through deduplicate like every later value, so it is
       * never null.
       */
      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
      /*package*/static final Object[] _DEFAULTS = {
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
        Long.MIN_VALUE
      };
      /*package*/static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        TABLESPACE_REF
      };

      /*package*/static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
        /*package*/static final Object[] _DEFAULTS = {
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
          false
        };
        /*package*/static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        /*package*/static final class LightLocalTable extends LightBaseRegularElement implements GPlumLocalTable {
          private int myHashCode;
          private long myObjectId = Long.MIN_VALUE;
          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
          /*package*/static final Object[] _DEFAULTS = {
            Collections.emptyList(),
            null,
            false,
            Collections.emptyList(),
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            Collections.emptyList(),
            false,
            null,
            null,
            0L,
            Collections.emptySet(),
            false,
            Long.MIN_VALUE,
            false,
            false
          };
          /*package*/static final BasicMetaReference<GPlumLocalTable, ?>[] _REFERENCES = new BasicMetaReference[]{
            TABLESPACE_REF
          };

          /*package*/static final class LightLocalTableColumn extends LightBaseRegularElement implements GPlumLocalTableColumn {
            @Override
            public void setInherited(boolean inherited) {
              // The frozen check runs before the packed byte is touched, so a frozen element is
              // never partly changed.
              checkFrozen();
                if (inherited) {
                  // Rewrites only bit 0 (mask 1) of the packed byte, leaving the other bits as
                  // they were. The two branches differ only in the value stored.
                  _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(true), 0, 1);
                }
                else {
                  _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(false), 0, 1);
                }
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
              // Goes through deduplicateNullable because null is a legal value here, unlike the
              // name, which uses deduplicate.
              myDefaultExpression = GPlumImplModel.deduplicateNullable(defaultExpression);
            }
            /**
             * Long.MIN_VALUE stands for no type id. Import uses it when "TypeId" is missing and
             * export skips it.
             */
            private long myTypeId = Long.MIN_VALUE;
            @Override
            public long getTypeId() {
              return myTypeId;
            }
            @Override
            public void setTypeId(long typeId) {
              checkFrozen();
              // Any long is accepted, but Long.MIN_VALUE is read back as having no type id.
              myTypeId = typeId;
            }
            @Override
            @Nullable
            public PgGPlumBaseDefType getType() {
              // Returns null whatever myTypeId holds.
              return null;
            }
            @Override
            @Nullable
            public GPlumSequence getBelongingSequence() {
              // Returns null whatever the belonging sequence name holds.
              return null;
            }
            /*package*/static final Object[] _DEFAULTS = {
              null,
              null,
              ModelConsts.NO_DATA_TYPE,
              null,
              false,
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              false,
              false,
              (short)0,
              0L,
              Long.MIN_VALUE
            };
            /*package*/static final BasicMetaProperty<?>[] _PROPERTIES = {
              BELONGING_SEQUENCE_NAME,
              COMMENT,
              DATA_TYPE,
              DEFAULT_EXPRESSION,
              INHERITED,
              NAME,
              NAME_QUOTED,
              NAME_SCRIPTED,
              NAME_SURROGATE,
              NOT_NULL,
              OUTDATED,
              POSITION,
              STATE_NUMBER,
              TYPE_ID
            };
            /*package*/static final BasicMetaReference<GPlumLocalTableColumn, ?>[] _REFERENCES = new BasicMetaReference[]{
              BELONGING_SEQUENCE_REF,
              TYPE_REF
            };
            /*package*/static BasicMetaObject<GPlumLocalTableColumn> META = new BasicMetaObject<GPlumLocalTableColumn>(
              ObjectKind.COLUMN,
              GPlumLocalTableColumn.class,
              LightLocalTableColumn::new,
              LightLocalTableColumn::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              15L,
              null
            );
            /**
             * Every column shares the single static META, which holds its properties, references
             * and defaults.
             */
            @Override
            @NotNull
            public BasicMetaObject<GPlumLocalTableColumn> getMetaObject() {
              return META;
            }
            /**
             * A key that is absent from the map resets its property to the default rather than
             * keeping the current value. Importing a partial map into an existing column therefore
             * clears every property it does not name. The key strings must match the ones
             * exportProperties writes.
             */
            static void importProperties(@NotNull GPlumLocalTableColumn _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String belongingSequenceName = _properties.get("BelongingSequenceName");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              String stateNumber = _properties.get("StateNumber");
              String inherited = _properties.get("Inherited");
              String defaultExpression = _properties.get("DefaultExpression");
              String typeId = _properties.get("TypeId");

              // A missing "Position" becomes 0, and export leaves 0 out in turn.
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setBelongingSequenceName(belongingSequenceName != null ? PropertyConverter.importString(belongingSequenceName) : null);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
              _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
              _obj.setInherited(inherited != null ? PropertyConverter.importBoolean(inherited) : false);
              _obj.setDefaultExpression(defaultExpression != null ? PropertyConverter.importString(defaultExpression) : null);
              // Falls back to the no-type sentinel, not 0, to match the TYPE_ID default.
              _obj.setTypeId(typeId != null ? PropertyConverter.importLong(typeId) : Long.MIN_VALUE);
            }
            /**
             * A property is written only when it differs from the default that importProperties
             * substitutes for a missing key. Exporting and then importing therefore gives back the
             * same values. For example, a column with position 0, no comment and typeId
             * Long.MIN_VALUE emits none of those three entries.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              {
                short _val = getPosition();
                if (_val != 0) {
                  consumer.accept("Position", PropertyConverter.export(_val));
                }
              }
              {
                String _val = getName();
                // The comparison goes through eq against NO_NAME, so the placeholder name is never
                // written out.
                if (_val != null && !GPlumImplModel.eq(_val, ModelConsts.NO_NAME)) {
                  consumer.accept("Name", PropertyConverter.export(_val));
                }
              }
              {
                boolean _val = isNameSurrogate();
                if (_val != false) {
                  consumer.accept("NameSurrogate", PropertyConverter.export(_val));
                }
              }
              {
                boolean _val = isNameScripted();
                if (_val != false) {
                  consumer.accept("NameScripted", PropertyConverter.export(_val));
                }
              }
              {
                boolean _val = isNameQuoted();
                if (_val != false) {
                  consumer.accept("NameQuoted", PropertyConverter.export(_val));
                }
              }
              {
                String _val = getComment();
                if (_val != null) {
                  consumer.accept("Comment", PropertyConverter.export(_val));
                }
              }
              {
                boolean _val = isOutdated();
                if (_val != false) {
                  consumer.accept("Outdated", PropertyConverter.export(_val));
                }
              }
              {
                String _val = getBelongingSequenceName();
                if (_val != null) {
                  consumer.accept("BelongingSequenceName", PropertyConverter.export(_val));
                }
              }
              {
                DataType _val = getDataType();
                // NO_DATA_TYPE is the default, so only a real data type is exported.
                if (_val != null && !GPlumImplModel.eq(_val, ModelConsts.NO_DATA_TYPE)) {
                  consumer.accept("DataType", PropertyConverter.export(_val));
                }
              }
              {
                boolean _val = isNotNull();
                if (_val != false) {
                  consumer.accept("NotNull", PropertyConverter.export(_val));
                }
              }
              {
                long _val = getStateNumber();
                // A state number of 0 is the default and is omitted.
                if (_val != 0L) {
                  consumer.accept("StateNumber", PropertyConverter.export(_val));
                }
              }
              {
                boolean _val = isInherited();
                if (_val != false) {
                  consumer.accept("Inherited", PropertyConverter.export(_val));
                }
              }
              {
                String _val = getDefaultExpression();
                if (_val != null) {
                  consumer.accept("DefaultExpression", PropertyConverter.export(_val));
                }
              }
              {
                long _val = getTypeId();
                // Long.MIN_VALUE, not 0, means no type id. A typeId of 0 is still exported as
                // "TypeId", and only the sentinel is left out.
                if (_val != Long.MIN_VALUE) {
                  consumer.accept("TypeId", PropertyConverter.export(_val));
                }
              }
            }
            /**
             * Delegates to the static form, so this method and the importer registered in META
             * share one code path.
             */
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }
            /**
             * A column has no child families, so this is always false.
             */
            public boolean hasChildren() {
              return false;
            }
            /*package*/static final long _INTERNAL = 15L;
          }

          /*package*/static final class LightIndex extends LightIndexBase implements GPlumIndex {
            /*package*/static BasicMetaObject<GPlumIndex> META = new BasicMetaObject<GPlumIndex>(
              ObjectKind.INDEX,
              GPlumIndex.class,
              LightIndex::new,
              LightIndexBase::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              594020L,
              null
            );
            /**
             * Every index shares the single static META.
             */
            @Override
            @NotNull
            public BasicMetaObject<GPlumIndex> getMetaObject() {
              return META;
            }
          }

          /*package*/static final class LightKey extends LightBaseRegularElement implements GPlumKey {
            @Override
            @NotNull
            public ObjectKind getKind() {
              ObjectKind result = ObjectKind.KEY;
              return result;
            }
            /**
             * A key reports no parent table.
             */
            @Override
            @Nullable
            public LocalTable getParent() {
              return null;
            }
            /**
             * A key reports no parent family.
             */
            @Override
            @Nullable
            public ModNamingIdentifyingFamily<GPlumKey> getParentFamily() {
              return null;
            }
            /**
             * Callers walking up from this key reach no database.
             */
            @Override
            public BasicDatabase getDatabase() { return null; }
            /**
             * Callers walking up from this key reach no schema.
             */
            @Override
            public GPlumSchema getSchema() { return null; }
            @NotNull
            @Override
            public List<ObjectKind> getFamilyKinds() {
              // A key owns no child families, so both lists are empty.
              List<ObjectKind> result = Collections.emptyList();
              return result;
            }
            @NotNull
            @Override
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              List<? extends ModFamily<? extends BasicModElement>> result = Collections.emptyList();
              return result;
            }
            /**
             * The hash code is stored through setStoredHashCode and never computed in this class.
             */
            private int myHashCode;
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }
            public int getStoredHashCode() {
              return myHashCode;
            }
            @Nullable
            @Override
            public String getRealName() {
              return GPlumGeneratedModelUtil.getRealName(this);
            }
            @Nullable
            @Override
            public String getNaturalName() {
              return GPlumGeneratedModelUtil.getNaturalName(this);
            }
            @NotNull
            @Override
            public String identity() {
              // The no-argument form includes surrogates.
              String result = identity(true);
              return result;
            }
            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              // Relies on this key also being a BasicColumniation; the cast fails at runtime if it
              // is not.
              Iterable<? extends BasicElement> result = GPlumGeneratedModelUtil.getPredecessors((BasicColumniation)this);
              return result;
            }
            @Override
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }
            @NotNull
            public String calculateDisplayOrder() {
              // The cast selects the BasicKey overload of the utility method.
              String result = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicKey)this);
              return result;
            }
            @NotNull
            public String identity(boolean includeSurrogates) {
              // The cast selects the BasicElement overload of the utility method.
              String result = GPlumGeneratedModelUtil.identity((BasicElement)this, includeSurrogates);
              return result;
            }
            @NotNull
            public String getDisplayName() {
              String result = GPlumGeneratedModelUtil.getDisplayName(this);
              return result;
            }
            @Override
            public boolean isDisabled() {
              return GPlumGeneratedModelUtil.isDisabled(this);
            }
            @Override
            public void setDisabled(boolean disabled) {
              GPlumGeneratedModelUtil.setDisabled(this, disabled);
            }
            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }
            /**
             * Seven boolean flags packed into bits 0 to 6 of one byte, all starting false. Each
             * call is given a bit index and its mask, and the mask is 1 << index (index 3 gives 8,
             * index 6 gives 64). One byte holds at most eight such flags.
             */
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64));
            /**
             * Long.MIN_VALUE marks an object id that is not yet set.
             */
            private long myObjectId = Long.MIN_VALUE;
            @Override
            public long getObjectId() { return myObjectId; }
            @Override
            public void setObjectId(long objectId) {
              checkFrozen();
              myObjectId = objectId;
            }
            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
            @Override
            @NotNull
            public String getName() { return myName; }
            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Every stored name passes through deduplicate, just like the initial NO_NAME.
              myName = GPlumImplModel.deduplicate(name);
            }
          }
        }
      }
    }
  }

}
