package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgDataTypeSubCategory;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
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
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage to ModelTextStorage, so any other storage type fails with
   * ClassCastException when the model is created.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<PgModel>(Dbms.POSTGRES, LightRoot.META, PgModel.class, t -> new PgImplModel((ModelTextStorage)t));

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * The root packs its flags in one byte. The boolean sits at bit 2 (mask 4) and the nullable
     * enum in bits 0 and 1 (mask 3), which leaves the enum four codes in total.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    /**
     * Entries line up with _PROPERTIES by index. For example, DBMS defaults to Dbms.POSTGRES,
     * STARTUP_TIME to 0L and TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE stands for "no object id", the same marker the import and export code use.
       */
      private long myObjectId = Long.MIN_VALUE;
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightSequence extends LightBaseRegularElement implements PgSequence {
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightSequence.CACHE_SIZE, LightSequence.COMMENT, LightSequence.CYCLED, LightSequence.DATA_TYPE, LightSequence.FACELESS, LightSequence.NAME, LightSequence.NAME_QUOTED, LightSequence.NAME_SCRIPTED, LightSequence.NAME_SURROGATE, LightSequence.OBJECT_ID, LightSequence.OUTDATED, LightSequence.OWNED_BY_COLUMN, LightSequence.OWNER, LightSequence.SEQUENCE_IDENTITY, LightSequence.STATE_NUMBER};

          static final long _INTERNAL = 1081L;

          static final BasicMetaReference<PgSequence, ?>[] _REFERENCES = null;

          /**
           * Positions match _PROPERTIES one to one. For example, index 0 is CACHE_SIZE with
           * default 1L and index 9 is OBJECT_ID with Long.MIN_VALUE. Reordering either array
           * without the other assigns wrong defaults.
           */
          static final Object[] _DEFAULTS = new Object[]{1L, null, false, ModelConsts.NO_DATA_TYPE, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, false, null, SequenceIdentity.UNKNOWN, 0L};
          static BasicMetaObject<PgSequence> META = new BasicMetaObject(ObjectKind.SEQUENCE, PgSequence.class, LightSequence::new, LightSequence::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);
          @NotNull
          @Override
          public BasicMetaObject<PgSequence> getMetaObject() {
            // META is not final and could be set to null; the check then fails with code 18
            // instead of returning null.
            BasicMetaObject<PgSequence> m = META;
            if (m == null) $$$reportNull$$$0(18);
            return m;
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) $$$reportNull$$$0(15);
            importProperties(this, _properties);
          }

          /**
           * Every property is written, not only the keys that are present. A missing key resets
           * its property to the default, so importing into an already filled object discards
           * earlier values. These fallbacks must match _DEFAULTS and the skip tests in
           * exportProperties; otherwise an export followed by an import does not restore the
           * object.
           */
          static void importProperties(@NotNull PgSequence _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) $$$reportNull$$$0(16);
            if (_properties == null) $$$reportNull$$$0(17);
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
            // A missing CacheSize means 1, the same value exportProperties leaves out.
            _obj.setCacheSize(cacheSize != null ? PropertyConverter.importLong(cacheSize) : 1L);
            _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
            _obj.setOwnedByColumn(ownedByColumn != null ? PropertyConverter.importBoolean(ownedByColumn) : false);
          }

          /**
           * Writes only properties that differ from their defaults, so an object still in its
           * initial state exports nothing. importProperties puts the defaults back for the omitted
           * keys.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) $$$reportNull$$$0(14);
            long objectId = getObjectId();
            // Long.MIN_VALUE marks an object without an id, and importProperties maps an absent
            // ObjectId back to it.
            if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
            String name = getName();
            // NO_NAME counts as absent and importProperties restores it when the key is missing.
            if (name != null && !eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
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
            if (stateNumber != 0L) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            SequenceIdentity sequenceIdentity = getSequenceIdentity();
            if (sequenceIdentity != null && !eq(sequenceIdentity, SequenceIdentity.UNKNOWN)) consumer.accept("SequenceIdentity", PropertyConverter.export(sequenceIdentity));
            boolean cycled = isCycled();
            if (cycled) consumer.accept("Cycled", PropertyConverter.export(cycled));
            long cacheSize = getCacheSize();
            // Only the default of 1 is skipped; any other value, 0 included, is written.
            if (cacheSize != 1L) consumer.accept("CacheSize", PropertyConverter.export(cacheSize));
            DataType dataType = getDataType();
            if (dataType != null && !eq(dataType, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType));
            boolean ownedByColumn = isOwnedByColumn();
            if (ownedByColumn) consumer.accept("OwnedByColumn", PropertyConverter.export(ownedByColumn));
          }

          /**
           * Codes 9, 11 and 13 to 17 report a null argument and throw IllegalArgumentException
           * with three format values: parameter, class and method. All other codes report a null
           * return and throw IllegalStateException with class and method only, which is why the
           * array then has two slots. Each call site passes its own code.
           */
          private static void $$$reportNull$$$0(int i) {
            String s;
            switch (i) {
              case 9:
              case 11:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
                s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
              default:
                s = "@NotNull method %s.%s must not return null";
                break;
            }
            int size;
            switch (i) {
              case 9:
              case 11:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
                size = 3;
                break;
              default:
                size = 2;
                break;
            }
            Object[] args = new Object[size];
            switch (i) {
              case 9:
                args[0] = "name";
                break;
              case 11:
                args[0] = "sequenceIdentity";
                break;
              case 13:
                args[0] = "dataType";
                break;
              case 14:
                args[0] = "consumer";
                break;
              case 15:
              case 17:
                args[0] = "_properties";
                break;
              case 16:
                args[0] = "_obj";
                break;
              default:
                args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightSequence";
                break;
            }
            switch (i) {
              case 1:
                args[1] = "getFamilyKinds";
                break;
              case 2:
                args[1] = "getFamilies";
                break;
              case 3:
              case 6:
                args[1] = "identity";
                break;
              case 4:
                args[1] = "getPredecessors";
                break;
              case 5:
                args[1] = "calculateDisplayOrder";
                break;
              case 7:
                args[1] = "getDisplayName";
                break;
              case 8:
                args[1] = "getName";
                break;
              case 9:
              case 11:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
                args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightSequence";
                break;
              case 10:
                args[1] = "getSequenceIdentity";
                break;
              case 12:
                args[1] = "getDataType";
                break;
              case 18:
                args[1] = "getMetaObject";
                break;
              default:
                args[1] = "getKind";
                break;
            }
            switch (i) {
              case 9:
                args[2] = "setName";
                break;
              case 11:
                args[2] = "setSequenceIdentity";
                break;
              case 13:
                args[2] = "setDataType";
                break;
              case 14:
                args[2] = "exportProperties";
                break;
              case 15:
              case 16:
              case 17:
                args[2] = "importProperties";
                break;
              default:
                break;
            }
            String message = String.format(s, args);
            RuntimeException e;
            switch (i) {
              case 9:
              case 11:
              case 13:
              case 14:
              case 15:
              case 16:
              case 17:
                e = new IllegalArgumentException(message);
                break;
              default:
                e = new IllegalStateException(message);
                break;
            }
            throw e;
          }
        }

        static final class LightDefType extends LightBaseRegularElement implements PgDefType {
          private int myHashCode;
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);
          /**
           * Long.MIN_VALUE stands for "no object id" until setObjectId is called.
           */
          private long myObjectId = Long.MIN_VALUE;

          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind kind = ObjectKind.OBJECT_TYPE;
            if (kind == null) $$$reportNull$$$0(0);
            return kind;
          }

          /**
           * This type has no parent, database or schema here; all three getters return null and
           * callers must handle that.
           */
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgDefType> getParentFamily() {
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
            List<ObjectKind> kinds = Arrays.asList(ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.CHECK);
            if (kinds == null) $$$reportNull$$$0(1);
            return kinds;
          }

          @NotNull
          @Override
          @SuppressWarnings("unchecked")
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            // The empty list is immutable, so callers cannot add families to it.
            List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
            if (families == null) $$$reportNull$$$0(2);
            return families;
          }

          /**
           * Holds a hash code computed by the caller; it stays 0 until set.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          public long getObjectId() {
            return this.myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // checkFrozen runs before the assignment, so a frozen element keeps its old id.
            checkFrozen();
            this.myObjectId = objectId;
          }

          @Override
          @NotNull
          public ModPositioningNamingFamily<PgDefTypeAttribute> getAttributes() {
            BaseModel.NullFamily nf = NullFamily.INSTANCE;
            if (nf == null) $$$reportNull$$$0(3);
            return (ModPositioningNamingFamily)nf;
          }

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<PgDefTypeCheck> getChecks_2() {
            BaseModel.NullFamily nf = NullFamily.INSTANCE;
            if (nf == null) $$$reportNull$$$0(4);
            return (ModNamingIdentifyingFamily)nf;
          }

          @Override
          @Nullable
          public String getRealName() {
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          @NotNull
          @Override
          public String identity() {
            String id = identity(true);
            if (id == null) $$$reportNull$$$0(5);
            return id;
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            JBIterable<? extends BasicElement> predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            if (predecessors == null) $$$reportNull$$$0(6);
            return predecessors;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String s = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (s == null) $$$reportNull$$$0(7);
            return s;
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            String s = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            if (s == null) $$$reportNull$$$0(8);
            return s;
          }

          @NotNull
          public String getDisplayName() {
            String s = PgGeneratedModelUtil.getDisplayName(this);
            if (s == null) $$$reportNull$$$0(9);
            return s;
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // Packed flags and enums, each stored at its own bit offset under its own mask
          private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 12, 4096) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 2048) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgDataTypeSubKind.NONE), 4, 112) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgDataTypeSubCategory.NONE), 0, 15));

          @Override
          @NotNull
          public String getName() {
            String n = this.myName;
            if (n == null) $$$reportNull$$$0(10);
            return n;
          }

          /**
           * The null check runs before checkFrozen, so a null name is reported as a bad argument
           * even on a frozen element. deduplicate lets equal names share one instance.
           */
          @Override
          public void setName(@NotNull String name) {
            if (name == null) $$$reportNull$$$0(11);
            checkFrozen();
            this.myName = deduplicate(name);
          }

          /**
           * This short packs every compact property. The booleans sit at bits 7 to 12 (mask 128 is
           * 1 << 7 and mask 4096 is 1 << 12). PgDataTypeSubKind takes bits 4 to 6 (mask 112 =
           * 0b111_0000, room for eight codes). PgDataTypeSubCategory takes bits 0 to 3 (mask 15,
           * room for sixteen). The masks add up to 8191, so the packed value always fits a signed
           * short.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 12, 4096));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // The cast back to short loses nothing, since every mask in this field lies within
            // bits 0 to 12.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 12, 4096);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 2048));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 11, 2048);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 10, 1024);
          }

          @Nullable
          private String myComment = null;

          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          /**
           * deduplicateNullable takes null, so passing null clears the comment.
           */
          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
          }

        }
      }
    }
  }
}
