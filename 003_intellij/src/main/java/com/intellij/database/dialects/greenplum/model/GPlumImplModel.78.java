package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Partition is a leaf element of a local table. Its state lives in the delegate, and every
   * setter returns early when the value is unchanged; otherwise it calls modifying(true) before
   * writing to the delegate.
   */
  static final class Partition extends BaseRegularElement<GPlumPartition> implements GPlumPartition {

    /**
     * The delegate's object id at construction time is the key under which the partition is
     * registered, so the delegate must already carry its id when this runs.
     */
    private Partition(@NotNull BaseFamily<Partition> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the partition findable by its object id in the owning database
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public LocalTable getParent() {
      // The owner of the parent family is the table that holds this partition.
      return (@NotNull LocalTable)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Partition> getParentFamily() {
      return (@NotNull BaseNamingIdentifyingFamily<Partition>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return (@NotNull BasicElement)getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * A partition has no children, families or family kinds, so these return empty results.
     */
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    public @Nullable String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * Plain identity includes the surrogate part of the name.
     */
    @Override
    @NotNull
    public String identity() {
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((GPlumPartition)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity(this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.PARTITION;
    }

    @Override
    public @Nullable String getComment() {
      return GPlumGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      GPlumGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * The database is reached through the parent table rather than stored on the partition.
     */
    @Override
    public @Nullable BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * The schema is reached through the local table, and it is null when there is no local table.
     */
    @Override
    public @Nullable GPlumSchema getSchema() {
      GPlumLocalTable localTable = getLocalTable();
      return localTable != null ? localTable.getSchema() : null;
    }

    /**
     * Every kind maps to no family, which matches the empty family list.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * The order matters here. Unregistering reads getObjectId() while it still returns the old id,
     * and registering reads it after the delegate holds the new one. Swapping these steps would
     * leave a stale entry or drop the partition from the lookup.
     */
    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns early, so the registry is left alone and no modification is
      // recorded.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      // re-register under the new id
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return getDelegate().getName();
    }

    /**
     * The old name is read before the delegate changes, because handleRename needs it.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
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
    public int getTableId() {
      return getDelegate().getTableId();
    }

    @Override
    public void setTableId(int tableId) {
      if (getDelegate().getTableId() == tableId) return;
      modifying(true);
      getDelegate().setTableId(tableId);
    }

    @Override
    public @NotNull GPlumPartitionKind getPartitionKind() {
      return getDelegate().getPartitionKind();
    }

    @Override
    public void setPartitionKind(@NotNull GPlumPartitionKind partitionKind) {
      if (getDelegate().getPartitionKind().equals(partitionKind)) return;
      modifying(true);
      getDelegate().setPartitionKind(partitionKind);
    }

    @Override
    public @NotNull List<Integer> getColumns_2() {
      return getDelegate().getColumns_2();
    }

    /**
     * This returns early only when both the incoming list and the current list are empty. Any
     * non-empty list is recorded as a modification, even if its contents equal the current ones.
     */
    @Override
    public void setColumns(@Nullable List<Integer> columns) {
      if (columns.isEmpty() && getDelegate().getColumns_2().isEmpty()) return;
      modifying(true);
      getDelegate().setColumns(columns);
    }

    /**
     * The varargs array is wrapped as a fixed-size list and passed to the list overload. For
     * example, setColumns(1, 3) stores [1, 3].
     */
    @Override
    public void setColumns(Integer ... columns) {
      setColumns(Arrays.asList(columns));
    }

    @Override
    public @Nullable String getValues() {
      return getDelegate().getValues();
    }

    /**
     * The value is written only when eq reports it differs from the current one. The same rule
     * applies to the start, end and every values.
     */
    @Override
    public void setValues(@Nullable String values) {
      if (eq(getDelegate().getValues(), values)) return;
      modifying(true);
      getDelegate().setValues(values);
    }

    @Override
    public @Nullable String getStartValue() {
      return getDelegate().getStartValue();
    }

    @Override
    public void setStartValue(@Nullable String startValue) {
      if (eq(getDelegate().getStartValue(), startValue)) return;
      modifying(true);
      getDelegate().setStartValue(startValue);
    }

    @Override
    public @Nullable String getEndValue() {
      return getDelegate().getEndValue();
    }

    @Override
    public void setEndValue(@Nullable String endValue) {
      if (eq(getDelegate().getEndValue(), endValue)) return;
      modifying(true);
      getDelegate().setEndValue(endValue);
    }

    @Override
    public @Nullable String getEveryValue() {
      return getDelegate().getEveryValue();
    }

    @Override
    public void setEveryValue(@Nullable String everyValue) {
      if (eq(getDelegate().getEveryValue(), everyValue)) return;
      modifying(true);
      getDelegate().setEveryValue(everyValue);
    }

    @Override
    public boolean isStartInclusive() {
      return getDelegate().isStartInclusive();
    }

    @Override
    public void setStartInclusive(boolean startInclusive) {
      if (getDelegate().isStartInclusive() == startInclusive) return;
      modifying(true);
      getDelegate().setStartInclusive(startInclusive);
    }

    @Override
    public boolean isEndInclusive() {
      return getDelegate().isEndInclusive();
    }

    @Override
    public void setEndInclusive(boolean endInclusive) {
      if (getDelegate().isEndInclusive() == endInclusive) return;
      modifying(true);
      getDelegate().setEndInclusive(endInclusive);
    }

    @Override
    public boolean isDefaultPartition() {
      return getDelegate().isDefaultPartition();
    }

    @Override
    public void setDefaultPartition(boolean defaultPartition) {
      if (getDelegate().isDefaultPartition() == defaultPartition) return;
      modifying(true);
      getDelegate().setDefaultPartition(defaultPartition);
    }

    @Override
    public int getOrder() {
      return getDelegate().getOrder();
    }

    @Override
    public void setOrder(int order) {
      if (getDelegate().getOrder() == order) return;
      modifying(true);
      getDelegate().setOrder(order);
    }

    @Override
    public int getLevel() {
      return getDelegate().getLevel();
    }

    @Override
    public void setLevel(int level) {
      if (getDelegate().getLevel() == level) return;
      modifying(true);
      getDelegate().setLevel(level);
    }
  }
}
