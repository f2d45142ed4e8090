package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgCheckOption;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * View element whose state lives in its delegate. Each setter returns early when the value is
   * unchanged, so modifying(true) runs only for a real change.
   */
  static final class View extends BaseRegularElement<PgView> implements PgView {
    /**
     * Columns, rules and triggers are the only child families a view owns here; familyOf must stay
     * in step with these fields.
     */
    private final BasePositioningNamingFamily<ViewColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ViewColumn::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);

    @Override
    public void setObfuscated(boolean obfuscated) {
      PgGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return PgGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      PgGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    public boolean isTemporary() {
      return PgGeneratedModelUtil.isTemporary(this);
    }

    @Override
    public void setTemporary(boolean temporary) {
      PgGeneratedModelUtil.setTemporary(this, temporary);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // Returns null when the view has no parent.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * Views carry no indices, keys, foreign keys or checks, so these getters return the shared
     * empty family instead of null.
     */
    @Override
    public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModKey> getKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModCheck> getChecks() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends PgViewColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgRule> getRules() {
      return myRules;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgTrigger> getTriggers() {
      return myTriggers;
    }

    /**
     * Resolves a child kind to its family; any kind other than column, rule or trigger yields
     * null.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    @Override
    public long getObjectId() { return getDelegate().getObjectId(); }
    @Override
    public void setObjectId(long objectId) {
      // Skips when the id is unchanged, so the database registry is not touched and the model is
      // not marked modified.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);

      Database database = (Database)getDatabase();
      // Unregister while the delegate still holds the old id, set it, then register under the new
      // id; reversing these steps would drop the new entry or leave the old one behind.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() { return getDelegate().getName(); }
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate changes, because getName() reads through to
      // the delegate and handleRename needs the previous value.
      String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() { return getDelegate().isNameSurrogate(); }
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() { return getDelegate().isNameScripted(); }
    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() { return getDelegate().isNameQuoted(); }
    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() { return getDelegate().getComment(); }
    @Override
    public void setComment(@Nullable String comment) {
      // Comment and owner may be null, so they are compared with eq rather than equals.
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() { return getDelegate().isOutdated(); }
    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() { return getDelegate().getSourceTextLength(); }
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (getDelegate().getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      getDelegate().setSourceTextLength(sourceTextLength);
    }

    @Override
    public @NotNull List<SourceError> getErrors() { return getDelegate().getErrors(); }
    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // Skips only when both the new and current lists are empty; a non-empty list always marks
      // the model modified, even if it matches the current one.
      if (errors.isEmpty() && getDelegate().getErrors().isEmpty()) return;
      modifying(true);
      getDelegate().setErrors(errors);
    }
    /**
     * Arrays.asList wraps the given array as a fixed-size list rather than copying it.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isInvalid() { return getDelegate().isInvalid(); }
    @Override
    public void setInvalid(boolean invalid) {
      if (getDelegate().isInvalid() == invalid) return;
      modifying(true);
      getDelegate().setInvalid(invalid);
    }

    @Override
    public @Nullable String getOwner() { return getDelegate().getOwner(); }
    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) return;
      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() { return getDelegate().isFaceless(); }
    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) return;
      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public boolean isSystem() { return getDelegate().isSystem(); }
    @Override
    public void setSystem(boolean system) {
      if (getDelegate().isSystem() == system) return;
      modifying(true);
      getDelegate().setSystem(system);
    }

    @Override
    public long getStateNumber() { return getDelegate().getStateNumber(); }
    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    public @NotNull PgCheckOption getCheckOption() { return getDelegate().getCheckOption(); }
    @Override
    public void setCheckOption(@NotNull PgCheckOption checkOption) {
      // The check option is never null, so a plain equals on the current value is used.
      if (getDelegate().getCheckOption().equals(checkOption)) return;
      modifying(true);
      getDelegate().setCheckOption(checkOption);
    }
  }
}
