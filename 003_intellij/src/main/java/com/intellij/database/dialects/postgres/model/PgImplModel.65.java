package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The storage handed to the factory is cast to ModelTextStorage, so this model can only be built
   * over that storage type.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES, LightRoot.META, PgModel.class, storage -> new PgImplModel((ModelTextStorage) storage));

  // Materialized view element; every property is forwarded to its delegate.
  static final class MatView extends BaseModel.BaseRegularElement<PgMatView> implements PgMatView {
    /**
     * Columns are kept in a positioning family, so their order is part of the model; the other
     * children are identified by name.
     */
    private final BaseModel.BasePositioningNamingFamily<MatViewColumn> myColumns = new BaseModel.BasePositioningNamingFamily(this, ObjectKind.COLUMN, MatViewColumn::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Index> myIndices = new BaseModel.BaseNamingIdentifyingFamily(this, ObjectKind.INDEX, Index::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Rule> myRules = new BaseModel.BaseNamingIdentifyingFamily(this, ObjectKind.RULE, Rule::new);
    private final BaseModel.BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseModel.BaseNamingIdentifyingFamily(this, ObjectKind.TRIGGER, Trigger::new);
    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(final long objectId) {
      // Returning early on an equal id avoids modifying(true) and a needless unregister/register.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      final Database database = (Database) getDatabase();
      // Unregister under the old id before the delegate changes, because getObjectId reads the
      // delegate; then register under the new id so the database lookup follows the element.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull final String name) {
      // A rename to the same name is a no-op and does not mark the element modified.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated; handleRename gets it after the
      // new name is in place.
      final String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(final boolean isNameSurrogate) {
      if (getDelegate().isNameSurrogate() == isNameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(isNameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(final boolean isNameScripted) {
      if (getDelegate().isNameScripted() == isNameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(isNameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(final boolean isNameQuoted) {
      if (getDelegate().isNameQuoted() == isNameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(isNameQuoted);
    }

    @Nullable
    @Override
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable final String comment) {
      // Comments are nullable on both sides, so they are compared with eq rather than equals.
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(final boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return getDelegate().getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(final int sourceLength) {
      if (getDelegate().getSourceTextLength() == sourceLength) return;
      modifying(true);
      getDelegate().setSourceTextLength(sourceLength);
    }

    @NotNull
    @Override
    public List<SourceError> getErrors() {
      return getDelegate().getErrors();
    }

    @Override
    public void setErrors(@Nullable final List<SourceError> errors) {
      // The early return happens only when both lists are empty, so any non-empty list marks the
      // element modified, even one equal to the current errors.
      if (errors.isEmpty() && getDelegate().getErrors().isEmpty()) return;
      modifying(true);
      getDelegate().setErrors(errors);
    }

    public void setErrors(final SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isInvalid() {
      return getDelegate().isInvalid();
    }

    @Override
    public void setInvalid(final boolean isInvalid) {
      if (getDelegate().isInvalid() == isInvalid) return;
      modifying(true);
      getDelegate().setInvalid(isInvalid);
    }

    @NotNull
    @Override
    public List<String> getOptions() {
      return getDelegate().getOptions();
    }

    @Override
    public void setOptions(@Nullable final List<String> options) {
      // As with errors, the early return happens only when both option lists are empty; any
      // non-empty list counts as a change.
      if (options.isEmpty() && getDelegate().getOptions().isEmpty()) return;
      modifying(true);
      getDelegate().setOptions(options);
    }

    @Override
    public void setOptions(final String... options) {
      setOptions(Arrays.asList(options));
    }

    @Override
    public long getTablespaceId() {
      return getDelegate().getTablespaceId();
    }

    @Override
    public void setTablespaceId(final long tablespaceId) {
      if (getDelegate().getTablespaceId() == tablespaceId) return;
      modifying(true);
      getDelegate().setTablespaceId(tablespaceId);
    }

    @Nullable
    @Override
    public String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable final String owner) {
      // Owner is nullable on both sides and is compared the same way as the comment.
      if (eq(getDelegate().getOwner(), owner)) return;
      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(final boolean faceless) {
      if (getDelegate().isFaceless() == faceless) return;
      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public boolean isSystem() {
      return getDelegate().isSystem();
    }

    @Override
    public void setSystem(final boolean system) {
      if (getDelegate().isSystem() == system) return;
      modifying(true);
      getDelegate().setSystem(system);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(final long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Nullable
    @Override
    public PgTablespace getTablespace() {
      PgTablespace res;
      // Looks up the tablespace by id among root-level tablespaces; the result is null when no
      // tablespace has this id.
      res = PgGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META, PgTablespace.class);
      if (res != null) return res;
      return null;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends PgTrigger> getTriggers() {
      return myTriggers;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Maps each child kind to the family that owns it; any other kind has no family here and
      // yields null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

  }
}
