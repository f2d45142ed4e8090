package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * Two properties share this byte. The boolean sits at bit 2 (mask 4) and the nullable enum
     * uses bits 0–1 (mask 3), so the enum's encoded value must fit in 0..3 and the two masks must
     * never overlap.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

      /**
       * Starts at Long.MIN_VALUE instead of 0, so an id of 0 stays distinct from one never
       * assigned. The schema and table object ids and the tablespace ids start at the same value.
       */
      private long myObjectId = Long.MIN_VALUE;

      private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      private @Nullable String myComment = null;

      private @Nullable String myOwner = null;

      private long myTablespaceId = Long.MIN_VALUE;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private int myHashCode;

        private long myObjectId = Long.MIN_VALUE;

        private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        private @Nullable String myComment = null;

        /**
         * Unlike the ids, the state number starts at 0.
         */
        private long myStateNumber = 0L;

        private @Nullable String myOwner = null;

        static final class LightDefType extends BaseModel.LightBaseRegularElement implements PgDefType {
        }

        static final class LightLocalTable extends BaseModel.LightBaseRegularElement implements PgLocalTable {
          /**
           * Holds the hash code passed to setStoredHashCode and reads 0 until that setter has run.
           */
          private int myHashCode;

          @Override
          public @NotNull ObjectKind getKind() {
            return ObjectKind.TABLE;
          }

          /**
           * This light table has no parent link. Parent, parent family, database, schema and
           * tablespace all come back as null, and hasChildren is always false.
           */
          @Override
          public @Nullable Schema getParent() {
            return null;
          }

          @Override
          public @Nullable ModNamingIdentifyingFamily<PgLocalTable> getParentFamily() {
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
            // Lists the seven kinds a table can contain, even though getFamilies is empty and
            // every family getter returns NullFamily. Arrays.asList builds a new fixed-size list
            // on each call, so callers cannot add or remove entries.
            return Arrays.asList(ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY,
                                 ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.RULE, ObjectKind.TRIGGER);
          }

          @Override
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          public @NotNull ModPositioningNamingFamily<PgLocalTableColumn> getColumns() {
            // NullFamily.INSTANCE is one shared object for every family type, so the raw cast is
            // what lets it stand in for each generic return type. The other family getters below
            // rely on the same cast.
            return (ModPositioningNamingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @NotNull ModNamingIdentifyingFamily<PgIndex> getIndices() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @NotNull ModNamingIdentifyingFamily<PgKey> getKeys() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @NotNull ModNamingIdentifyingFamily<PgForeignKey> getForeignKeys() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @NotNull ModNamingIdentifyingFamily<PgCheck> getChecks() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @NotNull ModNamingIdentifyingFamily<PgRule> getRules() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @NotNull ModNamingIdentifyingFamily<PgTrigger> getTriggers() {
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @Nullable String getRealName() {
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          public @NotNull String identity() {
            // Same as identity(true), so the surrogate part is included by default.
            return identity(true);
          }

          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            // The cast selects the PgTable overload of getPredecessors. Likewise, the BasicElement
            // casts below pick those overloads of calculateDisplayOrder and identity.
            return PgGeneratedModelUtil.getPredecessors((PgTable)this);
          }

          @Override
          public @NotNull boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          public @NotNull String calculateDisplayOrder() {
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          @Override
          public @NotNull String identity(boolean includingSurrogate) {
            return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          public @NotNull String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // Boolean flags packed one per bit: nameSurrogate (9) down to partition (0)
          private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // checkFrozen runs before the field is written, so on a frozen element the call fails
            // with the old value still in place. Every setter here keeps this order.
            checkFrozen();
            myObjectId = objectId;
          }

          private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          public @NotNull String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // The field holds whatever deduplicate returns, not necessarily the argument. The
            // comment, owner and partition setters use deduplicateNullable, so null stays allowed
            // for them.
            myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // Each flag's mask is 1 << shift. Setting nameSurrogate and partition together gives
            // 512 | 1 = 513. Bits 10–15 are still free, and any mask above 1 << 15 would be lost
            // by the (short) cast.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 9, 512);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 8, 256);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 7, 128);
          }

          private @Nullable String myComment = null;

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
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 6, 64);
          }

          @Override
          public boolean isWithOids() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setWithOids(boolean withOids) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(withOids), 5, 32);
          }

          private long myTablespaceId = Long.MIN_VALUE;

          @Override
          public long getTablespaceId() {
            return myTablespaceId;
          }

          @Override
          public void setTablespaceId(long tablespaceId) {
            checkFrozen();
            myTablespaceId = tablespaceId;
          }

          /**
           * Starts as an immutable empty collection, and the getter hands out the stored
           * collection itself. The ancestor and successor id fields follow the same pattern.
           */
          private @NotNull List<String> myOptions = PgImplModel.immutable(Collections.emptyList());

          @Override
          public @NotNull List<String> getOptions() {
            return myOptions;
          }

          @Override
          public void setOptions(@Nullable List<String> options) {
            checkFrozen();
            myOptions = PgImplModel.immutable(options);
          }

          @Override
          public void setOptions(String... options) {
            // An empty varargs call stores an empty list. A null array makes Arrays.asList throw
            // NullPointerException before immutable is reached, while the List overload accepts
            // null.
            setOptions(Arrays.asList(options));
          }

          private @NotNull List<Long> myAncestorIds = PgImplModel.immutable(Collections.emptyList());

          @Override
          public @NotNull List<Long> getAncestorIds() {
            return myAncestorIds;
          }

          @Override
          public void setAncestorIds(@Nullable List<Long> ancestorIds) {
            checkFrozen();
            myAncestorIds = PgImplModel.immutable(ancestorIds);
          }

          @Override
          public void setAncestorIds(Long... ancestorIds) {
            setAncestorIds(Arrays.asList(ancestorIds));
          }

          private @NotNull Set<Long> mySuccessorIds = PgImplModel.immutable(Collections.emptySet());

          @Override
          public @NotNull Set<Long> getSuccessorIds() {
            return mySuccessorIds;
          }

          @Override
          public void setSuccessorIds(@Nullable Set<Long> successorIds) {
            checkFrozen();
            mySuccessorIds = PgImplModel.immutable(successorIds);
          }

          @Override
          public boolean isTemporary() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setTemporary(boolean temporary) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(temporary), 4, 16);
          }

          private @Nullable String myOwner = null;

          @Override
          public @Nullable String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 3, 8);
          }

          @Override
          public boolean isSystem() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setSystem(boolean system) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 2, 4);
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
          public boolean isPartitioned() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setPartitioned(boolean partitioned) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(partitioned), 1, 2);
          }

          @Override
          public boolean isPartition() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setPartition(boolean partition) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(partition), 0, 1);
          }

          private @Nullable String myPartitionKey = null;

          @Override
          public @Nullable String getPartitionKey() {
            return myPartitionKey;
          }

          @Override
          public void setPartitionKey(@Nullable String partitionKey) {
            checkFrozen();
            myPartitionKey = PgImplModel.deduplicateNullable(partitionKey);
          }

          private @Nullable String myPartitionExpression = null;

          @Override
          public @Nullable String getPartitionExpression() {
            return myPartitionExpression;
          }

          @Override
          public void setPartitionExpression(@Nullable String partitionExpression) {
            checkFrozen();
            myPartitionExpression = PgImplModel.deduplicateNullable(partitionExpression);
          }

          /**
           * Returns null whatever myTablespaceId holds, since only the id is stored on this
           * element.
           */
          @Override
          public @Nullable PgTablespace getTablespace() {
            return null;
          }

          public boolean hasChildren() {
            return false;
          }
        }
      }
    }
  }
}
