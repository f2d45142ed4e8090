package com.intellij.database.dialects.greenplum.model;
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

/**
 * Greenplum model implementation. The nested View element stores its properties in a GPlumView
 * delegate and owns its child families.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * View element that delegates its properties to the wrapped GPlumView and manages
   * its column, rule and trigger families.
   */
  static final class View extends BaseModel.BaseRegularElement<GPlumView> implements GPlumView {

    /**
     * Columns use a positioning family, so their order is kept. Rules and triggers are looked up
     * by name and identity instead.
     */
    private final BasePositioningNamingFamily<ViewColumn> myColumns =
      new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ViewColumn::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);

    public @NotNull String identity(boolean _includingSurrogate) {return GPlumGeneratedModelUtil.identity((BasicElement)this, _includingSurrogate);}
    public @NotNull String getDisplayName() {return GPlumGeneratedModelUtil.getDisplayName(this);}
    @Override
    public boolean isObfuscated() {return GPlumGeneratedModelUtil.isObfuscated(this);}
    @Override
    public void setObfuscated(boolean _obfuscated) {GPlumGeneratedModelUtil.setObfuscated(this, _obfuscated);}
    @Override
    public boolean isWithDebugInfo() {return GPlumGeneratedModelUtil.isWithDebugInfo(this);}
    @Override
    public void setWithDebugInfo(boolean _withDebugInfo) {GPlumGeneratedModelUtil.setWithDebugInfo(this, _withDebugInfo);}
    @Override
    public boolean isTemporary() {return GPlumGeneratedModelUtil.isTemporary(this);}
    @Override
    public void setTemporary(boolean _temporary) {GPlumGeneratedModelUtil.setTemporary(this, _temporary);}
    @Override
    public boolean isAutoCreated() {return GPlumGeneratedModelUtil.getAutoCreated(this);}
    @Override
    public BasicDatabase getDatabase() {
      // A detached view has no parent, so it also has no database. Callers must expect null here.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * A view has no indices, keys, foreign keys or checks. These getters return the shared empty
     * family, never null.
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
    public @NotNull ModPositioningNamingFamily<? extends GPlumViewColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumRule> getRules() {
      return myRules;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumTrigger> getTriggers() {
      return myTriggers;
    }

    /**
     * Maps an object kind to the family that holds children of that kind. Any other kind returns
     * null, meaning a view cannot own it.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind==ObjectKind.COLUMN) return myColumns;
      if (kind==ObjectKind.RULE) return myRules;
      if (kind==ObjectKind.TRIGGER) return myTriggers;
      return null;
    }
  
    @Override
    public long getObjectId() {return getDelegate().getObjectId();}
    @Override
    public void setObjectId(long objectId) {
      long op = getDelegate().getObjectId();
      if (op==objectId) return;
      modifying(true);
      // This assumes the view is attached and its database is a Database. A detached view gets
      // null here and fails on the next line.
      Database database = (Database)getDatabase();
      // The database indexes elements by object id. The entry is removed under the old id before
      // the delegate changes, then added under the new one. If this order were reversed, the
      // lookup would drop the new id and keep the stale one.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }
    @Override
    public @NotNull String getName() {return getDelegate().getName();}
    @Override
    public void setName(@NotNull String name) {
      String op = getDelegate().getName();
      if (op.equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, because handleRename needs the
      // previous name.
      String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }
    @Override
    public boolean isNameSurrogate() {return getDelegate().isNameSurrogate();}
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      boolean op = getDelegate().isNameSurrogate();
      if (op==nameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }
    @Override
    public boolean isNameScripted() {return getDelegate().isNameScripted();}
    @Override
    public void setNameScripted(boolean nameScripted) {
      boolean op = getDelegate().isNameScripted();
      if (op==nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }
    @Override
    public boolean isNameQuoted() {return getDelegate().isNameQuoted();}
    @Override
    public void setNameQuoted(boolean nameQuoted) {
      boolean op = getDelegate().isNameQuoted();
      if (op==nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }
    @Override
    public @Nullable String getComment() {return getDelegate().getComment();}
    @Override
    public void setComment(@Nullable String comment) {
      String op = getDelegate().getComment();
      // eq compares values that may be null, so a null comment and a null value count as
      // unchanged.
      if (eq(op, comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }
    @Override
    public boolean isOutdated() {return getDelegate().isOutdated();}
    @Override
    public void setOutdated(boolean outdated) {
      boolean op = getDelegate().isOutdated();
      if (op==outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }
    @Override
    public int getSourceTextLength() {return getDelegate().getSourceTextLength();}
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      int op = getDelegate().getSourceTextLength();
      if (op==sourceTextLength) return;
      modifying(true);
      getDelegate().setSourceTextLength(sourceTextLength);
    }
    @Override
    public @NotNull List<SourceError> getErrors() {return getDelegate().getErrors();}
    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      List<SourceError> op = getDelegate().getErrors();
      // The early return happens only when both lists are empty. Any non-empty value counts as a
      // change, even if it equals the current list.
      if (errors.isEmpty() && op.isEmpty()) return;
      modifying(true);
      getDelegate().setErrors(errors);
    }
    /**
     * Varargs convenience. For example, setErrors(e1, e2) passes a two-element list view of the
     * array.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }
    @Override
    public boolean isInvalid() {return getDelegate().isInvalid();}
    @Override
    public void setInvalid(boolean invalid) {
      boolean op = getDelegate().isInvalid();
      if (op==invalid) return;
      modifying(true);
      getDelegate().setInvalid(invalid);
    }
    @Override
    public @Nullable String getOwner() {return getDelegate().getOwner();}
    @Override
    public void setOwner(@Nullable String owner) {
      String op = getDelegate().getOwner();
      if (eq(op, owner)) return;
      modifying(true);
      getDelegate().setOwner(owner);
    }
    @Override
    public boolean isFaceless() {return getDelegate().isFaceless();}
    @Override
    public void setFaceless(boolean faceless) {
      boolean op = getDelegate().isFaceless();
      if (op==faceless) return;
      modifying(true);
      getDelegate().setFaceless(faceless);
    }
    @Override
    public boolean isSystem() {return getDelegate().isSystem();}
    @Override
    public void setSystem(boolean system) {
      boolean op = getDelegate().isSystem();
      if (op==system) return;
      modifying(true);
      getDelegate().setSystem(system);
    }
    @Override
    public long getStateNumber() {return getDelegate().getStateNumber();}
    @Override
    public void setStateNumber(long stateNumber) {
      long op = getDelegate().getStateNumber();
      if (op==stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

  }
}
