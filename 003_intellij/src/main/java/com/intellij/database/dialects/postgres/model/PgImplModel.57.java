package com.intellij.database.dialects.postgres.model;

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

final class PgImplModel extends BaseModel implements PgModel {

  // Attribute of a composite type; its properties are stored in the delegate object.
  static final class DefTypeAttribute extends BaseRegularElement<PgDefTypeAttribute> implements PgDefTypeAttribute {
    /**
     * Only PgImplModel can construct attributes, always within a family. The delegate may be null
     * here, but every property accessor casts and reads it, so it must be set before any of them
     * is called.
     */
    private DefTypeAttribute(@NotNull BaseFamily<DefTypeAttribute> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @NotNull
    @Override
    public DefType getParent() {
      // The parent family is owned by the composite type. The cast fails if the family has any
      // other kind of owner.
      DefType owner = (DefType)getParentFamily().owner;
      return owner;
    }

    @NotNull
    @Override
    public BaseModel.BasePositioningNamingFamily<DefTypeAttribute> getParentFamily() {
      return (BaseModel.BasePositioningNamingFamily<DefTypeAttribute>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgDefTypeAttribute)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import fills this element through the meta object's deserializer, while export reads
      // straight from the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * An attribute is a leaf with no child families. Its child lists are always empty, and
     * familyOf returns null for every kind.
     */
    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The default identity includes surrogate names.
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

    @NotNull
    public String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isNotNull() {
      return PgGeneratedModelUtil.isNotNull(this);
    }

    @Override
    public void setNotNull(boolean notNull) {
      PgGeneratedModelUtil.setNotNull(this, notNull);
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
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OBJECT_ATTRIBUTE;
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      // The null branch covers a parent family whose owner is unset.
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable PgSchema getSchema() {
      // The schema comes from the owning type and is null when no type is found.
      PgDefType defType = getDefType();
      return defType != null ? defType.getSchema() : null;
    }

    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((PgDefTypeAttribute)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      if (((PgDefTypeAttribute)getDelegate()).getPosition() == position) return;
      // modifying(true) is called only when the value actually differs, and before the delegate
      // changes. The other setters follow the same order.
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setPosition(position);
    }

    @NotNull
    @Override
    public String getName() {
      return ((PgDefTypeAttribute)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Setting the current name returns early, so no modification is recorded and no rename
      // handling runs.
      if (((PgDefTypeAttribute)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // Capture the old name before the delegate is updated, because getName reads from the
      // delegate and handleRename needs the previous value.
      String oldName = getName();
      ((PgDefTypeAttribute)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgDefTypeAttribute)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgDefTypeAttribute)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgDefTypeAttribute)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgDefTypeAttribute)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgDefTypeAttribute)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgDefTypeAttribute)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Nullable
    @Override
    public String getComment() {
      return ((PgDefTypeAttribute)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq is used instead of equals because both the stored comment and the new comment may be
      // null.
      if (eq(((PgDefTypeAttribute)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgDefTypeAttribute)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgDefTypeAttribute)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setOutdated(outdated);
    }

    @NotNull
    @Override
    public DataType getDataType() {
      return ((PgDefTypeAttribute)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The stored data type must be non-null here, since equals is called on it directly.
      if (((PgDefTypeAttribute)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((PgDefTypeAttribute)getDelegate()).setDataType(dataType);
    }

  }

}
