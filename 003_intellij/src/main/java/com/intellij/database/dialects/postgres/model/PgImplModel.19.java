package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.properties.PropertyConverter.*;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;

@SuppressWarnings("unchecked")
final class PgImplModel extends BaseModel implements PgModel {
  final static class LightRoot extends LightBaseRoot implements PgRoot {

    /**
     * Packs two values into one byte. The boolean takes bit 2 (mask 4) and the nullable enum takes
     * bits 0–1 (mask 3), so the enum code must fit in 0..3. The masks do not overlap, so setting
     * one leaves the other intact.
     */
    private byte _compact0 = (byte) (prepareCompact(
      compactBoolean(false),
      2, 4) | prepareCompact(
      compactNullableEnum(null),
      0, 3));


    final static class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      /**
       * Long.MIN_VALUE means no object id has been assigned. It cannot be confused with 0.
       */
      private long myObjectId = Long.MIN_VALUE;

      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

      private @Nullable String myComment = null;

      private @Nullable String myOwner = null;


      final static class LightSchema extends LightBaseRegularElement implements PgSchema {
        /**
         * Long.MIN_VALUE means no object id has been assigned. It cannot be confused with 0.
         */
        private long myObjectId = Long.MIN_VALUE;

        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

        private @Nullable String myComment = null;

        /**
         * 0 is the initial state number.
         */
        private long myStateNumber = 0L;

        private @Nullable String myOwner = null;


        final static class LightForeignTable extends LightBaseRegularElement implements PgForeignTable {

          @Override
          public @NotNull ModNamingFamily<BasicModKey> getKeys() {
            // A foreign table has no keys of its own. The one shared NullFamily instance is
            // returned, and the cast through Object lets that instance stand in for every family
            // type.
            @SuppressWarnings("unchecked") ModNamingFamily<BasicModKey> result = (ModNamingFamily<BasicModKey>) ((Object) NullFamily.INSTANCE);
            if (result == null) {
              $$$reportNull$$$0(4);
            }

            return result;
          }


          @Override
          public @NotNull ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            // Foreign keys come from the same shared empty family as keys.
            @SuppressWarnings("unchecked") ModNamingFamily<BasicModForeignKey> result = (ModNamingFamily<BasicModForeignKey>) ((Object) NullFamily.INSTANCE);
            if (result == null) {
              $$$reportNull$$$0(5);
            }

            return result;
          }


          @Override
          public @NotNull ModNamingIdentifyingFamily<PgRule> getRules() {
            @SuppressWarnings("unchecked") ModNamingIdentifyingFamily<PgRule> result = (ModNamingIdentifyingFamily<PgRule>) ((Object) NullFamily.INSTANCE);
            if (result == null) {
              $$$reportNull$$$0(6);
            }

            return result;
          }


          @Override
          public @NotNull ModPositioningNamingFamily<PgForeignTableColumn> getColumns() {
            // Columns also come from the shared empty family, not a per-table one.
            @SuppressWarnings("unchecked") ModPositioningNamingFamily<PgForeignTableColumn> result = (ModPositioningNamingFamily<PgForeignTableColumn>) ((Object) NullFamily.INSTANCE);
            if (result == null) {
              $$$reportNull$$$0(7);
            }

            return result;
          }


          @Override
          public @NotNull ModNamingIdentifyingFamily<PgCheck> getChecks() {
            @SuppressWarnings("unchecked") ModNamingIdentifyingFamily<PgCheck> result = (ModNamingIdentifyingFamily<PgCheck>) ((Object) NullFamily.INSTANCE);
            if (result == null) {
              $$$reportNull$$$0(8);
            }

            return result;
          }


          @Override
          public @NotNull ModNamingIdentifyingFamily<PgTrigger> getTriggers() {
            @SuppressWarnings("unchecked") ModNamingIdentifyingFamily<PgTrigger> result = (ModNamingIdentifyingFamily<PgTrigger>) ((Object) NullFamily.INSTANCE);
            if (result == null) {
              $$$reportNull$$$0(9);
            }

            return result;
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
            // The surrogate part is always included here. Call identity(false) to leave it out.
            String result = identity(true);
            if (result == null) {
              $$$reportNull$$$0(10);
            }

            return result;
          }


          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            Iterable<? extends BasicElement> result = PgGeneratedModelUtil.getPredecessors((PgTable) this);
            if (result == null) {
              $$$reportNull$$$0(11);
            }

