package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage, so any other storage type fails
   * here.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, (s) -> new PgImplModel((ModelTextStorage)s));

  /**
   * Each *Ref getter resolves a routine in two steps: first by stored id anywhere in the database,
   * then by stored name within the schema. It returns null when neither lookup finds a PgRoutine.
   */
  static final class Aggregate extends BaseRegularElement<PgAggregate> implements PgAggregate {
    
    @Override
    public @Nullable PgRoutine getInverseTransitionRef() {
      PgRoutine res;
      // The id lookup runs first, so a match by id wins over a same-named routine found by the
      // name fallback.
      res = PgGeneratedModelUtil.findInDatabase(this, getInverseTransitionId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      res = PgGeneratedModelUtil.findInSchema(this, getInverseTransition(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }
    
    @Override
    public @Nullable PgRoutine getMovingFinalRef() {
      PgRoutine res;
      res = PgGeneratedModelUtil.findInDatabase(this, getMovingFinalId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      res = PgGeneratedModelUtil.findInSchema(this, getMovingFinal(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }
    
    @Override
    public @Nullable PgRoutine getCombineRef() {
      PgRoutine res;
      res = PgGeneratedModelUtil.findInDatabase(this, getCombineId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      res = PgGeneratedModelUtil.findInSchema(this, getCombine(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }
    
    @Override
    public @Nullable PgRoutine getSerializationRef() {
      PgRoutine res;
      res = PgGeneratedModelUtil.findInDatabase(this, getSerializationId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      res = PgGeneratedModelUtil.findInSchema(this, getSerialization(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }
    
    @Override
    public @Nullable PgRoutine getDeserializationRef() {
      PgRoutine res;
      res = PgGeneratedModelUtil.findInDatabase(this, getDeserializationId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      res = PgGeneratedModelUtil.findInSchema(this, getDeserialization(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if (res != null) return res;
      return null;
    }
    
  }

  static final class AggregateArgument extends BaseRegularElement<PgAggregateArgument> implements PgAggregateArgument {
    /**
     * The constructor is private, so arguments are created only inside this model. A null delegate
     * is accepted here, but every property accessor below dereferences it.
     */
    private AggregateArgument(@NotNull BaseFamily<AggregateArgument> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull Aggregate getParent() {
      // This cast assumes an argument's family is always owned by an Aggregate. A different owner
      // would throw ClassCastException here.
      return (Aggregate)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<AggregateArgument> getParentFamily() {
      // The parent family is taken to be positional and naming, which is what getPosition and
      // setPosition index into.
      return (BasePositioningNamingFamily<AggregateArgument>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ARGUMENT;
    }

    /**
     * Export reads from the delegate, while import goes through the meta object's deserializer,
     * which writes back into this element.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgAggregateArgument)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }
    
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Arguments are leaves. Children, family kinds and families are always empty, and familyOf
      // always returns null.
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
      // The identity without arguments includes the surrogate part. Call identity(false) to leave
      // it out.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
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
    public @Nullable String getDefaultExpression() {
      return PgGeneratedModelUtil.getDefaultExpression(this);
    }
    
    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      PgGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
    }
    
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }
    
    @Override
    public short getPosition() {
      return ((PgAggregateArgument)getDelegate()).getPosition();
    }
    
    /**
     * Position is a short, so values are limited to the short range.
     */
    @Override
    public void setPosition(short position) {
      // Unchanged values return before modifying(true), so setting the same value never marks the
      // element as modified. Every setter below follows this rule.
      if (((PgAggregateArgument)getDelegate()).getPosition() == position) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setPosition(position);
    }
    
    @Override
    public @NotNull String getName() {
      return ((PgAggregateArgument)getDelegate()).getName();
    }
    
    @Override
    public void setName(@NotNull String name) {
      // Both sides are declared NotNull, so equals is called on a non-null name.
      if (((PgAggregateArgument)getDelegate()).getName().equals(name)) return;
      // modifying(true) runs before the delegate changes, and oldName is read before setName so
      // handleRename receives the previous name. Reading it after the set would pass the new name
      // twice.
      modifying(true);
      String oldName = getName();
      ((PgAggregateArgument)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }
    
    @Override
    public boolean isNameSurrogate() {
      return ((PgAggregateArgument)getDelegate()).isNameSurrogate();
    }
    
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgAggregateArgument)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setNameSurrogate(nameSurrogate);
    }
    
    @Override
    public boolean isNameScripted() {
      return ((PgAggregateArgument)getDelegate()).isNameScripted();
    }
    
    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgAggregateArgument)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setNameScripted(nameScripted);
    }
    
    @Override
    public boolean isNameQuoted() {
      return ((PgAggregateArgument)getDelegate()).isNameQuoted();
    }
    
    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgAggregateArgument)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setNameQuoted(nameQuoted);
    }
    
    @Override
    public boolean isOutdated() {
      return ((PgAggregateArgument)getDelegate()).isOutdated();
    }
    
    @Override
    public void setOutdated(boolean outdated) {
      if (((PgAggregateArgument)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setOutdated(outdated);
    }
    
    @Override
    public @NotNull ArgumentDirection getArgumentDirection() {
      return ((PgAggregateArgument)getDelegate()).getArgumentDirection();
    }
    
    @Override
    public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
      // Direction and data type use equals rather than identity, so equal but distinct values
      // still count as unchanged.
      if (((PgAggregateArgument)getDelegate()).getArgumentDirection().equals(argumentDirection)) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setArgumentDirection(argumentDirection);
    }
    
    @Override
    public @NotNull DataType getDataType() {
      return ((PgAggregateArgument)getDelegate()).getDataType();
    }
    
    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (((PgAggregateArgument)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((PgAggregateArgument)getDelegate()).setDataType(dataType);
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
      return parent != null ? parent.getDatabase() : null;
    }
    
    @Override
    public @Nullable PgSchema getSchema() {
      // The schema comes from the owning aggregate and is null when there is no aggregate.
      PgAggregate aggregate = getAggregate();
      return aggregate != null ? aggregate.getSchema() : null;
    }
    
  }
  
}
