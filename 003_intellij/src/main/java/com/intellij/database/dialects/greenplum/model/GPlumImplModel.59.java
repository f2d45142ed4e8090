package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableFormat;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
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

@SuppressWarnings("ALL")
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Greenplum external table element. Each setter returns early when the value is unchanged;
   * otherwise it calls modifying(true) before writing to the delegate, so a no-op set never
   * reaches modifying.
   */
  static final class ExternalTable extends BaseRegularElement<GPlumExternalTable> implements GPlumExternalTable {
    /**
     * Each child family is handed this element while it is still being constructed, which is why
     * the warning is suppressed. A family must not call back into fields of this element that are
     * declared after it.
     */
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    private final BaseNamingIdentifyingFamily<Check> myChecks = new BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK, Check::new);
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    private final BasePositioningNamingFamily<ExternalTableColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ExternalTableColumn::new);
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    @SuppressWarnings("ThisEscapedInObjectConstruction")
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    @Override
    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // Returns null when the element has no parent.
      final BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * An external table has no indices, keys or foreign keys, so these getters return the shared
     * NullFamily instead of a family of its own.
     */
    @Override
    @NotNull
    public ModFamily<? extends BasicModIndex> getIndices() {
      return NullFamily.INSTANCE;
    }

    @Override
    @NotNull
    public ModNamingFamily<? extends BasicModKey> getKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    @NotNull
    public ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumCheck> getChecks() {
      return myChecks;
    }

    @Override
    @NotNull
    public ModPositioningNamingFamily<? extends GPlumExternalTableColumn> getColumns() {
      return myColumns;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumRule> getRules() {
      return myRules;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<? extends GPlumTrigger> getTriggers() {
      return myTriggers;
    }

    /**
     * Only the four kinds held in fields resolve to a family. Any other kind gives null, including
     * the ones whose getters return NullFamily.
     */
    @Override
    @Nullable
    public BaseFamily<?> familyOf(@NotNull final ObjectKind kind) {
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }


    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(final long objectId) {
      // The registration index is keyed by object id, so an unchanged id must not be unregistered
      // and registered again.
      if (getDelegate().getObjectId() == objectId) {
        return;
      }
      // The order matters. The element is unregistered under its old id before the delegate
      // changes and registered under the new id afterwards. Reading the id after the delegate
      // write would register it under the wrong key. The cast and the calls on the database need a
      // parent chain that leads to a Database.
      modifying(true);
      final Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) {
        return;
      }
      modifying(true);
      // The old name has to be read before the delegate is updated, because getName reads the
      // delegate. After the write, handleRename would receive the new name twice.
      String oldname = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldname);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(final boolean nameSurrogate) {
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
    public void setNameScripted(final boolean nameScripted) {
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
    public void setNameQuoted(final boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable final String comment) {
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
    public void setOutdated(final boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    @NotNull
    public List<String> getOptions() {
      return getDelegate().getOptions();
    }

    @Override
    public void setOptions(@Nullable final List<String> options) {
      // Only the case where both lists are empty counts as unchanged. Passing a non-empty list
      // equal to the current one still calls modifying and replaces the stored list.
      if (options.isEmpty() && getDelegate().getOptions().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setOptions(options);
    }

    @Override
    public void setOptions(final String... options) {
      // Arrays.asList returns a fixed-size view over the varargs array. Calling with no arguments
      // gives an empty list, which is a no-op when no options are stored.
      setOptions(Arrays.asList(options));
    }

    @Override
    @NotNull
    public List<Long> getAncestorIds() {
      return getDelegate().getAncestorIds();
    }

    @Override
    public void setAncestorIds(@Nullable final List<Long> ancestorIds) {
      // As with options, only an empty-to-empty call is skipped. Equal non-empty id lists are
      // still written.
      if (ancestorIds.isEmpty() && getDelegate().getAncestorIds().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setAncestorIds(ancestorIds);
    }

    @Override
    public void setAncestorIds(final Long... ancestorIds) {
      setAncestorIds(Arrays.asList(ancestorIds));
    }

    @Override
    @NotNull
    public Set<Long> getSuccessorIds() {
      return getDelegate().getSuccessorIds();
    }

    @Override
    public void setSuccessorIds(@Nullable final Set<Long> successorIds) {
      // The skip applies only when both sets are empty. Equal non-empty sets still count as a
      // modification.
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
    public void setTemporary(final boolean temporary) {
      if (getDelegate().isTemporary() == temporary) {
        return;
      }
      modifying(true);
      getDelegate().setTemporary(temporary);
    }

    @Override
    @Nullable
    public String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable final String owner) {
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
    public void setFaceless(final boolean faceless) {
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
    public void setSystem(final boolean system) {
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
    public void setStateNumber(final long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) {
        return;
      }
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }


    @Override
    @NotNull
    public List<Integer> getDistributionKeys() {
      return getDelegate().getDistributionKeys();
    }

    @Override
    public void setDistributionKeys(@Nullable final List<Integer> distributionKeys) {
      // Only an empty-to-empty call is skipped. Equal non-empty key lists are still written.
      if (distributionKeys.isEmpty() && getDelegate().getDistributionKeys().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setDistributionKeys(distributionKeys);
    }

    @Override
    public void setDistributionKeys(final Integer... distributionKeys) {
      // Zero arguments produce an empty list, so this clears the distribution keys.
      setDistributionKeys(Arrays.asList(distributionKeys));
    }

    @Override
    public boolean isDistributedRandomly() {
      return getDelegate().isDistributedRandomly();
    }

    @Override
    public void setDistributedRandomly(final boolean distributedRandomly) {
      if (getDelegate().isDistributedRandomly() == distributedRandomly) {
        return;
      }
      modifying(true);
      getDelegate().setDistributedRandomly(distributedRandomly);
    }


    @Override
    public boolean isWritable() {
      return getDelegate().isWritable();
    }

    @Override
    public void setWritable(final boolean writable) {
      if (getDelegate().isWritable() == writable) {
        return;
      }
      modifying(true);
      getDelegate().setWritable(writable);
    }

    @Override
    @NotNull
    public List<String> getLocations() {
      return getDelegate().getLocations();
    }

    @Override
    public void setLocations(@Nullable final List<String> locations) {
      // Only an empty-to-empty call is skipped. Equal non-empty location lists are still written.
      if (locations.isEmpty() && getDelegate().getLocations().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setLocations(locations);
    }

    @Override
    public void setLocations(final String... locations) {
      setLocations(Arrays.asList(locations));
    }

    @Override
    @Nullable
    public String getCommand() {
      return getDelegate().getCommand();
    }

    @Override
    public void setCommand(@Nullable final String command) {
      if (eq(getDelegate().getCommand(), command)) {
        return;
      }
      modifying(true);
      getDelegate().setCommand(command);
    }

    @Override
    @Nullable
    public String getExecLocation() {
      return getDelegate().getExecLocation();
    }

    @Override
    public void setExecLocation(@Nullable final String execLocation) {
      if (eq(getDelegate().getExecLocation(), execLocation)) {
        return;
      }
      modifying(true);
      getDelegate().setExecLocation(execLocation);
    }

    @Override
    @NotNull
    public GPlumExternalTableFormat getFormat() {
      return getDelegate().getFormat();
    }

    @Override
    public void setFormat(@NotNull final GPlumExternalTableFormat format) {
      // equals is called on the stored format, which is declared @NotNull, so the incoming value
      // is never dereferenced here.
      if (getDelegate().getFormat().equals(format)) {
        return;
      }
      modifying(true);
      getDelegate().setFormat(format);
    }

    @Override
    @Nullable
    public String getFormatOptions() {
      return getDelegate().getFormatOptions();
    }

    @Override
    public void setFormatOptions(@Nullable final String formatOptions) {
      if (eq(getDelegate().getFormatOptions(), formatOptions)) {
        return;
      }
      modifying(true);
      getDelegate().setFormatOptions(formatOptions);
    }

    @Override
    @Nullable
    public String getEncoding() {
      return getDelegate().getEncoding();
    }

    @Override
    public void setEncoding(@Nullable final String encoding) {
      if (eq(getDelegate().getEncoding(), encoding)) {
        return;
      }
      modifying(true);
      getDelegate().setEncoding(encoding);
    }



    @Override
    public int getRejectLimit() {
      return getDelegate().getRejectLimit();
    }

    @Override
    public void setRejectLimit(final int rejectLimit) {
      // Compared by value, so setting the same limit again does not call modifying.
      if (getDelegate().getRejectLimit() == rejectLimit) {
        return;
      }
      modifying(true);
      getDelegate().setRejectLimit(rejectLimit);
    }

    @Override
    @NotNull
    public GPlumExternalTableRejectLimitType getRejectLimitType() {
      return getDelegate().getRejectLimitType();
    }

    @Override
    public void setRejectLimitType(@NotNull final GPlumExternalTableRejectLimitType rejectLimitType) {
      // equals is called on the stored type, which is declared @NotNull.
      if (getDelegate().getRejectLimitType().equals(rejectLimitType)) {
        return;
      }
      modifying(true);
      getDelegate().setRejectLimitType(rejectLimitType);
    }

  }

}
