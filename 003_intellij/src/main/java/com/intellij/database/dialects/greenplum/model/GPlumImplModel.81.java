package com.intellij.database.dialects.greenplum.model;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  // A column of a materialized view; properties are kept in the delegate object.
  static final class MatViewColumn extends BaseModel.BaseRegularElement<GPlumMatViewColumn> implements GPlumMatViewColumn {

    private MatViewColumn(@NotNull BaseModel.BaseFamily<MatViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull MatView getParent() {
      // The owner of the parent family is cast to MatView, so a column must only be placed in a
      // family owned by a materialized view, or this throws ClassCastException.
      return (MatView)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      // Narrows the family type; the column must live in a positioning, naming family, or this
      // cast throws ClassCastException.
      return (BaseModel.BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumMatViewColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer and is applied to this element, while
      // export reads straight from the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      // Child lookup by kind is left to the shared utility, even though getChildren below is
      // always empty.
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // A column is a leaf: it has no children, no families, and familyOf returns null for every
      // kind.
      return JBIterable.empty();
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    @Override
    public @NotNull List<@NotNull ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<@NotNull ? extends ModFamily<? extends BasicModElement>> getFamilies() {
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

    @Override
    public @NotNull String identity() {
      // The no-argument identity includes surrogate parts; use identity(false) to leave them out.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends @NotNull BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @Nullable String getDefaultExpression() {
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
      // The schema is taken from the owning materialized view and is null when there is none.
      GPlumMatView matView = getMatView();
      return matView != null ? matView.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((GPlumMatViewColumn)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Each setter returns early when the value is unchanged, so modifying(true) runs only for
      // real changes and always runs before the delegate is written.
      if (((GPlumMatViewColumn)getDelegate()).getPosition() == position) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setPosition(position);

    }

    @Override
    public @NotNull String getName() {
      return ((GPlumMatViewColumn)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // The equality check returns before modifying(true), so assigning the current name neither
      // marks the element modified nor triggers rename handling.
      if (((GPlumMatViewColumn)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, because handleRename needs the
      // name the column had before the change.
      String oldName = getName();
      ((GPlumMatViewColumn)getDelegate()).setName(name);

      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumMatViewColumn)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumMatViewColumn)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setNameSurrogate(nameSurrogate);

    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumMatViewColumn)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumMatViewColumn)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setNameScripted(nameScripted);

    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumMatViewColumn)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumMatViewColumn)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setNameQuoted(nameQuoted);

    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumMatViewColumn)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The comment is nullable, so it is compared with eq instead of calling equals on a value
      // that may be null.
      if (GPlumImplModel.eq(((GPlumMatViewColumn)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setComment(comment);

    }

    @Override
    public boolean isOutdated() {
      return ((GPlumMatViewColumn)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumMatViewColumn)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setOutdated(outdated);

    }

    @Override
    public @NotNull DataType getDataType() {
      return ((GPlumMatViewColumn)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The data type is non-null, so equals is called on the current value directly.
      if (((GPlumMatViewColumn)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setDataType(dataType);

    }

    @Override
    public boolean isNotNull() {
      return ((GPlumMatViewColumn)getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (((GPlumMatViewColumn)getDelegate()).isNotNull() == notNull) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setNotNull(notNull);

    }

    @Override
    public long getStateNumber() {
      return ((GPlumMatViewColumn)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((GPlumMatViewColumn)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((GPlumMatViewColumn)getDelegate()).setStateNumber(stateNumber);

    }
  }

}
