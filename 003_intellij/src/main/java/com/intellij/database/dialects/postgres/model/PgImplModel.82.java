package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

  /**
   * Collation element held in a schema; its state lives in the delegate, and each setter marks the
   * element modified only when the value actually changes.
   */
  static final class Collation extends BaseRegularElement<PgCollation> implements PgCollation {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLLATION;
    }

    /**
     * The super call must run first, because the registration below reaches the database through
     * the parent family it sets up.
     */
    private Collation(@NotNull BaseFamily<Collation> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the collation reachable by its object id through the owning database
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      // The owner of a collation's parent family is expected to be a Schema; any other owner fails
      // this cast.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Collation> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Collation>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * A collation is a leaf: it reports no children, no child families and no family for any kind.
     */
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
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
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The default identity includes surrogate elements.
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
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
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

    @Override
    public  @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Only a real change marks the element modified and touches the registry, so setting the
      // same id again does nothing.
      if (getDelegate().getObjectId() != objectId) {
        modifying(true);
        Database database = (Database)getDatabase();
        // Unregister while the delegate still holds the old id, since the registry is keyed by the
        // current id; registering after the delegate update files the element under the new id.
        // Swapping these steps would leave the old key pointing at this element.
        database.unregisterIdentifiedElement(getObjectId());
        getDelegate().setObjectId(objectId);
        database.registerIdentifiedElement(getObjectId(), this);
      }
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (!getDelegate().getName().equals(name)) {
        modifying(true);
        // The old name must be read before the delegate is updated, because handleRename runs
        // after the new name is in place and needs both.
        String oldName = getName();
        getDelegate().setName(name);
        PgGeneratedModelUtil.handleRename(this, oldName);
      }
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() != nameSurrogate) {
        modifying(true);
        getDelegate().setNameSurrogate(nameSurrogate);
      }
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() != nameScripted) {
        modifying(true);
        getDelegate().setNameScripted(nameScripted);
      }
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() != nameQuoted) {
        modifying(true);
        getDelegate().setNameQuoted(nameQuoted);
      }
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq compares nullable values, so setting null over an existing null counts as no change.
      if (!eq(getDelegate().getComment(), comment)) {
        modifying(true);
        getDelegate().setComment(comment);
      }
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() != outdated) {
        modifying(true);
        getDelegate().setOutdated(outdated);
      }
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() != stateNumber) {
        modifying(true);
        getDelegate().setStateNumber(stateNumber);
      }
    }

    @Override
    public @Nullable String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (!eq(getDelegate().getOwner(), owner)) {
        modifying(true);
        getDelegate().setOwner(owner);
      }
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() != faceless) {
        modifying(true);
        getDelegate().setFaceless(faceless);
      }
    }

    @Override
    public @Nullable String getCollate() {
      return getDelegate().getCollate();
    }

    @Override
    public void setCollate(@Nullable String collate) {
      if (!eq(getDelegate().getCollate(), collate)) {
        modifying(true);
        getDelegate().setCollate(collate);
      }
    }

    @Override
    public @Nullable String getCType() {
      return getDelegate().getCType();
    }

    @Override
    public void setCType(@Nullable String cType) {
      if (!eq(getDelegate().getCType(), cType)) {
        modifying(true);
        getDelegate().setCType(cType);
      }
    }
  }


}
