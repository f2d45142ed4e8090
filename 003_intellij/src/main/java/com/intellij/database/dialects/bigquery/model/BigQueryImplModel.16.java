package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.SourceError;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  /**
   * A view inside a schema. Its scalar properties are read from and written to a BigQueryView
   * delegate. Setters call modifying(true) only when the value actually changes, and always before
   * writing the new value.
   */
  static final class View extends BaseRegularElement<BigQueryView> implements BigQueryView {
    /**
     * Columns are kept in order and by name. ViewColumn::new builds each entry, with this view as
     * the family owner.
     */
    private final BasePositioningNamingFamily<ViewColumn> myColumns =
      new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ViewColumn::new);

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.VIEW;
    }

    private View(@NotNull BaseFamily<View> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Schema getParent() {
      // This assumes the family holding a view is always owned by a Schema; any other owner makes
      // the cast throw.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      // The cast relies on views always being placed in a naming family.
      return (BaseNamingFamily<View>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      // Import goes through the meta object's deserializer, while export goes straight to the
      // delegate. Keep both sides in step when adding a property.
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children are the elements of every family in getFamilies order, which here means only the
      // columns.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // This must list the same kinds, in the same order, as getFamilies and familyOf.
      return Collections.singletonList(ObjectKind.COLUMN);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myColumns);
    }

    public boolean hasChildren() {
      // Only columns count as children, because a view has no other child family.
      return !myColumns.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The default identity includes the surrogate part. Call identity(false) to leave it out.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isInvalid() {
      return BigQueryGeneratedModelUtil.isInvalid(this);
    }

    @Override
    public void setInvalid(boolean invalid) {
      BigQueryGeneratedModelUtil.setInvalid(this, invalid);
    }

    @Override
    public boolean isObfuscated() {
      return BigQueryGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return BigQueryGeneratedModelUtil.getErrors(this);
    }

    @Override
    public void setErrors(@NotNull List<SourceError> errors) {
      BigQueryGeneratedModelUtil.setErrors(this, errors);
    }

    public void setErrors(SourceError... errors) {
      // Arrays.asList gives a fixed-size list backed by the array, so later writes to that array
      // show through.
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isSystem() {
      return BigQueryGeneratedModelUtil.isSystem(this);
    }

    @Override
    public void setSystem(boolean system) {
      BigQueryGeneratedModelUtil.setSystem(this, system);
    }

    @Override
    public boolean isTemporary() {
      return BigQueryGeneratedModelUtil.isTemporary(this);
    }

    @Override
    public void setTemporary(boolean temporary) {
      BigQueryGeneratedModelUtil.setTemporary(this, temporary);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The database is taken from the owning schema.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      // Views carry no indices, keys, foreign keys or checks. These getters always return the
      // shared empty family.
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
    public @NotNull ModPositioningNamingFamily<? extends BigQueryViewColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Only COLUMN maps to a family. Any other kind returns null, so callers must handle null.
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    @Override
    public @NotNull String getName() {
      return ((BigQueryView)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // An equal name returns early, so renaming to the current name neither marks the model
      // modified nor calls handleRename.
      if (((BigQueryView)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, because getName reads through
      // the delegate. Otherwise handleRename would receive the new name twice.
      String oldName = getName();
      ((BigQueryView)getDelegate()).setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((BigQueryView)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      // Flag setters follow the same rule: an unchanged value is a no-op and does not mark the
      // model modified.
      if (((BigQueryView)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((BigQueryView)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryView)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((BigQueryView)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryView)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((BigQueryView)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The value may be null on either side, so it is compared with eq. A matching value returns
      // before modifying is called.
      if (eq(((BigQueryView)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((BigQueryView)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryView)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return ((BigQueryView)getDelegate()).getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (((BigQueryView)getDelegate()).getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setSourceTextLength(sourceTextLength);
    }

    @Override
    public @Nullable String getExpirationTimestamp() {
      return ((BigQueryView)getDelegate()).getExpirationTimestamp();
    }

    @Override
    public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
      if (eq(((BigQueryView)getDelegate()).getExpirationTimestamp(), expirationTimestamp)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setExpirationTimestamp(expirationTimestamp);
    }

    @Override
    public @Nullable String getFriendlyName() {
      return ((BigQueryView)getDelegate()).getFriendlyName();
    }

    @Override
    public void setFriendlyName(@Nullable String friendlyName) {
      if (eq(((BigQueryView)getDelegate()).getFriendlyName(), friendlyName)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setFriendlyName(friendlyName);
    }

    @Override
    public @Nullable String getLabels() {
      return ((BigQueryView)getDelegate()).getLabels();
    }

    @Override
    public void setLabels(@Nullable String labels) {
      if (eq(((BigQueryView)getDelegate()).getLabels(), labels)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setLabels(labels);
    }
  }
}
