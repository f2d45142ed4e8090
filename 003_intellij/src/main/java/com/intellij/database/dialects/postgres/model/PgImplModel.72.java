package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
final class PgImplModel extends BaseModel implements PgModel {
  /**
   * META ties the Postgres dialect to this model class. The factory builds a new model over the
   * given text storage.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class,
                                                                          (ModelTextStorage storage) -> new PgImplModel(storage));

  /**
   * This is an aggregate element that keeps its stored properties in the delegate. Each setter
   * compares with the current value and returns early when nothing changes. Otherwise it calls
   * modifying(true) before writing, so only real changes are recorded. Routine kind, determinism
   * and the auto-created flag go through PgGeneratedModelUtil instead of the delegate.
   */
  static final class Aggregate extends BaseRegularElement<PgAggregate> implements PgAggregate {
    /**
     * This aggregate owns its argument family, built with ObjectKind.ARGUMENT. It is the only
     * family familyOf hands out.
     */
    private final BasePositioningNamingFamily<AggregateArgument> myArguments = new BasePositioningNamingFamily<>(this, ObjectKind.ARGUMENT, AggregateArgument::new);

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      // Routine kind is not a delegate field on this class. It is read and written through
      // PgGeneratedModelUtil.
      return PgGeneratedModelUtil.getRoutineKind(this);
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      PgGeneratedModelUtil.setRoutineKind(this, routineKind);
    }

    @Override
    public boolean isDeterministic() {
      return PgGeneratedModelUtil.isDeterministic(this);
    }

    @Override
    public void setDeterministic(boolean deterministic) {
      PgGeneratedModelUtil.setDeterministic(this, deterministic);
    }

