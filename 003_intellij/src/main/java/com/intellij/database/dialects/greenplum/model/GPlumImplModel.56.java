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
  /**
   * Attribute of a defined type; a leaf element whose stored properties live in the delegate and
   * are read and written through it.
   */
  static final class DefTypeAttribute extends BaseRegularElement<GPlumDefTypeAttribute> implements GPlumDefTypeAttribute {

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OBJECT_ATTRIBUTE;
    }

    /**
     * The delegate may be null here, but every property accessor casts and dereferences it, so
     * those accessors need a non-null delegate.
     */
    private DefTypeAttribute(@NotNull BaseModel.BaseFamily<DefTypeAttribute> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull DefType getParent() {
      // The owner of the parent family is cast to DefType, so this attribute must only be placed
      // in a def type's family.
      return (DefType)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      // The parent family is always treated as a positioning naming family; a different family
      // type fails the cast.
      return (BaseModel.BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumDefTypeAttribute)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are filled by the meta object's deserializer rather than by the setters here.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // An attribute has no child families, so children, family kinds, families and familyOf are
      // all empty.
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
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The default identity includes the surrogate part.
      return this.identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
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
    public boolean isNotNull() {
      return GPlumGeneratedModelUtil.isNotNull(this);
    }

    @Override
    public void setNotNull(boolean _notNull) {
      GPlumGeneratedModelUtil.setNotNull(this, _notNull);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return GPlumGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String _defaultExpression) {
      GPlumGeneratedModelUtil.setDefaultExpression(this, _defaultExpression);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = ((BasicElement)getParent());
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      // The schema comes from the owning def type and is null when there is none.
      GPlumDefType parent = ((GPlumDefType)getDefType());
      return parent != null ? parent.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      // The position is a short read from the delegate.
      return ((GPlumDefTypeAttribute)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short _position) {
      if (((GPlumDefTypeAttribute)getDelegate()).getPosition() == _position) return;
      // Each setter returns early on an equal value and calls modifying(true) before writing the
      // delegate, so only real changes mark the model modified.
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setPosition(_position);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumDefTypeAttribute)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String _name) {
      if (((GPlumDefTypeAttribute)getDelegate()).getName().equals(_name)) return;
      // The unchanged-value check returns before modifying(true), so setting the same name neither
      // marks the model modified nor triggers rename handling.
      modifying(true);
      // The old name must be read before the delegate is updated, otherwise handleRename would
      // receive the new name.
      String oldName = getName();
      ((GPlumDefTypeAttribute)getDelegate()).setName(_name);
      // Runs only after the delegate holds the new name, so the handler sees both names.
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumDefTypeAttribute)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean _nameSurrogate) {
      if (((GPlumDefTypeAttribute)getDelegate()).isNameSurrogate() == _nameSurrogate) return;
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setNameSurrogate(_nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumDefTypeAttribute)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean _nameScripted) {
      if (((GPlumDefTypeAttribute)getDelegate()).isNameScripted() == _nameScripted) return;
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setNameScripted(_nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumDefTypeAttribute)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean _nameQuoted) {
      if (((GPlumDefTypeAttribute)getDelegate()).isNameQuoted() == _nameQuoted) return;
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setNameQuoted(_nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumDefTypeAttribute)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String _comment) {
      // The comment is nullable, so it is compared with eq rather than equals.
      if (GPlumImplModel.eq(((GPlumDefTypeAttribute)getDelegate()).getComment(), _comment)) return;
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setComment(_comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumDefTypeAttribute)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean _outdated) {
      if (((GPlumDefTypeAttribute)getDelegate()).isOutdated() == _outdated) return;
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setOutdated(_outdated);
    }

    @Override
    public @NotNull DataType getDataType() {
      return ((GPlumDefTypeAttribute)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType _dataType) {
      if (((GPlumDefTypeAttribute)getDelegate()).getDataType().equals(_dataType)) return;
      modifying(true);
      ((GPlumDefTypeAttribute)getDelegate()).setDataType(_dataType);
    }
  }
}
