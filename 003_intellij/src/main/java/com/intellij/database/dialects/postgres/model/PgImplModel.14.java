package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The light element classes nest in the same order as the hierarchy they model: root, database,
 * schema, local table, column. They are static nested classes, so the nesting only scopes their
 * names and no instance holds a reference to an outer one.
 */
final class PgImplModel extends BaseModel implements PgModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;
    /**
     * Bit 2 (mask 4) holds a boolean and bits 0 and 1 (mask 3) hold a nullable enum, starting at
     * false and null.
     */
    private byte _compact0 = (byte)(
    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
    PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3)
    );

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    /**
     * Entry i is the default of _PROPERTIES[i]. DBMS defaults to Dbms.POSTGRES, STARTUP_TIME to 0L
     * and TIME_ZONES to an empty map, so seven defaults line up with seven properties.
     */
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;


    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

      /**
       * The initial name goes through the same deduplicate call as later writes, and it equals the
       * NO_NAME placeholder that export skips.
       */
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};


      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private int myHashCode;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        private long myStateNumber = 0L;

        static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;


        static final class LightLocalTable extends BaseModel.LightBaseRegularElement implements PgLocalTable {
          private int myHashCode;

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          private long myStateNumber = 0L;

          // Writes only the properties whose values differ from their defaults.
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            // Long.MIN_VALUE marks an unset id and is never written. Import restores it when the
            // key is absent. TablespaceId follows the same rule.
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // The placeholder NO_NAME is not written, so an unnamed table exports no Name entry
            // and imports back as NO_NAME.
            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(name));
            }
            // Flags are written only when true, and an absent flag imports as false, so "false"
            // and "missing" mean the same thing.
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
            // Only null is skipped here, so an empty comment string is still written. The same
            // holds for Owner, PartitionKey and PartitionExpression.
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
            List<String> options = getOptions();
            // Empty collections are left out and come back as an empty list or set on import.
            // SuccessorIds uses the set converters on both sides, while Options and AncestorIds
            // use the list converters.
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
            // Zero is the default state number and is not written.
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            boolean partitioned = isPartitioned();
            if (partitioned) {
              consumer.accept("Partitioned", PropertyConverter.export(partitioned));
            }
            boolean partition = isPartition();
            if (partition) {
              consumer.accept("Partition", PropertyConverter.export(partition));
            }
            String partitionKey = getPartitionKey();
            if (partitionKey != null) {
              consumer.accept("PartitionKey", PropertyConverter.export(partitionKey));
            }
            String partitionExpression = getPartitionExpression();
            if (partitionExpression != null) {
              consumer.accept("PartitionExpression", PropertyConverter.export(partitionExpression));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Delegates to the static form so the same import can fill any PgLocalTable, not only
            // this class.
            importProperties(this, _properties);
          }

          // Missing properties are reset to their defaults.
          static void importProperties(@NotNull PgLocalTable _obj, @NotNull Map<String, String> _properties) {
            // Each key must be spelled exactly as in exportProperties. A key renamed on one side
            // only is silently dropped on a round trip. Keys not listed here are never read.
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
            String partitioned = _properties.get("Partitioned");
            String partition = _properties.get("Partition");
            String partitionKey = _properties.get("PartitionKey");
            String partitionExpression = _properties.get("PartitionExpression");
            // Every setter runs even when its key is absent, so importing into an existing table
            // overwrites all 21 properties. A partial map therefore resets the missing ones
            // instead of leaving them untouched.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setWithOids(withOids != null ? PropertyConverter.importBoolean(withOids) : false);
            _obj.setTablespaceId(tablespaceId != null ? PropertyConverter.importLong(tablespaceId) : Long.MIN_VALUE);
            _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
            _obj.setAncestorIds(ancestorIds != null ? PropertyConverter.importListOfLong(ancestorIds) : Collections.emptyList());
            _obj.setSuccessorIds(successorIds != null ? PropertyConverter.importSetOfLong(successorIds) : Collections.emptySet());
            _obj.setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setPartitioned(partitioned != null ? PropertyConverter.importBoolean(partitioned) : false);
            _obj.setPartition(partition != null ? PropertyConverter.importBoolean(partition) : false);
            _obj.setPartitionKey(partitionKey != null ? PropertyConverter.importString(partitionKey) : null);
            _obj.setPartitionExpression(partitionExpression != null ? PropertyConverter.importString(partitionExpression) : null);
          }

          /**
           * Keep this list sorted and the same length as _DEFAULTS. Both hold 21 entries; adding a
           * property means inserting into both arrays at the same index.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{ANCESTOR_IDS, COMMENT, FACELESS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, OWNER, PARTITION, PARTITION_EXPRESSION, PARTITION_KEY, PARTITIONED, STATE_NUMBER, SUCCESSOR_IDS, SYSTEM, TABLESPACE_ID, TEMPORARY, WITH_OIDS};
          /**
           * This array is positional: entry i is the default of _PROPERTIES[i], and both follow
           * the alphabetical order of the constant names. For example, index 7 is OBJECT_ID with
           * Long.MIN_VALUE. These values must match the fallbacks in importProperties and the skip
           * tests in exportProperties, or an export followed by an import will change the value.
           */
          static final Object[] _DEFAULTS = new Object[]{Collections.emptyList(), null, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, false, null, null, false, 0L, Collections.emptySet(), false, Long.MIN_VALUE, false, false};
          static final long _INTERNAL = 272424L;
          static final BasicMetaReference<PgLocalTable, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};


          /**
           * This light column reports no parent, database or schema, and no families. The
           * navigation getters return null and the family getters return empty lists.
           */
          static final class LightLocalTableColumn extends BaseModel.LightBaseRegularElement implements PgLocalTableColumn {
            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            @Override
            @Nullable
            public LocalTable getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<PgLocalTableColumn> getParentFamily() {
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
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            /**
             * The stored hash is 0 until set. The class is final, so only code in this package can
             * call this setter.
             */
            protected void setStoredHashCode(int hash) {
              myHashCode = hash;
            }

            public int getStoredHashCode() {
              return myHashCode;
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

            @Override
            @NotNull
            public String identity() {
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean dumb) {
              return PgGeneratedModelUtil.identity((BasicElement)this, dumb);
            }

            @NotNull
            public String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }

            /**
             * Auto-increment, sequence identity and the auto-created flag have no field in this
             * class. Both reads and writes go through PgGeneratedModelUtil.
             */
            @Override
            public boolean isAutoInc() {
              return PgGeneratedModelUtil.isAutoInc(this);
            }

            @Override
            public void setAutoInc(boolean autoInc) {
              PgGeneratedModelUtil.setAutoInc(this, autoInc);
            }

            @Override
            @Nullable
            public SequenceIdentity getSequenceIdentity() {
              return PgGeneratedModelUtil.getSequenceIdentity(this);
            }

            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
              PgGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }
            // Boolean flags packed into single bits; the two lowest bits hold a nullable enum.
            private short _compact0 = (short)(
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
            PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3)
            );

            /**
             * Position is a short, so its range is -32768 to 32767, and the setter does not check
             * the value.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // Every setter here calls checkFrozen before writing, so if the check throws, the
              // field keeps its old value.
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            @NotNull
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Names pass through deduplicate on every write, just as the initial NO_NAME does.
              // Nullable strings such as the comment and the sequence name use deduplicateNullable
              // instead.
              myName = PgImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Bit layout of _compact0: shift 8 NameSurrogate, 7 NameScripted, 6 NameQuoted, 5
              // Outdated, 4 NotNull, 3 Inherited. Each getter and setter must pass the same shift
              // and mask as its initializer term, with the mask equal to 1 shifted left by the
              // shift; for example, shift 8 gives 256.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // The short cast keeps only 16 bits. The highest flag sits at bit 8, so new flags
              // fit only up to bit 15.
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

            @Nullable
            private String myComment = null;

            @Override
            @Nullable
            public String getComment() {
              return myComment;
            }

            @Override
            public void setComment(@Nullable String comment) {
              checkFrozen();
              myComment = PgImplModel.deduplicateNullable(comment);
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

            @Nullable
            private String myBelongingSequenceName = null;

            @Override
            @Nullable
            public String getBelongingSequenceName() {
              return myBelongingSequenceName;
            }

            @Override
            public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
              checkFrozen();
              myBelongingSequenceName = PgImplModel.deduplicateNullable(belongingSequenceName);
            }

            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @Override
            @NotNull
            public DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              // The data type is stored as given, without deduplication. Its default is
              // ModelConsts.NO_DATA_TYPE rather than null.
              myDataType = dataType;
            }

            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 4, 16);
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

            @Override
            public boolean isInherited() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setInherited(boolean inherited) {
              checkFrozen();
              _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(inherited), 3, 8);
            }

            @Nullable
            private String myDefaultExpression = null;

            @Override
            @Nullable
            public String getDefaultExpression() {
              return myDefaultExpression;
            }
          }
        }
      }
    }
  }
}
