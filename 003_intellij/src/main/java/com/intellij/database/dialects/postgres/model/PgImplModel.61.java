package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgIdentityKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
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
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is the model implementation for PostgreSQL. META ties the Dbms, the root meta and the
 * PgModel interface to a factory that builds a fresh PgImplModel from its argument.
 */
final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The lambda defers construction, so META can be created before any model instance exists.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class,
                                                                          (s) -> new PgImplModel(s));

  /**
   * A column is a leaf in the model tree. It has no child families, so the child and family
   * queries below always return empty or null. Its stored state lives in the delegate, which the
   * accessors read and write.
   */
  static final class LocalTableColumn extends BaseRegularElement<PgLocalTableColumn> implements PgLocalTableColumn {

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private LocalTableColumn(@NotNull BaseFamily<LocalTableColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull LocalTable getParent() {
      // The owner of the parent family is cast to LocalTable. A column placed in a family owned by
      // anything else fails here with a ClassCastException.
      return (LocalTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<LocalTableColumn> getParentFamily() {
      return ((BasePositioningNamingFamily<LocalTableColumn>)super.getParentFamily());
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      PgLocalTableColumn delegate = getDelegate();
      delegate.exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String,String> _properties) {
      // Import goes through the meta object's deserializer, while export (above) is handed
      // straight to the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, _kind);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
      // A column has no children, so this is always empty, which matches hasChildren returning
      // false.
      JBIterable<? extends BasicModElement> localTable = JBIterable.empty();
      return localTable;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() { return Collections.emptyList(); }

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
      // The no-argument identity always uses the child form of identity.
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
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    public @NotNull String identity(boolean isChild) {
      return PgGeneratedModelUtil.identity((BasicElement)this, isChild);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoInc() {
      return PgGeneratedModelUtil.isAutoInc(this);
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      PgGeneratedModelUtil.setAutoInc(this, autoInc);
    }

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return PgGeneratedModelUtil.getSequenceIdentity(this);
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      PgGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Nullable
    @Override
    public PgSchema getSchema() {
      // The schema is taken from the owning local table and is null when there is no local table.
      PgLocalTable parent = getLocalTable();
      return parent != null ? parent.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind _kind) {
      // Columns own no families, so every kind maps to null.
      return null;
    }

    @Override
    public short getPosition() {
      return getDelegate().getPosition();
    }

    @Override
    public void setPosition(short position) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.getPosition() == position) return;
      // Every setter follows the same order. It returns early when the value is unchanged,
      // otherwise it calls modifying(true) before the delegate is written. Reordering these steps
      // would let a write reach the delegate without first being reported through modifying.
      modifying(true);
      delegate.setPosition(position);
    }

    @Override
    public @NotNull String getName() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getName();
    }

    @Override
    public void setName(@NotNull String name) {
      PgLocalTableColumn delegate = getDelegate();
      // The name is NotNull, so it is compared with plain equals on the current value.
      if(delegate.getName().equals(name)) return;
      // The old name is read before the delegate changes so that handleRename receives the
      // previous value. Because equal names return early above, handleRename never runs for a
      // no-op rename.
      modifying(true);
      String oldName = getName();
      delegate.setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      delegate.setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isNameScripted() == nameScripted) return;
      modifying(true);
      delegate.setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isNameQuoted() == nameQuoted) return;
      modifying(true);
      delegate.setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      PgLocalTableColumn delegate = getDelegate();
      // Nullable properties (comment, belonging sequence name, default expression, identity kind)
      // are compared with eq instead of equals, so a null old or new value does not throw.
      if(eq(delegate.getComment(), comment)) return;
      modifying(true);
      delegate.setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isOutdated() == outdated) return;
      modifying(true);
      delegate.setOutdated(outdated);
    }

    @Override
    public @Nullable String getBelongingSequenceName() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getBelongingSequenceName();
    }

    @Override
    public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
      PgLocalTableColumn delegate = getDelegate();
      if(eq(delegate.getBelongingSequenceName(), belongingSequenceName)) return;
      modifying(true);
      delegate.setBelongingSequenceName(belongingSequenceName);
    }

    @Override
    public @NotNull DataType getDataType() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      PgLocalTableColumn delegate = getDelegate();
      // DataType is compared by equals, so a type that is equal but a different instance does not
      // mark the element as modified.
      if(delegate.getDataType().equals(dataType)) return;
      modifying(true);
      delegate.setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isNotNull() == notNull) return;
      modifying(true);
      delegate.setNotNull(notNull);
    }

    @Override
    public long getStateNumber() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.getStateNumber() == stateNumber) return;
      modifying(true);
      delegate.setStateNumber(stateNumber);
    }

    @Override
    public boolean isInherited() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isInherited();
    }

    @Override
    public void setInherited(boolean inherited) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isInherited() == inherited) return;
      modifying(true);
      delegate.setInherited(inherited);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      PgLocalTableColumn delegate = getDelegate();
      if(eq(delegate.getDefaultExpression(), defaultExpression)) return;
      modifying(true);
      delegate.setDefaultExpression(defaultExpression);
    }

    @Override
    public long getTypeId() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getTypeId();
    }

    @Override
    public void setTypeId(long typeId) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.getTypeId() == typeId) return;
      modifying(true);
      delegate.setTypeId(typeId);
    }

    @Override
    public @Nullable PgIdentityKind getIdentityKind() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.getIdentityKind();
    }

    @Override
    public void setIdentityKind(@Nullable PgIdentityKind identityKind) {
      PgLocalTableColumn delegate = getDelegate();
      if(eq(delegate.getIdentityKind(), identityKind)) return;
      modifying(true);
      delegate.setIdentityKind(identityKind);
    }

    @Override
    public boolean isComputed() {
      PgLocalTableColumn delegate = getDelegate();
      return delegate.isComputed();
    }

    @Override
    public void setComputed(boolean computed) {
      PgLocalTableColumn delegate = getDelegate();
      if(delegate.isComputed() == computed) return;
      modifying(true);
      delegate.setComputed(computed);
    }

    @Nullable
    @Override
    public PgGPlumBaseDefType getType() {
      // The type is not stored on the column. It is looked up by the numeric type id among the def
      // types of the enclosing database, and null is returned when no def type has that id.
      PgGPlumBaseDefType res = PgGeneratedModelUtil.findInDatabase(this, getTypeId(), LightRoot.LightDatabase.LightSchema.LightDefType.META,
                                                                   PgGPlumBaseDefType.class);
      if (res != null) return res;
      return null;
    }

    @Nullable
    @Override
    public PgSequence getBelongingSequence() {
      // The sequence is looked up by its stored name within the column's schema rather than held
      // as a reference. It is null when no sequence with that name is found.
      PgSequence res =
        PgGeneratedModelUtil.findInSchema(this, getBelongingSequenceName(), LightRoot.LightDatabase.LightSchema.LightSequence.META, PgSequence.class);
      if (res != null) return res;
      return null;
    }
  }
}
