package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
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
   * Every setter below follows one rule: if the value equals the delegate's current value, it
   * returns without calling modifying(true). Otherwise modifying(true) runs before the delegate is
   * written, so reassigning a value never marks the element changed.
   */
  static final class Sequence extends BaseRegularElement<GPlumSequence> implements GPlumSequence {
    private Sequence(@NotNull BaseFamily<Sequence> parentFamily, @Nullable BasicDataObject delegate) {
      // The element registers with its database under the delegate's object ID as soon as it is
      // built. This needs the parent family's owner to be a Schema with a Database behind it, or
      // the cast and call fail.
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      // The parent family's owner is cast to Schema, so this element is only valid inside a family
      // owned by a schema.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Sequence> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Sequence>)super.getParentFamily();
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.SEQUENCE;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }


    /**
     * Export is handled entirely by the delegate's own properties.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumSequence)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are read through the meta object's deserializer rather than written directly to
      // the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * A sequence is a leaf: it has no child families, so getChildren, getFamilyKinds and
     * getFamilies are empty, and familyOf returns null for every kind.
     */
    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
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

    /**
     * The no-argument identity includes surrogate parts, the same as identity(true).
     */
    @Override
    public @NotNull String identity() {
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
      return GPlumGeneratedModelUtil.calculateDisplayOrder((PgGPlumBaseSequence)this);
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
    public void setNotNull(boolean notNull) {
      GPlumGeneratedModelUtil.setNotNull(this, notNull);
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
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumSequence)getDelegate()).getObjectId();
    }

    /**
     * The old ID is unregistered before the delegate changes and the new one registered after it,
     * because getObjectId() reads the delegate. Swapping these steps would leave the registry
     * keyed by a stale ID. An equal ID returns early, so nothing is marked modified.
     */
    @Override
    public void setObjectId(long objectId) {
      if (((GPlumSequence)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      Database db = (Database)getDatabase();
      db.unregisterIdentifiedElement(getObjectId());
      ((GPlumSequence)getDelegate()).setObjectId(objectId);
      db.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumSequence)getDelegate()).getName();
    }

    /**
     * A name equal to the current one returns early, so the element is not marked modified and no
     * rename is handled.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((GPlumSequence)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name is captured before the delegate is updated, so handleRename receives the
      // previous name rather than the new one.
      String oldName = getName();
      ((GPlumSequence)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumSequence)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumSequence)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumSequence)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumSequence)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumSequence)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumSequence)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumSequence)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq is used here because both the stored and the new comment may be null.
      if (eq(((GPlumSequence)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumSequence)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumSequence)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setOutdated(outdated);
    }

    @Override
    public @Nullable String getOwner() {
      return ((GPlumSequence)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      // eq is used here because both the stored and the new owner may be null.
      if (eq(((GPlumSequence)getDelegate()).getOwner(), owner)) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return ((GPlumSequence)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (((GPlumSequence)getDelegate()).isFaceless() == faceless) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumSequence)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((GPlumSequence)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @NotNull SequenceIdentity getSequenceIdentity() {
      return ((GPlumSequence)getDelegate()).getSequenceIdentity();
    }

    @Override
    public void setSequenceIdentity(@NotNull SequenceIdentity sequenceIdentity) {
      // Sequence identity is compared with equals, so an equal but distinct instance counts as no
      // change.
      if (((GPlumSequence)getDelegate()).getSequenceIdentity().equals(sequenceIdentity)) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setSequenceIdentity(sequenceIdentity);
    }

    @Override
    public boolean isCycled() {
      return ((GPlumSequence)getDelegate()).isCycled();
    }

    @Override
    public void setCycled(boolean cycled) {
      if (((GPlumSequence)getDelegate()).isCycled() == cycled) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setCycled(cycled);
    }

    @Override
    public long getCacheSize() {
      return ((GPlumSequence)getDelegate()).getCacheSize();
    }

    @Override
    public void setCacheSize(long cacheSize) {
      if (((GPlumSequence)getDelegate()).getCacheSize() == cacheSize) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setCacheSize(cacheSize);
    }

    @Override
    public @NotNull DataType getDataType() {
      return ((GPlumSequence)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The data type is compared with equals, so an equal but distinct instance counts as no
      // change.
      if (((GPlumSequence)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setDataType(dataType);
    }

    @Override
    public boolean isOwnedByColumn() {
      return ((GPlumSequence)getDelegate()).isOwnedByColumn();
    }

    @Override
    public void setOwnedByColumn(boolean ownedByColumn) {
      if (((GPlumSequence)getDelegate()).isOwnedByColumn() == ownedByColumn) return;
      modifying(true);
      ((GPlumSequence)getDelegate()).setOwnedByColumn(ownedByColumn);
    }
  }
}
