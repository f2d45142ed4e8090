package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * A tablespace holds no state of its own. Every property is read from and written to the
   * PgTablespace delegate, and every setter calls modifying(true) before it writes.
   */
  static final class Tablespace extends BaseRegularElement<PgTablespace> implements PgTablespace {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.TABLESPACE;
    }

    private Tablespace(@NotNull BaseFamily<Tablespace> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Root getParent() {
      // This assumes the owning family always belongs to a Root. A family with any other owner
      // fails here with a ClassCastException.
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Tablespace> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Tablespace>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgTablespace)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Imported properties go through the meta object's deserializer, not through the delegate as
      // exportProperties does.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
      // A tablespace is a leaf. It has no child families, so children, family kinds and families
      // are all empty.
      return JBIterable.empty();
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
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
      // The default identity includes surrogate parts.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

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

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable BasicSchema getSchema() {
      PgRoot root = getRoot();
      return root != null ? root.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // There are no child families, so every kind maps to null.
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgTablespace)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Each setter returns before modifying(true) when the value is unchanged, so a no-op set is
      // never recorded as a modification.
      if (((PgTablespace)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setObjectId(objectId);
    }

    @Override
    public @NotNull String getName() {
      return ((PgTablespace)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (((PgTablespace)getDelegate()).getName().equals(name)) return;
      // oldName is read after modifying(true) but before the delegate is renamed, so handleRename
      // receives the previous name. Reading it after setName would pass the new name twice.
      modifying(true);
      String oldName = getName();
      ((PgTablespace)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgTablespace)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgTablespace)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgTablespace)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgTablespace)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgTablespace)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgTablespace)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((PgTablespace)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comment, owner and location are nullable, so they are compared with eq instead of equals.
      if (eq(((PgTablespace)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgTablespace)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgTablespace)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setOutdated(outdated);
    }

    @Override
    public @Nullable String getOwner() {
      return ((PgTablespace)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(((PgTablespace)getDelegate()).getOwner(), owner)) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return ((PgTablespace)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (((PgTablespace)getDelegate()).isFaceless() == faceless) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return ((PgTablespace)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((PgTablespace)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @Nullable String getLocation() {
      return ((PgTablespace)getDelegate()).getLocation();
    }

    @Override
    public void setLocation(@Nullable String location) {
      if (eq(((PgTablespace)getDelegate()).getLocation(), location)) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setLocation(location);
    }

    @Override
    public @NotNull List<String> getOptions() {
      return ((PgTablespace)getDelegate()).getOptions();
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      // Only the case where both lists are empty returns early. A non-empty list always marks the
      // element modified and is written, even when it equals the current options.
      if (options.isEmpty() && ((PgTablespace)getDelegate()).getOptions().isEmpty()) return;
      modifying(true);
      ((PgTablespace)getDelegate()).setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // Arrays.asList gives a fixed-size list backed by the varargs array. An empty call reaches
      // the both-empty check in setOptions(List).
      setOptions(Arrays.asList(options));
    }
  }
}
