package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"WeakerAccess", "Convert2Lambda", "Anonymous2MethodRef", "unused"})
final class GPlumImplModel extends BaseModel implements GPlumModel {
  // The factory casts the text storage it receives to ModelTextStorage.
  public static final BasicMetaModel<GPlumModel> META =
    new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, (textStorage) -> new GPlumImplModel((ModelTextStorage)textStorage));

  // An aggregate whose property values are held by its delegate. Each setter returns early when
  // the value is unchanged, so modifying(true) runs only on a real change and always before the
  // delegate is written.
  static final class Aggregate extends BaseRegularElement<GPlumAggregate> implements GPlumAggregate {

    public Aggregate(@NotNull BaseFamily<? super Aggregate> parentFamily) {
      super(parentFamily);
    }

    @Override
    @NotNull
    public ModPositioningNamingFamily<? extends GPlumAggregateArgument> getArguments() {
      return myArguments;
    }

    /**
     * Arguments keep position and name. Each argument is created through the AggregateArgument
     * constructor with this aggregate as its owner.
     */
    private final BasePositioningNamingFamily<AggregateArgument> myArguments = new BasePositioningNamingFamily<AggregateArgument>(
      this, ObjectKind.ARGUMENT, AggregateArgument::new);

    @Override
    @Nullable
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Arguments are the only child kind this element owns. Every other kind returns null.
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before modifying(true), so an equal value never marks the element
      // as modified.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      // The registry is keyed by object id. The old key must be removed while the delegate still
      // holds the old id, and the new key added only after the delegate is updated. Swapping these
      // steps would leave a stale entry or register this element under the old id.
      final Database database = (Database)getDatabase();
      // getObjectId() still returns the previous id here, because the delegate has not been
      // updated yet.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // The name is @NotNull, so plain equals is enough here. The nullable properties below
      // compare through eq instead.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate changes, so that handleRename receives the
      // name being replaced and not the new one.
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
      // eq is used because both the stored comment and the argument may be null.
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
    public int getSourceTextLength() {
      return getDelegate().getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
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
    @Nullable
    public String getTransition() {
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
    @Nullable
    public String getFinal() {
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
    @NotNull
    public DataType getTransitionDataType() {
      return getDelegate().getTransitionDataType();
    }

    @Override
    public void setTransitionDataType(@NotNull DataType transitionDataType) {
      // Data type and aggregate kind are @NotNull and are compared with equals. A null argument
      // would fail only after a differing value had been detected.
      if (getDelegate().getTransitionDataType().equals(transitionDataType)) return;
      modifying(true);
      getDelegate().setTransitionDataType(transitionDataType);
    }

    @Override
    @Nullable
    public String getInitialValue() {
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
    @Nullable
    public String getSortOperator() {
      return getDelegate().getSortOperator();
    }

    @Override
    public void setSortOperator(@Nullable String sortOperator) {
      if (eq(getDelegate().getSortOperator(), sortOperator)) return;
      modifying(true);
      getDelegate().setSortOperator(sortOperator);
    }

    @Override
    @NotNull
    public PgAggregateKind getAggregateKind() {
      return getDelegate().getAggregateKind();
    }

    @Override
    public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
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
    @Nullable
    public GPlumRoutine getTransitionRef() {
      // Lookup by id in the whole database comes first. Only when that fails is the transition
      // name resolved within the schema. If neither matches, the result is null.
      GPlumRoutine res = GPlumGeneratedModelUtil.findInDatabase(this, getTransitionId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      res = GPlumGeneratedModelUtil.findInSchema(this, getTransition(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      return null;
    }

    @Override
    @Nullable
    public GPlumRoutine getFinalRef() {
      // The same two-step lookup as the transition: the final id across the database, then the
      // final name within the schema.
      GPlumRoutine res = GPlumGeneratedModelUtil.findInDatabase(this, getFinalId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      res = GPlumGeneratedModelUtil.findInSchema(this, getFinal(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      return null;
    }

    @Override
    @Nullable
    public GPlumOperator getSortOperatorRef() {
      // The sort operator is resolved by id only. Unlike the routine references, a set sort
      // operator name is never used as a fallback, so an unmatched id yields null.
      GPlumOperator res = GPlumGeneratedModelUtil.findInDatabase(this, getSortOperatorId(), LightRoot.LightDatabase.LightSchema.LightOperator.META, GPlumOperator.class);
      if (res != null) return res;
      return null;
    }

  }

}
