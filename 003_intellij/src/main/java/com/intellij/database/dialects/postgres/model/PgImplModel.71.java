package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.properties.SourceError;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  static final class Routine extends BaseRegularElement<PgRoutine> implements PgRoutine {
    public void setNameScripted(boolean nameScripted) {
      // Each setter follows the same order: return early when the value is unchanged, so no
      // modification is recorded, and otherwise call modifying(true) before writing to the
      // delegate.
      if (getDelegate().isNameScripted() == nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    public void setComment(@Nullable String comment) {
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }

    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    public @Nullable String getOwner() {
      return getDelegate().getOwner();
    }

    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) return;
      modifying(true);
      getDelegate().setOwner(owner);
    }

    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) return;
      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    public int getSourceTextLength() {
      return getDelegate().getSourceTextLength();
    }

    public void setSourceTextLength(int sourceTextLength) {
      if (getDelegate().getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      getDelegate().setSourceTextLength(sourceTextLength);
    }

    public @NotNull List<SourceError> getErrors() {
      return getDelegate().getErrors();
    }

    public void setErrors(@Nullable List<SourceError> errors) {
      // This skips only when both the old and the new list are empty. A non-empty list counts as a
      // change even if its contents match the current list.
      if (errors.isEmpty() && getDelegate().getErrors().isEmpty()) return;
      modifying(true);
      getDelegate().setErrors(errors);
    }

    /**
     * With no arguments this passes an empty list, which is skipped when the current errors are
     * already empty.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    public boolean isInvalid() {
      return getDelegate().isInvalid();
    }

    public void setInvalid(boolean invalid) {
      if (getDelegate().isInvalid() == invalid) return;
      modifying(true);
      getDelegate().setInvalid(invalid);
    }

    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    public @NotNull PgVolatilityKind getVolatilityKind() {
      return getDelegate().getVolatilityKind();
    }

    public void setVolatilityKind(@NotNull PgVolatilityKind volatilityKind) {
      // The current value is @NotNull, so equals is called without a null guard.
      if (getDelegate().getVolatilityKind().equals(volatilityKind)) return;
      modifying(true);
      getDelegate().setVolatilityKind(volatilityKind);
    }

    public @Nullable String getArgumentsDefinition() {
      return getDelegate().getArgumentsDefinition();
    }

    public void setArgumentsDefinition(@Nullable String argumentsDefinition) {
      if (eq(getDelegate().getArgumentsDefinition(), argumentsDefinition)) return;
      modifying(true);
      getDelegate().setArgumentsDefinition(argumentsDefinition);
    }

    public @Nullable String getResultsDefinition() {
      return getDelegate().getResultsDefinition();
    }

    public void setResultsDefinition(@Nullable String resultsDefinition) {
      if (eq(getDelegate().getResultsDefinition(), resultsDefinition)) return;
      modifying(true);
      getDelegate().setResultsDefinition(resultsDefinition);
    }

    public @Nullable String getLanguageName() {
      return getDelegate().getLanguageName();
    }

    public void setLanguageName(@Nullable String languageName) {
      if (eq(getDelegate().getLanguageName(), languageName)) return;
      modifying(true);
      getDelegate().setLanguageName(languageName);
    }

    public @NotNull List<String> getConfigurationParameters() {
      return getDelegate().getConfigurationParameters();
    }

    public void setConfigurationParameters(@Nullable List<String> configurationParameters) {
      // As with setErrors, only the empty-to-empty case is skipped. Any non-empty list marks the
      // routine modified.
      if (configurationParameters.isEmpty() && getDelegate().getConfigurationParameters().isEmpty()) return;
      modifying(true);
      getDelegate().setConfigurationParameters(configurationParameters);
    }

    @Override
    public void setConfigurationParameters(String... configurationParameters) {
      setConfigurationParameters(Arrays.asList(configurationParameters));
    }

    public @NotNull DasRoutine.Kind getRoutineKind() {
      return getDelegate().getRoutineKind();
    }

    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (getDelegate().getRoutineKind().equals(routineKind)) return;
      modifying(true);
      getDelegate().setRoutineKind(routineKind);
    }

    public boolean isReturnsSet() {
      return getDelegate().isReturnsSet();
    }

    public void setReturnsSet(boolean returnsSet) {
      if (getDelegate().isReturnsSet() == returnsSet) return;
      modifying(true);
      getDelegate().setReturnsSet(returnsSet);
    }

    public boolean isStrict() {
      return getDelegate().isStrict();
    }

    public void setStrict(boolean strict) {
      if (getDelegate().isStrict() == strict) return;
      modifying(true);
      getDelegate().setStrict(strict);
    }

    public boolean isSecurityDefiner() {
      return getDelegate().isSecurityDefiner();
    }

    public void setSecurityDefiner(boolean securityDefiner) {
      if (getDelegate().isSecurityDefiner() == securityDefiner) return;
      modifying(true);
      getDelegate().setSecurityDefiner(securityDefiner);
    }

    public boolean isLeakproof() {
      return getDelegate().isLeakproof();
    }

    public void setLeakproof(boolean leakproof) {
      if (getDelegate().isLeakproof() == leakproof) return;
      modifying(true);
      getDelegate().setLeakproof(leakproof);
    }

    public float getCost() {
      return getDelegate().getCost();
    }

    public void setCost(float cost) {
      // The float == test means NaN never matches, so setting NaN always marks a change. Also 0.0f
      // == -0.0f, so flipping the sign of zero is ignored.
      if (getDelegate().getCost() == cost) return;
      modifying(true);
      getDelegate().setCost(cost);
    }

    public float getRows() {
      return getDelegate().getRows();
    }

    public void setRows(float rows) {
      // Same float == rules as setCost: NaN always counts as a change, and a sign flip of zero
      // does not.
      if (getDelegate().getRows() == rows) return;
      modifying(true);
      getDelegate().setRows(rows);
    }

    public @NotNull PgRoutineConcurrencyKind getConcurrencyKind() {
      return getDelegate().getConcurrencyKind();
    }

    public void setConcurrencyKind(@NotNull PgRoutineConcurrencyKind concurrencyKind) {
      if (getDelegate().getConcurrencyKind().equals(concurrencyKind)) return;
      modifying(true);
      getDelegate().setConcurrencyKind(concurrencyKind);
    }

    public boolean isWindow() {
      return getDelegate().isWindow();
    }

    public void setWindow(boolean window) {
      if (getDelegate().isWindow() == window) return;
      modifying(true);
      getDelegate().setWindow(window);
    }

    public @Nullable PgLanguage getLanguage() {
      // The language is looked up by name in the database on every call and is not cached. The
      // result is null when the name is null or matches no language.
      PgLanguage res = PgGeneratedModelUtil.findInDatabase(this, getLanguageName(), LightRoot.LightDatabase.LightLanguage.META, PgLanguage.class);
      if (res != null) return res;
      return null;
    }
  }

  static final class Aggregate extends BaseRegularElement<PgAggregate> implements PgAggregate {
    private final BasePositioningNamingFamily<AggregateArgument> myArguments =
      new BasePositioningNamingFamily<>(this, ObjectKind.ARGUMENT, AggregateArgument::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.AGGREGATE;
    }

    /**
     * The aggregate registers itself by object id while it is being constructed, so it is findable
     * before the constructor returns. This needs the parent family to lead to a Database.
     */
    private Aggregate(@NotNull BaseFamily<Aggregate> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      // The cast holds only while aggregates are created inside a schema's family.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      // The cast holds only while aggregates are kept in naming-identifying families.
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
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
      // Import runs through the meta object's deserializer. Export, above, writes straight from
      // the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children are all family members flattened in family order, which is currently only the
      // arguments.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // This list must stay in step with getFamilies, one kind per family and in the same order.
      return Collections.singletonList(ObjectKind.ARGUMENT);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myArguments);
    }

    /**
     * Only arguments are checked here, so this must be extended if a family is added.
     */
    public boolean hasChildren() {
      return !myArguments.isEmpty();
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
      // The default identity includes the surrogate part.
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
    public boolean isInvalid() {
      // Unlike Routine, the flags and errors below go through PgGeneratedModelUtil rather than
      // straight to the delegate.
      return PgGeneratedModelUtil.isInvalid(this);
    }

    @Override
    public void setInvalid(boolean invalid) {
      PgGeneratedModelUtil.setInvalid(this, invalid);
    }

    @Override
    public boolean isObfuscated() {
      return PgGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      PgGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return PgGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      PgGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return PgGeneratedModelUtil.getErrors(this);
    }

    @Override
    public void setErrors(@NotNull List<SourceError> errors) {
      PgGeneratedModelUtil.setErrors(this, errors);
    }

    /**
     * Arrays.asList gives a fixed-size view of the array, and an empty call yields an empty list.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }
  }

  /**
   * This ties the Postgres dbms to the LightRoot meta. The factory casts the storage, so it must
   * be a ModelTextStorage.
   */
  public static final BasicMetaModel<PgModel> META =
    new BasicMetaModel<>(
      Dbms.POSTGRES, LightRoot.META,
      PgModel.class, (textStorage) -> new PgImplModel((ModelTextStorage)textStorage));
}
