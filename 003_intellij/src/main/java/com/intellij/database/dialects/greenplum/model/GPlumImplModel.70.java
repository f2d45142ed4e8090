package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Factory for Greenplum models. Each model is built on the text storage it is given, so the
   * storage passed in must be a ModelTextStorage.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, textStorage -> new GPlumImplModel((ModelTextStorage)textStorage));

  /**
   * A routine whose properties live in the delegate data object. Getters read through to it, and
   * setters record a modification only on a real change.
   */
  static final class Routine extends BaseRegularElement<GPlumRoutine> implements GPlumRoutine  {
    @Override
    @Nullable
    public GPlumLanguage getLanguage() {
      // The language is looked up by name in the owning database on every call. The result is null
      // when no language with that name is found there, including when the name itself is null.
      GPlumLanguage res = GPlumGeneratedModelUtil.findInDatabase(this, getLanguageName(), LightRoot.LightDatabase.LightLanguage.META, GPlumLanguage.class);
      if (res != null) {
        return res;
      }
      return null;
    }

    @Override
    public void setName(@NotNull String name) {
      // The check uses the delegate's own name, and oldName is read before the delegate changes,
      // so handleRename gets the name the routine had before this call. Reading it after setName
      // would pass the new name twice.
      if (getDelegate().getName().equals(name)) return;
      // Each setter follows the same order: return early when the value is unchanged, so the model
      // is not flagged as modified; otherwise call modifying(true) before writing to the delegate.
      modifying(true);
      String oldName = getName();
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
      // eq is used where either side may be null, so setting null over null is treated as no
      // change.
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
    @NotNull
    public List<SourceError> getErrors() {
      return getDelegate().getErrors();
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // The early return fires only when both lists are empty. Any non-empty list marks the model
      // modified, even one equal to the stored list.
      if (errors.isEmpty() && getDelegate().getErrors().isEmpty()) return;
      modifying(true);
      getDelegate().setErrors(errors);
    }

    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isInvalid() {
      return getDelegate().isInvalid();
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (getDelegate().isInvalid() == invalid) return;
      modifying(true);
      getDelegate().setInvalid(invalid);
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
    public PgVolatilityKind getVolatilityKind() {
      return getDelegate().getVolatilityKind();
    }

    @Override
    public void setVolatilityKind(@NotNull PgVolatilityKind volatilityKind) {
      // Volatility is declared not null, so equals is called on the stored value directly.
      if (getDelegate().getVolatilityKind().equals(volatilityKind)) return;
      modifying(true);
      getDelegate().setVolatilityKind(volatilityKind);
    }

    @Override
    @Nullable
    public String getArgumentsDefinition() {
      return getDelegate().getArgumentsDefinition();
    }

    @Override
    public void setArgumentsDefinition(@Nullable String argumentsDefinition) {
      if (eq(getDelegate().getArgumentsDefinition(), argumentsDefinition)) return;
      modifying(true);
      getDelegate().setArgumentsDefinition(argumentsDefinition);
    }

    @Override
    @Nullable
    public String getResultsDefinition() {
      return getDelegate().getResultsDefinition();
    }

    @Override
    public void setResultsDefinition(@Nullable String resultsDefinition) {
      if (eq(getDelegate().getResultsDefinition(), resultsDefinition)) return;
      modifying(true);
      getDelegate().setResultsDefinition(resultsDefinition);
    }

    @Override
    @Nullable
    public String getLanguageName() {
      return getDelegate().getLanguageName();
    }

    @Override
    public void setLanguageName(@Nullable String languageName) {
      if (eq(getDelegate().getLanguageName(), languageName)) return;
      modifying(true);
      getDelegate().setLanguageName(languageName);
    }

    @Override
    @NotNull
    public List<String> getConfigurationParameters() {
      return getDelegate().getConfigurationParameters();
    }

    @Override
    public void setConfigurationParameters(@Nullable List<String> configurationParameters) {
      // As with errors, only an empty-to-empty update is skipped. A non-empty list always counts
      // as a change.
      if (configurationParameters.isEmpty() && getDelegate().getConfigurationParameters().isEmpty()) return;
      modifying(true);
      getDelegate().setConfigurationParameters(configurationParameters);
    }

    @Override
    public void setConfigurationParameters(String... configurationParameters) {
      setConfigurationParameters(Arrays.asList(configurationParameters));
    }

    @Override
    public boolean isReturnsSet() {
      return getDelegate().isReturnsSet();
    }

    @Override
    public void setReturnsSet(boolean returnsSet) {
      if (getDelegate().isReturnsSet() == returnsSet) return;
      modifying(true);
      getDelegate().setReturnsSet(returnsSet);
    }

    @Override
    public boolean isStrict() {
      return getDelegate().isStrict();
    }

    @Override
    public void setStrict(boolean strict) {
      if (getDelegate().isStrict() == strict) return;
      modifying(true);
      getDelegate().setStrict(strict);
    }

    @Override
    public boolean isSecurityDefiner() {
      return getDelegate().isSecurityDefiner();
    }

    @Override
    public void setSecurityDefiner(boolean securityDefiner) {
      if (getDelegate().isSecurityDefiner() == securityDefiner) return;
      modifying(true);
      getDelegate().setSecurityDefiner(securityDefiner);
    }

    @Override
    public boolean isLeakproof() {
      return getDelegate().isLeakproof();
    }

    @Override
    public void setLeakproof(boolean leakproof) {
      if (getDelegate().isLeakproof() == leakproof) return;
      modifying(true);
      getDelegate().setLeakproof(leakproof);
    }

    @Override
    public float getCost() {
      return getDelegate().getCost();
    }

    @Override
    public void setCost(float cost) {
      // Plain float equality, so a NaN cost never matches the stored value and always marks the
      // model modified.
      if (getDelegate().getCost() == cost) return;
      modifying(true);
      getDelegate().setCost(cost);
    }
  }

  /**
   * An aggregate whose only child family is its arguments. Most properties are read and written
   * through GPlumGeneratedModelUtil rather than directly on the delegate.
   */
  static final class Aggregate extends BaseModel.BaseRegularElement<GPlumAggregate> implements GPlumAggregate {
    private final BaseModel.BasePositioningNamingFamily<GPlumImplModel.AggregateArgument> myArguments;

    private Aggregate(@NotNull BaseModel.BaseFamily<Aggregate> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // The argument family is owned by this aggregate and keeps its members in position order.
      // Registering by object id needs getDatabase, which goes through the parent family that the
      // super call has just set.
      myArguments = new BaseModel.BasePositioningNamingFamily<>(this, ObjectKind.ARGUMENT, GPlumImplModel.AggregateArgument::new);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public Schema getParent() {
      // The owner of the parent family is taken to be a schema. The cast fails for any other
      // owner.
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Aggregate> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Aggregate>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      Aggregate unmapped = this;
      // The meta object's deserializer fills this aggregate from the name-to-value map.
      getMetaObject().dataDeserializer.accept(unmapped, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Children are the members of every family, which here means the arguments only.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // The only kind listed is ARGUMENT, matching the single family that getFamilies returns.
      return Collections.singletonList(ObjectKind.ARGUMENT);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myArguments);
    }

    public boolean hasChildren() {
      // This is true only when at least one argument exists.
      return !myArguments.isEmpty();
    }

    @Override
    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      // The default identity includes surrogate naming.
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
      // Ordering is computed through the overloadable view, so aggregates that share a name can
      // still be ordered apart.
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
    public boolean isInvalid() {
      return GPlumGeneratedModelUtil.isInvalid(this);
    }

    @Override
    public void setInvalid(boolean invalid) {
      // The invalid flag is stored through the utility, unlike Routine, which keeps it on its
      // delegate.
      GPlumGeneratedModelUtil.setInvalid(this, invalid);
    }

    @Override
    public boolean isObfuscated() {
      return GPlumGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      GPlumGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return GPlumGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      GPlumGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    @NotNull
    public List<SourceError> getErrors() {
      return GPlumGeneratedModelUtil.getErrors(this);
    }

    @Override
    public void setErrors(@NotNull List<SourceError> errors) {
      // Unlike Routine, this setter does no empty-list short cut of its own; any such check is
      // left to the utility.
      GPlumGeneratedModelUtil.setErrors(this, errors);
    }

    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    @NotNull
    public DasRoutine.Kind getRoutineKind() {
      return GPlumGeneratedModelUtil.getRoutineKind(this);
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      GPlumGeneratedModelUtil.setRoutineKind(this, routineKind);
    }

    @Override
    public boolean isDeterministic() {
      return GPlumGeneratedModelUtil.isDeterministic(this);
    }

    @Override
    public void setDeterministic(boolean deterministic) {
      GPlumGeneratedModelUtil.setDeterministic(this, deterministic);
    }

    @Override
    public boolean isAutoCreated() {
      // The value is read through getAutoCreated; there is no matching setter here.
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The database comes from the parent schema. The result is null only if there is no parent.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
      // The kind is fixed as AGGREGATE whatever the delegate holds.
      return ObjectKind.AGGREGATE;
    }
  }
}
