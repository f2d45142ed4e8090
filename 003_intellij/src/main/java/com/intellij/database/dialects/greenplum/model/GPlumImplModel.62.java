package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model implementation: holds the model's meta descriptor and the external table column
 * element, which delegates its state to its data object and the generated model utilities.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * The factory casts the storage to ModelTextStorage, so it can only build this model over text
   * storage.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage)storage));

  /**
   * Column of an external table. Plain properties are read from and written to the data object
   * delegate, and derived values come from the generated model utilities.
   */
  static final class ExternalTableColumn extends BaseModel.BaseRegularElement<GPlumExternalTableColumn> implements GPlumExternalTableColumn {
    private ExternalTableColumn(@NotNull BaseModel.BaseFamily<ExternalTableColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @NotNull
    @Override
    public ExternalTable getParent() {
      // This assumes the owning family's owner is an ExternalTable. A column created in a family
      // owned by anything else fails here with a ClassCastException.
      return (ExternalTable)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseModel.BasePositioningNamingFamily<ExternalTableColumn> getParentFamily() {
      // This narrows to a positioning, naming family. The column must therefore be created inside
      // such a family, or this cast fails.
      return (BaseModel.BasePositioningNamingFamily<ExternalTableColumn>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return this.getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumExternalTableColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer, while export below writes straight
      // from the delegate. The two paths must stay in step on property names.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // A column owns no child families, so direct children are always empty. DAS children are
      // still computed by the shared utility.
      return JBIterable.empty();
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // The empty family list, the null from familyOf and the false from hasChildren must stay
      // consistent with the empty getChildren.
      return Collections.<ObjectKind>emptyList();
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
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The no-argument identity always includes surrogate parts. Call identity(false) to leave
      // them out.
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoInc() {
      return GPlumGeneratedModelUtil.isAutoInc(this);
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      GPlumGeneratedModelUtil.setAutoInc(this, autoInc);
    }

    @Nullable
    @Override
    public SequenceIdentity getSequenceIdentity() {
      return GPlumGeneratedModelUtil.getSequenceIdentity(this);
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      GPlumGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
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
    @Nullable
    public GPlumSchema getSchema() {
      // The schema is reached through the owning external table, and it is null when there is no
      // such table.
      GPlumExternalTable externalTable = getExternalTable();
      return externalTable != null ? externalTable.getSchema() : null;
    }

    @Nullable
    @Override
    public BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((GPlumExternalTableColumn)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Every setter here follows the same order: read the current value from the delegate, return
      // early if it is unchanged, call modifying(true), then write. A value that is already equal
      // never reaches modifying(true) or the delegate.
      short oldValue = ((GPlumExternalTableColumn)getDelegate()).getPosition();
      if (oldValue == position) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setPosition(position);
    }

    @Override
    @NotNull
    public String getName() {
      return ((GPlumExternalTableColumn)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // The name is non-null, so a plain equals check is enough. An equal name returns before
      // modifying(true), so renaming to the same name is a no-op.
      String oldValue = ((GPlumExternalTableColumn)getDelegate()).getName();
      if (oldValue.equals(name)) {
        return;
      }
      modifying(true);
      // oldName is read after modifying(true) but before the delegate takes the new name, because
      // handleRename needs the previous name to update whatever depends on it. Moving this read
      // below the delegate write would pass the new name twice.
      String oldName = getName();
      ((GPlumExternalTableColumn)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumExternalTableColumn)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      boolean oldValue = ((GPlumExternalTableColumn)getDelegate()).isNameSurrogate();
      if (oldValue == nameSurrogate) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumExternalTableColumn)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      boolean oldValue = ((GPlumExternalTableColumn)getDelegate()).isNameScripted();
      if (oldValue == nameScripted) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumExternalTableColumn)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      boolean oldValue = ((GPlumExternalTableColumn)getDelegate()).isNameQuoted();
      if (oldValue == nameQuoted) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return ((GPlumExternalTableColumn)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      String oldValue = ((GPlumExternalTableColumn)getDelegate()).getComment();
      // The comment is nullable on both sides, so the comparison goes through eq rather than
      // equals. Two nulls count as equal and change nothing.
      if (eq(oldValue, comment)) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumExternalTableColumn)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      boolean oldValue = ((GPlumExternalTableColumn)getDelegate()).isOutdated();
      if (oldValue == outdated) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setOutdated(outdated);
    }

    @Override
    @NotNull
    public DataType getDataType() {
      return ((GPlumExternalTableColumn)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      DataType oldValue = ((GPlumExternalTableColumn)getDelegate()).getDataType();
      // The data type is declared non-null, so equals is called directly on the old value.
      if (oldValue.equals(dataType)) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return ((GPlumExternalTableColumn)getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      boolean oldValue = ((GPlumExternalTableColumn)getDelegate()).isNotNull();
      if (oldValue == notNull) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setNotNull(notNull);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumExternalTableColumn)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      long oldValue = ((GPlumExternalTableColumn)getDelegate()).getStateNumber();
      if (oldValue == stateNumber) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public boolean isInherited() {
      return ((GPlumExternalTableColumn)getDelegate()).isInherited();
    }

    @Override
    public void setInherited(boolean inherited) {
      boolean oldValue = ((GPlumExternalTableColumn)getDelegate()).isInherited();
      if (oldValue == inherited) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setInherited(inherited);
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
      return ((GPlumExternalTableColumn)getDelegate()).getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      String oldValue = ((GPlumExternalTableColumn)getDelegate()).getDefaultExpression();
      // The default expression is nullable, so it is compared with eq for the same reason as the
      // comment.
      if (eq(oldValue, defaultExpression)) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setDefaultExpression(defaultExpression);
    }

    @Override
    public long getTypeId() {
      return ((GPlumExternalTableColumn)getDelegate()).getTypeId();
    }

    @Override
    public void setTypeId(long typeId) {
      long oldValue = ((GPlumExternalTableColumn)getDelegate()).getTypeId();
      if (oldValue == typeId) {
        return;
      }
      modifying(true);
      ((GPlumExternalTableColumn)getDelegate()).setTypeId(typeId);
    }

    @Override
    @Nullable
    public PgGPlumBaseDefType getType() {
      // The type is not stored on the column. It is resolved on every call by looking up the
      // stored type id among the database's def types, and the result is null when no def type has
      // that id.
      PgGPlumBaseDefType res = GPlumGeneratedModelUtil.findInDatabase(this, getTypeId(), LightRoot.LightDatabase.LightSchema.LightDefType.META, PgGPlumBaseDefType.class);
      if (res != null) return res;
      return null;
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }
  }
}
