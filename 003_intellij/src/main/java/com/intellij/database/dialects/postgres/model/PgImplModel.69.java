package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.properties.CascadeRule;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Foreign key element that forwards property reads and writes to its delegate
   * and marks the model as modified whenever a value actually changes.
   */
  static final class ForeignKey extends BaseRegularElement<PgForeignKey> implements PgForeignKey {
    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns here, so the model is not marked modified and the database's id
      // index is left alone.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      Database database = (Database) getDatabase();
      // getObjectId() still reads the old id from the delegate at this point, so the element is
      // removed under that id. This has to happen before the delegate changes, or the old entry
      // would stay in the index.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      // Registers again under the new id, which the delegate now returns.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Equal names return early, so handleRename only runs and the model is only marked modified
      // on a real rename.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The name is captured before the delegate is updated, so handleRename gets the previous
      // name. Reading it after the update would pass the new name in its place.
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
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    public @NotNull List<String> getColNames() {
      return getDelegate().getColNames();
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Only two empty lists count as unchanged. Any other call, even with a list equal to the
      // current one, marks the model modified and replaces the delegate's list.
      if (colNames.isEmpty() && getDelegate().getColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setColNames(colNames);
    }

    /**
     * Varargs form of the list setter. The array is wrapped with Arrays.asList, so the change
     * check and delegate update are the same as for the list form.
     */
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public boolean isDeferrable() {
      return getDelegate().isDeferrable();
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (getDelegate().isDeferrable() == deferrable) return;
      modifying(true);
      getDelegate().setDeferrable(deferrable);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return getDelegate().isInitiallyDeferred();
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (getDelegate().isInitiallyDeferred() == initiallyDeferred) return;
      modifying(true);
      getDelegate().setInitiallyDeferred(initiallyDeferred);
    }

    @Override
    public long getRefTableId() {
      return getDelegate().getRefTableId();
    }

    @Override
    public void setRefTableId(long refTableId) {
      if (getDelegate().getRefTableId() == refTableId) return;
      modifying(true);
      getDelegate().setRefTableId(refTableId);
    }

    @Override
    public @NotNull List<Short> getRefColPositions() {
      return getDelegate().getRefColPositions();
    }

    @Override
    public void setRefColPositions(@Nullable List<Short> refColPositions) {
      // Same rule as for column names: the call is skipped only when both lists are empty.
      if (refColPositions.isEmpty() && getDelegate().getRefColPositions().isEmpty()) return;
      modifying(true);
      getDelegate().setRefColPositions(refColPositions);
    }

    @Override
    public void setRefColPositions(Short... refColPositions) {
      setRefColPositions(Arrays.asList(refColPositions));
    }

    @Override
    public @Nullable String getRefSchemaName() {
      return getDelegate().getRefSchemaName();
    }

    @Override
    public void setRefSchemaName(@Nullable String refSchemaName) {
      if (eq(getDelegate().getRefSchemaName(), refSchemaName)) return;
      modifying(true);
      getDelegate().setRefSchemaName(refSchemaName);
    }

    @Override
    public @Nullable String getRefTableName() {
      return getDelegate().getRefTableName();
    }

    @Override
    public void setRefTableName(@Nullable String refTableName) {
      if (eq(getDelegate().getRefTableName(), refTableName)) return;
      modifying(true);
      getDelegate().setRefTableName(refTableName);
    }

    @Override
    public @Nullable String getRefKeyName() {
      return getDelegate().getRefKeyName();
    }

    @Override
    public void setRefKeyName(@Nullable String refKeyName) {
      if (eq(getDelegate().getRefKeyName(), refKeyName)) return;
      modifying(true);
      getDelegate().setRefKeyName(refKeyName);
    }

    @Override
    public @NotNull List<String> getRefColNames() {
      return getDelegate().getRefColNames();
    }

    @Override
    public void setRefColNames(@Nullable List<String> refColNames) {
      // Same rule as for column names: the call is skipped only when both lists are empty.
      if (refColNames.isEmpty() && getDelegate().getRefColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setRefColNames(refColNames);
    }

    public void setRefColNames(String... refColNames) {
      setRefColNames(Arrays.asList(refColNames));
    }

    @Override
    public @NotNull CascadeRule getOnDelete() {
      return getDelegate().getOnDelete();
    }

    @Override
    public void setOnDelete(@NotNull CascadeRule onDelete) {
      // The current rule is compared with equals, so assigning the same rule again leaves the
      // model unmodified.
      if (getDelegate().getOnDelete().equals(onDelete)) return;
      modifying(true);
      getDelegate().setOnDelete(onDelete);
    }

    @Override
    public @NotNull CascadeRule getOnUpdate() {
      return getDelegate().getOnUpdate();
    }

    @Override
    public void setOnUpdate(@NotNull CascadeRule onUpdate) {
      if (getDelegate().getOnUpdate().equals(onUpdate)) return;
      modifying(true);
      getDelegate().setOnUpdate(onUpdate);
    }
  }
}
