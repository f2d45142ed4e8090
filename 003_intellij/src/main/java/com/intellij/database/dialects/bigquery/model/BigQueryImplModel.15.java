package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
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
   * Column element of a table. It is a leaf: it has no child families, and every property lives on
   * the delegate data object.
   */
  static final class TableColumn extends BaseModel.BaseRegularElement<BigQueryTableColumn> implements BigQueryTableColumn {
    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private TableColumn(@NotNull BaseModel.BaseFamily<TableColumn> parentFamily,
                        @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    @NotNull
    public Table getParent() {
      // The owner of the parent family is taken to be the table, so a column must only be created
      // inside a table's column family.
      Table owner = (Table)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      // Narrows to the positioning and naming family that columns are kept in; a column placed in
      // any other kind of family would fail this cast.
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      // Export reads straight from the delegate, while import goes through the meta object's
      // deserializer, which applies values to this element.
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // A column never has children, so this, the family lists, familyOf and hasChildren all
      // report nothing.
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

    @NotNull
    @Override
    public String identity() {
      // The plain identity always includes surrogate names.
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull public String calculateDisplayOrder() {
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
    public boolean isComputed() {
      return BigQueryGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean computed) {
      BigQueryGeneratedModelUtil.setComputed(this, computed);
    }

    @Override
    public boolean isAutoInc() {
      return BigQueryGeneratedModelUtil.isAutoInc(this);
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      BigQueryGeneratedModelUtil.setAutoInc(this, autoInc);
    }

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return BigQueryGeneratedModelUtil.getSequenceIdentity(this);
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      BigQueryGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      // Returns null rather than failing when there is no parent to ask.
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable BigQuerySchema getSchema() {
      BigQueryTable table = getTable();
      // Returns null when the column is not attached to a table.
      return table != null ? table.getSchema() : null;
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
    public void setPosition(short position) {
      // Each setter returns early when the value is unchanged, so modifying(true) is signalled
      // only for real changes, and always before the delegate is written.
      if (getDelegate().getPosition() == position){
        return;
      }
      modifying(true);
      getDelegate().setPosition(position);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Renaming to the current name is a no-op and does not trigger rename handling.
      if (getDelegate().getName().equals(name)) {
        return;
      }
      modifying(true);
      // The old name must be read before the delegate is updated, because getName reads from the
      // delegate; handleRename needs the previous value.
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
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comment and default expression are nullable, so they are compared with eq, which accepts
      // nulls on either side; data type and column type are non-null and use equals.
      if (BigQueryImplModel.eq(getDelegate().getComment(), comment)) {
        return;
      }
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public @NotNull DataType getDataType() {
      return getDelegate().getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (getDelegate().getDataType().equals(dataType)) {
        return;
      }
      modifying(true);
      getDelegate().setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return getDelegate().isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (getDelegate().isNotNull() == notNull) {
        return;
      }
      modifying(true);
      getDelegate().setNotNull(notNull);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return getDelegate().getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (BigQueryImplModel.eq(getDelegate().getDefaultExpression(), defaultExpression)) {
        return;
      }
      modifying(true);
      getDelegate().setDefaultExpression(defaultExpression);
    }

    @Override
    public boolean isAutoCreated() {
      return getDelegate().isAutoCreated();
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (getDelegate().isAutoCreated() == autoCreated) {
        return;
      }
      modifying(true);
      getDelegate().setAutoCreated(autoCreated);
    }

    @Override
    public short getClusteringOrdinalPosition() {
      return getDelegate().getClusteringOrdinalPosition();
    }

    @Override
    public void setClusteringOrdinalPosition(short clusteringOrdinalPosition) {
      // Clustering position is compared as a short value, like the element position.
      if (getDelegate().getClusteringOrdinalPosition() == clusteringOrdinalPosition) {
        return;
      }
      modifying(true);
      getDelegate().setClusteringOrdinalPosition(clusteringOrdinalPosition);
    }

    @Override
    public @NotNull BigQueryTableColumnType getType() {
      return getDelegate().getType();
    }

    @Override
    public void setType(@NotNull BigQueryTableColumnType type) {
      if (getDelegate().getType().equals(type)) {
        return;
      }
      modifying(true);
      getDelegate().setType(type);
    }
  }

}
