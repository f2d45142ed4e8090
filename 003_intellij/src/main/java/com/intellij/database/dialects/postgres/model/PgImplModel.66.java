package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Column of a materialized view. It is a leaf element whose stored values live in the delegate,
   * and its accessors forward to that delegate.
   */
  static final class MatViewColumn extends BaseRegularElement<PgMatViewColumn> implements PgMatViewColumn {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private MatViewColumn(@NotNull BaseFamily<MatViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull MatView getParent() {
      // The family owner is cast to MatView. If this column is placed in a family owned by
      // anything else, the cast throws ClassCastException.
      return (MatView)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgMatViewColumn)getDelegate()).exportProperties(consumer);
    }

    /**
     * Imported properties are applied through the meta object's deserializer, not written into the
     * delegate directly.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * A column has no child families, so children, family kinds and families are all empty, and
     * familyOf returns null.
     */
    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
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

    /**
     * The default identity includes surrogate parts.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // The cast selects the BasicArrangedElement overload, so display order follows the
      // arranged-element rule.
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return PgGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      PgGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
    }

    @Override
    public boolean isComputed() {
      return PgGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean computed) {
      PgGeneratedModelUtil.setComputed(this, computed);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // A null family owner passes through the cast in getParent, so the parent is checked here
      // despite its non-null annotation, and null is returned instead of throwing.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override public @Nullable PgSchema getSchema() {
      // The schema comes from the materialized view, and is null when there is no view.
      PgMatView matView = getMatView();
      return matView != null ? matView.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    /**
     * Position is a short, so only values in the range -32768..32767 can be stored.
     */
    @Override public short getPosition() { return getDelegate().getPosition(); }
    @Override public void setPosition(short  v) {
      // Each setter returns early when the value is unchanged, so modifying(true) is reached only
      // for a real change. The setters below follow the same rule.
      if (getDelegate().getPosition() == v) return;
      modifying(true);
      getDelegate().setPosition   (v); 
    }
    @Override public @NotNull String getName() { return getDelegate().getName(); }
    @Override public void setName(@NotNull String v) {
      // Names are non-null, so equals can be called on the stored name directly.
      if (getDelegate().getName().equals(v)) return;
      modifying(true);
      // The old name is read before the delegate changes so that handleRename receives the
      // previous value, not the new one.
      String oldName = getName();
      getDelegate().setName   (v); 
      PgGeneratedModelUtil.handleRename(this, oldName);
    }
    @Override public boolean isNameSurrogate() { return getDelegate().isNameSurrogate(); }
    @Override public void setNameSurrogate(boolean  v) {
      if (getDelegate().isNameSurrogate() == v) return;
      modifying(true);
      getDelegate().setNameSurrogate   (v); 
    }
    @Override public boolean isNameScripted() { return getDelegate().isNameScripted(); }
    @Override public void setNameScripted(boolean  v) {
      if (getDelegate().isNameScripted() == v) return;
      modifying(true);
      getDelegate().setNameScripted   (v); 
    }
    @Override public boolean isNameQuoted() { return getDelegate().isNameQuoted(); }
    @Override public void setNameQuoted(boolean  v) {
      if (getDelegate().isNameQuoted() == v) return;
      modifying(true);
      getDelegate().setNameQuoted   (v); 
    }
    @Override public @Nullable String getComment() { return getDelegate().getComment(); }
    @Override public void setComment(@Nullable String v) {
      // A comment may be null, so it is compared with eq rather than with equals on the stored
      // value.
      if (eq(getDelegate().getComment(), v)) return;
      modifying(true);
      getDelegate().setComment   (v); 
    }
    @Override public boolean isOutdated() { return getDelegate().isOutdated(); }
    @Override public void setOutdated(boolean  v) {
      if (getDelegate().isOutdated() == v) return;
      modifying(true);
      getDelegate().setOutdated   (v); 
    }
    @Override public @NotNull DataType getDataType() { return getDelegate().getDataType(); }
    @Override public void setDataType(@NotNull DataType v) {
      if (getDelegate().getDataType().equals(v)) return;
      modifying(true);
      getDelegate().setDataType   (v); 
    }
    @Override public boolean isNotNull() { return getDelegate().isNotNull(); }
    @Override public void setNotNull(boolean  v) {
      if (getDelegate().isNotNull() == v) return;
      modifying(true);
      getDelegate().setNotNull   (v); 
    }
    @Override public long getStateNumber() { return getDelegate().getStateNumber(); }
    @Override public void setStateNumber(long  v) {
      if (getDelegate().getStateNumber() == v) return;
      modifying(true);
      getDelegate().setStateNumber   (v); 
    }
  }
	
  /**
   * Index of a table-like stored element. It has no child families, and it is registered in the
   * database under its object id from construction on.
   */
  static final class Index extends BaseRegularElement<PgIndex> implements PgIndex {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.INDEX;
    }

    private Index(@NotNull BaseFamily<Index> parentFamily, @Nullable BasicDataObject delegate) {
      // The parent family must be set by super before registration, because getDatabase() reaches
      // the database through getParent(), which reads the owner of that family.
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull PgLikeStoredTable getParent() {
      // The family owner is cast to PgLikeStoredTable. Any other owner makes this throw
      // ClassCastException.
      return (PgLikeStoredTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Index> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Index>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgIndex)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * Indexes are leaves as well: no children and no families.
     */
    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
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
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      // The cast selects the BasicColumniation overload of getPredecessors.
      return PgGeneratedModelUtil.getPredecessors((BasicColumniation)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // The cast selects the BasicIndex overload of calculateDisplayOrder.
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicIndex)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override public boolean isClustering() { return PgGeneratedModelUtil.isClustering(this); }
    @Override public void setClustering(boolean v) { PgGeneratedModelUtil.setClustering(this, v); }
    @Override public boolean isAutoCreated() { return PgGeneratedModelUtil.getAutoCreated(this); }
    @Override public BasicDatabase getDatabase() {
      // Same null guard as for columns: a null owner yields a null database rather than an
      // exception.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override public @Nullable PgSchema getSchema() {
      // The schema comes from the index's table, and is null when getTable yields none.
      PgLikeStoredTable likeStoredTable = ((PgIndex)this).getTable();
      return likeStoredTable != null ? likeStoredTable.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override public long getObjectId() { return getDelegate().getObjectId(); }
    @Override public void setObjectId(long  v) {
      if (getDelegate().getObjectId() == v) return;
      modifying(true);
      Database database = (Database)getDatabase();
      // The old id has to be unregistered before the delegate takes the new value, since
      // getObjectId() reads from the delegate. After the change the same call yields the new id,
      // under which this element is registered again.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId   (v);
      database.registerIdentifiedElement(getObjectId(), this);
    }
    @Override public @NotNull String getName() { return getDelegate().getName(); }
    @Override public void setName(@NotNull String v) {
      if (getDelegate().getName().equals(v)) return;
      modifying(true);
      // The old name is captured before the delegate is updated, because handleRename needs the
      // previous value.
      String oldName = getName();
      getDelegate().setName   (v); 
      PgGeneratedModelUtil.handleRename(this, oldName);
    }
    @Override public boolean isNameSurrogate() { return getDelegate().isNameSurrogate(); }
    @Override public void setNameSurrogate(boolean  v) {
      if (getDelegate().isNameSurrogate() == v) return;
      modifying(true);
      getDelegate().setNameSurrogate   (v); 
    }
    @Override public boolean isNameScripted() { return getDelegate().isNameScripted(); }
    @Override public void setNameScripted(boolean  v) {
      if (getDelegate().isNameScripted() == v) return;
      modifying(true);
      getDelegate().setNameScripted   (v); 
    }
    @Override public boolean isNameQuoted() { return getDelegate().isNameQuoted(); }
    @Override public void setNameQuoted(boolean  v) {
      if (getDelegate().isNameQuoted() == v) return;
      modifying(true);
      getDelegate().setNameQuoted   (v); 
    }
    @Override public @Nullable String getComment() { return getDelegate().getComment(); }
    @Override public void setComment(@Nullable String v) {
      if (eq(getDelegate().getComment(), v)) return;
      modifying(true);
      getDelegate().setComment   (v); 
    }
    @Override public boolean isOutdated() { return getDelegate().isOutdated(); }
    @Override public void setOutdated(boolean  v) {
      if (getDelegate().isOutdated() == v) return;
      modifying(true);
      getDelegate().setOutdated   (v); 
    }
    @Override public long getStateNumber() { return getDelegate().getStateNumber(); }
  }

}