    /**
     * This flag is read-only here: the class has no matching setter.
     */
    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      // A detached aggregate has no database, and callers get null.
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends PgAggregateArgument> getArguments() {
      return myArguments;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Only ARGUMENT children belong to this element, so any other kind yields null.
      return kind == ObjectKind.ARGUMENT ? myArguments : null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before modifying(true), so the index is left alone and no change
      // is recorded.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      // the database indexes elements by object id, so re-register under the new id
      Database database = (Database) getDatabase();
      // Unregistering has to come before the delegate changes, because getObjectId() reads the
      // delegate. If these steps were swapped, the new id would be unregistered and the old entry
      // would stay in the database index.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // A call with the current name returns early, so handleRename does not run and no
      // modification is recorded.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name is read before the delegate is updated, because after the next step getName()
      // returns the new name. handleRename needs the previous one.
      String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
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
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Nullable properties compare with eq. The @NotNull ones call equals on the stored value
      // directly.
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
    public int getSourceTextLength() {
      return getDelegate().getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      // Lengths, sizes and ids compare as primitives, so an identical number returns before
      // modifying(true).
      if (getDelegate().getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      getDelegate().setSourceTextLength(sourceTextLength);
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
    public @Nullable String getTransition() {
      return getDelegate().getTransition();
    }

    @Override
    public void setTransition(@Nullable String transition) {
      if (eq(getDelegate().getTransition(), transition)) return;
      modifying(true);
      getDelegate().setTransition(transition);
    }

    @Override
    public long getTransitionId() {
      return getDelegate().getTransitionId();
    }

    @Override
    public void setTransitionId(long transitionId) {
      if (getDelegate().getTransitionId() == transitionId) return;
      modifying(true);
      getDelegate().setTransitionId(transitionId);
    }

    @Override
    public @Nullable String getFinal() {
      return getDelegate().getFinal();
    }

    @Override
    public void setFinal(@Nullable String finnal) {
      if (eq(getDelegate().getFinal(), finnal)) return;
      modifying(true);
      getDelegate().setFinal(finnal);
    }

    @Override
    public long getFinalId() {
      return getDelegate().getFinalId();
    }

    @Override
    public void setFinalId(long finalId) {
      if (getDelegate().getFinalId() == finalId) return;
      modifying(true);
      getDelegate().setFinalId(finalId);
    }

    @Override
    public @NotNull DataType getTransitionDataType() {
      return getDelegate().getTransitionDataType();
    }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      // equals is called on the stored value, which relies on it being non-null as annotated.
      if (getDelegate().getTransitionDataType().equals(transitionDataType)) return;
      modifying(true);
      getDelegate().setTransitionDataType(transitionDataType);
    }

    @Override
    public @Nullable String getInitialValue() {
      return getDelegate().getInitialValue();
    }

    @Override
    public void setInitialValue(@Nullable String initialValue) {
      if (eq(getDelegate().getInitialValue(), initialValue)) return;
      modifying(true);
      getDelegate().setInitialValue(initialValue);
    }

    @Override
    public long getSortOperatorId() {
      return getDelegate().getSortOperatorId();
    }

    @Override
    public void setSortOperatorId(long sortOperatorId) {
      if (getDelegate().getSortOperatorId() == sortOperatorId) return;
      modifying(true);
      getDelegate().setSortOperatorId(sortOperatorId);
    }

    @Override
    public @Nullable String getSortOperator() {
      return getDelegate().getSortOperator();
    }

    @Override
    public void setSortOperator(@Nullable String sortOperator) {
      if (eq(getDelegate().getSortOperator(), sortOperator)) return;
      modifying(true);
      getDelegate().setSortOperator(sortOperator);
    }

    @Override
    public @NotNull PgAggregateKind getAggregateKind() {
      return getDelegate().getAggregateKind();
    }

    @Override
    public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
      // Enum-typed kinds compare with equals, so setting the same kind again records no
      // modification.
      if (getDelegate().getAggregateKind().equals(aggregateKind)) return;
      modifying(true);
      getDelegate().setAggregateKind(aggregateKind);
    }

    @Override
    public int getDirectArgs() {
      return getDelegate().getDirectArgs();
    }

    @Override
    public void setDirectArgs(int directArgs) {
      if (getDelegate().getDirectArgs() == directArgs) return;
      modifying(true);
      getDelegate().setDirectArgs(directArgs);
    }

    @Override
    public long getStateSize() {
      return getDelegate().getStateSize();
    }

    @Override
    public void setStateSize(long stateSize) {
      if (getDelegate().getStateSize() == stateSize) return;
      modifying(true);
      getDelegate().setStateSize(stateSize);
    }

    @Override
    public boolean isFinalExtra() {
      return getDelegate().isFinalExtra();
    }

    @Override
    public void setFinalExtra(boolean finalExtra) {
      if (getDelegate().isFinalExtra() == finalExtra) return;
      modifying(true);
      getDelegate().setFinalExtra(finalExtra);
    }

    @Override
    public @Nullable String getMovingTransition() {
      return getDelegate().getMovingTransition();
    }

    @Override
    public void setMovingTransition(@Nullable String movingTransition) {
      if (eq(getDelegate().getMovingTransition(), movingTransition)) return;
      modifying(true);
      getDelegate().setMovingTransition(movingTransition);
    }

    @Override
    public long getMovingTransitionId() {
      return getDelegate().getMovingTransitionId();
    }

    @Override
    public void setMovingTransitionId(long movingTransitionId) {
      if (getDelegate().getMovingTransitionId() == movingTransitionId) return;
      modifying(true);
      getDelegate().setMovingTransitionId(movingTransitionId);
    }

    @Override
    public @Nullable String getInverseTransition() {
      return getDelegate().getInverseTransition();
    }

    @Override
    public void setInverseTransition(@Nullable String inverseTransition) {
      if (eq(getDelegate().getInverseTransition(), inverseTransition)) return;
      modifying(true);
      getDelegate().setInverseTransition(inverseTransition);
    }

    @Override
    public long getInverseTransitionId() {
      return getDelegate().getInverseTransitionId();
    }

    @Override
    public void setInverseTransitionId(long inverseTransitionId) {
      if (getDelegate().getInverseTransitionId() == inverseTransitionId) return;
      modifying(true);
      getDelegate().setInverseTransitionId(inverseTransitionId);
    }

    @Override
    public @NotNull DataType getMovingStateType() {
      return getDelegate().getMovingStateType();
    }

    @Override
    public void setMovingStateType(@NotNull DataType movingStateType) {
      if (getDelegate().getMovingStateType().equals(movingStateType)) return;
      modifying(true);
      getDelegate().setMovingStateType(movingStateType);
    }

    @Override
    public long getMovingStateSize() {
      return getDelegate().getMovingStateSize();
    }

    @Override
    public void setMovingStateSize(long movingStateSize) {
      if (getDelegate().getMovingStateSize() == movingStateSize) return;
      modifying(true);
      getDelegate().setMovingStateSize(movingStateSize);
    }

    @Override
    public @Nullable String getMovingFinal() {
      return getDelegate().getMovingFinal();
    }

    @Override
    public void setMovingFinal(@Nullable String movingFinal) {
      if (eq(getDelegate().getMovingFinal(), movingFinal)) return;
      modifying(true);
      getDelegate().setMovingFinal(movingFinal);
    }

    @Override
    public long getMovingFinalId() {
      return getDelegate().getMovingFinalId();
    }

    @Override
    public void setMovingFinalId(long movingFinalId) {
      if (getDelegate().getMovingFinalId() == movingFinalId) return;
      modifying(true);
      getDelegate().setMovingFinalId(movingFinalId);
    }

    @Override
    public boolean isMovingFinalExtra() {
      return getDelegate().isMovingFinalExtra();
    }

    @Override
    public void setMovingFinalExtra(boolean movingFinalExtra) {
      if (getDelegate().isMovingFinalExtra() == movingFinalExtra) return;
      modifying(true);
      getDelegate().setMovingFinalExtra(movingFinalExtra);
    }

    @Override
    public @Nullable String getMovingInitialValue() {
      return getDelegate().getMovingInitialValue();
    }

    @Override
    public void setMovingInitialValue(@Nullable String movingInitialValue) {
      if (eq(getDelegate().getMovingInitialValue(), movingInitialValue)) return;
      modifying(true);
      getDelegate().setMovingInitialValue(movingInitialValue);
    }

    @Override
    public @Nullable String getCombine() {
      return getDelegate().getCombine();
    }

    @Override
    public void setCombine(@Nullable String combine) {
      if (eq(getDelegate().getCombine(), combine)) return;
      modifying(true);
      getDelegate().setCombine(combine);
    }

    @Override
    public long getCombineId() {
      return getDelegate().getCombineId();
    }

    @Override
    public void setCombineId(long combineId) {
      if (getDelegate().getCombineId() == combineId) return;
      modifying(true);
      getDelegate().setCombineId(combineId);
    }

    @Override
    public @Nullable String getSerialization() {
      return getDelegate().getSerialization();
    }

    @Override
    public void setSerialization(@Nullable String serialization) {
      if (eq(getDelegate().getSerialization(), serialization)) return;
      modifying(true);
      getDelegate().setSerialization(serialization);
    }

    @Override
    public long getSerializationId() {
      return getDelegate().getSerializationId();
    }

    @Override
    public void setSerializationId(long serializationId) {
      if (getDelegate().getSerializationId() == serializationId) return;
      modifying(true);
      getDelegate().setSerializationId(serializationId);
    }

    @Override
    public @Nullable String getDeserialization() {
      return getDelegate().getDeserialization();
    }

    @Override
    public void setDeserialization(@Nullable String deserialization) {
      if (eq(getDelegate().getDeserialization(), deserialization)) return;
      modifying(true);
      getDelegate().setDeserialization(deserialization);
    }

    @Override
    public long getDeserializationId() {
      return getDelegate().getDeserializationId();
    }

    @Override
    public void setDeserializationId(long deserializationId) {
      if (getDelegate().getDeserializationId() == deserializationId) return;
      modifying(true);
      getDelegate().setDeserializationId(deserializationId);
    }

    @Override
    public @NotNull PgRoutineConcurrencyKind getConcurrencyKind() {
      return getDelegate().getConcurrencyKind();
    }

    @Override
    public void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind) {
      if (getDelegate().getConcurrencyKind().equals(concurrencyKind)) return;
      modifying(true);
      getDelegate().setConcurrencyKind(concurrencyKind);
    }

