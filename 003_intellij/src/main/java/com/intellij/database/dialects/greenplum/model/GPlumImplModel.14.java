package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionTree;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model whose light element classes are nested to mirror containment: root, database,
 * schema, local table, column.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Root element. Its outdated flag and nullable DBMS value share the single compact byte declared
   * below.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    // bit 2: outdated flag, bits 0-1: nullable DBMS enum
    private byte _compact0 = (byte)(
        PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4) | 
        PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 0x3));

    /**
     * Positional with _DEFAULTS below: DBMS at index 1 defaults to Dbms.GREENPLUM and STARTUP_TIME
     * at index 5 to 0.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0l, Collections.emptyMap()};

    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    /**
     * Database element. It declares TABLESPACE_REF as its only reference.
     */
    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0l, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      /**
       * Schema element. It declares no references, so _REFERENCES is null.
       */
      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0l;

        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0l, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0l, false};

        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        /**
         * Local table element. Its exported keys match the names read back by the static
         * importProperties.
         */
        static final class LightLocalTable extends BaseModel.LightBaseRegularElement implements GPlumLocalTable {
          private int myHashCode;

          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          @Nullable
          private String myComment = null;

          private long myStateNumber = 0l;

          /**
           * Writes only properties that differ from their defaults: Long.MIN_VALUE for ids,
           * NO_NAME for the name, false for flags, 0 for the state number, null, or empty
           * collections. importProperties restores exactly these defaults for absent keys, so the
           * two methods and the _DEFAULTS array must change together.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) {
              $$$reportNull$$$0(22);
            }
            long objectId = getObjectId();
            // Long.MIN_VALUE marks an unset id. An id equal to it is never exported, and import
            // maps a missing key back to it.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // NO_NAME is the default name, so it is never written out. Import turns a missing Name
            // key back into NO_NAME.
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
            boolean withOids = isWithOids();
            if (withOids) {
              consumer.accept("WithOids", PropertyConverter.export(withOids));
            }
            long tablespaceId = getTablespaceId();
            if (tablespaceId != Long.MIN_VALUE) {
              consumer.accept("TablespaceId", PropertyConverter.export(tablespaceId));
            }
            // isEmpty is called with no null check, so collection getters must never return null;
            // an empty list means the property is unset.
            List<String> options = getOptions();
            if (!options.isEmpty()) {
              consumer.accept("Options", PropertyConverter.exportListOfString(options));
            }
            List<Long> ancestorIds = getAncestorIds();
            if (!ancestorIds.isEmpty()) {
              consumer.accept("AncestorIds", PropertyConverter.exportListOfLong(ancestorIds));
            }
            Set<Long> successorIds = getSuccessorIds();
            if (!successorIds.isEmpty()) {
              consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(successorIds));
            }
            boolean temporary = isTemporary();
            if (temporary) {
              consumer.accept("Temporary", PropertyConverter.export(temporary));
            }
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            boolean system = isSystem();
            if (system) {
              consumer.accept("System", PropertyConverter.export(system));
            }
            long stateNumber = getStateNumber();
            // Zero is the default state number and is skipped. Import restores 0 when the key is
            // absent.
            if (stateNumber != 0l) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            List<Integer> distributionKeys = getDistributionKeys();
            if (!distributionKeys.isEmpty()) {
              consumer.accept("DistributionKeys", PropertyConverter.exportListOfInteger(distributionKeys));
            }
            boolean distributedRandomly = isDistributedRandomly();
            if (distributedRandomly) {
              consumer.accept("DistributedRandomly", PropertyConverter.export(distributedRandomly));
            }
            GPlumPartitionTree partitionsTree = getPartitionsTree();
            if (partitionsTree != null) {
              // The partitions tree is dialect-specific, so it goes through
              // GPlumPropertyConverter. Its import counterpart, importGPlumPartitionTree, must
              // stay symmetric with this call.
              consumer.accept("PartitionsTree", GPlumPropertyConverter.export(partitionsTree));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(23);
            }
            // Delegates to the static form so the same import logic works on any GPlumLocalTable,
            // not only this light implementation.
            importProperties(this, _properties);
          }

          /**
           * Assigns every property, including those missing from the map, so this replaces state
           * rather than merging it. An empty map resets the table to all defaults. All keys are
           * read before any setter runs.
           */
          static void importProperties(@NotNull GPlumLocalTable _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(24);
            }
            if (_properties == null) {
              $$$reportNull$$$0(25);
            }
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String withOids = _properties.get("WithOids");
            String tablespaceId = _properties.get("TablespaceId");
            String options = _properties.get("Options");
            String ancestorIds = _properties.get("AncestorIds");
            String successorIds = _properties.get("SuccessorIds");
            String temporary = _properties.get("Temporary");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String system = _properties.get("System");
            String stateNumber = _properties.get("StateNumber");
            String distributionKeys = _properties.get("DistributionKeys");
            String distributedRandomly = _properties.get("DistributedRandomly");
            String partitionsTree = _properties.get("PartitionsTree");
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setWithOids(withOids != null ? PropertyConverter.importBoolean(withOids) : false);
            _obj.setTablespaceId(tablespaceId != null ? PropertyConverter.importLong(tablespaceId) : Long.MIN_VALUE);
            // Absent collections become Collections.emptyList or emptySet. These are immutable, so
            // code that reads the property back must not modify it in place.
            _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
            _obj.setAncestorIds(ancestorIds != null ? PropertyConverter.importListOfLong(ancestorIds) : Collections.emptyList());
            _obj.setSuccessorIds(successorIds != null ? PropertyConverter.importSetOfLong(successorIds) : Collections.emptySet());
            _obj.setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0l);
            _obj.setDistributionKeys(distributionKeys != null ? PropertyConverter.importListOfInteger(distributionKeys) : Collections.emptyList());
            _obj.setDistributedRandomly(distributedRandomly != null ? PropertyConverter.importBoolean(distributedRandomly) : false);
            _obj.setPartitionsTree(partitionsTree != null ? GPlumPropertyConverter.importGPlumPartitionTree(partitionsTree) : null);
          }

          /**
           * Kept in name order. _DEFAULTS below is positional, so entry i is the default for
           * _PROPERTIES[i]. Both arrays hold 20 entries; inserting a property means inserting its
           * default at the same index.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {ANCESTOR_IDS, COMMENT, DISTRIBUTED_RANDOMLY, DISTRIBUTION_KEYS, FACELESS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, OWNER, PARTITIONS_TREE, STATE_NUMBER, SUCCESSOR_IDS, SYSTEM, TABLESPACE_ID, TEMPORARY, WITH_OIDS};

          static final Object[] _DEFAULTS = {Collections.emptyList(), null, false, Collections.emptyList(), false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, null, 0l, Collections.emptySet(), false, Long.MIN_VALUE, false, false};

          static final long _INTERNAL = 34088L;

          static final BasicMetaReference<GPlumLocalTable, ?>[] _REFERENCES = {TABLESPACE_REF};

          /**
           * Column of a local table. Its navigation methods return null and its family lists are
           * empty, so it reports no parent, parent family, database or schema.
           */
          static final class LightLocalTableColumn extends BaseModel.LightBaseRegularElement implements GPlumLocalTableColumn {
            @NotNull
            @Override
            public ObjectKind getKind() {
              ObjectKind result = ObjectKind.COLUMN;
              if (result == null) {
                $$$reportNull$$$0(0);
              }
              return result;
            }

            @Override
            @Nullable
            public LocalTable getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<GPlumLocalTableColumn> getParentFamily() {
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
              List<ObjectKind> result = Collections.emptyList();
              if (result == null) {
                $$$reportNull$$$0(1);
              }
              return result;
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              List<? extends ModFamily<? extends BasicModElement>> result = Collections.emptyList();
              if (result == null) {
                $$$reportNull$$$0(2);
              }
              return result;
            }

            /**
             * The hash code is stored here as given; nothing in this class computes it.
             */
            protected void setStoredHashCode(int code) {
              myHashCode = code;
            }

            private int myHashCode;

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
              String result = identity(true);
              if (result == null) {
                $$$reportNull$$$0(3);
              }
              return result;
            }

            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              JBIterable result = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
              if (result == null) {
                $$$reportNull$$$0(4);
              }
              return result;
            }

            /**
             * Position is a short and starts at 0 until setPosition is called.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            /**
             * Every stored-field setter calls checkFrozen before writing. New setters should keep
             * that order so a frozen element is rejected before any field changes.
             */
            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }


            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

            @NotNull
            @Override
            public String getName() {
              String result = myName;
              if (result == null) {
                $$$reportNull$$$0(8);
              }
              return result;
            }

            @Override
            public void setName(@NotNull String name) {
              if (name == null) {
                $$$reportNull$$$0(9);
              }
              checkFrozen();
              // Names always pass through deduplicate, both here and in the field initializer, so
              // every stored name has gone through the same helper.
              myName = GPlumImplModel.deduplicate(name);
            }


            @Nullable
            private String myComment = null;

            @Nullable
            @Override
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              // The nullable variant is used because a comment may be null, and null is its
              // default.
              myComment = GPlumImplModel.deduplicateNullable(comment);
            }


            @Nullable
            private String myBelongingSequenceName = null;

            @Nullable
            @Override
            public String getBelongingSequenceName() {
              return myBelongingSequenceName;
            }

            @Override
            public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
              checkFrozen();
              myBelongingSequenceName = GPlumImplModel.deduplicateNullable(belongingSequenceName);
            }


            /**
             * NO_DATA_TYPE is the default, and setDataType rejects null, so the field is never
             * null.
             */
            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @NotNull
            @Override
            public DataType getDataType() {
              DataType result = myDataType;
              if (result == null) {
                $$$reportNull$$$0(10);
              }
              return result;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              if (dataType == null) {
                $$$reportNull$$$0(11);
              }
              checkFrozen();
              myDataType = dataType;
            }


            private long myStateNumber = 0l;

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
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              String result = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
              if (result == null) {
                $$$reportNull$$$0(5);
              }
              return result;
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              String result = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
              if (result == null) {
                $$$reportNull$$$0(6);
              }
              return result;
            }

            @NotNull
            public String getDisplayName() {
              String result = GPlumGeneratedModelUtil.getDisplayName(this);
              if (result == null) {
                $$$reportNull$$$0(7);
              }
              return result;
            }


            /**
             * Auto-increment, sequence identity, computed and auto-created state have no field
             * here. They are derived through GPlumGeneratedModelUtil, and their setters do not
             * call checkFrozen in this class.
             */
            @Override
            public boolean isAutoInc() {
              return GPlumGeneratedModelUtil.isAutoInc(this);
            }

            @Override
            public void setAutoInc(boolean autoInc) {
              GPlumGeneratedModelUtil.setAutoInc(this, autoInc);
            }

            @Nullable
            @Override
            public SequenceIdentity getSequenceIdentity() {
              return GPlumGeneratedModelUtil.getSequenceIdentity(this);
            }

            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity seqId) {
              GPlumGeneratedModelUtil.setSequenceIdentity(this, seqId);
            }

            @Override
            public boolean isComputed() {
              return GPlumGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              GPlumGeneratedModelUtil.setComputed(this, computed);
            }

            @Override
            public boolean isAutoCreated() {
              // isAutoCreated is answered by getAutoCreated in the util class.
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }


            // one bit each: nameSurrogate, nameScripted, nameQuoted, outdated, notNull, inherited
            private byte _compact0 = (byte)(
                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 0x20) | 
                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x10) | 
                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x8) | 
                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4) | 
                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0x2) | 
                PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 0x1));
            /**
             * Bit 5 holds nameSurrogate. In each getter and setter the mask always equals 1 <<
             * shift (here 0x20 = 1 << 5), and both must match the field's initializer, or two
             * flags will share a bit.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 0x20));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // All six masks lie in the low six bits, so the cast back to byte keeps every flag.
              // A new flag needs shift 6 and mask 0x40, or a second compact field.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 0x20);
            }


            /**
             * Bit 4 holds nameScripted (mask 0x10).
             */
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 0x10);
            }


            /**
             * Bit 3 holds nameQuoted (mask 0x8).
             */
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 0x8);
            }


            /**
             * Bit 2 holds outdated (mask 0x4). Root also keeps outdated at bit 2 of its own
             * compact byte, but the two bytes are independent.
             */
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 0x4);
            }


            /**
             * Bit 1 holds notNull (mask 0x2). With nameQuoted and notNull both set and all other
             * flags clear, the byte is 0x8 | 0x2 = 0x0A.
             */
            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 1, 0x2);
            }


            /**
             * Bit 0 holds inherited (mask 0x1). The initializer sets it to false.
             */
            @Override
            public boolean isInherited() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 0x1));
            }
          }
        }
      }
    }

  }
}
