package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.properties.SourceError;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model implementation. Its elements wrap delegates and keep model-level bookkeeping
 * such as modification marks and id registration.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  // Rule element that delegates its model properties to the wrapped GPlum rule.
  static final class Rule extends BaseModel.BaseRegularElement<GPlumRule> implements GPlumRule {

    /**
     * Each rule registers itself by object id as soon as it is built. The parent family must
     * already link to a table inside a Database, or the cast or registration fails.
     */
    private Rule(@NotNull BaseModel.BaseFamily<Rule> parentFamily,
                 @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      Database database = (Database)getDatabase();
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull GPlumLikeStoredTable getParent() {
      // The owner of the rule's family is always the stored table the rule belongs to.
      return (GPlumLikeStoredTable)getParentFamily().owner;
    }

    /**
     * Rules live in a family that both names and identifies its elements, which is why this cast
     * holds.
     */
    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Rule> getParentFamily() {
      //noinspection unchecked
      return (BaseModel.BaseNamingIdentifyingFamily<Rule>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }


    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumRule)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are read back through the meta object's deserializer, while exportProperties
      // writes out the delegate's values.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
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
     * The default identity includes surrogate naming.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicColumniation)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicTrigger)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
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
    public boolean isDisabled() {
      return GPlumGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean disabled) {
      GPlumGeneratedModelUtil.setDisabled(this, disabled);
    }

    @Override
    public @NotNull List<String> getColNames() {
      return GPlumGeneratedModelUtil.getColNames(this);
    }

    @Override
    public void setColNames(@NotNull List<String> colNames) {
      GPlumGeneratedModelUtil.setColNames(this, colNames);
    }

    /**
     * Arrays.asList gives a fixed-size view over the varargs array, which is then handed to the
     * list setter.
     */
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public @Nullable String getCondition() {
      return GPlumGeneratedModelUtil.getCondition((BasicTrigger)this);
    }

    @Override
    public void setCondition(@Nullable String condition) {
      GPlumGeneratedModelUtil.setCondition(this, condition);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * The database is resolved through the parent table and is null only if there is no parent.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      GPlumLikeStoredTable likeStoredTable = getLikeStoredTable();
      return likeStoredTable != null ? likeStoredTable.getSchema() : null;
    }

    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumRule)getDelegate()).getObjectId();
    }

    /**
     * Changing the id moves the rule's entry in the database registry. Equal ids return early, so
     * nothing is marked modified and the registry is left alone.
     */
    @Override
    public void setObjectId(long objectId) {
      if (((GPlumRule)getDelegate()).getObjectId() == objectId) return;
      // Every setter checks for a change before calling modifying(true), so rewriting an unchanged
      // value never marks the model modified.
      modifying(true);
      Database database = (Database)getDatabase();
      // Unregister before writing the new id. getObjectId() reads from the delegate, so after the
      // write this would remove the new id and leave the old entry behind.
      database.unregisterIdentifiedElement(getObjectId());
      ((GPlumRule)getDelegate()).setObjectId(objectId);
      // Re-register under the new id so lookups by id keep finding this wrapper.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumRule)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (((GPlumRule)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // Capture the old name before the delegate changes, because handleRename needs both the old
      // and the new name.
      String oldName = getName();
      ((GPlumRule)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumRule)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumRule)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumRule)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumRule)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumRule)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumRule)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumRule)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq is used because both the stored comment and the new comment may be null.
      if (GPlumImplModel.eq(((GPlumRule)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumRule)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumRule)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return ((GPlumRule)getDelegate()).getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (((GPlumRule)getDelegate()).getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setSourceTextLength(sourceTextLength);
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return ((GPlumRule)getDelegate()).getErrors();
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      // An empty list counts as equal to an empty current list. Any non-empty value is written and
      // marks the rule modified, even if its contents match.
      if (errors.isEmpty() && ((GPlumRule)getDelegate()).getErrors().isEmpty()) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setErrors(errors);
    }

    /**
     * The varargs form goes through the list setter, so the same empty-list check applies.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isInvalid() {
      return ((GPlumRule)getDelegate()).isInvalid();
    }

    @Override
    public void setInvalid(boolean invalid) {
      if (((GPlumRule)getDelegate()).isInvalid() == invalid) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setInvalid(invalid);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumRule)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((GPlumRule)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @Nullable TrigTurn getTurn() {
      return ((GPlumRule)getDelegate()).getTurn();
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      // The turn is nullable on both sides, so the comparison goes through eq rather than equals.
      if (GPlumImplModel.eq(((GPlumRule)getDelegate()).getTurn(), turn)) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setTurn(turn);
    }

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return ((GPlumRule)getDelegate()).getEvents();
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      // Same rule as setErrors: only empty-to-empty is skipped, so equal non-empty sets still
      // count as a modification.
      if (events.isEmpty() && ((GPlumRule)getDelegate()).getEvents().isEmpty()) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setEvents(events);
    }

    @Override
    public @NotNull PgFireMode getFireMode() {
      return ((GPlumRule)getDelegate()).getFireMode();
    }

    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      // The fire mode is never null, so equals can be called on the stored value directly.
      if (((GPlumRule)getDelegate()).getFireMode().equals(fireMode)) return;
      modifying(true);
      ((GPlumRule)getDelegate()).setFireMode(fireMode);
    }

    /**
     * The kind is fixed and does not depend on the delegate.
     */
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.RULE;
    }
  }
}
