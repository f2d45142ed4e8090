package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicArrangedElement;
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

/**
 * Greenplum model holding view columns and indexes. Each element forwards its stored state to a
 * delegate and uses GPlumGeneratedModelUtil for derived values.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * A view column is a leaf: it has no child families, so the child and family getters return
   * empty results.
   */
  static final class ViewColumn extends BaseRegularElement<GPlumViewColumn> implements GPlumViewColumn {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private ViewColumn(@NotNull BaseFamily<ViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }


    @Override
    @NotNull
    public View getParent() {
      // The owner of the parent family must be a View, or this cast fails.
      return ((View)getParentFamily().owner);
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>)(super.getParentFamily());
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumViewColumn)delegate).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Incoming properties are applied through the deserializer of this element's meta object.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(final @Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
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

    public boolean hasChildren() { return false; }

    @Nullable
    @Override
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * The no-argument identity includes surrogate information; call identity(false) to leave it
     * out.
     */
    @Override
    public @NotNull String identity() { return identity(true); }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }
    
    public @NotNull String calculateDisplayOrder() {
      // The cast picks the BasicArrangedElement overload of calculateDisplayOrder.
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    
    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity(this, includingSurrogate);
    }

    
    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Nullable
    @Override
    public String getDefaultExpression() {
      return GPlumGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      GPlumGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
    }
    @Override
    public boolean isComputed() {
      return GPlumGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean computed) {
      GPlumGeneratedModelUtil.setComputed(this, computed);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      // Gives null when there is no view; otherwise the schema is the view's schema.
      GPlumView view = getView();
      return view != null ? view.getSchema() : null;
    }

    /**
     * A leaf element owns no family of any kind, so this is always null.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      // The position is a short, so it stays within short range; the ordering of columns depends
      // on it.
      return ((GPlumViewColumn)delegate).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Each setter returns without calling modifying when the value is unchanged. Only real
      // changes reach modifying and the delegate.
      if (((GPlumViewColumn)delegate).getPosition() == position) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setPosition(position);
    }

    @Override
    @NotNull
    public String getName() {
      return ((GPlumViewColumn)delegate).getName();
    }

    @Override
    public void setName(@NotNull String name) {

      // Setting the same name is a no-op: modifying is not called and handleRename does not run.
      if (((GPlumViewColumn)delegate).getName().equals(name)) return;

      // modifying(true) is called before the delegate changes, as in every setter here.
      modifying(true);
      // The old name is captured before the delegate is updated, so handleRename receives the
      // previous value, not the new one.
      String oldName = getName();

      ((GPlumViewColumn)delegate).setName(name);

      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumViewColumn)delegate).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumViewColumn)delegate).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumViewColumn)delegate).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumViewColumn)delegate).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumViewColumn)delegate).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumViewColumn)delegate).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return ((GPlumViewColumn)delegate).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comments are nullable, so eq is used for the comparison instead of equals on a possibly
      // null value.
      if (eq(((GPlumViewColumn)delegate).getComment(), comment)) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumViewColumn)delegate).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumViewColumn)delegate).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setOutdated(outdated);
    }


    @Override
    @NotNull
    public DataType getDataType() {
      return ((GPlumViewColumn)delegate).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {

      // The data type is declared not null, so equals can be called on the current value directly.
      if (((GPlumViewColumn)delegate).getDataType().equals(dataType)) return;

      modifying(true);

      ((GPlumViewColumn)delegate).setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return ((GPlumViewColumn)delegate).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (((GPlumViewColumn)delegate).isNotNull() == notNull) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setNotNull(notNull);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumViewColumn)delegate).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((GPlumViewColumn)delegate).getStateNumber() == stateNumber) return;
      modifying(true);
      ((GPlumViewColumn)delegate).setStateNumber(stateNumber);
    }
  }

  /**
   * An index is a leaf under a stored table. Its database keeps it in an id index by object id,
   * kept current by the constructor and setObjectId.
   */
  static final class Index extends BaseRegularElement<GPlumIndex> implements GPlumIndex {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.INDEX;
    }

    private Index(@NotNull BaseFamily<Index> parentFamily, @Nullable BasicDataObject delegate) {
      // Once the super call has set the parent family, the index is registered with its database
      // under its object id. The database is reached through the parent, so it can be looked up by
      // id as soon as it is built.
      super(parentFamily, delegate);

      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }


    @Override
    @NotNull
    public GPlumLikeStoredTable getParent() {
      // The owner of the parent family must be a GPlumLikeStoredTable, or this cast fails.
      return ((GPlumLikeStoredTable)getParentFamily().owner);
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Index> getParentFamily() {
      // Index families identify elements as well as name them, unlike the positioning family used
      // for view columns.
      return (BaseNamingIdentifyingFamily<Index>)(super.getParentFamily());
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumIndex)delegate).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(final @Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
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

    public boolean hasChildren() { return false; }

    @Nullable
    @Override
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() { return identity(true); }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }
    
    public @NotNull String calculateDisplayOrder() {
      // The cast picks the BasicIndex overload of calculateDisplayOrder.
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicIndex)this);
    }

    
    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity(this, includingSurrogate);
    }

    
    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isClustering() {
      return GPlumGeneratedModelUtil.isClustering(this);
    }

    @Override
    public void setClustering(boolean clustering) {
      GPlumGeneratedModelUtil.setClustering(this, clustering);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      // Gives null when there is no table; otherwise the schema is the table's schema.
      GPlumLikeStoredTable table = getTable();
      return table != null ? table.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumIndex)delegate).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Returning early on an unchanged id leaves the registration alone and does not call
      // modifying.
      if (((GPlumIndex)delegate).getObjectId() == objectId) return;
      modifying(true);
      // Swap the registration from the old id to the new one. getObjectId() is read before the
      // delegate changes to unregister the old id, and read again after to register the new id, so
      // these three steps must keep this order.
      Database database = ((Database)getDatabase());
      database.unregisterIdentifiedElement(getObjectId());
      ((GPlumIndex)delegate).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return ((GPlumIndex)delegate).getName();
    }

    @Override
    public void setName(@NotNull String name) {

      if (((GPlumIndex)delegate).getName().equals(name)) return;

      modifying(true);
      // The old name is read before the delegate changes, because handleRename needs the name
      // being replaced.
      String oldName = getName();

      ((GPlumIndex)delegate).setName(name);

      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumIndex)delegate).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumIndex)delegate).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumIndex)delegate).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumIndex)delegate).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumIndex)delegate).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumIndex)delegate).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumIndex)delegate).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumIndex)delegate).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumIndex)delegate).setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return ((GPlumIndex)delegate).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(((GPlumIndex)delegate).getComment(), comment)) return;
      modifying(true);
      ((GPlumIndex)delegate).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumIndex)delegate).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumIndex)delegate).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumIndex)delegate).setOutdated(outdated);
    }
  }

}