    @Override
    public @Nullable PgRoutine getTransitionRef() {
      PgRoutine res;
      // The object id is tried first and searched across the whole database. The name is used only
      // when the id finds nothing.
      res = PgGeneratedModelUtil.findInDatabase(this, getTransitionId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if(res != null) {
        return res;
      }
      // This fallback matches by name within the aggregate's schema, so a routine with the same
      // name in another schema is not found this way.
      res = PgGeneratedModelUtil.findInSchema(this, getTransition(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if(res != null) {
        return res;
      }
      return null;
    }

    @Override
    public @Nullable PgRoutine getFinalRef() {
      PgRoutine res;
      // The final routine resolves the same way as the transition: by id first, then by name in
      // the schema.
      res = PgGeneratedModelUtil.findInDatabase(this, getFinalId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if(res != null) {
        return res;
      }
      res = PgGeneratedModelUtil.findInSchema(this, getFinal(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if(res != null) {
        return res;
      }
      return null;
    }

    @Override
    public @Nullable PgOperator getSortOperatorRef() {
      PgOperator res;
      // The sort operator is resolved by id only, with no name fallback. An id that does not
      // resolve gives null even when getSortOperator() holds text.
      res = PgGeneratedModelUtil.findInDatabase(this, getSortOperatorId(), LightRoot.LightDatabase.LightSchema.LightOperator.META, PgOperator.class);
      if(res != null) {
        return res;
      }
      return null;
    }

    @Override
    public @Nullable PgRoutine getMovingTransitionRef() {
      PgRoutine res;
      // The moving transition resolves by id first, then by name in the schema, like the plain
      // transition.
      res = PgGeneratedModelUtil.findInDatabase(this, getMovingTransitionId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if(res != null) {
        return res;
      }
      res = PgGeneratedModelUtil.findInSchema(this, getMovingTransition(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class);
      if(res != null) {
        return res;
      }
      return null;
    }
  }
}