            return result;
          }


          @Override
          public @NotNull boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }


          /**
           * Computed on each call from the current element state.
           */
          public @NotNull String calculateDisplayOrder() {
            String result = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
            if (result == null) {
              $$$reportNull$$$0(12);
            }

            return result;
          }


          @Override
          public @NotNull String identity(boolean includingSurrogate) {
            String result = PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
            if (result == null) {
              $$$reportNull$$$0(13);
            }

            return result;
          }


          public @NotNull String getDisplayName() {
            String result = PgGeneratedModelUtil.getDisplayName(this);
            if (result == null) {
              $$$reportNull$$$0(14);
            }

            return result;
          }


          @Override
          public boolean isAutoCreated() {
            // Not backed by a field. The value comes from the element on each call.
            return PgGeneratedModelUtil.getAutoCreated(this);
          }


          /**
           * Nine single-bit flags packed into one short (a byte holds only eight); each mask
           * equals 1 << shift, so no two flags overlap. With only nameSurrogate and partition set
           * the value is 256 | 1 = 257. All flags start false, so the initial value is 0.
           */
          private short _compact0 = (short) (prepareCompact(
            compactBoolean(false),
            8, 256) | prepareCompact(
            compactBoolean(false),
            7, 128) | prepareCompact(
            compactBoolean(false),
            6, 64) | prepareCompact(
            compactBoolean(false),
            5, 32) | prepareCompact(
            compactBoolean(false),
            4, 16) | prepareCompact(
            compactBoolean(false),
            3, 8) | prepareCompact(
            compactBoolean(false),
            2, 4) | prepareCompact(
            compactBoolean(false),
            1, 2) | prepareCompact(
            compactBoolean(false),
            0, 1));


          /**
           * Long.MIN_VALUE is the "unset" marker that export skips and import restores when the
           * key is absent.
           */
          private long myObjectId = Long.MIN_VALUE;


          public long getObjectId() {
            return myObjectId;
          }

          public void setObjectId(long objectId) {
            // Runs before the field is written, so a rejected call leaves the old value in place.
            // Every setter below follows the same order.
            checkFrozen();

            myObjectId = objectId;
          }


