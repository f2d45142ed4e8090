package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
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
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model factory for the Greenplum dialect. The META factory casts the incoming text storage to
 * ModelTextStorage, so it must only be handed that type.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM,
    LightRoot.META,
    GPlumModel.class,
    textStorage -> new GPlumImplModel((ModelTextStorage)textStorage));

  /**
   * Trigger element that forwards its properties to the underlying trigger data object
   * and keeps the database's identity registry in step with its object id.
   */
  static final class Trigger extends BaseRegularElement<GPlumTrigger> implements GPlumTrigger {
    @Override
    public @NotNull ObjectKind getKind() {
      // The null check below can never fire for a constant; every @NotNull result in this class is
      // checked the same way before it is returned.
      @NotNull ObjectKind result = ObjectKind.TRIGGER;
      if (result == null) $$$reportNull$$$0(0);
      return result;
    }

    /**
     * Registers this trigger in the database's identity registry under the delegate's current
     * object id. setObjectId must keep this entry in step. getDatabase resolves through the parent
     * family's owner, so that owner must already be set here.
     */
    private Trigger(@NotNull BaseFamily<Trigger> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull GPlumLikeStoredTable getParent() {
      // The owning family's owner is always cast to GPlumLikeStoredTable, so a trigger can only
      // live in a family owned by such a table.
      @NotNull GPlumLikeStoredTable result = (GPlumLikeStoredTable)getParentFamily().owner;
      if (result == null) $$$reportNull$$$0(2);
      return result;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<GPlumImplModel.Trigger> getParentFamily() {
      @NotNull BaseModel.BaseNamingIdentifyingFamily<GPlumImplModel.Trigger> result = (BaseModel.BaseNamingIdentifyingFamily<GPlumImplModel.Trigger>)super.getParentFamily();
      if (result == null) $$$reportNull$$$0(3);
      return result;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      @NotNull BasicElement result = getParent();
      if (result == null) $$$reportNull$$$0(4);
      return result;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) $$$reportNull$$$0(5);
      ((GPlumTrigger)getDelegate()).exportProperties(consumer);
    }

    /**
     * Properties are exported by the delegate but imported through the meta object's deserializer.
     * The two paths are separate, and changing one does not change the other.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) $$$reportNull$$$0(6);
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      @NotNull JBIterable<? extends @NotNull BasicModElement> result = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      if (result == null) $$$reportNull$$$0(7);
      return result;
    }

    /**
     * A trigger has no child families, so getChildren, getFamilyKinds, getFamilies, hasChildren
     * and familyOf all report nothing.
     */
    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
      @NotNull JBIterable<? extends @NotNull BasicModElement> result = JBIterable.empty();
      if (result == null) $$$reportNull$$$0(8);
      return result;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      @NotNull List<ObjectKind> result = Collections.emptyList();
      if (result == null) $$$reportNull$$$0(9);
      return result;
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends @NotNull BasicModElement>> getFamilies() {
      @NotNull List<? extends ModFamily<? extends @NotNull BasicModElement>> result = Collections.emptyList();
      if (result == null) $$$reportNull$$$0(10);
      return result;
    }

    @Override
    public boolean hasChildren() {
      return false;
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
     * The no-argument identity includes surrogate names.
     */
    @Override
    public @NotNull String identity() {
      @NotNull String result = identity(true);
      if (result == null) $$$reportNull$$$0(11);
      return result;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      @NotNull Iterable<? extends BasicElement> result = GPlumGeneratedModelUtil.getPredecessors((BasicColumniation)this);
      if (result == null) $$$reportNull$$$0(12);
      return result;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      @NotNull String result = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicTrigger)this);
      if (result == null) $$$reportNull$$$0(13);
      return result;
    }

    public @NotNull String identity(boolean includingSurrogate) {
      @NotNull String result = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      if (result == null) $$$reportNull$$$0(14);
      return result;
    }

    @Override
    public @NotNull String getDisplayName() {
      @NotNull String result = GPlumGeneratedModelUtil.getDisplayName(this);
      if (result == null) $$$reportNull$$$0(15);
      return result;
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
      @NotNull List<String> result = GPlumGeneratedModelUtil.getColNames(this);
      if (result == null) $$$reportNull$$$0(16);
      return result;
    }

    @Override
    public void setColNames(@NotNull List<String> colNames) {
      if (colNames == null) $$$reportNull$$$0(17);
      GPlumGeneratedModelUtil.setColNames(this, colNames);
    }

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list and does not copy it.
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
     * The database is reached only through the parent table.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      GPlumLikeStoredTable likeStoredTable = getLikeStoredTable();
      return likeStoredTable != null? likeStoredTable.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) $$$reportNull$$$0(18);
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumTrigger)getDelegate()).getObjectId();
    }

    /**
     * The registry is keyed by object id, so the old key must be removed before the delegate
     * changes. Otherwise getObjectId would already return the new id and the old entry would stay
     * behind. Setting the same id returns early, so no modification is marked and no
     * re-registration happens.
     */
    @Override
    public void setObjectId(final long objectId) {
      if (((GPlumTrigger)getDelegate()).getObjectId() == objectId) return;
      modifying(true);

      // The database is read before the change; it depends on the parent, not on the id.
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      ((GPlumTrigger)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      @NotNull String result = ((GPlumTrigger)getDelegate()).getName();
      if (result == null) $$$reportNull$$$0(19);
      return result;
    }

    /**
     * The old name is captured before the delegate is updated, so handleRename receives the
     * previous name. Setting an equal name is a no-op that does not mark a modification.
     */
    @Override
    public void setName(@NotNull String name) {
      if (name == null) $$$reportNull$$$0(20);
      // This relies on the delegate's current name being non-null.
      if (((GPlumTrigger)getDelegate()).getName().equals(name)) return;
      modifying(true);

      String oldName = getName();
      ((GPlumTrigger)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumTrigger)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(final boolean nameSurrogate) {
      // Each simple setter follows the same pattern: compare with the delegate, return early if
      // unchanged, else call modifying(true) before writing.
      if (((GPlumTrigger)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumTrigger)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(final boolean nameScripted) {
      if (((GPlumTrigger)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumTrigger)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(final boolean nameQuoted) {
      if (((GPlumTrigger)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumTrigger)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // The comparison goes through eq rather than equals, so a null current comment does not
      // reach a method call here.
      if (eq(((GPlumTrigger)getDelegate()).getComment(), comment)) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumTrigger)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(final boolean outdated) {
      if (((GPlumTrigger)getDelegate()).isOutdated() == outdated) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumTrigger)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(final long stateNumber) {
      if (((GPlumTrigger)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @Nullable TrigTurn getTurn() {
      return ((GPlumTrigger)getDelegate()).getTurn();
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      if (eq(((GPlumTrigger)getDelegate()).getTurn(), turn)) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setTurn(turn);
    }

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      @NotNull Set<TrigEvent> result = ((GPlumTrigger)getDelegate()).getEvents();
      if (result == null) $$$reportNull$$$0(21);
      return result;
    }

    /**
     * The early return fires only when both the new and the current sets are empty. Any other call
     * marks a modification, even when the contents are equal. For example, {INSERT} replacing
     * {INSERT} still counts as a change.
     */
    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      if (events.isEmpty() && ((GPlumTrigger)getDelegate()).getEvents().isEmpty()) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setEvents(events);
    }

    @Override
    public @NotNull PgFireMode getFireMode() {
      @NotNull PgFireMode result = ((GPlumTrigger)getDelegate()).getFireMode();
      if (result == null) $$$reportNull$$$0(22);
      return result;
    }

    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      if (fireMode == null) $$$reportNull$$$0(23);
      if (((GPlumTrigger)getDelegate()).getFireMode().equals(fireMode)) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setFireMode(fireMode);
    }

    @Override
    public long getCallRoutineId() {
      return ((GPlumTrigger)getDelegate()).getCallRoutineId();
    }

    @Override
    public void setCallRoutineId(final long callRoutineId) {
      if (((GPlumTrigger)getDelegate()).getCallRoutineId() == callRoutineId) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setCallRoutineId(callRoutineId);
    }

    @Override
    public @NotNull List<String> getCallArgs() {
      @NotNull List<String> result = ((GPlumTrigger)getDelegate()).getCallArgs();
      if (result == null) $$$reportNull$$$0(24);
      return result;
    }

    /**
     * Like setEvents, this skips only when both lists are empty. Replacing ["a"] with ["a"] still
     * marks a modification.
     */
    @Override
    public void setCallArgs(@Nullable List<String> callArgs) {
      if (callArgs.isEmpty() && ((GPlumTrigger)getDelegate()).getCallArgs().isEmpty()) return;
      modifying(true);

      ((GPlumTrigger)getDelegate()).setCallArgs(callArgs);
    }

    @Override
    public void setCallArgs(String... callArgs) {
      setCallArgs(Arrays.asList(callArgs));
    }

    /**
     * The routine is looked up by getCallRoutineId among the database's routines. The result is
     * null when no routine has that id.
     */
    @Override
    public @Nullable GPlumRoutine getCallRoutine() {
      final @Nullable GPlumRoutine res = GPlumGeneratedModelUtil.findInDatabase(this, getCallRoutineId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      return null;
    }

    /**
     * Builds and throws the error for a failed null check; it never returns. Codes 1, 5, 6, 17,
     * 18, 20 and 23 are null parameters. They get a three-argument message (parameter name, class,
     * method) and an IllegalArgumentException. All other codes are null results. They get a
     * two-argument message (class, method) and an IllegalStateException.
     */
    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 18:
        case 20:
        case 23:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          s = "@NotNull method %s.%s must not return null";
          break;
      }
      // The array size must match the placeholders in s: 3 for the parameter message and 2 for the
      // return message. String.format ignores extra arguments but fails on missing ones.
      int i1;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 18:
        case 20:
        case 23:
          i1 = 3;
          break;
        default:
          i1 = 2;
          break;
      }
      Object[] os = new Object[i1];
      switch (i) {
        case 1:
          os[0] = "parentFamily";
          break;
        case 5:
          os[0] = "consumer";
          break;
        case 6:
          os[0] = "_properties";
          break;
        case 17:
          os[0] = "colNames";
          break;
        case 18:
          os[0] = "kind";
          break;
        case 20:
          os[0] = "name";
          break;
        case 23:
          os[0] = "fireMode";
          break;
        default:
          // For return checks os[0] is the class. For parameter checks the class moves to os[1]
          // and the parameter name takes os[0].
          os[0] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Trigger";
          break;
      }
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 18:
        case 20:
        case 23:
          os[1] = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$Trigger";
          break;
        case 2:
          os[1] = "getParent";
          break;
        case 3:
          os[1] = "getParentFamily";
          break;
        case 4:
          os[1] = "getDasParent";
          break;
        case 7:
          os[1] = "getDasChildren";
          break;
        case 8:
          os[1] = "getChildren";
          break;
        case 9:
          os[1] = "getFamilyKinds";
          break;
        case 10:
          os[1] = "getFamilies";
          break;
        case 11:
        case 14:
          os[1] = "identity";
          break;
        case 12:
          os[1] = "getPredecessors";
          break;
        case 13:
          os[1] = "calculateDisplayOrder";
          break;
        case 15:
          os[1] = "getDisplayName";
          break;
        case 16:
          os[1] = "getColNames";
          break;
        case 19:
          os[1] = "getName";
          break;
        case 21:
          os[1] = "getEvents";
          break;
        case 22:
          os[1] = "getFireMode";
          break;
        case 24:
          os[1] = "getCallArgs";
          break;
        // Code 0 falls through to here, so getKind is the default method name.
        default:
          os[1] = "getKind";
          break;
      }
      switch (i) {
        case 1:
          os[2] = "<init>";
          break;
        case 5:
          os[2] = "exportProperties";
          break;
        case 6:
          os[2] = "importProperties";
          break;
        case 17:
          os[2] = "setColNames";
          break;
        case 18:
          os[2] = "familyOf";
          break;
        case 20:
          os[2] = "setName";
          break;
        case 23:
          os[2] = "setFireMode";
          break;
        default:
          break;
      }
      // For example, code 20 formats to "Argument for @NotNull parameter 'name' of
      // com/intellij/database/dialects/greenplum/model/GPlumImplModel$Trigger.setName must not be
      // null".
      String s1 = String.format(s, os);
      RuntimeException e;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 17:
        case 18:
        case 20:
        case 23:
          e = new IllegalArgumentException(s1);
          break;
        default:
          e = new IllegalStateException(s1);
          break;
      }
      throw e;
    }
  }
}
