package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Postgres foreign table element whose values live in a delegate. Each setter returns early when
   * the value is unchanged, and otherwise calls modifying(true) before writing to the delegate.
   */
  static final class ForeignTable extends BaseRegularElement<PgForeignTable> implements PgForeignTable {
    private final BaseNamingIdentifyingFamily<Rule> myRules =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    private final BasePositioningNamingFamily<ForeignTableColumn> myColumns =
      new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ForeignTableColumn::new);
    private final BaseNamingIdentifyingFamily<Check> myChecks =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK, Check::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);

    // Foreign tables have no indices, keys or foreign keys
    @Override
    public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      // The raw cast lets the shared NullFamily singleton fill the wildcard-typed return, so no
      // per-table empty family is allocated.
      return (ModFamily) NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModKey> getKeys() {
      // Same raw cast as getIndices; keys always come from the shared empty family.
      return (ModNamingFamily) NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return (ModNamingFamily) NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgRule> getRules() {
      return myRules;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends PgForeignTableColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgCheck> getChecks() {
      return myChecks;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgTrigger> getTriggers() {
      return myTriggers;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before touching the database registry, so the element is neither
      // re-registered nor marked modified.
      if (getDelegate().getObjectId() == objectId) {
        return;
      }
      modifying(true);
      
      // Order matters because getObjectId reads the delegate. Unregistering must use the old id
      // before the delegate changes, and registering must use the new id after, otherwise the
      // registry keeps a stale entry.
      Database database = (Database) getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) {
        return;
      }
      modifying(true);
      
      // The old name is captured before the delegate is overwritten so handleRename receives the
      // previous value.
      String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq decides whether the comment really changed; only a differing value marks the element
      // modified.
      if (eq(getDelegate().getComment(), comment)) {
        return;
      }
      modifying(true);
      
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }
      modifying(true);
      
      getDelegate().setOutdated(outdated);
    }

    @Override
    public @NotNull List<@NotNull Long> getAncestorIds() {
      return getDelegate().getAncestorIds();
    }

    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      // The early return fires only when both lists are empty. Any non-empty argument marks the
      // element modified, even if it equals the stored list.
      if (ancestorIds.isEmpty() && getDelegate().getAncestorIds().isEmpty()) {
        return;
      }
      modifying(true);
      
      getDelegate().setAncestorIds(ancestorIds);
    }

    @Override
    public void setAncestorIds(Long... ancestorIds) {
      // Arrays.asList wraps the varargs array without copying it, and the resulting list has a
      // fixed size.
      setAncestorIds(Arrays.asList(ancestorIds));
    }

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return getDelegate().getSuccessorIds();
    }

    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      // As with ancestor ids, only the both-empty case skips modification; equal non-empty sets
      // still mark the element modified.
      if (successorIds.isEmpty() && getDelegate().getSuccessorIds().isEmpty()) {
        return;
      }
      modifying(true);
      
      getDelegate().setSuccessorIds(successorIds);
    }

    @Override
    public boolean isTemporary() {
      return getDelegate().isTemporary();
    }

    @Override
    public void setTemporary(boolean temporary) {
      if (getDelegate().isTemporary() == temporary) {
        return;
      }
      modifying(true);
      
      getDelegate().setTemporary(temporary);
    }

    @Override
    public @Nullable String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) {
        return;
      }
      modifying(true);
      
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) {
        return;
      }
      modifying(true);
      
      getDelegate().setFaceless(faceless);
    }

    @Override
    public boolean isSystem() {
      return getDelegate().isSystem();
    }

    @Override
    public void setSystem(boolean system) {
      if (getDelegate().isSystem() == system) {
        return;
      }
      modifying(true);
      
      getDelegate().setSystem(system);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) {
        return;
      }
      modifying(true);
      
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    public boolean isPartitioned() {
      return getDelegate().isPartitioned();
    }

    @Override
    public void setPartitioned(boolean partitioned) {
      if (getDelegate().isPartitioned() == partitioned) {
        return;
      }
      modifying(true);
      
      getDelegate().setPartitioned(partitioned);
    }

    @Override
    public boolean isPartition() {
      return getDelegate().isPartition();
    }

    @Override
    public void setPartition(boolean partition) {
      if (getDelegate().isPartition() == partition) {
        return;
      }
      modifying(true);
      
      getDelegate().setPartition(partition);
    }

    @Override
    public @Nullable String getPartitionKey() {
      return getDelegate().getPartitionKey();
    }

    @Override
    public void setPartitionKey(@Nullable String partitionKey) {
      if (eq(getDelegate().getPartitionKey(), partitionKey)) {
        return;
      }
      modifying(true);
      
      getDelegate().setPartitionKey(partitionKey);
    }

    @Override
    public @Nullable String getPartitionExpression() {
      return getDelegate().getPartitionExpression();
    }

    @Override
    public void setPartitionExpression(@Nullable String partitionExpression) {
      if (eq(getDelegate().getPartitionExpression(), partitionExpression)) {
        return;
      }
      modifying(true);
      
      getDelegate().setPartitionExpression(partitionExpression);
    }

    @Override
    public @Nullable String getServer() {
      return getDelegate().getServer();
    }

    @Override
    public void setServer(@Nullable String server) {
      if (eq(getDelegate().getServer(), server)) {
        return;
      }
      modifying(true);
      
      getDelegate().setServer(server);
    }

    @Override
    public @NotNull List<@NotNull String> getOptions() {
      return getDelegate().getOptions();
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      // Only the both-empty case skips the update; a non-empty options list always marks the
      // element modified.
      if (options.isEmpty() && getDelegate().getOptions().isEmpty()) {
        return;
      }
      modifying(true);
      
      getDelegate().setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // The fixed-size list view over the varargs array is handed straight to setOptions.
      setOptions(Arrays.asList(options));
    }
  }
}
