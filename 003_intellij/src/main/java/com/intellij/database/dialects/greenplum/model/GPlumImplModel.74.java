package com.intellij.database.dialects.greenplum.model;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Model element for an operator inside a Schema. Every property is held by the delegate; each
   * setter returns early when the value is unchanged, and otherwise calls modifying(true) before
   * writing through.
   */
  static final class Operator extends BaseRegularElement<GPlumOperator> implements GPlumOperator {

    private Operator(@NotNull BaseFamily<Operator> parentFamily, @Nullable BasicDataObject delegate) {
      // Registration needs the delegate's object id and a parent family owned by a Schema whose
      // database is a Database, so both must be in place when this runs.
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.OPERATOR;
    }

    @Override
    @NotNull
    public Schema getParent() {
      // The owner of the parent family is always cast to Schema; an operator placed under any
      // other owner fails here.
      return (Schema)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Operator> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Operator>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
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

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Operators have no child elements, so this and the family lists are always empty.
      return JBIterable.empty();
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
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
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The default identity includes the surrogate part; call identity(false) to leave it out.
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // Returns null when there is no parent instead of throwing.
      final BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // operators own no child families
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before modifying(true), so no change is signalled and the registry
      // is left alone.
      if (getDelegate().getObjectId() == objectId) return;
      // modifying(true) is always signalled before any delegate state changes.
      modifying(true);
      final Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      // Unregister before the delegate changes, since getObjectId() reads the delegate; swapping
      // these lines would leave the old id mapped to this operator and register nothing new.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name is read before the delegate is updated, because handleRename needs the
      // previous value to re-index this element.
      final String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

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
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comment may be null, so it is compared with eq() rather than equals().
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
    @Nullable
    public String getOwner() {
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
    @NotNull
    public PgOperatorKind getOperatorKind() {
      return getDelegate().getOperatorKind();
    }

    @Override
    public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
      // The operator kind and the three data types are @NotNull, so equals() on the current value
      // is used directly.
      if (getDelegate().getOperatorKind().equals(operatorKind)) return;
      modifying(true);
      getDelegate().setOperatorKind(operatorKind);
    }

    @Override
    @Nullable
    public String getCallRoutineName() {
      return getDelegate().getCallRoutineName();
    }

    @Override
    public void setCallRoutineName(@Nullable String callRoutineName) {
      if (eq(getDelegate().getCallRoutineName(), callRoutineName)) return;
      modifying(true);
      getDelegate().setCallRoutineName(callRoutineName);
    }

    @Override
    @NotNull
    public DataType getLeftType() {
      return getDelegate().getLeftType();
    }

    @Override
    public void setLeftType(@NotNull DataType leftType) {
      if (getDelegate().getLeftType().equals(leftType)) return;
      modifying(true);
      getDelegate().setLeftType(leftType);
    }

    @Override
    @NotNull
    public DataType getRightType() {
      return getDelegate().getRightType();
    }

    @Override
    public void setRightType(@NotNull DataType rightType) {
      if (getDelegate().getRightType().equals(rightType)) return;
      modifying(true);
      getDelegate().setRightType(rightType);
    }

    @Override
    @NotNull
    public DataType getResultType() {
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
