package com.intellij.database.dialects.bigquery.model;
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

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  /**
   * A routine argument. It is a leaf with no child families. Its name, position, direction, data
   * type and name flags are read from and written to the delegate.
   */
  static final class Argument extends BaseRegularElement<BigQueryArgument> implements BigQueryArgument {
    private Argument(@NotNull BaseModel.BaseFamily<Argument> parentFamily, @Nullable BasicDataObject original) {
      super(parentFamily, original);
    }

    @NotNull
    @Override
    public Routine getParent() {
      // The parent is the owner of the enclosing family. This cast holds only while arguments are
      // kept in a routine's family.
      return (Routine)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<Argument> getParentFamily() {
      // Arguments sit in a positioning, naming family. The cast fails if an argument is placed in
      // any other family type.
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      // Import goes through the meta object's deserializer, while export goes straight to the
      // delegate.
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Arguments never have children, so this, getFamilyKinds, getFamilies and familyOf report
      // empty results or null for every kind.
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
      // The no-argument form always passes true for hashCodeOnSurrogates.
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
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    public @NotNull String identity(boolean hashCodeOnSurrogates) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, hashCodeOnSurrogates);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String value) {
      BigQueryGeneratedModelUtil.setComment(this, value);
    }

    @Override
    public boolean isNotNull() {
      return BigQueryGeneratedModelUtil.isNotNull(this);
    }

    @Override
    public void setNotNull(boolean value) {
      BigQueryGeneratedModelUtil.setNotNull(this, value);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return BigQueryGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String value) {
      BigQueryGeneratedModelUtil.setDefaultExpression(this, value);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable BigQuerySchema getSchema() {
      // With no routine, the schema is null rather than an error.
      BigQueryRoutine parent = getRoutine();
      return parent == null ? null : parent.getSchema();
    }

    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return getDelegate().getPosition();
    }

    @Override
    public void setPosition(short value) {
      if (getDelegate().getPosition() == value) return;

      // Every setter here follows the same order. It returns when the value is unchanged, and
      // otherwise calls modifying(true) before writing to the delegate. New setters should keep
      // that order.
      modifying(true);
      getDelegate().setPosition(value);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String value) {
      // Renaming to the current name returns early, so nothing is marked as modified and no rename
      // handling runs.
      if (getDelegate().getName().equals(value)) return;

      modifying(true);
      // The old name is read before the delegate changes, so handleRename receives the previous
      // name. Reading it after the write would pass the new name instead.
      String oldName = getName();
      getDelegate().setName(value);

      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;

      modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;

      modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;

      modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;

      modifying(true);
      getDelegate().setOutdated(value);
    }

    @NotNull
    @Override
    public ArgumentDirection getArgumentDirection() {
      return getDelegate().getArgumentDirection();
    }

    @Override
    public void setArgumentDirection(@NotNull ArgumentDirection value) {
      // Direction and data type are compared with equals, so a distinct but equal value does not
      // count as a change and triggers no modification.
      if (getDelegate().getArgumentDirection().equals(value)) return;

      modifying(true);
      getDelegate().setArgumentDirection(value);
    }

    @NotNull
    @Override
    public DataType getDataType() {
      return getDelegate().getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType value) {
      if (getDelegate().getDataType().equals(value)) return;

      modifying(true);
      getDelegate().setDataType(value);
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.ARGUMENT;
    }
  }
}
