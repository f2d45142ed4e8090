package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.ArgumentDirection;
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
   * Leaf element for one aggregate argument. Its name, position, direction, type and flags are
   * read from and written to the delegate, and it never has child elements.
   */
  static final class AggregateArgument extends BaseModel.BaseRegularElement<GPlumAggregateArgument> implements GPlumAggregateArgument {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ARGUMENT;
    }

    /**
     * The constructor is private, so only GPlumImplModel can create these.
     */
    private AggregateArgument(@NotNull BaseModel.BaseFamily<AggregateArgument> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Aggregate getParent() {
      // The owner of the parent family is cast to Aggregate, so this argument must only be placed
      // in a family owned by an Aggregate; any other owner throws ClassCastException.
      return (Aggregate)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      // This cast expects the family passed to the constructor to be a
      // BasePositioningNamingFamily; any other family type fails here.
      return (BaseModel.BasePositioningNamingFamily<AggregateArgument>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumAggregateArgument)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are imported through the meta-object's deserializer, while export goes straight
      // to the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Arguments are leaves, so children, family kinds and families are always empty.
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
      // The plain identity always includes the surrogate part.
      return identity(true);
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
    public @Nullable String getComment() {
      return GPlumGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      GPlumGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public boolean isNotNull() {
      return GPlumGeneratedModelUtil.isNotNull(this);
    }

    @Override
    public void setNotNull(boolean notNull) {
      GPlumGeneratedModelUtil.setNotNull(this, notNull);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return GPlumGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String expression) {
      GPlumGeneratedModelUtil.setDefaultExpression(this, expression);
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
      // The schema comes from the owning aggregate and is null when there is no aggregate.
      GPlumAggregate aggregate = getAggregate();
      return aggregate != null ? aggregate.getSchema() : null;
    }

    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // No kind has a child family here, so every lookup returns null.
      return null;
    }

    @Override
    public short getPosition() {
      return ((GPlumAggregateArgument)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Every setter returns early when the delegate already holds the value, so modifying(true)
      // is only called for real changes.
      if (((GPlumAggregateArgument)getDelegate()).getPosition() == position) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setPosition(position);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumAggregateArgument)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (((GPlumAggregateArgument)getDelegate()).getName().equals(name)) return;
      // modifying(true) runs only after the equality check, so a rename to the same name is never
      // recorded as a change.
      modifying(true);
      // The old name has to be read before the delegate is updated, because handleRename needs the
      // value being replaced.
      String prevValue = getName();
      ((GPlumAggregateArgument)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, prevValue);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumAggregateArgument)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumAggregateArgument)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumAggregateArgument)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumAggregateArgument)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumAggregateArgument)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumAggregateArgument)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumAggregateArgument)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumAggregateArgument)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setOutdated(outdated);
    }

    @Override
    public @NotNull ArgumentDirection getArgumentDirection() {
      return ((GPlumAggregateArgument)getDelegate()).getArgumentDirection();
    }

    @Override
    public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
      // equals is called on the delegate's current direction, so the delegate must never hold a
      // null direction.
      if (((GPlumAggregateArgument)getDelegate()).getArgumentDirection().equals(argumentDirection)) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setArgumentDirection(argumentDirection);
    }

    @Override
    public @NotNull DataType getDataType() {
      return ((GPlumAggregateArgument)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The check uses DataType.equals, so a type that is equal but a different object does not
      // count as a change.
      if (((GPlumAggregateArgument)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((GPlumAggregateArgument)getDelegate()).setDataType(dataType);
    }
  }

}
