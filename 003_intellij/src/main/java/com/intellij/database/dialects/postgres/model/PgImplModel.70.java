package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * A check constraint owned by a table. Getters and setters forward to the delegate, and each
   * setter returns early on an unchanged value so that modifying(true) only runs when something
   * changes.
   */
  static final class Check extends BaseRegularElement<PgCheck> implements PgCheck {
    private Check(@NotNull BaseFamily<Check> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);

      // The element is indexed by object id as soon as it exists. getDatabase() goes through the
      // parent family's owner, so the family must already have its owner when this runs.
      Database database = (Database)getDatabase();
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.CHECK;
    }

    @Override
    public @NotNull PgTable getParent() {
      PgTable owner = (PgTable)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Check> getParentFamily() {
      BaseNamingIdentifyingFamily<Check> parentFamily = (BaseNamingIdentifyingFamily<Check>)super.getParentFamily();
      return parentFamily;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      PgTable parent = getParent();
      return parent;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgCheck)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<@NotNull ? extends BasicModElement> dasChildren = PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      return dasChildren;
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // A check never owns child elements, so this stays empty. It agrees with getFamilies(),
      // hasChildren() and familyOf().
      JBIterable<@NotNull ? extends BasicModElement> iterable = JBIterable.empty();
      return iterable;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      List<ObjectKind> list = Collections.emptyList();
      return list;
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
      return list;
    }

    public boolean hasChildren() {
      return false;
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
      // Plain identity() includes the surrogate flag. Call identity(false) to leave it out.
      String identity = identity(true);
      return identity;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      // Predecessors are resolved through the column-bearing view of this element.
      @NotNull Iterable<? extends BasicElement> predecessors = PgGeneratedModelUtil.getPredecessors((BasicColumniation)this);
      return predecessors;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // Display order is computed with the check-specific overload.
      String order = PgGeneratedModelUtil.calculateDisplayOrder((BasicCheck)this);
      return order;
    }

    public @NotNull String identity(boolean includingSurrogate) {
      String identity = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      return identity;
    }

    public @NotNull String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      return displayName;
    }

    @Override
    public boolean isDisabled() {
      return PgGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean _disabled) {
      PgGeneratedModelUtil.setDisabled(this, _disabled);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable PgSchema getSchema() {
      PgTable table = this.getTable();
      return table != null ? table.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgCheck)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long _objectId) {
      // Comparing against the delegate first keeps an unchanged id from marking the model modified
      // or touching the registry.
      if (((PgCheck)getDelegate()).getObjectId() == _objectId) return;
      modifying(true);
      Database database = (Database)this.getDatabase();
      // The old id must be unregistered before the delegate changes, because getObjectId() reads
      // from the delegate. Swapping these steps would leave a stale registry entry under the old
      // id.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgCheck)getDelegate()).setObjectId(_objectId);
      // This re-registers under the new id, which is read back from the delegate after the update.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      @NotNull String name = ((PgCheck)getDelegate()).getName();
      return name;
    }

    @Override
    public void setName(@NotNull String _name) {
      if (((PgCheck)getDelegate()).getName().equals(_name)) return;
      modifying(true);
      // The old name is captured before the delegate is updated, because handleRename needs both
      // the previous name and the new one.
      String oldName = getName();
      ((PgCheck)getDelegate()).setName(_name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgCheck)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean _nameSurrogate) {
      if (((PgCheck)getDelegate()).isNameSurrogate() == _nameSurrogate) return;
      modifying(true);
      ((PgCheck)getDelegate()).setNameSurrogate(_nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgCheck)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean _nameScripted) {
      if (((PgCheck)getDelegate()).isNameScripted() == _nameScripted) return;
      modifying(true);
      ((PgCheck)getDelegate()).setNameScripted(_nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgCheck)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean _nameQuoted) {
      if (((PgCheck)getDelegate()).isNameQuoted() == _nameQuoted) return;
      modifying(true);
      ((PgCheck)getDelegate()).setNameQuoted(_nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((PgCheck)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String _comment) {
      // PgImplModel.eq is used because both sides may be null here.
      if (PgImplModel.eq(((PgCheck)getDelegate()).getComment(), _comment)) return;
      modifying(true);
      ((PgCheck)getDelegate()).setComment(_comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgCheck)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean _outdated) {
      if (((PgCheck)getDelegate()).isOutdated() == _outdated) return;
      modifying(true);
      ((PgCheck)getDelegate()).setOutdated(_outdated);
    }

    @Override
    public long getStateNumber() {
      return ((PgCheck)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long _stateNumber) {
      if (((PgCheck)getDelegate()).getStateNumber() == _stateNumber) return;
      modifying(true);
      ((PgCheck)getDelegate()).setStateNumber(_stateNumber);
    }

    @Override
    public @NotNull List<String> getColNames() {
      @NotNull List<String> colNames = ((PgCheck)getDelegate()).getColNames();
      return colNames;
    }

    @Override
    public void setColNames(@Nullable List<String> _colNames) {
      // The early return happens only when both lists are empty. A non-empty list always marks the
      // model modified, even if its contents match the current ones.
      if (_colNames.isEmpty() && ((PgCheck)getDelegate()).getColNames().isEmpty()) return;
      modifying(true);
      ((PgCheck)getDelegate()).setColNames(_colNames);
    }

    public void setColNames(String... _colNames) {
      // Arrays.asList wraps the varargs array in a fixed-size list view instead of copying it.
      setColNames(Arrays.asList(_colNames));
    }

    @Override
    public boolean isDeferrable() {
      return ((PgCheck)getDelegate()).isDeferrable();
    }

    @Override
    public void setDeferrable(boolean _deferrable) {
      if (((PgCheck)getDelegate()).isDeferrable() == _deferrable) return;
      modifying(true);
      ((PgCheck)getDelegate()).setDeferrable(_deferrable);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return ((PgCheck)getDelegate()).isInitiallyDeferred();
    }

    @Override
    public void setInitiallyDeferred(boolean _initiallyDeferred) {
      if (((PgCheck)getDelegate()).isInitiallyDeferred() == _initiallyDeferred) return;
      modifying(true);
      ((PgCheck)getDelegate()).setInitiallyDeferred(_initiallyDeferred);
    }

    @Override
    public @Nullable String getPredicate() {
      return ((PgCheck)getDelegate()).getPredicate();
    }

    @Override
    public void setPredicate(@Nullable String _predicate) {
      // Like setComment, this compares nullable values with PgImplModel.eq before marking the
      // model modified.
      if (PgImplModel.eq(((PgCheck)getDelegate()).getPredicate(), _predicate)) return;
      modifying(true);
      ((PgCheck)getDelegate()).setPredicate(_predicate);
    }
  }

  /**
   * A routine inside a schema. Its only child family holds its arguments, which are kept in
   * position order and have names.
   */
  static final class Routine extends BaseRegularElement<PgRoutine> implements PgRoutine {
    /**
     * The argument family is built by the field initializer. It exists before the constructor body
     * registers this routine, so nothing reached from registration sees a null family.
     */
    private final BasePositioningNamingFamily<RoutineArgument> myArguments = new BasePositioningNamingFamily<>(this, ObjectKind.ARGUMENT, PgImplModel.RoutineArgument::new);

    private Routine(@NotNull BaseFamily<Routine> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);

      // Registration needs the parent schema to already be reachable through the parent family's
      // owner.
      Database database = (Database)getDatabase();
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROUTINE;
    }

    @Override
    public @NotNull Schema getParent() {
      Schema owner = (Schema)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Routine> getParentFamily() {
      BaseNamingIdentifyingFamily<Routine> parentFamily = (BaseNamingIdentifyingFamily<Routine>)super.getParentFamily();
      return parentFamily;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      Schema parent = getParent();
      return parent;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgRoutine)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<@NotNull ? extends BasicModElement> dasChildren = PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      return dasChildren;
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children are the members of every family, flattened in family order. Here that means just
      // the arguments.
      JBIterable<@NotNull ? extends BasicModElement> iterable = JBIterable.from(getFamilies()).flatten(Functions.id());
      return iterable;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // This must stay in step with getFamilies() and familyOf(). ARGUMENT is the only kind this
      // element owns.
      List<ObjectKind> list = Collections.singletonList(ObjectKind.ARGUMENT);
      return list;
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<? extends ModFamily<? extends BasicModElement>> list = Collections.singletonList(myArguments);
      return list;
    }

    public boolean hasChildren() {
      // Reports false when the argument family is empty, for example for a routine without
      // parameters.
      return !myArguments.isEmpty();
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
      String identity = identity(true);
      return identity;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      @NotNull Iterable<? extends BasicElement> predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
      return predecessors;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // Routines use the overloadable variant, unlike checks. The overloadable variant is also
      // used for identity().
      String order = PgGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
      return order;
    }

    public @NotNull String identity(boolean includingSurrogate) {
      // identity() passes true here, so surrogate state is part of the identity by default.
      String identity = PgGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
      return identity;
    }

    public @NotNull String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      return displayName;
    }

    @Override
    public boolean isDeterministic() {
      return PgGeneratedModelUtil.isDeterministic(this);
    }

    @Override
    public void setDeterministic(boolean _deterministic) {
      PgGeneratedModelUtil.setDeterministic(this, _deterministic);
    }

    @Override
    public boolean isObfuscated() {
      return PgGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean _obfuscated) {
      PgGeneratedModelUtil.setObfuscated(this, _obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return PgGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean _withDebugInfo) {
      PgGeneratedModelUtil.setWithDebugInfo(this, _withDebugInfo);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends PgRoutineArgument> getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Any kind other than ARGUMENT returns null, because this routine has no other family.
      if (kind == ObjectKind.ARGUMENT) {
        return myArguments;
      }
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgRoutine)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long _objectId) {
      // An unchanged id returns early, before modifying(true), so the registry is left alone.
      if (((PgRoutine)getDelegate()).getObjectId() == _objectId) return;
      modifying(true);
      Database database = (Database)this.getDatabase();
      // Unregistering the old id before the delegate changes matters, because getObjectId() reads
      // from the delegate. Doing it after would leave the old entry in place.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgRoutine)getDelegate()).setObjectId(_objectId);
      // The element is registered again under the id now stored in the delegate.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      @NotNull String name = ((PgRoutine)getDelegate()).getName();
      return name;
    }

    @Override
    public void setName(@NotNull String _name) {
      if (((PgRoutine)getDelegate()).getName().equals(_name)) return;
      modifying(true);
      // The old name is read before the delegate is updated so that handleRename receives the
      // previous value.
      String oldName = getName();
      ((PgRoutine)getDelegate()).setName(_name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgRoutine)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean _nameSurrogate) {
      // As with the other setters, an unchanged flag returns early so the model is not marked
      // modified.
      if (((PgRoutine)getDelegate()).isNameSurrogate() == _nameSurrogate) return;
      modifying(true);
      ((PgRoutine)getDelegate()).setNameSurrogate(_nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgRoutine)getDelegate()).isNameScripted();
    }
  }
}