          private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);


          public @NotNull String getName() {
            @NotNull String result = myName;
            if (result == null) {
              $$$reportNull$$$0(15);
            }

            return result;
          }

          public void setName(@NotNull String name) {
            if (name == null) {
              $$$reportNull$$$0(16);
            }

            checkFrozen();

            // The name is stored deduplicated. Two tables with equal names may hold the same
            // String instance.
            myName = deduplicate(name);
          }


          public boolean isNameSurrogate() {
            // Bit 8 (mask 256) of _compact0.
            return extractBoolean(extractCompact(_compact0, 8, 256));
          }

          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(nameSurrogate), 8, 256);
          }


          public boolean isNameScripted() {
            // Bit 7 (mask 128).
            return extractBoolean(extractCompact(_compact0, 7, 128));
          }

          public void setNameScripted(boolean nameScripted) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(nameScripted), 7, 128);
          }


          public boolean isNameQuoted() {
            // Bit 6 (mask 64).
            return extractBoolean(extractCompact(_compact0, 6, 64));
          }

          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(nameQuoted), 6, 64);
          }


          private @Nullable String myComment = null;


          public @Nullable String getComment() {
            return myComment;
          }

          public void setComment(@Nullable String comment) {
            checkFrozen();

            // Stored deduplicated. Null is accepted and clears the comment.
            myComment = deduplicateNullable(comment);
          }


          public boolean isOutdated() {
            // Bit 5 (mask 32).
            return extractBoolean(extractCompact(_compact0, 5, 32));
          }

          public void setOutdated(boolean outdated) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(outdated), 5, 32);
          }


          /**
           * Starts as an immutable empty list, so getAncestorIds never returns null and callers
           * cannot modify the result.
           */
          private @NotNull List<Long> myAncestorIds = immutable(emptyList());


          public @NotNull List<Long> getAncestorIds() {
            @NotNull List<Long> result = myAncestorIds;
            if (result == null) {
              $$$reportNull$$$0(17);
            }

            return result;
          }

          /**
           * The list keeps the given order and duplicates. The value is wrapped by immutable(), so
           * the getter hands out no mutable view.
           */
          public void setAncestorIds(@Nullable List<Long> ancestorIds) {
            checkFrozen();

            myAncestorIds = immutable(ancestorIds);
          }

          /**
           * Calling with no arguments stores an empty list.
           */
          public void setAncestorIds(Long... args) {
            setAncestorIds(Arrays.asList(args));
          }


          /**
           * Successors are a set, unlike the ancestor list, so order and duplicates are not kept.
           */
          private @NotNull Set<Long> mySuccessorIds = immutable(emptySet());


          public @NotNull Set<Long> getSuccessorIds() {
            @NotNull Set<Long> result = mySuccessorIds;
            if (result == null) {
              $$$reportNull$$$0(18);
            }

            return result;
          }

          public void setSuccessorIds(@Nullable Set<Long> successorIds) {
            checkFrozen();

            mySuccessorIds = immutable(successorIds);
          }


          public boolean isTemporary() {
            // Bit 4 (mask 16).
            return extractBoolean(extractCompact(_compact0, 4, 16));
          }

          public void setTemporary(boolean temporary) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(temporary), 4, 16);
          }


          private @Nullable String myOwner = null;


          public @Nullable String getOwner() {
            return myOwner;
          }

          public void setOwner(@Nullable String owner) {
            checkFrozen();

            myOwner = deduplicateNullable(owner);
          }


          public boolean isFaceless() {
            // Bit 3 (mask 8).
            return extractBoolean(extractCompact(_compact0, 3, 8));
          }

          public void setFaceless(boolean faceless) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(faceless), 3, 8);
          }


          public boolean isSystem() {
            // Bit 2 (mask 4).
            return extractBoolean(extractCompact(_compact0, 2, 4));
          }

          public void setSystem(boolean system) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(system), 2, 4);
          }


          /**
           * 0 is the default and is not exported.
           */
          private long myStateNumber = 0L;


          public long getStateNumber() {
            return myStateNumber;
          }

          public void setStateNumber(long stateNumber) {
            checkFrozen();

            myStateNumber = stateNumber;
          }


          public boolean isPartitioned() {
            // Bit 1 (mask 2).
            return extractBoolean(extractCompact(_compact0, 1, 2));
          }

          public void setPartitioned(boolean partitioned) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(partitioned), 1, 2);
          }


          public boolean isPartition() {
            // Bit 0 (mask 1). The partition and partitioned flags are separate bits and both may
            // be set at once.
            return extractBoolean(extractCompact(_compact0, 0, 1));
          }

          public void setPartition(boolean partition) {
            checkFrozen();

            _compact0 = (short) applyCompact(_compact0, compactBoolean(partition), 0, 1);
          }


          private @Nullable String myPartitionKey = null;


          public @Nullable String getPartitionKey() {
            return myPartitionKey;
          }

          public void setPartitionKey(@Nullable String partitionKey) {
            checkFrozen();

            // Null clears the key, and export then omits it.
            myPartitionKey = deduplicateNullable(partitionKey);
          }


          private @Nullable String myPartitionExpression = null;


          public @Nullable String getPartitionExpression() {
            return myPartitionExpression;
          }

          public void setPartitionExpression(@Nullable String partitionExpression) {
            checkFrozen();

            myPartitionExpression = deduplicateNullable(partitionExpression);
          }


          private @Nullable String myServer = null;


          public @Nullable String getServer() {
            return myServer;
          }

          public void setServer(@Nullable String server) {
            checkFrozen();

            myServer = deduplicateNullable(server);
          }


          /**
           * Starts as an immutable empty list. Export skips it while it stays empty.
           */
          private @NotNull List<String> myOptions = immutable(emptyList());


          public @NotNull List<String> getOptions() {
            @NotNull List<String> result = myOptions;
            if (result == null) {
              $$$reportNull$$$0(19);
            }

            return result;
          }

          public void setOptions(@Nullable List<String> options) {
            checkFrozen();

            myOptions = immutable(options);
          }

          /**
           * Calling with no arguments stores an empty options list.
           */
          public void setOptions(String... args) {
            setOptions(Arrays.asList(args));
          }


          /**
           * Always false, matching the families above, which are all the shared empty instance.
           */
          public boolean hasChildren() {
            return false;
          }


          /**
           * Only non-default values are emitted: objectId other than Long.MIN_VALUE, a name other
           * than NO_NAME, stateNumber other than 0, true flags, non-null strings and non-empty
           * collections. Omitted keys come back as the same defaults in importProperties.
           */
          public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
            if (_consumer == null) {
              $$$reportNull$$$0(20);
            }

            final long ObjectId = getObjectId();
            // Long.MIN_VALUE marks an unset id. A real id of 0 is still exported.
            if (ObjectId != Long.MIN_VALUE) {
              _consumer.accept("ObjectId", PropertyConverter.export(ObjectId));
            }

            final String Name = getName();
            if (Name != null && !eq(Name, ModelConsts.NO_NAME)) {
              _consumer.accept("Name", PropertyConverter.export(Name));
            }

            final boolean NameSurrogate = isNameSurrogate();
            if (NameSurrogate) {
              _consumer.accept("NameSurrogate", PropertyConverter.export((boolean) NameSurrogate));
            }

            final boolean NameScripted = isNameScripted();
            if (NameScripted) {
              _consumer.accept("NameScripted", PropertyConverter.export((boolean) NameScripted));
            }

            final boolean NameQuoted = isNameQuoted();
            if (NameQuoted) {
              _consumer.accept("NameQuoted", PropertyConverter.export((boolean) NameQuoted));
            }

            final String Comment = getComment();
            if (Comment != null) {
              _consumer.accept("Comment", PropertyConverter.export(Comment));
            }

            final boolean Outdated = isOutdated();
            if (Outdated) {
              _consumer.accept("Outdated", PropertyConverter.export((boolean) Outdated));
            }

            final List<Long> AncestorIds = getAncestorIds();
            // An empty list is treated as the default and written as no entry at all.
            if (!AncestorIds.isEmpty()) {
              _consumer.accept("AncestorIds", PropertyConverter.exportListOfLong(AncestorIds));
            }

            final Set<Long> SuccessorIds = getSuccessorIds();
            if (!SuccessorIds.isEmpty()) {
              _consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(SuccessorIds));
            }

            final boolean Temporary = isTemporary();
            if (Temporary) {
              _consumer.accept("Temporary", PropertyConverter.export((boolean) Temporary));
            }

            final String Owner = getOwner();
            if (Owner != null) {
              _consumer.accept("Owner", PropertyConverter.export(Owner));
            }

            final boolean Faceless = isFaceless();
            if (Faceless) {
              _consumer.accept("Faceless", PropertyConverter.export((boolean) Faceless));
            }

            final boolean System = isSystem();
            if (System) {
              _consumer.accept("System", PropertyConverter.export((boolean) System));
            }

            final long StateNumber = getStateNumber();
            // A state number of 0 is the default and is not written.
            if (StateNumber != 0L) {
              _consumer.accept("StateNumber", PropertyConverter.export(StateNumber));
            }

            final boolean Partitioned = isPartitioned();
            if (Partitioned) {
              _consumer.accept("Partitioned", PropertyConverter.export((boolean) Partitioned));
            }

            final boolean Partition = isPartition();
            if (Partition) {
              _consumer.accept("Partition", PropertyConverter.export((boolean) Partition));
            }

            final String PartitionKey = getPartitionKey();
            if (PartitionKey != null) {
              _consumer.accept("PartitionKey", PropertyConverter.export(PartitionKey));
            }

            final String PartitionExpression = getPartitionExpression();
            if (PartitionExpression != null) {
              _consumer.accept("PartitionExpression", PropertyConverter.export(PartitionExpression));
            }

            final String Server = getServer();
            if (Server != null) {
              _consumer.accept("Server", PropertyConverter.export(Server));
            }

            final List<String> Options = getOptions();
            if (!Options.isEmpty()) {
              _consumer.accept("Options", PropertyConverter.exportListOfString(Options));
            }

          }

          /**
           * Any property missing from the map is reset to its default rather than left as it was.
           * Importing a partial map therefore replaces the whole state and does not merge into it.
           */
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(21);
            }

            // Delegates to the static overload, which accepts any PgForeignTable and goes only
            // through its setters.
            importProperties(this, _properties);
          }

          /**
           * Works through the interface setters, so each one's frozen check and deduplication
           * still apply.
           */
          static void importProperties(@NotNull PgForeignTable _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(22);
            }

            if (_properties == null) {
              $$$reportNull$$$0(23);
            }

            // These keys must match the names written by exportProperties exactly. If a name is
            // changed on only one side, that property is silently dropped on a round trip.
            final String ObjectId = _properties.get("ObjectId");
            final String Name = _properties.get("Name");
            final String NameSurrogate = _properties.get("NameSurrogate");
            final String NameScripted = _properties.get("NameScripted");
            final String NameQuoted = _properties.get("NameQuoted");
            final String Comment = _properties.get("Comment");
            final String Outdated = _properties.get("Outdated");
            final String AncestorIds = _properties.get("AncestorIds");
            final String SuccessorIds = _properties.get("SuccessorIds");
            final String Temporary = _properties.get("Temporary");
            final String Owner = _properties.get("Owner");
            final String Faceless = _properties.get("Faceless");
            final String System = _properties.get("System");
            final String StateNumber = _properties.get("StateNumber");
            final String Partitioned = _properties.get("Partitioned");
            final String Partition = _properties.get("Partition");
            final String PartitionKey = _properties.get("PartitionKey");
            final String PartitionExpression = _properties.get("PartitionExpression");
            final String Server = _properties.get("Server");
            final String Options = _properties.get("Options");

            // Each fallback equals the field's initial value and the value export skips. A
            // default-valued element therefore exports nothing and imports back unchanged.
            _obj.setObjectId((ObjectId != null) ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
            _obj.setName((Name != null) ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate((NameSurrogate != null) ? PropertyConverter.importBoolean(NameSurrogate) : false);
            _obj.setNameScripted((NameScripted != null) ? PropertyConverter.importBoolean(NameScripted) : false);
            _obj.setNameQuoted((NameQuoted != null) ? PropertyConverter.importBoolean(NameQuoted) : false);
            _obj.setComment((Comment != null) ? PropertyConverter.importString(Comment) : null);
            _obj.setOutdated((Outdated != null) ? PropertyConverter.importBoolean(Outdated) : false);
            // A missing key yields an empty collection, never null, which keeps the getters'
            // non-null guarantee.
            _obj.setAncestorIds((AncestorIds != null) ? PropertyConverter.importListOfLong(AncestorIds) : Collections.<Long>emptyList());
            _obj.setSuccessorIds((SuccessorIds != null) ? PropertyConverter.importSetOfLong(SuccessorIds) : Collections.<Long>emptySet());
            _obj.setTemporary((Temporary != null) ? PropertyConverter.importBoolean(Temporary) : false);
            _obj.setOwner((Owner != null) ? PropertyConverter.importString(Owner) : null);
            _obj.setFaceless((Faceless != null) ? PropertyConverter.importBoolean(Faceless) : false);
            _obj.setSystem((System != null) ? PropertyConverter.importBoolean(System) : false);
            _obj.setStateNumber((StateNumber != null) ? PropertyConverter.importLong(StateNumber) : 0L);
            _obj.setPartitioned((Partitioned != null) ? PropertyConverter.importBoolean(Partitioned) : false);
            _obj.setPartition((Partition != null) ? PropertyConverter.importBoolean(Partition) : false);
            _obj.setPartitionKey((PartitionKey != null) ? PropertyConverter.importString(PartitionKey) : null);
            _obj.setPartitionExpression((PartitionExpression != null) ? PropertyConverter.importString(PartitionExpression) : null);
            _obj.setServer((Server != null) ? PropertyConverter.importString(Server) : null);
            _obj.setOptions((Options != null) ? PropertyConverter.importListOfString(Options) : Collections.<String>emptyList());
          }
        }

      }

    }

  }

}
