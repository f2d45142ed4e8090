package com.intellij.database.dialects.postgres.model;
import com.intellij.database.dialects.postgresbase.model.properties.PgOperatorKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class Operator extends BaseModel.BaseRegularElement<PgOperator> implements PgOperator {
    /**
     * Registers the new operator in its database's id index as soon as it is built. This relies on
     * the parent family's owner already being a schema that can reach a Database.
     */
    private Operator(@NotNull BaseModel.BaseFamily<Operator> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);

      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OPERATOR;
    }

    /**
     * The owner of the family this operator lives in is always its Schema, so the cast follows
     * from where operators are placed.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Operator> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Operator>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(final @NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    /**
     * Incoming properties go through the meta object's deserializer, which calls this element's
     * setters, so each changed property is recorded as a modification.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    /**
     * An operator holds no child families: getChildren, getFamilyKinds and getFamilies are empty,
     * and familyOf returns null for every kind.
     */
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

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
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * The default identity includes surrogate parts. Use identity(false) to leave them out.
     */
    @Override
    public @NotNull String identity() {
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
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(final @NotNull ObjectKind kind) {
      return null;
    }


    /**
     * Returns null when there is no parent. Callers that cast the result to Database, such as the
     * constructor and setObjectId, assume a parent is present.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * The element is indexed in the database by object id, so the id change must unregister it
     * under the old id before the delegate changes and re-register it under the new id afterwards.
     * Reversing that order would leave a stale entry under the old id. An unchanged id returns
     * early and touches neither the index nor the modification state.
     */
    @Override
    public void setObjectId(long objectId) {
      if (getDelegate().getObjectId() == objectId) return;

      modifying(true);
      final Database parent = (Database)getDatabase();
      parent.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      parent.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    /**
     * The old name is read before the delegate changes, because rename handling needs both names.
     * An equal name returns early, so no rename is handled and no modification is recorded.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;

      modifying(true);
      final String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    /**
     * Like the other setters, this returns before modifying(true) when the value is unchanged, so
     * writing the same value never marks the element as modified.
     */
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;

      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;

      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;

      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    /**
     * eq is used because both the stored and the new comment may be null, which plain equals on
     * the stored value cannot handle.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(getDelegate().getComment(), comment)) return;

      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;

      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public @Nullable String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) return;

      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) return;

      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;

      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    public @NotNull PgOperatorKind getOperatorKind() {
      return getDelegate().getOperatorKind();
    }

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      // Plain equals is enough here because the stored kind is declared non-null.
      if (getDelegate().getOperatorKind().equals(operatorKind)) return;

      modifying(true);
      getDelegate().setOperatorKind(operatorKind);
    }

    @Override
    public @Nullable String getCallRoutineName() {
      return getDelegate().getCallRoutineName();
    }

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(getDelegate().getCallRoutineName(), callRoutineName)) return;

      modifying(true);
      getDelegate().setCallRoutineName(callRoutineName);
    }

    @Override
    public @NotNull DataType getLeftType() {
      return getDelegate().getLeftType();
    }

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (getDelegate().getLeftType().equals(leftType)) return;

      modifying(true);
      getDelegate().setLeftType(leftType);
    }

    @Override
    public @NotNull DataType getRightType() {
      return getDelegate().getRightType();
    }

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (getDelegate().getRightType().equals(rightType)) return;

      modifying(true);
      getDelegate().setRightType(rightType);
    }

    @Override
    public @NotNull DataType getResultType() {
      return getDelegate().getResultType();
    }

    @Override
    public void setResultType(@NotNull DataType resultType) {
      if (getDelegate().getResultType().equals(resultType)) return;

      modifying(true);
      getDelegate().setResultType(resultType);
    }
  }
}
