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

/*package*/ final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  // Materialized view element: delegates property access and updates to the wrapped BigQueryMatView.
  /*package*/ static final class MatView extends BaseRegularElement<BigQueryMatView> implements BigQueryMatView {
    /**
     * Columns are the only child family this element owns; new entries are built through the
     * MatViewColumn constructor.
     */
    private final BasePositioningNamingFamily<MatViewColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, MatViewColumn::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.MAT_VIEW;
    }

    private MatView(@NotNull BaseFamily<MatView> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Schema getParent() {
      // The parent family's owner is expected to be a Schema; any other owner makes this cast
      // throw ClassCastException.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<MatView> getParentFamily() {
      return (BaseNamingFamily<MatView>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryMatView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer, while export delegates directly to the
      // wrapped view.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Flattens every family from getFamilies, which at present yields just the columns.
      return JBIterable.from(getFamilies()).flatten(Functions.<BasicModElement>id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.COLUMN);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myColumns);
    }

    public boolean hasChildren() {
      // True as soon as at least one column exists; other kinds are not counted.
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
      // The no-argument identity always includes the surrogate part.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder(this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity(this, includingSurrogate);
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
      // Arrays.asList wraps the varargs array in a fixed-size list; with no arguments, an empty
      // list is passed on.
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
      // Reads the flag through getAutoCreated; there is no setter for it on this element.
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      // Returns null when no parent is present; otherwise the database comes from the schema.
      return parent == null ? null : parent.getDatabase();
    }

    @Override
    public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      // A materialized view stores no indices, keys, foreign keys or checks, so these accessors
      // share NullFamily.INSTANCE rather than a family of their own.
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
    public @NotNull ModPositioningNamingFamily<? extends BigQueryMatViewColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Columns are the only kind resolved here; every other kind yields null, in line with
      // getFamilyKinds.
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    @Override
    public @NotNull String getName() {
      { return ((BigQueryMatView) getDelegate()).getName(); }
    }

    @Override
    public void setName(@NotNull String name) {
      // A rename to the current name returns early, so it neither marks the element modified nor
      // triggers rename handling.
      if (((BigQueryMatView) getDelegate()).getName().equals(name)) return;
      // The element is flagged as modified before the delegate changes, matching the order used by
      // every other setter here.
      modifying(true);
      // The old name must be read before the delegate is updated; handleRename receives the
      // previous name, and reading it afterwards would pass the new one.
      String oldName = getName();
      { ((BigQueryMatView) getDelegate()).setName(name); }
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((BigQueryMatView) getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      // Each setter returns early on an unchanged value, so only real changes reach
      // modifying(true) and the delegate.
      if (((BigQueryMatView) getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((BigQueryMatView) getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryMatView) getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((BigQueryMatView) getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryMatView) getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((BigQueryMatView) getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq compares nullable strings, so setting null over null is a no-op like any unchanged
      // value.
      if (eq(((BigQueryMatView) getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((BigQueryMatView) getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryMatView) getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return ((BigQueryMatView) getDelegate()).getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (((BigQueryMatView) getDelegate()).getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setSourceTextLength(sourceTextLength);
    }

    @Override
    public @Nullable String getExpirationTimestamp() {
      return ((BigQueryMatView) getDelegate()).getExpirationTimestamp();
    }

    @Override
    public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
      if (eq(((BigQueryMatView) getDelegate()).getExpirationTimestamp(), expirationTimestamp)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setExpirationTimestamp(expirationTimestamp);
    }

    @Override
    public @Nullable String getFriendlyName() {
      return ((BigQueryMatView) getDelegate()).getFriendlyName();
    }

    @Override
    public void setFriendlyName(@Nullable String friendlyName) {
      if (eq(((BigQueryMatView) getDelegate()).getFriendlyName(), friendlyName)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setFriendlyName(friendlyName);
    }

    @Override
    public @Nullable String getLabels() {
      return ((BigQueryMatView) getDelegate()).getLabels();
    }

    @Override
    public void setLabels(@Nullable String labels) {
      if (eq(((BigQueryMatView) getDelegate()).getLabels(), labels)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setLabels(labels);
    }

    @Override
    public boolean isEnableRefresh() {
      return ((BigQueryMatView) getDelegate()).isEnableRefresh();
    }

    @Override
    public void setEnableRefresh(boolean enableRefresh) {
      if (((BigQueryMatView) getDelegate()).isEnableRefresh() == enableRefresh) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setEnableRefresh(enableRefresh);
    }

    @Override
    public double getRefreshIntervalMinutes() {
      return ((BigQueryMatView) getDelegate()).getRefreshIntervalMinutes();
    }

    @Override
    public void setRefreshIntervalMinutes(double refreshIntervalMinutes) {
      // Plain double equality: NaN never equals itself, so setting NaN always marks the element
      // modified, while -0.0 and 0.0 compare equal and switching between them is skipped.
      if (((BigQueryMatView) getDelegate()).getRefreshIntervalMinutes() == refreshIntervalMinutes) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setRefreshIntervalMinutes(refreshIntervalMinutes);
    }
  }

}
