package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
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
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it is given to ModelTextStorage before building the model.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<PgModel>(Dbms.POSTGRES, LightRoot.META, PgModel.class, textStorage -> new PgImplModel((ModelTextStorage)textStorage));

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * Root property descriptors in name order; each entry in _DEFAULTS below is the default for
     * the property at the same index, e.g. DBMS defaults to POSTGRES and STARTUP_TIME to 0L.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      LightRoot.DATE_STYLE,
      LightRoot.DBMS,
      LightRoot.GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES
    };
    /**
     * Grants default to the controller's empty grant value and time zones to an empty map, so
     * neither starts as null.
     */
    static final Object[] _DEFAULTS = {
      null,
      Dbms.POSTGRES,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };
    /**
     * The root has no reference properties, so no reference descriptors are supplied.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;
    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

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
        Long.MIN_VALUE
      };
      /**
       * A database's only reference is to its tablespace.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {
        LightDatabase.TABLESPACE_REF
      };
      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;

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
          false
        };
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;
        static final class LightLocalTable extends LightBaseRegularElement implements PgLocalTable {
          @Override
          public @NotNull BasicMetaObject<PgLocalTable> getMetaObject() {
            return META;
          }

          static final Object[] _DEFAULTS = {
            Collections.emptyList(),
            null,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            Collections.emptyList(),
            false,
            null,
            false,
            null,
            null,
            false,
            0L,
            Collections.emptySet(),
            false,
            Long.MIN_VALUE,
            false,
            false
          };
          /**
           * A local table's only reference is to its tablespace.
           */
          static final BasicMetaReference<PgLocalTable, ?>[] _REFERENCES = {
            LightLocalTable.TABLESPACE_REF
          };
          static final class LightForeignKey extends LightBaseRegularElement implements PgForeignKey {
            /**
             * Property descriptors sorted by name; _DEFAULTS below is read by position against
             * this array, so inserting or reordering a property here means inserting its default
             * at the same index there.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {
              LightForeignKey.COL_NAMES,
              LightForeignKey.COMMENT,
              LightForeignKey.DEFERRABLE,
              LightForeignKey.INITIALLY_DEFERRED,
              LightForeignKey.NAME,
              LightForeignKey.NAME_QUOTED,
              LightForeignKey.NAME_SCRIPTED,
              LightForeignKey.NAME_SURROGATE,
              LightForeignKey.OBJECT_ID,
              LightForeignKey.ON_DELETE,
              LightForeignKey.ON_UPDATE,
              LightForeignKey.OUTDATED,
              LightForeignKey.REF_COL_NAMES,
              LightForeignKey.REF_COL_POSITIONS,
              LightForeignKey.REF_KEY_NAME,
              LightForeignKey.REF_SCHEMA_NAME,
              LightForeignKey.REF_TABLE_ID,
              LightForeignKey.REF_TABLE_NAME,
              LightForeignKey.STATE_NUMBER
            };
            /**
             * One default per property in _PROPERTIES, same order: COL_NAMES gets an empty list,
             * OBJECT_ID and REF_TABLE_ID get Long.MIN_VALUE, ON_DELETE and ON_UPDATE get
             * no_action, STATE_NUMBER gets 0L.
             */
            static final Object[] _DEFAULTS = {
              Collections.emptyList(),
              null,
              false,
              false,
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              Long.MIN_VALUE,
              CascadeRule.no_action,
              CascadeRule.no_action,
              false,
              Collections.emptyList(),
              Collections.emptyList(),
              null,
              null,
              Long.MIN_VALUE,
              null,
              0L
            };
            static final long _INTERNAL = 1189L;
            static final BasicMetaReference<PgForeignKey, ?>[] _REFERENCES = null;
            /**
             * The null child array means a foreign key holds no nested object kinds.
             */
            static BasicMetaObject<PgForeignKey> META = new BasicMetaObject<>(ObjectKind.FOREIGN_KEY, PgForeignKey.class, LightForeignKey::new, LightForeignKey::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

            @Override
            public @NotNull BasicMetaObject<PgForeignKey> getMetaObject() {
              return META;
            }

            /**
             * Fills a foreign key from a name-to-text map keyed by property name. Any key absent
             * from the map falls back to the same value _DEFAULTS holds for that property, so the
             * two lists must change together. A map holding only "Name" yields that name with
             * ObjectId Long.MIN_VALUE, empty ColNames and no_action for both cascade rules.
             */
            static void importProperties(@NotNull PgForeignKey _obj, @NotNull Map<String, String> _properties) {
              String strObjectId = _properties.get("ObjectId");
              String strName = _properties.get("Name");
              String strNameSurrogate = _properties.get("NameSurrogate");
              String strNameScripted = _properties.get("NameScripted");
              String strNameQuoted = _properties.get("NameQuoted");
              String strComment = _properties.get("Comment");
              String strOutdated = _properties.get("Outdated");
              String strStateNumber = _properties.get("StateNumber");
              String strColNames = _properties.get("ColNames");
              String strDeferrable = _properties.get("Deferrable");
              String strInitiallyDeferred = _properties.get("InitiallyDeferred");
              String strRefTableId = _properties.get("RefTableId");
              String strRefColPositions = _properties.get("RefColPositions");
              String strRefSchemaName = _properties.get("RefSchemaName");
              String strRefTableName = _properties.get("RefTableName");
              String strRefKeyName = _properties.get("RefKeyName");
              String strRefColNames = _properties.get("RefColNames");
              String strOnDelete = _properties.get("OnDelete");
              String strOnUpdate = _properties.get("OnUpdate");
              // Long.MIN_VALUE, not 0, is the fallback for a missing id, matching the OBJECT_ID
              // default.
              _obj.setObjectId(strObjectId != null ? PropertyConverter.importLong(strObjectId) : Long.MIN_VALUE);
              _obj.setName(strName != null ? PropertyConverter.importString(strName) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(strNameSurrogate != null ? PropertyConverter.importBoolean(strNameSurrogate) : false);
              _obj.setNameScripted(strNameScripted != null ? PropertyConverter.importBoolean(strNameScripted) : false);
              _obj.setNameQuoted(strNameQuoted != null ? PropertyConverter.importBoolean(strNameQuoted) : false);
              _obj.setComment(strComment != null ? PropertyConverter.importString(strComment) : null);
              _obj.setOutdated(strOutdated != null ? PropertyConverter.importBoolean(strOutdated) : false);
              _obj.setStateNumber(strStateNumber != null ? PropertyConverter.importLong(strStateNumber) : 0L);
              _obj.setColNames(strColNames != null ? PropertyConverter.importListOfString(strColNames) : Collections.emptyList());
              _obj.setDeferrable(strDeferrable != null ? PropertyConverter.importBoolean(strDeferrable) : false);
              _obj.setInitiallyDeferred(strInitiallyDeferred != null ? PropertyConverter.importBoolean(strInitiallyDeferred) : false);
              // The referenced table is kept as an id plus schema and table names rather than as a
              // model reference, which is why _REFERENCES is null for this kind.
              _obj.setRefTableId(strRefTableId != null ? PropertyConverter.importLong(strRefTableId) : Long.MIN_VALUE);
              // Referenced column positions are parsed as shorts; a missing key gives an empty
              // list, never null.
              _obj.setRefColPositions(strRefColPositions != null ? PropertyConverter.importListOfShort(strRefColPositions) : Collections.emptyList());
              _obj.setRefSchemaName(strRefSchemaName != null ? PropertyConverter.importString(strRefSchemaName) : null);
              _obj.setRefTableName(strRefTableName != null ? PropertyConverter.importString(strRefTableName) : null);
              _obj.setRefKeyName(strRefKeyName != null ? PropertyConverter.importString(strRefKeyName) : null);
              _obj.setRefColNames(strRefColNames != null ? PropertyConverter.importListOfString(strRefColNames) : Collections.emptyList());
              // Both cascade rules fall back to no_action when absent, the same as _DEFAULTS.
              _obj.setOnDelete(strOnDelete != null ? PropertyConverter.importCascadeRule(strOnDelete) : CascadeRule.no_action);
              _obj.setOnUpdate(strOnUpdate != null ? PropertyConverter.importCascadeRule(strOnUpdate) : CascadeRule.no_action);
            }
          }
          static final class LightCheck extends LightCheckBase implements PgCheck {
            static BasicMetaObject<PgCheck> META = new BasicMetaObject<>(ObjectKind.CHECK, PgCheck.class, LightCheck::new, LightCheckBase::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 13L, (BasicMetaObject[])null);

            @Override
            public @NotNull BasicMetaObject<PgCheck> getMetaObject() {
              return META;
            }
          }
          static final class LightRule extends LightRuleBase implements PgRule {
            static BasicMetaObject<PgRule> META = new BasicMetaObject<>(ObjectKind.RULE, PgRule.class, LightRule::new, LightRuleBase::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 4638L, (BasicMetaObject[])null);

            @Override
            public @NotNull BasicMetaObject<PgRule> getMetaObject() {
              return META;
            }
          }
          static final class LightTrigger extends LightTriggerBase implements PgTrigger {
            static BasicMetaObject<PgTrigger> META = new BasicMetaObject<>(ObjectKind.TRIGGER, PgTrigger.class, LightTrigger::new, LightTriggerBase::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 28L, (BasicMetaObject[])null);

            @Override
            public @NotNull BasicMetaObject<PgTrigger> getMetaObject() {
              return META;
            }
          }
          /**
           * Declares the kinds a table can contain: columns, indices, keys, foreign keys, checks,
           * rules and triggers. A new nested kind only becomes a child of tables once its META is
           * added to this array.
           */
          static BasicMetaObject<PgLocalTable> META = new BasicMetaObject<>(ObjectKind.TABLE, PgLocalTable.class, LightLocalTable::new, LightLocalTable::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 272424L, new BasicMetaObject[]{LightLocalTableColumn.META, LightIndex.META, LightKey.META, LightForeignKey.META, LightCheck.META, LightRule.META, LightTrigger.META});

        }
        static final class LightForeignTable extends LightBaseRegularElement implements PgForeignTable {
          private int myHashCode;

          @Override
          public @NotNull ObjectKind getKind() {
            return ObjectKind.FOREIGN_TABLE;
          }

          @Override
          public @Nullable Schema getParent() {
            return null;
          }

          @Override
          public @Nullable ModNamingIdentifyingFamily<PgForeignTable> getParentFamily() {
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
            // Kinds a foreign table may contain; it has no INDEX entry, consistent with getIndices
            // returning the shared empty family.
            return Arrays.asList(ObjectKind.RULE, ObjectKind.COLUMN, ObjectKind.CHECK, ObjectKind.TRIGGER);
          }

          @Override
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          /**
           * The stored hash stays 0 until this is called; getStoredHashCode returns whatever was
           * last set and never computes one.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          // A foreign table has no indices of its own: always the shared empty family.
          @Override
          public @NotNull ModFamily<BasicModIndex> getIndices() {
            return (ModFamily)BaseModel.NullFamily.INSTANCE;
          }
        }
      }
    }
  }
}
