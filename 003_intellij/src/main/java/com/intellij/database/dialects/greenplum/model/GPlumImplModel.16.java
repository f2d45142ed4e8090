package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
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
 * Greenplum model implementation with light nested element classes.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  public static final BasicMetaModel<GPlumModel> META =
    new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, GPlumImplModel::new);

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    /**
     * Packs two slots into one byte: a boolean at bit 2 (mask 4) starting false, and a nullable
     * enum in bits 0 to 1 (mask 3) starting null. Any accessor for these slots must use the same
     * index and mask pair, or it will read or overwrite the other slot.
     */
    private byte	_compact0	= (byte)(
      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
        | 		PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3)
    );
    /**
     * Each entry's default is the entry at the same index in _DEFAULTS. The two arrays must stay
     * the same length and in the same order, here 7 entries each.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES
    };
    /**
     * Positional defaults matching _PROPERTIES one to one. For example, index 1 (DBMS) defaults to
     * GREENPLUM and index 5 (STARTUP_TIME) defaults to 0.
     */
    static final Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.<String,String>emptyMap()
    };
    /**
     * The root declares no references.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;
    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private	@Nullable String	myComment	= null;
      /**
       * Positional default values for the database element's properties, one per property slot in
       * order.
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
        Long.MIN_VALUE
      };
      /**
       * The database's only reference is its tablespace.
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
        TABLESPACE_REF
      };
      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private	@Nullable String	myComment	= null;
        private	long	myStateNumber	= 0L;
        /**
         * Positional defaults for the schema element. The 0L at index 14 is the stateNumber
         * default, matching the field initializer.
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
          false
        };
        /**
         * Schemas declare no references.
         */
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;
        static final class LightLocalTable extends LightBaseRegularElement implements GPlumLocalTable {
          private	@Nullable String	myComment	= null;
          private	long	myStateNumber	= 0L;
          /**
           * Positional defaults for the local table element. Empty collections and null stand for
           * "not set", the same way they do in the key element.
           */
          static final Object[] _DEFAULTS = {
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
          /**
           * The local table's only reference is its tablespace.
           */
          static final BasicMetaReference<GPlumLocalTable, ?>[] _REFERENCES = {
            LightLocalTable.TABLESPACE_REF
          };
          /**
           * Light key element. Its seven boolean flags share the single byte _compact0: primary is
           * bit 0 (mask 1), initiallyDeferred bit 1 (mask 2), deferrable bit 2 (mask 4), outdated
           * bit 3 (mask 8), nameQuoted bit 4 (mask 16), nameScripted bit 5 (mask 32) and
           * nameSurrogate bit 6 (mask 64). Each mask equals 1 shifted left by the bit index. For
           * example, a primary deferrable key stores 1 | 4 = 5. Only bit 7 is left free, so an
           * eighth flag fills the byte.
           */
          static final class LightKey extends LightBaseRegularElement implements GPlumKey {
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Rewrites only bit 6 of _compact0 and leaves the other six flags unchanged. The
              // cast back to byte is safe because every mask fits in the low 7 bits.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }
            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }
            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
            }
            private	@Nullable String	myComment	= null;
            @Override
            public @Nullable String getComment() {
              return myComment;
            }
            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              // Comment and underlying index name are passed through deduplicateNullable before
              // storing. Null is allowed and is the default.
              this.myComment = deduplicateNullable(comment);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
            }
            private	@Nullable String	myUnderlyingIndexName	= null;
            @Override
            public @Nullable String getUnderlyingIndexName() {
              return myUnderlyingIndexName;
            }
            @Override
            public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
              checkFrozen();
              this.myUnderlyingIndexName = deduplicateNullable(underlyingIndexName);
            }
            private	long	myStateNumber	= 0L;
            @Override
            public long getStateNumber() {
              return myStateNumber;
            }
            @Override
            public void setStateNumber(long stateNumber) {
              checkFrozen();
              this.myStateNumber = stateNumber;
            }
            private	@NotNull List<String>	myColNames	= immutable(Collections.<String>emptyList());
            @Override
            public @NotNull List<String> getColNames() {
              return myColNames;
            }
            @Override
            public void setColNames(@Nullable List<String> colNames) {
              checkFrozen();
              // The stored list is wrapped by immutable, so later changes to the caller's list are
              // not meant to reach this element.
              this.myColNames = immutable(colNames);
            }
            @Override
            public void setColNames(String... colNames) {
              // The varargs overload goes through the list setter, so it gets the same frozen
              // check and wrapping.
              setColNames(Arrays.asList(colNames));
            }
            @Override
            public boolean isDeferrable() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setDeferrable(boolean deferrable) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deferrable), 2, 4);
            }
            @Override
            public boolean isInitiallyDeferred() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setInitiallyDeferred(boolean initiallyDeferred) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(initiallyDeferred), 1, 2);
            }
            @Override
            public boolean isPrimary() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setPrimary(boolean primary) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(primary), 0, 1);
            }
            private	@NotNull List<Long>	myExclusionOperatorIds	= immutable(Collections.<Long>emptyList());
            @Override
            public @NotNull List<Long> getExclusionOperatorIds() {
              return myExclusionOperatorIds;
            }
            @Override
            public void setExclusionOperatorIds(@Nullable List<Long> exclusionOperatorIds) {
              checkFrozen();
              this.myExclusionOperatorIds = immutable(exclusionOperatorIds);
            }
            @Override
            public void setExclusionOperatorIds(Long... exclusionOperatorIds) {
              // Same path as the list setter: frozen check, then immutable wrapping.
              setExclusionOperatorIds(Arrays.asList(exclusionOperatorIds));
            }
            private	@NotNull List<String>	myExclusionOperatorNames	= immutable(Collections.<String>emptyList());
            @Override
            public @NotNull List<String> getExclusionOperatorNames() {
              return myExclusionOperatorNames;
            }
            @Override
            public void setExclusionOperatorNames(@Nullable List<String> exclusionOperatorNames) {
              checkFrozen();
              this.myExclusionOperatorNames = immutable(exclusionOperatorNames);
            }
            @Override
            public void setExclusionOperatorNames(String... exclusionOperatorNames) {
              setExclusionOperatorNames(Arrays.asList(exclusionOperatorNames));
            }
            @Override
            public @Nullable BasicModIndex getUnderlyingIndex() {
              return null;
            }
            public boolean hasChildren() {
              return false;
            }
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              // only values that differ from the defaults are written
              long objectId = getObjectId();
              // Long.MIN_VALUE is the "no id" default, so an unassigned id is not written.
              if (objectId != Long.MIN_VALUE) {
                consumer.accept("ObjectId", PropertyConverter.export(objectId));
              }
              String name = getName();
              // Both null and NO_NAME count as default and are skipped. Import turns a missing
              // Name back into NO_NAME, not null.
              if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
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
              String underlyingIndexName = getUnderlyingIndexName();
              if (underlyingIndexName != null) {
                consumer.accept("UnderlyingIndexName", PropertyConverter.export(underlyingIndexName));
              }
              long stateNumber = getStateNumber();
              // StateNumber defaults to 0, unlike ObjectId, so 0 is the value that is omitted
              // here.
              if (stateNumber != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              }
              List<String> colNames = getColNames();
              // Empty lists are omitted. Import maps a missing key to an empty list, so an empty
              // list and an absent key read back the same way.
              if (!colNames.isEmpty()) {
                consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
              }
              boolean deferrable = isDeferrable();
              if (deferrable) {
                consumer.accept("Deferrable", PropertyConverter.export(deferrable));
              }
              boolean initiallyDeferred = isInitiallyDeferred();
              if (initiallyDeferred) {
                consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred));
              }
              boolean primary = isPrimary();
              if (primary) {
                consumer.accept("Primary", PropertyConverter.export(primary));
              }
              List<Long> exclusionOperatorIds = getExclusionOperatorIds();
              if (!exclusionOperatorIds.isEmpty()) {
                consumer.accept("ExclusionOperatorIds", PropertyConverter.exportListOfLong(exclusionOperatorIds));
              }
              List<String> exclusionOperatorNames = getExclusionOperatorNames();
              if (!exclusionOperatorNames.isEmpty()) {
                consumer.accept("ExclusionOperatorNames", PropertyConverter.exportListOfString(exclusionOperatorNames));
              }
            }
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              // Delegates to the static form, which accepts any GPlumKey rather than only this
              // class.
              importProperties(this, _properties);
            }
            /**
             * Every property is assigned, including ones missing from the map. A missing key
             * resets that property to its default instead of keeping the current value, so
             * importing the output of exportProperties rebuilds the same state. The keys read here
             * must match the exported names exactly.
             */
            static void importProperties(@NotNull GPlumKey _obj, @NotNull Map<String, String> _properties) {
              String objectId = _properties.get("ObjectId");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String underlyingIndexName = _properties.get("UnderlyingIndexName");
              String stateNumber = _properties.get("StateNumber");
              String colNames = _properties.get("ColNames");
              String deferrable = _properties.get("Deferrable");
              String initiallyDeferred = _properties.get("InitiallyDeferred");
              String primary = _properties.get("Primary");
              String exclusionOperatorIds = _properties.get("ExclusionOperatorIds");
              String exclusionOperatorNames = _properties.get("ExclusionOperatorNames");
              // Each setter runs checkFrozen before changing anything, so importing is subject to
              // the same frozen check as a direct edit.
              _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
              _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
              _obj.setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
              _obj.setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
              _obj.setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
              _obj.setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
              _obj.setExclusionOperatorIds(exclusionOperatorIds != null ? PropertyConverter.importListOfLong(exclusionOperatorIds) : Collections.emptyList());
              _obj.setExclusionOperatorNames(exclusionOperatorNames != null ? PropertyConverter.importListOfString(exclusionOperatorNames) : Collections.emptyList());
            }
            /**
             * Sorted by name. The default for each entry sits at the same index in _DEFAULTS, so
             * reordering or inserting here means changing both arrays together.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {
              COL_NAMES,
              COMMENT,
              DEFERRABLE,
              EXCLUSION_OPERATOR_IDS,
              EXCLUSION_OPERATOR_NAMES,
              LightKey.INITIALLY_DEFERRED,
              NAME,
              NAME_QUOTED,
              NAME_SCRIPTED,
              NAME_SURROGATE,
              OBJECT_ID,
              OUTDATED,
              LightKey.PRIMARY,
              STATE_NUMBER,
              UNDERLYING_INDEX_NAME
            };
            /**
             * Must agree with the fallbacks in importProperties and the skip tests in
             * exportProperties. For example, OBJECT_ID at index 10 is Long.MIN_VALUE, which is
             * also the value that export omits and import restores when the key is absent.
             */
            static final Object[] _DEFAULTS = {
              Collections.<String>emptyList(),
              null,
              false,
              Collections.<Long>emptyList(),
              Collections.<String>emptyList(),
              false,
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              Long.MIN_VALUE,
              false,
              false,
              0L,
              null
            };
            static final long _INTERNAL = 2074L;
            static final BasicMetaReference<GPlumKey, ?>[] _REFERENCES = {
              LightKey.UNDERLYING_INDEX_REF
            };
            /**
             * Ties together the key kind, its factory, the static importer and the parallel
             * property, default and reference tables. A property added to the class must also
             * appear in those tables, at matching positions.
             */
            static BasicMetaObject<GPlumKey> META = new BasicMetaObject(
              ObjectKind.KEY, GPlumKey.class,
              LightKey::new, LightKey::importProperties,
              (BasicMetaProperty[])_PROPERTIES,
              (BasicMetaReference[])_REFERENCES,
              _DEFAULTS,
              _INTERNAL,
              (BasicMetaObject[])null
            );
            @Override
            public @NotNull BasicMetaObject<GPlumKey> getMetaObject() {
              return META;
            }
          }
          static final class LightForeignKey extends LightBaseRegularElement implements GPlumForeignKey {
            private	int	myHashCode;
            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.FOREIGN_KEY;
            }
            @Override
            public @Nullable LocalTable getParent() {
              return null;
            }
            @Override
            public @Nullable ModNamingIdentifyingFamily<GPlumForeignKey> getParentFamily() {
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
            public @NotNull List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }
          }
        }
      }
    }
  }
}
