package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * LightRoot.META describes the root of the model. The lambda builds a new GPlumImplModel each
   * time the meta model creates one.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, s -> {
    return new GPlumImplModel(s);
  });

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {

      private int myHashCode;
      /**
       * Long.MIN_VALUE means no object id has been assigned.
       */
      private long myObjectId = Long.MIN_VALUE;

      private @NotNull String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      private @Nullable String myComment = null;

      /**
       * Defaults for the database's properties. NO_NAME and Long.MIN_VALUE here match the initial
       * values of myName and myObjectId.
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
       * The database is the only level here that holds a reference, to its tablespace. The other
       * levels pass null.
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {

        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;

        private @NotNull String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        private @Nullable String myComment = null;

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

        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightSequence extends BaseModel.LightBaseRegularElement implements GPlumSequence {

          @Override
          public @NotNull BasicMetaObject<GPlumSequence> getMetaObject() {
            return META;
          }

          /**
           * Writes only properties that differ from their defaults, so a sequence left at defaults
           * exports nothing. The keys must match those read by importProperties.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            // Long.MIN_VALUE marks an object with no id. Any other value, 0 included, is written.
            if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
            String name = getName();
            if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            boolean nameScripted = isNameScripted();
            if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            String comment = getComment();
            if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
            boolean outdated = isOutdated();
            if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
            String owner = getOwner();
            if (owner != null) consumer.accept("Owner", PropertyConverter.export(owner));
            boolean faceless = isFaceless();
            if (faceless) consumer.accept("Faceless", PropertyConverter.export(faceless));
            long stateNumber = getStateNumber();
            if (stateNumber != 0) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            SequenceIdentity sequenceIdentity = getSequenceIdentity();
            // An UNKNOWN identity counts as the default and is not written. The same applies to
            // NO_DATA_TYPE below.
            if (sequenceIdentity != null && !GPlumImplModel.eq(sequenceIdentity, SequenceIdentity.UNKNOWN)) consumer.accept("SequenceIdentity", PropertyConverter.export(sequenceIdentity));
            boolean cycled = isCycled();
            if (cycled) consumer.accept("Cycled", PropertyConverter.export(cycled));
            long cacheSize = getCacheSize();
            // Cache size defaults to 1, not 0. A value of 0 is therefore exported, while 1 is
            // omitted.
            if (cacheSize != 1L) consumer.accept("CacheSize", PropertyConverter.export(cacheSize));
            DataType dataType = getDataType();
            if (dataType != null && !GPlumImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType));
            boolean ownedByColumn = isOwnedByColumn();
            if (ownedByColumn) consumer.accept("OwnedByColumn", PropertyConverter.export(ownedByColumn));
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Static so that META can use it as the import function for any GPlumSequence. Every
           * property is set. Missing keys fall back to the defaults that exportProperties omits,
           * so an export followed by an import restores the same values, and anything absent from
           * the map is reset rather than kept.
           */
          static void importProperties(@NotNull GPlumSequence _obj, @NotNull Map<String, String> _properties) {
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
            String sequenceIdentity = _properties.get("SequenceIdentity");
            String cycled = _properties.get("Cycled");
            String cacheSize = _properties.get("CacheSize");
            String dataType = _properties.get("DataType");
            String ownedByColumn = _properties.get("OwnedByColumn");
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
            _obj.setSequenceIdentity(sequenceIdentity != null ? PropertyConverter.importSequenceIdentity(sequenceIdentity) : SequenceIdentity.UNKNOWN);
            _obj.setCycled(cycled != null ? PropertyConverter.importBoolean(cycled) : false);
            _obj.setCacheSize(cacheSize != null ? PropertyConverter.importLong(cacheSize) : 1L);
            _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
            _obj.setOwnedByColumn(ownedByColumn != null ? PropertyConverter.importBoolean(ownedByColumn) : false);
          }

          /**
           * Sorted by constant name. _DEFAULTS is indexed in this same order, so a new property
           * must be inserted at the matching position in both arrays.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {
            LightSequence.CACHE_SIZE,
            LightSequence.COMMENT,
            LightSequence.CYCLED,
            LightSequence.DATA_TYPE,
            LightSequence.FACELESS,
            LightSequence.NAME,
            LightSequence.NAME_QUOTED,
            LightSequence.NAME_SCRIPTED,
            LightSequence.NAME_SURROGATE,
            LightSequence.OBJECT_ID,
            LightSequence.OUTDATED,
            LightSequence.OWNED_BY_COLUMN,
            LightSequence.OWNER,
            LightSequence.SEQUENCE_IDENTITY,
            LightSequence.STATE_NUMBER
          };

          /**
           * Entry i is the default of _PROPERTIES[i]. For example, CACHE_SIZE at index 0 defaults
           * to 1L and OBJECT_ID at index 9 to Long.MIN_VALUE. The same values are the fallbacks in
           * importProperties and the skip conditions in exportProperties, so all three must change
           * together.
           */
          static final Object[] _DEFAULTS = {
            1L,
            null,
            false,
            ModelConsts.NO_DATA_TYPE,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            false,
            false,
            null,
            SequenceIdentity.UNKNOWN,
            0L
          };

          /**
           * Passed to META together with _PROPERTIES and _DEFAULTS. Keep it in step with those
           * arrays whenever a sequence property is added, removed or reordered.
           */
          static final long _INTERNAL = 0b0_00000000_00000000_00000100_00111001L;

          static final BasicMetaReference<GPlumSequence, ?>[] _REFERENCES = null;

          static BasicMetaObject<GPlumSequence> META = new BasicMetaObject<>(
            ObjectKind.SEQUENCE, GPlumSequence.class,
            LightSequence::new,
            LightSequence::importProperties,
            _PROPERTIES,
            _REFERENCES,
            _DEFAULTS,
            _INTERNAL,
            (BasicMetaObject[])null
          );
        }

        static final class LightDefType extends BaseModel.LightBaseRegularElement implements GPlumDefType {

          /**
           * Packs six booleans and a PgDataTypeSubKind into one short. Each flag owns one bit, at
           * shifts 3 to 8 with masks 8 to 256. The enum takes bits 0 to 2 (mask 7), so its code
           * must fit in three bits. For example, NameQuoted is shift 6, mask 64. A new field needs
           * a shift and mask that overlap none of these; bits 9 to 15 are still free.
           */
          private short _compact0 = (short)(
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
            PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgDataTypeSubKind.NONE), 0, 7)
          );

          @Override
          public final @NotNull ObjectKind getKind() {
            return ObjectKind.OBJECT_TYPE;
          }

          @Override
          public final @Nullable Schema getParent() {
            return null;
          }

          @Override
          public final @Nullable ModNamingIdentifyingFamily<GPlumDefType> getParentFamily() {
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
          public final @NotNull List<ObjectKind> getFamilyKinds() {
            // Declares attribute and check kinds. The families themselves come from getAttributes
            // and getChecks_2, not from getFamilies.
            return Arrays.asList(
              ObjectKind.OBJECT_ATTRIBUTE,
              ObjectKind.CHECK
            );
          }

          @Override
          public final @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          private int myHashCode;

          protected void setStoredHashCode(int code) {
            myHashCode = code;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          public final @NotNull ModPositioningNamingFamily<GPlumDefTypeAttribute> getAttributes() {
            // Both families resolve to the shared NullFamily.INSTANCE. The raw cast is needed
            // because that instance is not typed for this element's family.
            return (ModPositioningNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          public final @NotNull ModNamingIdentifyingFamily<GPlumDefTypeCheck> getChecks_2() {
            return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          }

          @Override
          public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }

          /**
           * Same as identity(true), so the kind is part of the result.
           */
          @Override
          public @NotNull String identity() {
            //noinspection ConstantConditions
            return identity(true);
          }

          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            //noinspection ConstantConditions
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          public @NotNull boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          public @NotNull String calculateDisplayOrder() {
            //noinspection ConstantConditions
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          public @NotNull String identity(boolean addKind) {
            //noinspection ConstantConditions
            return GPlumGeneratedModelUtil.identity((BasicElement)this, addKind);
          }

          public @NotNull String getDisplayName() {
            //noinspection ConstantConditions
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }



          private long myObjectId = Long.MIN_VALUE;
          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // The frozen check runs before the write, so the field is untouched until that check
            // has passed. The other setters follow the same order.
            checkFrozen();
            myObjectId = objectId;
          }

          private @NotNull String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
          @Override
          public @NotNull String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names are always stored through deduplicate, including the initial NO_NAME. Assign
            // the field only via this path.
            myName = GPlumImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // Rewrites only the bits under mask 256 and leaves the other packed flags in _compact0
            // unchanged. The shift and mask must match the ones isNameSurrogate reads.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 8, 256);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 7, 128);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 6, 64);
          }

          private @Nullable String myComment = null;
          @Override
          public @Nullable String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Uses the nullable variant because null means no comment.
            myComment = GPlumImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 5, 32);
          }

          private @Nullable String myOwner = null;
        }

      }

    }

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
     * Entry i is the default of _PROPERTIES[i]. For example, DBMS defaults to GREENPLUM and
     * TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };

    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    private int myHashCode;

    /**
     * Root flags in one byte: a boolean at bit 2 (mask 4) and a nullable enum in bits 0 and 1
     * (mask 3). The enum's code, null included, must fit in those two bits.
     */
    private byte _compact0 = (byte)(
      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
      PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3)
    );

  }

}
