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
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  // Table element: wraps a BigQuery table and forwards its properties, naming and child families to the delegate.
  static final class Table extends BaseRegularElement<BigQueryTable> implements BigQueryTable {
    /**
     * Columns are the only child family a table owns, so every child lookup below resolves to this
     * one family.
     */
    private final BasePositioningNamingFamily<TableColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, TableColumn::new);

    private Table(@NotNull BaseFamily<Table> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.TABLE;
    }

    @Override
    public @NotNull Schema getParent() {
      // Assumes a table's parent family is always owned by a Schema; the cast fails for any other
      // owner.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      // Assumes tables are always created inside a naming family, which this cast relies on.
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer, while export reads from the delegate
      // directly.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Flattens every family into one sequence; since getFamilies holds only columns, the
      // children are the columns.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // Must list the same kinds, in the same order, as getFamilies.
      return Collections.singletonList(ObjectKind.COLUMN);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myColumns);
    }

    public boolean hasChildren() {
      // Only columns count as children, because tables have no other child family.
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
      // The default identity includes surrogate names.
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

    @Override
    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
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
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }


    @Override
    public BasicDatabase getDatabase() {
      BasicElement dasParent = getParent();
      return dasParent != null ? dasParent.getDatabase() : null;
    }

    @Override
public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      // Tables here have no indices, keys, foreign keys or checks, so these getters return the
      // shared empty family. The raw cast is needed because that one instance serves every element
      // type.
      return (ModFamily)NullFamily.INSTANCE;
    }

    @Override
public @NotNull ModNamingFamily<? extends BasicModKey> getKeys() {
      return (ModNamingFamily)NullFamily.INSTANCE;
    }

    @Override
public @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return (ModNamingFamily)NullFamily.INSTANCE;
    }

    @Override
public @NotNull ModNamingFamily<? extends BasicModCheck> getChecks() {
      return (ModNamingFamily)NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends BigQueryTableColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Any kind other than COLUMN yields null, matching getFamilyKinds.
      return kind == ObjectKind.COLUMN ? myColumns : null;
    }

    
    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Renaming to the current name returns early, so the table is not marked modified and no
      // rename handling runs.
      if (getDelegate().getName().equals(name)) return;

      // The element is marked as modified before the delegate changes.
      modifying(true);
      // The old name must be read before the delegate is updated, because getName reads from the
      // delegate. Otherwise handleRename would receive the new name.
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      // Each setter below follows the same rule: an unchanged value returns early without marking
      // the element modified, and a changed value is marked modified before it is written to the
      // delegate.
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
      // Nullable values are compared with eq rather than equals, so a null on either side is
      // accepted.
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
    public @Nullable String getExpirationTimestamp() {
      return getDelegate().getExpirationTimestamp();
    }

    @Override
    public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
      if (eq(getDelegate().getExpirationTimestamp(), expirationTimestamp)) return;

      modifying(true);
      getDelegate().setExpirationTimestamp(expirationTimestamp);
    }

      
    @Override
    public @Nullable String getFriendlyName() {
      return getDelegate().getFriendlyName();
    }

    @Override
    public void setFriendlyName(@Nullable String friendlyName) {
      if (eq(getDelegate().getFriendlyName(), friendlyName)) return;

      modifying(true);
      getDelegate().setFriendlyName(friendlyName);
    }

      
    @Override
    public @Nullable String getLabels() {
      return getDelegate().getLabels();
    }

    @Override
    public void setLabels(@Nullable String labels) {
      if (eq(getDelegate().getLabels(), labels)) return;

      modifying(true);
      getDelegate().setLabels(labels);
    }

      
    @Override
    public boolean isTemporary() {
      return getDelegate().isTemporary();
    }

    @Override
    public void setTemporary(boolean temporary) {
      if (getDelegate().isTemporary() == temporary) return;

      modifying(true);
      getDelegate().setTemporary(temporary);
    }

      
    @Override
    public double getPartitionExpirationDays() {
      return getDelegate().getPartitionExpirationDays();
    }

    @Override
    public void setPartitionExpirationDays(double partitionExpirationDays) {
      // This is plain double equality. Setting NaN never matches, so it always marks the element
      // modified. Switching between 0.0 and -0.0 counts as equal, so that change is skipped.
      if (getDelegate().getPartitionExpirationDays() == partitionExpirationDays) return;

      modifying(true);
      getDelegate().setPartitionExpirationDays(partitionExpirationDays);
    }

      
    @Override
    public boolean isRequirePartitionFilter() {
      return getDelegate().isRequirePartitionFilter();
    }

    @Override
    public void setRequirePartitionFilter(boolean requirePartitionFilter) {
      if (getDelegate().isRequirePartitionFilter() == requirePartitionFilter) return;

      modifying(true);
      getDelegate().setRequirePartitionFilter(requirePartitionFilter);
    }

      
    @Override
    public @Nullable String getKmsKeyName() {
      return getDelegate().getKmsKeyName();
    }

    @Override
    public void setKmsKeyName(@Nullable String kmsKeyName) {
      if (eq(getDelegate().getKmsKeyName(), kmsKeyName)) return;

      modifying(true);
      getDelegate().setKmsKeyName(kmsKeyName);
    }

  }

}
