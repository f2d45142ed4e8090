package com.intellij.database.dialects.postgres.model;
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
 * Postgres model element classes. Each wraps a delegate data object, reads properties straight
 * from it and marks the element modified before writing to it.
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Rule element that belongs to a table-like parent. It has no child families, and its properties
   * live in a PgRule delegate.
   */
  static final class Rule extends BaseModel.BaseRegularElement<PgRule> implements PgRule {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.RULE;
    }
    
    /**
     * Registration by object id runs right after super(), because getDatabase() resolves through
     * the parent family's owner. It therefore needs the family from the super constructor.
     */
    private Rule(@NotNull BaseModel.BaseFamily<Rule> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }
    
    @Override
    public @NotNull PgLikeStoredTable getParent() {
      return (@NotNull PgLikeStoredTable)getParentFamily().owner;
    }
    
    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Rule> getParentFamily() {
      return (@NotNull BaseModel.BaseNamingIdentifyingFamily<Rule>)super.getParentFamily();
    }
    
    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }
    
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgRule)getDelegate()).exportProperties(consumer);
    } 
    
    /**
     * Properties are read through the meta object's deserializer, which writes them back via this
     * element.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }
    
    @Override
    public @NotNull JBIterable<@NotNull ? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren(this, kind);
    }
    
    @Override
    public @NotNull JBIterable<@NotNull ? extends @NotNull BasicModElement> getChildren() {
      return JBIterable.empty();
    }
    
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }
    
    @Override
    public @NotNull List<? extends @NotNull ModFamily<? extends @NotNull BasicModElement>> getFamilies() {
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
     * The default identity includes surrogate names.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }
    
    @Override
    public @NotNull Iterable<? extends @NotNull BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors(this);
    }
    
    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }
    
    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder(this);
    }
    
    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity(this, includingSurrogate);
    }
    
    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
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
    public boolean isDisabled() {
      return PgGeneratedModelUtil.isDisabled(this);
    }
    
    @Override
    public void setDisabled(boolean disabled) {
      PgGeneratedModelUtil.setDisabled(this, disabled);
    }
    
    @Override
    public @NotNull List<String> getColNames() {
      return PgGeneratedModelUtil.getColNames(this);
    }
    
    @Override
    public void setColNames(@NotNull List<String> colNames) {
      PgGeneratedModelUtil.setColNames(this, colNames);
    }
    
    /**
     * This overload passes the caller's array through Arrays.asList without copying it.
     */
    public void setColNames(String ... colNames) {
      setColNames(Arrays.asList(colNames));
    }
    
    @Override
    public @Nullable String getCondition() {
      return PgGeneratedModelUtil.getCondition(this);
    }
    
    @Override
    public void setCondition(@Nullable String condition) {
      PgGeneratedModelUtil.setCondition(this, condition);
    }
    
    /**
     * This flag is read-only on the element and has no setter here.
     */
    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }
    
    /**
     * The result is null when there is no parent. The constructor and setObjectId cast this result
     * to Database.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }
    
    /**
     * The schema comes from the like-stored table. The result is null when there is none.
     */
    @Override
    public @Nullable PgSchema getSchema() {
      PgLikeStoredTable likeStoredTable = getLikeStoredTable();
      return likeStoredTable != null ? likeStoredTable.getSchema() : null;
    }
    
    /**
     * A rule owns no child families, so every kind resolves to null.
     */
    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }
    
    @Override
    public long getObjectId() {
      return ((PgRule)getDelegate()).getObjectId();
    }
    
    /**
     * An equal id returns early, so an unchanged id neither marks the element modified nor touches
     * the registry.
     */
    @Override
    public void setObjectId(long objectId) {
      // Setters return early on an unchanged value, so modifying(true) runs only on a real change.
      if(((PgRule)getDelegate()).getObjectId() == objectId) return;
      
      modifying(true);
      // The database registry is keyed by object id. The old key must be removed before the
      // delegate changes, or it can no longer be found. The new key is added only after the
      // delegate holds the new id.
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      ((PgRule)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }
    
    @Override
    public @NotNull String getName() {
      return ((PgRule)getDelegate()).getName();
    }

    /**
     * An equal name returns early without marking the element modified or running rename handling.
     */
    @Override
    public void setName(@NotNull String name) {
      if(((PgRule)getDelegate()).getName().equals(name)) return;

      modifying(true);
      // The old name is read before the delegate changes, because handleRename needs both the old
      // name and the new name.
      String oldName = getName();
      ((PgRule)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgRule)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if(((PgRule)getDelegate()).isNameSurrogate() == nameSurrogate) return;

      modifying(true);
      ((PgRule)getDelegate()).setNameSurrogate(nameSurrogate);

    }

    @Override
    public boolean isNameScripted() {
      return ((PgRule)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if(((PgRule)getDelegate()).isNameScripted() == nameScripted) return;

      modifying(true);
      ((PgRule)getDelegate()).setNameScripted(nameScripted);

    }

    @Override
    public boolean isNameQuoted() {
      return ((PgRule)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if(((PgRule)getDelegate()).isNameQuoted() == nameQuoted) return;

      modifying(true);
      ((PgRule)getDelegate()).setNameQuoted(nameQuoted);

    }

    @Override
    public @Nullable String getComment() {
      return ((PgRule)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Either comment may be null, so the comparison goes through eq rather than equals().
      if(eq(((PgRule)getDelegate()).getComment(), comment)) return;

      modifying(true);
      ((PgRule)getDelegate()).setComment(comment);

    }

    @Override
    public boolean isOutdated() {
      return ((PgRule)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if(((PgRule)getDelegate()).isOutdated() == outdated) return;

      modifying(true);
      ((PgRule)getDelegate()).setOutdated(outdated);

    }

    @Override
    public int getSourceTextLength() {
      return ((PgRule)getDelegate()).getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if(((PgRule)getDelegate()).getSourceTextLength() == sourceTextLength) return;

      modifying(true);
      ((PgRule)getDelegate()).setSourceTextLength(sourceTextLength);

    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return ((PgRule)getDelegate()).getErrors();
    }

    /**
     * The early return covers only the case where both lists are empty. Any non-empty list is
     * written and marks the element modified, even when it equals the current errors.
     */
    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      if(errors.isEmpty() && ((PgRule)getDelegate()).getErrors().isEmpty()) return;

      modifying(true);
      ((PgRule)getDelegate()).setErrors(errors);

    }

    /**
     * The varargs overload wraps the array with Arrays.asList without copying it, so the list is
     * backed by the caller's array.
     */
    public void setErrors(SourceError ... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isInvalid() {
      return ((PgRule)getDelegate()).isInvalid();
    }

    @Override
    public void setInvalid(boolean invalid) {
      if(((PgRule)getDelegate()).isInvalid() == invalid) return;

      modifying(true);
      ((PgRule)getDelegate()).setInvalid(invalid);

    }

    @Override
    public long getStateNumber() {
      return ((PgRule)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if(((PgRule)getDelegate()).getStateNumber() == stateNumber) return;

      modifying(true);
      ((PgRule)getDelegate()).setStateNumber(stateNumber);

    }

    @Override
    public @Nullable TrigTurn getTurn() {
      return ((PgRule)getDelegate()).getTurn();
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      // The turn may be null on either side, so the comparison goes through eq.
      if(eq(((PgRule)getDelegate()).getTurn(), turn)) return;

      modifying(true);
      ((PgRule)getDelegate()).setTurn(turn);

    }

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return ((PgRule)getDelegate()).getEvents();
    }

    /**
     * As with errors, the early return covers only the case where both sets are empty. Any
     * non-empty set is always written.
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      if(events.isEmpty() && ((PgRule)getDelegate()).getEvents().isEmpty()) return;

      modifying(true);
      ((PgRule)getDelegate()).setEvents(events);

    }

    @Override
    public @NotNull PgFireMode getFireMode() {
      return ((PgRule)getDelegate()).getFireMode();
    }
    
    /**
     * The current fire mode is never null here, so equals() is called on it directly.
     */
    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      if(((PgRule)getDelegate()).getFireMode().equals(fireMode)) return;

      modifying(true);
      ((PgRule)getDelegate()).setFireMode(fireMode);

    }
  }
  
  /**
   * Trigger element that belongs to a table-like parent. It is built the same way as Rule, with no
   * child families, and its properties live in a PgTrigger delegate.
   */
  static final class Trigger extends BaseModel.BaseRegularElement<PgTrigger> implements PgTrigger {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.TRIGGER;
    }
    
    /**
     * Registration by object id follows super(), for the same reason as in Rule: getDatabase()
     * depends on the parent family set there.
     */
    private Trigger(@NotNull BaseModel.BaseFamily<Trigger> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }
    
    @Override
    public @NotNull PgLikeStoredTable getParent() {
      return (@NotNull PgLikeStoredTable)getParentFamily().owner;
    }
    
    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<Trigger> getParentFamily() {
      return (@NotNull BaseModel.BaseNamingIdentifyingFamily<Trigger>)super.getParentFamily();
    }
    
    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }
    
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgTrigger)getDelegate()).exportProperties(consumer);
    } 
    
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }
    
    @Override
    public @NotNull JBIterable<@NotNull ? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren(this, kind);
    }
    
    /**
     * A trigger is a leaf, so its children and families are always empty.
     */
    @Override
    public @NotNull JBIterable<@NotNull ? extends @NotNull BasicModElement> getChildren() {
      return JBIterable.empty();
    }
    
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }
    
    @Override
    public @NotNull List<? extends @NotNull ModFamily<? extends @NotNull BasicModElement>> getFamilies() {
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
     * The default identity includes surrogate names.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }
    
    @Override
    public @NotNull Iterable<? extends @NotNull BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors(this);
    }
    
    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }
    
    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder(this);
    }
    
    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity(this, includingSurrogate);
    }
    
    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }
    
    /**
     * The disabled state and column names go through PgGeneratedModelUtil rather than the
     * delegate.
     */
    @Override
    public boolean isDisabled() {
      return PgGeneratedModelUtil.isDisabled(this);
    }
    
    @Override
    public void setDisabled(boolean disabled) {
      PgGeneratedModelUtil.setDisabled(this, disabled);
    }
    
    @Override
    public @NotNull List<String> getColNames() {
      return PgGeneratedModelUtil.getColNames(this);
    }
  }
}
