package com.intellij.database.dialects.postgres.model;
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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * A routine argument is a leaf element. All of its stored state lives in the delegate, which the
   * accessors cast to PgRoutineArgument, and this class adds change tracking around the setters.
   */
  final static class RoutineArgument extends BaseRegularElement<PgRoutineArgument> implements PgRoutineArgument {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ARGUMENT;
    }

    private RoutineArgument(@NotNull BaseFamily<RoutineArgument> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Routine getParent() {
      // This cast assumes the owning family always belongs to a Routine.
      return (Routine)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<RoutineArgument> getParentFamily() {
      // This cast relies on argument families being positioning, naming families.
      return (BasePositioningNamingFamily<RoutineArgument>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgRoutineArgument)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Parsing is left to the meta object's deserializer, which writes into this element.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // An argument has no child families, so the child list is always empty, the family lists are
      // empty, and familyOf always returns null.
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
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @Nullable String getComment() {
      return PgGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      PgGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public boolean isNotNull() {
      return PgGeneratedModelUtil.isNotNull(this);
    }

    @Override
    public void setNotNull(boolean notNull) {
      PgGeneratedModelUtil.setNotNull(this, notNull);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      // The null check does no harm, though getParent is declared non-null.
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable PgSchema getSchema() {
      // A missing routine yields a null schema instead of a failure.
      PgRoutine routine = getRoutine();
      return routine != null ? routine.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((PgRoutineArgument)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Setting the current value again returns early, so no modification is recorded; every
      // setter below follows this pattern.
      if (((PgRoutineArgument)getDelegate()).getPosition() == position) {
        return;
      }
      // The modification is recorded before the delegate changes.
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setPosition(position);
    }

    @Override
    public @NotNull String getName() {
      return ((PgRoutineArgument)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (((PgRoutineArgument)getDelegate()).getName().equals(name)) {
        return;
      }
      // Record the change before touching the delegate, and read the old name only after that but
      // before the rename, so that handleRename receives the previous name.
      modifying(true);
      String oldName = getName();
      ((PgRoutineArgument)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgRoutineArgument)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgRoutineArgument)getDelegate()).isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgRoutineArgument)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgRoutineArgument)getDelegate()).isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgRoutineArgument)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgRoutineArgument)getDelegate()).isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public boolean isOutdated() {
      return ((PgRoutineArgument)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgRoutineArgument)getDelegate()).isOutdated() == outdated) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setOutdated(outdated);
    }

    @Override
    public @NotNull ArgumentDirection getArgumentDirection() {
      return ((PgRoutineArgument)getDelegate()).getArgumentDirection();
    }

    @Override
    public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
      // The current direction is non-null, so equals can be called on it directly.
      if (((PgRoutineArgument)getDelegate()).getArgumentDirection().equals(argumentDirection)) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setArgumentDirection(argumentDirection);
    }

    @Override
    public @NotNull DataType getDataType() {
      return ((PgRoutineArgument)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      // The current data type is non-null, so equals can be called on it directly.
      if (((PgRoutineArgument)getDelegate()).getDataType().equals(dataType)) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setDataType(dataType);
    }

    @Override
    public boolean isVariadic() {
      return ((PgRoutineArgument)getDelegate()).isVariadic();
    }

    @Override
    public void setVariadic(boolean variadic) {
      if (((PgRoutineArgument)getDelegate()).isVariadic() == variadic) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setVariadic(variadic);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return ((PgRoutineArgument)getDelegate()).getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      // The default expression is nullable, so it is compared with the null-tolerant eq rather
      // than equals.
      if (eq(((PgRoutineArgument)getDelegate()).getDefaultExpression(), defaultExpression)) {
        return;
      }
      modifying(true);
      ((PgRoutineArgument)getDelegate()).setDefaultExpression(defaultExpression);
    }
  }

}
