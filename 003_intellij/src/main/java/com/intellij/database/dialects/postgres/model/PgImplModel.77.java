package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.openapi.util.NlsSafe;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

final class PgImplModel extends BaseModel implements PgModel {
  public static final BasicMetaModel<PgModel> META =
    new BasicMetaModel<>(Dbms.POSTGRES, PgImplModel.LightRoot.META, PgModel.class, (textStorage) ->
      new PgImplModel((ModelTextStorage)textStorage)
    );

  /**
   * Trigger element of the Postgres model; state lives in a delegate, and each setter skips
   * unchanged values so modifying(true) runs only on a real change.
   */
  static final class Trigger extends BaseRegularElement<PgTrigger> implements PgTrigger {
    @Override
    public void setColNames(@NotNull @Unmodifiable List<String> colNames) {
      PgGeneratedModelUtil.setColNames(this, colNames);
    }

    public void setColNames(String... colNames) {
      // Arrays.asList gives a fixed-size view backed by the array, so later writes to the array
      // show through.
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // Null when the trigger has no parent.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable PgSchema getSchema() {
      // The schema comes from the owning table; it is null when there is none.
      PgLikeStoredTable likeStoredTable = getLikeStoredTable();
      return likeStoredTable != null ? likeStoredTable.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * A matching id returns early, so the registry is not touched.
     */
    @Override
    public void setObjectId(long objectId) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.getObjectId() == objectId) {
        return;
      }
      modifying(true);
      Database database = (Database)getDatabase();
      // Unregister under the old id before the delegate changes, since getObjectId() reads the
      // delegate. Reversing these steps would leave the old id registered to this trigger. The
      // cast expects a parent whose database is a Database.
      database.unregisterIdentifiedElement(getObjectId());
      myDelegate.setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NlsSafe @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NlsSafe @NotNull String name) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.getName().equals(name)) {
        return;
      }
      modifying(true);
      // Capture the old name before the delegate is updated, because getName() reads the delegate;
      // handleRename needs the previous value.
      String oldName = getName();
      myDelegate.setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      myDelegate.setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      myDelegate.setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      myDelegate.setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      PgTrigger myDelegate = getDelegate();
      // eq() compares values that may be null, so changing between null and a value counts as a
      // change.
      if (eq(myDelegate.getComment(), comment)) {
        return;
      }
      modifying(true);
      myDelegate.setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isOutdated() == outdated) {
        return;
      }
      modifying(true);
      myDelegate.setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.getStateNumber() == stateNumber) {
        return;
      }
      modifying(true);
      myDelegate.setStateNumber(stateNumber);
    }

    @Override
    public @Nullable TrigTurn getTurn() {
      return getDelegate().getTurn();
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      PgTrigger myDelegate = getDelegate();
      // eq() compares values that may be null, so changing between null and a value counts as a
      // change.
      if (eq(myDelegate.getTurn(), turn)) {
        return;
      }
      modifying(true);
      myDelegate.setTurn(turn);
    }

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return getDelegate().getEvents();
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // Only the both-empty case short-circuits: any non-empty set marks the model modified and is
      // stored, even if it equals the current one.
      if (events.isEmpty() && getDelegate().getEvents().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setEvents(events);
    }

    @Override
    public @NotNull PgFireMode getFireMode() {
      return getDelegate().getFireMode();
    }

    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.getFireMode().equals(fireMode)) {
        return;
      }
      modifying(true);
      myDelegate.setFireMode(fireMode);
    }

    @Override
    public long getCallRoutineId() {
      return getDelegate().getCallRoutineId();
    }

    @Override
    public void setCallRoutineId(long callRoutineId) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.getCallRoutineId() == callRoutineId) {
        return;
      }
      modifying(true);
      myDelegate.setCallRoutineId(callRoutineId);
    }

    @Override
    public @NotNull @Unmodifiable List<String> getCallArgs() {
      return getDelegate().getCallArgs();
    }

    @Override
    public void setCallArgs(@Nullable List<String> callArgs) {
      // As with events, only two empty lists count as unchanged; a non-empty list always marks the
      // model modified.
      if (callArgs.isEmpty() && getDelegate().getCallArgs().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setCallArgs(callArgs);
    }

    @Override
    public void setCallArgs(String... callArgs) {
      // Arrays.asList gives a fixed-size view backed by the array, so later writes to the array
      // show through.
      setCallArgs(Arrays.asList(callArgs));
    }

    @Override
    public @Nullable String getCondition() {
      return getDelegate().getCondition();
    }

    @Override
    public void setCondition(@Nullable String condition) {
      PgTrigger myDelegate = getDelegate();
      if (eq(myDelegate.getCondition(), condition)) {
        return;
      }
      modifying(true);
      myDelegate.setCondition(condition);
    }

    @Override
    public boolean isDeferrable() {
      return getDelegate().isDeferrable();
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isDeferrable() == deferrable) {
        return;
      }
      modifying(true);
      myDelegate.setDeferrable(deferrable);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return getDelegate().isInitiallyDeferred();
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isInitiallyDeferred() == initiallyDeferred) {
        return;
      }
      modifying(true);
      myDelegate.setInitiallyDeferred(initiallyDeferred);
    }

    @Override
    public @NotNull @Unmodifiable List<Long> getColumnIndices() {
      return getDelegate().getColumnIndices();
    }

    @Override
    public void setColumnIndices(@Nullable @Unmodifiable List<Long> columnIndices) {
      // Only empty-to-empty is skipped; equal non-empty lists still trigger modifying(true).
      if (columnIndices.isEmpty() && getDelegate().getColumnIndices().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setColumnIndices(columnIndices);
    }

    @Override
    public void setColumnIndices(Long... columnIndices) {
      // Arrays.asList gives a fixed-size view backed by the array, so later writes to the array
      // show through.
      setColumnIndices(Arrays.asList(columnIndices));
    }

    @Override
    public @Nullable String getWhenCondition() {
      return getDelegate().getWhenCondition();
    }

    @Override
    public void setWhenCondition(@Nullable String whenCondition) {
      PgTrigger myDelegate = getDelegate();
      if (eq(myDelegate.getWhenCondition(), whenCondition)) {
        return;
      }
      modifying(true);
      myDelegate.setWhenCondition(whenCondition);
    }

    @Override
    public boolean isConstraint() {
      return getDelegate().isConstraint();
    }

    @Override
    public void setConstraint(boolean constraint) {
      PgTrigger myDelegate = getDelegate();
      if (myDelegate.isConstraint() == constraint) {
        return;
      }
      modifying(true);
      myDelegate.setConstraint(constraint);
    }

    @Override
    public @Nullable PgRoutine getCallRoutine() {
      // Resolves the stored routine id within this trigger's database; null when no routine with
      // that id is found.
      PgRoutine res = PgGeneratedModelUtil.findInDatabase(this, getCallRoutineId(),
        LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      return res != null ? res : null;
    }
  }

}
