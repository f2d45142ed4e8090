package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.CascadeRule;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  public final static BasicMetaModel<GPlumModel> META = new BasicMetaModel(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage)storage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;
    /**
     * The root packs a boolean at bit 2 (mask 4) and a nullable enum in bits 0 and 1 (mask 3). Two
     * bits give at most four encoded values, null included. Both start at their defaults, false
     * and null.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * This array and _DEFAULTS below are matched by index: seven properties, seven defaults.
     * Adding, removing or reordering one without the other shifts every later default onto the
     * wrong property.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES,
    };
    static final Object[] _DEFAULTS = {
      null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap(),
    };
    /**
     * A null array here means the root declares no references, as opposed to the tablespace
     * reference declared for databases and local tables.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      private long myObjectId = Long.MIN_VALUE;
      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Positional defaults for this element's properties. The NO_NAME and Long.MIN_VALUE entries
       * agree with the initial values of myName and myObjectId above.
       */
      static final Object[] _DEFAULTS = {
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE,
      };
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        private long myObjectId = Long.MIN_VALUE;
        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        static final Object[] _DEFAULTS = {
          null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false,
        };
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightLocalTable extends LightBaseRegularElement implements GPlumLocalTable {
          private int myHashCode;

          private long myObjectId = Long.MIN_VALUE;
          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          static final Object[] _DEFAULTS = {
            Collections.emptyList(), null, false, Collections.emptyList(), false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, null, 0L, Collections.emptySet(), false, Long.MIN_VALUE, false, false,
          };
          static final BasicMetaReference<GPlumLocalTable, ?>[] _REFERENCES = {TABLESPACE_REF};


          static final class LightForeignKey extends LightBaseRegularElement implements GPlumForeignKey {

            static final BasicMetaProperty<?>[] _PROPERTIES = {
              COL_NAMES, COMMENT, DEFERRABLE, INITIALLY_DEFERRED, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, ON_DELETE, ON_UPDATE, OUTDATED, REF_COL_NAMES, REF_COL_POSITIONS, REF_KEY_NAME, REF_SCHEMA_NAME, REF_TABLE_ID, REF_TABLE_NAME, STATE_NUMBER,
            };
            /**
             * Nineteen defaults, one per entry of _PROPERTIES in the same order. For example,
             * OBJECT_ID and REF_TABLE_ID both default to Long.MIN_VALUE, and ON_DELETE and
             * ON_UPDATE both default to no_action.
             */
            static final Object[] _DEFAULTS = {
              Collections.emptyList(), null, false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, CascadeRule.no_action, CascadeRule.no_action, false, Collections.emptyList(), Collections.emptyList(), null, null, Long.MIN_VALUE, null, 0L,
            };
            static final long _INTERNAL = 1189L;
            static final BasicMetaReference<GPlumForeignKey, ?>[] _REFERENCES = null;

            /**
             * The factory, the importer and the three tables above are handed over together, so
             * they must describe the same property set.
             */
            static BasicMetaObject<GPlumForeignKey> META = new BasicMetaObject(ObjectKind.FOREIGN_KEY, GPlumForeignKey.class, LightForeignKey::new, LightForeignKey::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumForeignKey> getMetaObject() {
              return META;
            }
          }

          static final class LightCheck extends LightCheckBase implements GPlumCheck {
            /**
             * This element reuses the property, reference and default tables of its base class, so
             * changes to those tables apply to every dialect sharing that base.
             */
            static BasicMetaObject<GPlumCheck> META = new BasicMetaObject(ObjectKind.CHECK, GPlumCheck.class, LightCheck::new, LightCheckBase::importProperties, (BasicMetaProperty[])LightCheck._PROPERTIES, (BasicMetaReference[])LightCheck._REFERENCES, LightCheck._DEFAULTS, 13L, (BasicMetaObject[])null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumCheck> getMetaObject() {
              return META;
            }
          }

          static final class LightRule extends LightRuleBase implements GPlumRule {
            static BasicMetaObject<GPlumRule> META = new BasicMetaObject(ObjectKind.RULE, GPlumRule.class, LightRule::new, LightRuleBase::importProperties, (BasicMetaProperty[])LightRule._PROPERTIES, (BasicMetaReference[])LightRule._REFERENCES, LightRule._DEFAULTS, 4638L, (BasicMetaObject[])null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumRule> getMetaObject() {
              return META;
            }
          }


          static final class LightTrigger extends LightTriggerBase implements GPlumTrigger {
            static BasicMetaObject<GPlumTrigger> META = new BasicMetaObject(ObjectKind.TRIGGER, GPlumTrigger.class, LightTrigger::new, LightTriggerBase::importProperties, (BasicMetaProperty[])LightTrigger._PROPERTIES, (BasicMetaReference[])LightTrigger._REFERENCES, LightTrigger._DEFAULTS, 14L, (BasicMetaObject[])null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumTrigger> getMetaObject() {
              return META;
            }
          }

          /**
           * A partition reports no parent, database, schema or parent family, and has no child
           * families. Callers walking up from a partition must handle null at every level.
           */
          static final class LightPartition extends LightBaseRegularElement implements GPlumPartition {
            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.PARTITION;
            }

            @Override
            @Nullable
            public ModNamingIdentifyingFamily<GPlumPartition> getParentFamily() {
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

            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @Nullable
            public LocalTable getParent() {
              return null;
            }

            @NotNull
            @Override
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * This stored hash is assigned from outside and is not derived from the fields. Unlike
             * the property setters it skips checkFrozen.
             */
            protected void setStoredHashCode(int storedHashCode) {
              myHashCode = storedHashCode;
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

            @NotNull
            @Override
            public String identity() {
              // The no-argument form always includes surrogate names.
              return identity(true);
            }

            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @NotNull
            @Override
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder(this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity(this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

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
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // boolean flags and the partition kind packed into one byte
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactEnum(GPlumPartitionKind.LIST), 3, 8) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                                            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Long.MIN_VALUE is the same initial object id used by the other elements' defaults
             * tables.
             */
            private long myObjectId = Long.MIN_VALUE;
            @Override
            public long getObjectId() {
              return myObjectId;
            }

            @Override
            public void setObjectId(long objectId) {
              // checkFrozen runs before any assignment, so a frozen element rejects the change
              // with its state untouched. Every setter below keeps this order.
              checkFrozen();
              myObjectId = objectId;
            }

            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
            @NotNull
            @Override
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Names are passed through deduplicate here, as in the field initializer, so every
              // stored name goes through the same path.
              myName = GPlumImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Bit 7 is the sign bit of the byte, so with only nameSurrogate and outdated set the
              // byte is 0x90, read as -112. Reads always go through the 128 mask and never compare
              // the byte itself.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // applyCompact rewrites only the bits under the mask. Keep each property's shift and
              // mask paired exactly as in the initializer and the getter, or one setter will
              // clobber another flag.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 7, 128);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 6, 64);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 5, 32);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 4, 16);
            }

            private int myTableId = 0;
            @Override
            public int getTableId() {
              return myTableId;
            }

            @Override
            public void setTableId(int tableId) {
              checkFrozen();
              myTableId = tableId;
            }

            @NotNull
            @Override
            public GPlumPartitionKind getPartitionKind() {
              // The decoded kind depends on the single bit under mask 8. Any kind whose encoding
              // needs more than that bit cannot round-trip through this setter and getter pair.
              return (GPlumPartitionKind)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 8), GPlumPartitionKind.class);
            }

            @Override
            public void setPartitionKind(@NotNull GPlumPartitionKind partitionKind) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(partitionKind), 3, 8);
            }

            @NotNull
            private List<Integer> myColumns = GPlumImplModel.immutable(Collections.emptyList());
            @NotNull
            @Override
            public List<Integer> getColumns_2() {
              return myColumns;
            }

            @Override
            public void setColumns(@Nullable List<Integer> columns) {
              checkFrozen();
              // The parameter is @Nullable while the getter is @NotNull. The stored value is
              // whatever immutable returns for the given list, null included.
              myColumns = GPlumImplModel.immutable(columns);
            }

            @Override
            public void setColumns(Integer... values) {
              // Arrays.asList is a fixed-size view backed by the varargs array. It is then handled
              // exactly like a list passed to the other overload.
              setColumns(Arrays.asList(values));
            }

            @Nullable
            private String myValues = null;
            @Nullable
            @Override
            public String getValues() {
              return myValues;
            }

            @Override
            public void setValues(@Nullable String values) {
              checkFrozen();
              // Values go through the nullable form of deduplicate, so null is stored as null.
              myValues = GPlumImplModel.deduplicateNullable(values);
            }

            @Nullable
            private String myStartValue = null;
          }
        }
      }
    }
  }

}
