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
   * Column of a BigQuery view; property access and changes are delegated to the wrapped column.
   */
  static final class ViewColumn extends BaseRegularElement<BigQueryViewColumn> implements BigQueryViewColumn {

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private ViewColumn(@NotNull BaseModel.BaseFamily<ViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    @NotNull
    public View getParent() {
      // The owner of the parent family is cast to View; a column placed in a family owned by any
      // other element fails here with ClassCastException.
      return (View) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      // The constructor accepts any BaseFamily, but this cast requires a positioning naming
      // family, so columns must be created in one.
      return (BasePositioningNamingFamily<ViewColumn>) super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      View parent = getParent();
      return parent;
    }

    /**
     * Properties are exported straight from the wrapped column's values.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryViewColumn) getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      // Imported properties are applied to this wrapper through the meta object's deserializer
      // rather than written to the delegate directly.
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement) this, kind);
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // A view column is a leaf: it has no children, no families, and familyOf returns null for
      // every kind.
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
    @Nullable
    public String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      // The plain identity includes surrogate elements; call identity(false) to leave them out.
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement) this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement) this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    @Nullable
    public String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      BigQueryGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
      return BigQueryGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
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
    public BasicDatabase getDatabase() {
      // The database is taken from the parent view.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    @Nullable
    public BigQuerySchema getSchema() {
      // Yields null when the column has no view; otherwise the schema is taken from the view.
      BigQueryView view = getView();
      return view != null ? view.getSchema() : null;
    }

    @Override
    @Nullable
    public BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((BigQueryViewColumn) getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Assigning the value the delegate already holds returns early, so modifying(true) runs only
      // for a real change; every setter below follows the same pattern.
      if (((BigQueryViewColumn) getDelegate()).getPosition() == position) {
        return;
      }
      // Keep this order: modifying(true) is called while the delegate still holds the old value,
      // and only then is the new value written.
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setPosition(position);
    }

    @Override
    @NotNull
    public String getName() {
      return ((BigQueryViewColumn) getDelegate()).getName();
    }

    /**
     * The old name must be read before the delegate is renamed, because getName reads through to
     * the delegate; handleRename then receives the previous name while the new one is already in
     * place.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((BigQueryViewColumn) getDelegate()).getName().equals(name)) {
        return;
      }
      modifying(true);
      String oldName = getName();
      ((BigQueryViewColumn) getDelegate()).setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((BigQueryViewColumn) getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((BigQueryViewColumn) getDelegate()).isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((BigQueryViewColumn) getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryViewColumn) getDelegate()).isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((BigQueryViewColumn) getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryViewColumn) getDelegate()).isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public boolean isOutdated() {
      return ((BigQueryViewColumn) getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryViewColumn) getDelegate()).isOutdated() == outdated) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setOutdated(outdated);
    }

    @Override
    public boolean isAutoCreated() {
      return ((BigQueryViewColumn) getDelegate()).isAutoCreated();
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (((BigQueryViewColumn) getDelegate()).isAutoCreated() == autoCreated) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setAutoCreated(autoCreated);
    }

    @Override
    @NotNull
    public DataType getDataType() {
      return ((BigQueryViewColumn) getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // Data types are compared with equals, so an equal but distinct instance counts as unchanged
      // and records no modification.
      if (((BigQueryViewColumn) getDelegate()).getDataType().equals(dataType)) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return ((BigQueryViewColumn) getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (((BigQueryViewColumn) getDelegate()).isNotNull() == notNull) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNotNull(notNull);
    }
  }
}
