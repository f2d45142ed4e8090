package com.intellij.database.dialects.bigquery.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  /**
   * Leaf element for a column of a materialized view. Property values live in the delegate, and
   * this wrapper forwards reads and writes to it. It has no child families, so the child and
   * family queries below all answer empty.
   */
  static final class MatViewColumn extends BaseRegularElement<BigQueryMatViewColumn> implements BigQueryMatViewColumn {
    @Override
    public @NotNull
    ObjectKind getKind() {
      // Reports the general COLUMN kind, so kind-based lookups treat it like any other column.
      return ObjectKind.COLUMN;
    }

    private MatViewColumn(@NotNull BaseFamily<MatViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull
    MatView getParent() {
      // Assumes the owning family always belongs to a MatView. Any other owner fails here with a
      // ClassCastException.
      return (MatView)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      // Narrows the stored family to the positioning naming type that columns are kept in.
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryMatViewColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer, not the delegate. Export, by contrast,
      // is handed straight to the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull
    JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull
    List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull
    List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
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
      // The no-argument identity includes the surrogate part.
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

    @NotNull
    public String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      BigQueryGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return BigQueryGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultValue) {
      BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultValue);
    }

    @Override
    public boolean isComputed() {
      return BigQueryGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean isComputed) {
      BigQueryGeneratedModelUtil.setComputed(this, isComputed);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable
    BigQuerySchema getSchema() {
      // The schema comes from the owning materialized view and is null whenever there is none.
      BigQueryMatView matView = getMatView();
      return matView != null ? matView.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Always null, because a column owns no families of any kind.
      return null;
    }

    @Override
    public short getPosition() { return ((BigQueryMatViewColumn)getDelegate()).getPosition(); }

    @Override
    public void setPosition(short position) {
      // Returning early on an unchanged value keeps no-op writes from marking the element as
      // modified.
      if (((BigQueryMatViewColumn)getDelegate()).getPosition() == position) return;
      // The modification is flagged before the delegate is written, so the change is recorded
      // ahead of the new value. Every setter below keeps this order.
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setPosition(position);
 }

    @Override
    public @NotNull String getName() { return ((BigQueryMatViewColumn)getDelegate()).getName(); }

    @Override
    public void setName(@NotNull String name) {
      // Names are compared with equals, so a change in case alone still counts as a rename.
      if (((BigQueryMatViewColumn)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name has to be read before the delegate is updated. getName reads the delegate, so
      // reading it after the write would return the new name.
      String oldName = getName();
      ((BigQueryMatViewColumn)getDelegate()).setName(name);
      // Runs last, once the new name is in place, and receives the previous name so the rename can
      // be processed.
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() { return ((BigQueryMatViewColumn)getDelegate()).isNameSurrogate(); }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((BigQueryMatViewColumn)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNameSurrogate(nameSurrogate);
 }

    @Override
    public boolean isNameScripted() { return ((BigQueryMatViewColumn)getDelegate()).isNameScripted(); }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryMatViewColumn)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNameScripted(nameScripted);
 }

    @Override
    public boolean isNameQuoted() { return ((BigQueryMatViewColumn)getDelegate()).isNameQuoted(); }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryMatViewColumn)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNameQuoted(nameQuoted);
 }

    @Override
    public boolean isOutdated() { return ((BigQueryMatViewColumn)getDelegate()).isOutdated(); }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryMatViewColumn)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setOutdated(outdated);
 }

    @Override
    public boolean isAutoCreated() { return ((BigQueryMatViewColumn)getDelegate()).isAutoCreated(); }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (((BigQueryMatViewColumn)getDelegate()).isAutoCreated() == autoCreated) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setAutoCreated(autoCreated);
 }

    @Override
    public @NotNull DataType getDataType() { return ((BigQueryMatViewColumn)getDelegate()).getDataType(); }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Data types are compared with equals, so an equal but distinct DataType instance does not
      // count as a change.
      if (((BigQueryMatViewColumn)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setDataType(dataType);
 }

    @Override
    public boolean isNotNull() { return ((BigQueryMatViewColumn)getDelegate()).isNotNull(); }

    @Override
    public void setNotNull(boolean notNull) {
      if (((BigQueryMatViewColumn)getDelegate()).isNotNull() == notNull) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNotNull(notNull);
 }

  }
}
