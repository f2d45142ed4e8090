package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModIndex;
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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it is handed to ModelTextStorage, so only that storage type can
   * build this model.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, PgImplModel.LightRoot.META, PgModel.class, textStorage -> new PgImplModel((ModelTextStorage) textStorage));

  static final class LightRoot extends LightBaseRoot implements PgRoot {

    /**
     * Packs two root properties into one byte: a boolean at shift 2 with mask 4, and a nullable
     * enum in the two low bits (shift 0, mask 3, so four codes at most). The masks must not
     * overlap, or writing one property would clobber the other.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
        | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * Root properties in alphabetical order. _DEFAULTS on the next line pairs with them by index,
     * so DBMS at index 1 defaults to Dbms.POSTGRES.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root declares no references, so this is null rather than an empty array.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;
  
    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      /**
       * The entries are positional, one per database meta property in that property order, so edit
       * them only together with that order.
       */
      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{LightDatabase.TABLESPACE_REF};
      
      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        /**
         * A state number of 0 is the default, as for the other elements in this model.
         */
        private long myStateNumber = 0L;

        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;
        
        static final class LightLocalTable extends LightBaseRegularElement implements PgLocalTable {
          private long myObjectId = Long.MIN_VALUE;

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Nullable
          private String myComment = null;

          private long myStateNumber = 0L;

          static final Object[] _DEFAULTS = new Object[]{Collections.emptyList(), null, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, false, null, null, false, 0L, Collections.emptySet(), false, Long.MIN_VALUE, false, false};
          static final BasicMetaReference<PgLocalTable, ?>[] _REFERENCES = new BasicMetaReference[]{LightLocalTable.TABLESPACE_REF};
          
          static final class LightKey extends LightBaseRegularElement implements PgKey {

            // boolean flags packed into one byte: each flag has its own bit shift and mask
            private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Long.MIN_VALUE marks an unset id. Export omits it and import restores it when
             * "ObjectId" is absent, so a real id of Long.MIN_VALUE does not survive a round trip.
             */
            private long myObjectId = Long.MIN_VALUE;

            @Override
            public long getObjectId() {
              return myObjectId;
            }
            @Override
            public void setObjectId(long objectId) {
              // Every setter runs checkFrozen before writing, so the check always comes ahead of
              // any field change.
              checkFrozen();
              myObjectId = objectId;
            }

            @NotNull
            private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            public @NotNull String getName() {
              // The field is copied to a local so that the null check and the return see the same
              // value.
              String myName = this.myName;
              if (myName == null) {
                $$$reportNull$$$0(8);
              }
              return myName;
            }
            @Override
            public void setName(@NotNull String name) {
              if (name == null) {
                $$$reportNull$$$0(9);
              }
              checkFrozen();
              // Names pass through deduplicate here, just as the NO_NAME initial value does, so
              // every stored name goes through the same path.
              myName = PgImplModel.deduplicate(name);
            }
            @Override
            public boolean isNameSurrogate() {
              // Bit 6 is the highest flag in use. With all seven flags set the byte holds 127, so
              // bit 7 stays clear and the cast to a signed byte never produces a negative value.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }
            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }
            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
            }

            @Nullable
            private String myComment = null;

            @Override
            public @Nullable String getComment() {
              return myComment;
            }
            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              // Comments go through deduplicateNullable, because null is a legal value meaning no
              // comment.
              myComment = PgImplModel.deduplicateNullable(comment);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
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

            @NotNull
            private List<String> myColNames = PgImplModel.immutable(Collections.emptyList());

            @Override
            public  @NotNull List<String> getColNames()  {
              List<String> myColNames = this.myColNames;
              if (myColNames == null) {
                $$$reportNull$$$0(10);
              }
              return myColNames;
            }
            @Override
            public  void setColNames(@Nullable List<String> colNames)  {
              checkFrozen();
              // The parameter accepts null. Whatever immutable returns is stored as is, and the
              // getter reports a null result.
              myColNames = PgImplModel.immutable(colNames);
            }
            @Override
            public  void setColNames(String... colNames)  {
              // The varargs overload delegates to the List setter, so the frozen check and
              // immutable wrapping happen in one place.
              setColNames(Arrays.asList(colNames));
            }
            @Override
            public  boolean isDeferrable()  {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public  void setDeferrable(boolean deferrable)  {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deferrable), 2, 4);
            }
            @Override
            public  boolean isInitiallyDeferred()  {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public  void setInitiallyDeferred(boolean initiallyDeferred)  {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(initiallyDeferred), 1, 2);
            }
            @Override
            public  boolean isPrimary()  {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public  void setPrimary(boolean primary)  {
              checkFrozen();
              _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(primary), 0, 1);
            }

            @NotNull
            private List<Long> myExclusionOperatorIds = PgImplModel.immutable(Collections.emptyList());

            @Override
            public  @NotNull List<Long> getExclusionOperatorIds()  {
              List<Long> myExclusionOperatorIds = this.myExclusionOperatorIds;
              if (myExclusionOperatorIds == null) {
                $$$reportNull$$$0(11);
              }
              return myExclusionOperatorIds;
            }
            @Override
            public  void setExclusionOperatorIds(@Nullable List<Long> exclusionOperatorIds)  {
              checkFrozen();
              // Ids and names of exclusion operators are separate properties. Nothing here keeps
              // their lengths or order in step.
              myExclusionOperatorIds = PgImplModel.immutable(exclusionOperatorIds);
            }
            @Override
            public  void setExclusionOperatorIds(Long... exclusionOperatorIds)  {
              setExclusionOperatorIds(Arrays.asList(exclusionOperatorIds));
            }

            @NotNull
            private List<String> myExclusionOperatorNames = PgImplModel.immutable(Collections.emptyList());

            @Override
            public  @NotNull List<String> getExclusionOperatorNames()  {
              List<String> myExclusionOperatorNames = this.myExclusionOperatorNames;
              if (myExclusionOperatorNames == null) {
                $$$reportNull$$$0(12);
              }
              return myExclusionOperatorNames;
            }
            @Override
            public  void setExclusionOperatorNames(@Nullable List<String> exclusionOperatorNames)  {
              checkFrozen();
              myExclusionOperatorNames = PgImplModel.immutable(exclusionOperatorNames);
            }
            @Override
            public  void setExclusionOperatorNames(String... exclusionOperatorNames)  {
              setExclusionOperatorNames(Arrays.asList(exclusionOperatorNames));
            }

            @Nullable
            private String myUnderlyingIndexName = null;

            @Override
            public  @Nullable String getUnderlyingIndexName()  {
              return myUnderlyingIndexName;
            }
            @Override
            public  void setUnderlyingIndexName(@Nullable String underlyingIndexName)  {
              checkFrozen();
              myUnderlyingIndexName = PgImplModel.deduplicateNullable(underlyingIndexName);
            }
            @Override
            public @Nullable BasicModIndex getUnderlyingIndex()  {
              return null;
            }

            /**
             * Keys have no child objects. This matches META being built with a null child
             * meta-object array.
             */
            public boolean hasChildren() {
              return false;
            }

            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              if (consumer == null) {
                $$$reportNull$$$0(13);
              }
              long objectId = getObjectId();
              if (objectId != Long.MIN_VALUE) {
                consumer.accept("ObjectId", PropertyConverter.export(objectId));
              }
              String name = getName();
              // Name is exported only when it differs from ModelConsts.NO_NAME, compared with
              // PgImplModel.eq.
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
              long stateNumber = getStateNumber();
              if (stateNumber != 0L) {
                consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
              }
              List<String> colNames = getColNames();
              // Empty lists count as the default and are left out, not exported as an empty value.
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
              String underlyingIndexName = getUnderlyingIndexName();
              if (underlyingIndexName != null) {
                consumer.accept("UnderlyingIndexName", PropertyConverter.export(underlyingIndexName));
              }
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              if (_properties == null) {
                $$$reportNull$$$0(14);
              }
              // Delegates to the static form so META can use the same importer on any PgKey.
              importProperties(this, _properties);
            }

            /**
             * Applies the full set of properties: any key missing from the map resets that
             * property to its default. This is an overwrite of every property, not a merge with
             * current values. The setters call checkFrozen, so the target object must still accept
             * writes.
             */
            static void importProperties(@NotNull PgKey _obj, @NotNull Map<String, String> _properties) {
              if (_obj == null) {
                $$$reportNull$$$0(15);
              }
              if (_properties == null) {
                $$$reportNull$$$0(16);
              }
              // All keys are read before any setter runs. A setter that fails partway therefore
              // leaves the earlier properties already set and the later ones untouched.
              String objectId = _properties.get("ObjectId");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String comment = _properties.get("Comment");
              String outdated = _properties.get("Outdated");
              String stateNumber = _properties.get("StateNumber");
              String colNames = _properties.get("ColNames");
              String deferrable = _properties.get("Deferrable");
              String initiallyDeferred = _properties.get("InitiallyDeferred");
              String primary = _properties.get("Primary");
              String exclusionOperatorIds = _properties.get("ExclusionOperatorIds");
              String exclusionOperatorNames = _properties.get("ExclusionOperatorNames");
              String underlyingIndexName = _properties.get("UnderlyingIndexName");
              // Each fallback here must match the entry in _DEFAULTS and the value
              // exportProperties skips, so export followed by import gives back equal properties.
              _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
              // Absent list keys become empty lists, which is also the state export treats as
              // nothing to write.
              _obj.setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.emptyList());
              _obj.setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
              _obj.setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
              _obj.setPrimary(primary != null ? PropertyConverter.importBoolean(primary) : false);
              _obj.setExclusionOperatorIds(exclusionOperatorIds != null ? PropertyConverter.importListOfLong(exclusionOperatorIds) : Collections.emptyList());
              _obj.setExclusionOperatorNames(exclusionOperatorNames != null ? PropertyConverter.importListOfString(exclusionOperatorNames) : Collections.emptyList());
              _obj.setUnderlyingIndexName(underlyingIndexName != null ? PropertyConverter.importString(underlyingIndexName) : null);
            }

            /**
             * The order is alphabetical by property name, and _DEFAULTS below is matched to it by
             * position. For example, index 10 is OBJECT_ID paired with Long.MIN_VALUE, and index
             * 13 is STATE_NUMBER paired with 0L. Insert a property in both arrays at the same
             * index, or defaults shift onto the wrong properties.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightKey.COL_NAMES, LightKey.COMMENT, LightKey.DEFERRABLE, LightKey.EXCLUSION_OPERATOR_IDS, LightKey.EXCLUSION_OPERATOR_NAMES, LightKey.INITIALLY_DEFERRED, LightKey.NAME, LightKey.NAME_QUOTED, LightKey.NAME_SCRIPTED, LightKey.NAME_SURROGATE, LightKey.OBJECT_ID, LightKey.OUTDATED, LightKey.PRIMARY, LightKey.STATE_NUMBER, LightKey.UNDERLYING_INDEX_NAME};
            /**
             * Fifteen entries, one per _PROPERTIES slot. Each must equal the field initializer,
             * the value exportProperties skips, and the fallback importProperties sets when the
             * key is absent.
             */
            static final Object[] _DEFAULTS = new Object[]{Collections.emptyList(), null, false, Collections.emptyList(), Collections.emptyList(), false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, false, 0L, null};
            /**
             * An internal mask handed unchanged to BasicMetaObject together with the property and
             * default arrays.
             */
            static final long _INTERNAL = 2074L;
            /**
             * Only the underlying index is listed as a reference. It is stored by name in
             * underlyingIndexName.
             */
            static final BasicMetaReference<PgKey, ?>[] _REFERENCES = new BasicMetaReference[]{LightKey.UNDERLYING_INDEX_REF};
            /**
             * Binds the kind, interface, constructor, importer, properties, references and
             * defaults for keys. The trailing null is the child meta-object list, consistent with
             * hasChildren returning false.
             */
            static BasicMetaObject<PgKey> META = new BasicMetaObject(
              ObjectKind.KEY, 
              PgKey.class, 
              LightKey::new, 
              LightKey::importProperties, 
              (BasicMetaProperty[]) LightKey._PROPERTIES, 
              (BasicMetaReference[]) LightKey._REFERENCES, 
              LightKey._DEFAULTS, 
              _INTERNAL, 
              (BasicMetaObject[]) null
            );

            @Override
            public @NotNull BasicMetaObject<PgKey> getMetaObject() {
              BasicMetaObject<PgKey> object = META;
              if (object == null) {
                $$$reportNull$$$0(17);
              }
              return object;
            }
          }
        }
      }
    }
  }
}
