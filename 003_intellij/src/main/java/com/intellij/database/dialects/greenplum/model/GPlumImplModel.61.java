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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The Greenplum meta model, rooted at LightRoot.META. Its factory casts the given storage to
   * ModelTextStorage, so the factory must only be given a ModelTextStorage.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage)storage));
  /**
   * A column of a local table. Stored values live in the delegate; this class wraps them, marks
   * the model as modified on real changes, and resolves its type and sequence through the model.
   */
  static final class LocalTableColumn extends BaseRegularElement<GPlumLocalTableColumn> implements GPlumLocalTableColumn {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    
    private LocalTableColumn(@NotNull BaseFamily<LocalTableColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }
    @Override
    public @NotNull LocalTable getParent() {
      // The column's parent is the owner of its family, cast to LocalTable. This only holds while
      // columns are placed in families owned by local tables.
      return (LocalTable)getParentFamily().owner;
    }

    
    @Override
    public @NotNull BasePositioningNamingFamily<LocalTableColumn> getParentFamily() {
      // Columns are kept in a positioning, naming family, so they are ordered by position and
      // looked up by name.
      return (BasePositioningNamingFamily<LocalTableColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }
    
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumLocalTableColumn)getDelegate()).exportProperties(consumer);
    }
    
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import goes through the meta object's deserializer, while export is passed straight to the
      // delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }
    
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }
    
    /**
     * A column is a leaf element: it has no children and no families, and familyOf returns null
     * for every kind.
     */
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
      // Surrogate parts are included in the default identity.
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
    

    public @NotNull String calculateDisplayOrder(){
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }
    
    public @NotNull String identity(boolean includingSurrogate){
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName(){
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

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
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
    public @Nullable GPlumSchema getSchema() {
      // The schema is taken from the owning local table and is null when there is no local table.
      GPlumLocalTable localTable = getLocalTable();
      return localTable != null ? localTable.getSchema() : null;
    }
  
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }
    
    /**
     * Position is a short, so setPosition takes only values in the short range.
     */
    @Override
    public short getPosition() {
      return ((GPlumLocalTableColumn)getDelegate()).getPosition();
    }
    
    @Override
    public void setPosition(short position) {
      if (((GPlumLocalTableColumn)getDelegate()).getPosition() == position) return;
      // Each setter follows the same order: compare with the delegate's current value, return if
      // equal, call modifying(true), then write to the delegate. Setting a value equal to the
      // current one leaves the modified state untouched.
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setPosition(position);
    }
    
    @Override
    public @NotNull String getName() {
      return ((GPlumLocalTableColumn)getDelegate()).getName();
    }
    
    @Override
    public void setName(@NotNull String name) {
      // An unchanged name returns early, so no rename handling runs and the model is not marked as
      // modified.
      if (((GPlumLocalTableColumn)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, because handleRename needs the
      // previous name and getName would return the new one afterwards.
      String oldName = getName();
      ((GPlumLocalTableColumn)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }
    
    @Override
    public boolean isNameSurrogate() {
      return ((GPlumLocalTableColumn)getDelegate()).isNameSurrogate();
    }
    
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumLocalTableColumn)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setNameSurrogate(nameSurrogate);
    }
    
    @Override
    public boolean isNameScripted() {
      return ((GPlumLocalTableColumn)getDelegate()).isNameScripted();
    }
    
    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumLocalTableColumn)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setNameScripted(nameScripted);
    }
    
    @Override
    public boolean isNameQuoted() {
      return ((GPlumLocalTableColumn)getDelegate()).isNameQuoted();
    }
    
    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumLocalTableColumn)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setNameQuoted(nameQuoted);
    }
    
    @Override
    public @Nullable String getComment() {
      return ((GPlumLocalTableColumn)getDelegate()).getComment();
    }
    
    @Override
    public void setComment(@Nullable String comment) {
      // The comment may be null on either side, so the comparison goes through eq rather than
      // calling equals on the current value. The sequence name and the default expression are
      // compared the same way.
      if (eq(((GPlumLocalTableColumn)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setComment(comment);
    }
    
    @Override
    public boolean isOutdated() {
      return ((GPlumLocalTableColumn)getDelegate()).isOutdated();
    }
    
    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumLocalTableColumn)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setOutdated(outdated);
    }
    
    @Override
    public @Nullable String getBelongingSequenceName() {
      return ((GPlumLocalTableColumn)getDelegate()).getBelongingSequenceName();
    }
    
    @Override
    public void setBelongingSequenceName(@Nullable String belongingSequenceName) {
      if (eq(((GPlumLocalTableColumn)getDelegate()).getBelongingSequenceName(), belongingSequenceName)) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setBelongingSequenceName(belongingSequenceName);
    }
    
    @Override
    public @NotNull DataType getDataType() {
      return ((GPlumLocalTableColumn)getDelegate()).getDataType();
    }
    
    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The data type is declared non-null, so equals is called on the current value directly.
      if (((GPlumLocalTableColumn)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setDataType(dataType);
    }
    
    @Override
    public boolean isNotNull() {
      return ((GPlumLocalTableColumn)getDelegate()).isNotNull();
    }
    
    @Override
    public void setNotNull(boolean notNull) {
      if (((GPlumLocalTableColumn)getDelegate()).isNotNull() == notNull) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setNotNull(notNull);
    }
    
    @Override
    public long getStateNumber() {
      return ((GPlumLocalTableColumn)getDelegate()).getStateNumber();
    }
    
    @Override
    public void setStateNumber(long stateNumber) {
      if (((GPlumLocalTableColumn)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setStateNumber(stateNumber);
    }
    
    @Override
    public boolean isInherited() {
      return ((GPlumLocalTableColumn)getDelegate()).isInherited();
    }
    
    @Override
    public void setInherited(boolean inherited) {
      if (((GPlumLocalTableColumn)getDelegate()).isInherited() == inherited) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setInherited(inherited);
    }
    
    @Override
    public @Nullable String getDefaultExpression() {
      return ((GPlumLocalTableColumn)getDelegate()).getDefaultExpression();
    }
    
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(((GPlumLocalTableColumn)getDelegate()).getDefaultExpression(), defaultExpression)) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setDefaultExpression(defaultExpression);
    }
    
    @Override
    public long getTypeId() {
      return ((GPlumLocalTableColumn)getDelegate()).getTypeId();
    }
    
    @Override
    public void setTypeId(long typeId) {
      if (((GPlumLocalTableColumn)getDelegate()).getTypeId() == typeId) return;
      modifying(true);
      ((GPlumLocalTableColumn)getDelegate()).setTypeId(typeId);
    }
    
    
    @Override
    public @Nullable PgGPlumBaseDefType getType() {
      // The type is looked up by its numeric id among the default types of the database and is
      // null when no type with that id exists.
      PgGPlumBaseDefType res = GPlumGeneratedModelUtil.findInDatabase(this, getTypeId(), LightRoot.LightDatabase.LightSchema.LightDefType.META, PgGPlumBaseDefType.class);
      if (res != null) return res;
      
      return null;
    }
    
    @Override
    public @Nullable GPlumSequence getBelongingSequence() {
      // The belonging sequence is looked up by name within the column's schema and is null when no
      // sequence of that name is found.
      GPlumSequence res = GPlumGeneratedModelUtil.findInSchema(this, getBelongingSequenceName(), LightRoot.LightDatabase.LightSchema.LightSequence.META, GPlumSequence.class);
      if (res != null) return res;
      
      return null;
    }
    
  }
}
