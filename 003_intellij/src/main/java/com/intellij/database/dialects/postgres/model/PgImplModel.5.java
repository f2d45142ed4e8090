package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * This is a trigger element with no children. Seven small properties are packed into the
   * inherited _compact0 field, and the rest live in ordinary fields. Every setter checks the
   * frozen state before it writes.
   */
  abstract static class LightTriggerBase extends BaseModel.LightBaseRegularElement implements PgTrigger {

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      checkFrozen();
      // Bit 9 (mask 0x200) of _compact0 holds the quoted flag. The seven packed properties use
      // disjoint masks: turn 0x7, fire mode 0x18, then one bit each at 0x20 to 0x200. The highest
      // bit in use is 9, so the cast to short loses nothing. A new packed property must take a
      // free bit above 9, up to bit 15.
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 9, 0x200);
    }

    @Nullable
    private String myComment = null;
    @Override
    @Nullable
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      checkFrozen();
      myComment = deduplicateNullable(comment);
    }

    @Override
    public boolean isOutdated() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 0x100));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 8, 0x100);
    }

    private long myStateNumber = 0;
    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      checkFrozen();
      myStateNumber = stateNumber;
    }

    @Override
    @Nullable
    public TrigTurn getTurn() {
      // Turn takes bits 0 to 2 (mask 0x7), so its encoded form has room for eight codes. If the
      // enum outgrows that, the field must widen and every mask above it must shift.
      return (TrigTurn)PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 0x7), TrigTurn.class);
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactNullableEnum(turn), 0, 0x7);
    }

    @NotNull
    private Set<TrigEvent> myEvents = immutable(Collections.emptySet());
    @Override
    @NotNull
    public Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      checkFrozen();
      // A null argument is stored through immutable(). The getter is declared @NotNull, so null is
      // expected to become an empty set there.
      myEvents = immutable(events);
    }

    @Override
    @NotNull
    public PgFireMode getFireMode() {
      // Fire mode takes bits 3 and 4 (mask 0x18), so it has room for four codes. Unlike turn it is
      // read as a non-null enum.
      return (PgFireMode)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 0x18), PgFireMode.class);
    }

    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(fireMode), 3, 0x18);
    }

    /**
     * Long.MIN_VALUE marks "no routine". Export skips it and import restores it when the key is
     * absent.
     */
    private long myCallRoutineId = Long.MIN_VALUE;
    @Override
    public long getCallRoutineId() {
      return myCallRoutineId;
    }

    @Override
    public void setCallRoutineId(long callRoutineId) {
      checkFrozen();
      myCallRoutineId = callRoutineId;
    }

    @NotNull
    private List<String> myCallArgs = immutable(Collections.emptyList());
    @Override
    @NotNull
    public List<String> getCallArgs() {
      return myCallArgs;
    }

    @Override
    public void setCallArgs(@Nullable List<String> callArgs) {
      checkFrozen();
      myCallArgs = immutable(callArgs);
    }

    @Override
    public void setCallArgs(String... callArgs) {
      // Arrays.asList wraps the array as given. Passing a null array throws NullPointerException
      // before the list setter is reached.
      setCallArgs(Arrays.asList(callArgs));
    }

    @Nullable
    private String myCondition = null;
    @Override
    @Nullable
    public String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      checkFrozen();
      myCondition = deduplicateNullable(condition);
    }

    @Override
    public boolean isDeferrable() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 0x80));
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deferrable), 7, 0x80);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 0x40));
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(initiallyDeferred), 6, 0x40);
    }

    @NotNull
    private List<Long> myColumnIndices = immutable(Collections.emptyList());
    @Override
    @NotNull
    public List<Long> getColumnIndices() {
      return myColumnIndices;
    }

    @Override
    public void setColumnIndices(@Nullable List<Long> columnIndices) {
      checkFrozen();
      myColumnIndices = immutable(columnIndices);
    }

    @Override
    public void setColumnIndices(Long... columnIndices) {
      // This works the same as the varargs setCallArgs. A null array fails in Arrays.asList.
      setColumnIndices(Arrays.asList(columnIndices));
    }

    @Nullable
    private String myWhenCondition = null;
    @Override
    @Nullable
    public String getWhenCondition() {
      return myWhenCondition;
    }

    @Override
    public void setWhenCondition(@Nullable String whenCondition) {
      checkFrozen();
      myWhenCondition = deduplicateNullable(whenCondition);
    }

    @Override
    public boolean isConstraint() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 0x20));
    }

    @Override
    public void setConstraint(boolean constraint) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(constraint), 5, 0x20);
    }

    @Override
    @Nullable
    public PgRoutine getCallRoutine() {
      return null;
    }

    public boolean hasChildren() {
      return false;
    }

    /**
     * Each property is written only when it differs from its default. Long.MIN_VALUE stands for
     * "no id", NO_NAME for no name, 0 for the state number and ORIGIN for the fire mode. Empty
     * collections, nulls and false are skipped too. A trigger with every value at its default
     * exports nothing.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      long objectId0 = getObjectId();
      if (objectId0 != Long.MIN_VALUE) {
        consumer.accept("ObjectId", PropertyConverter.export(objectId0));
      }

      String name0 = getName();
      // A name equal to NO_NAME counts as absent. On import it comes back as NO_NAME anyway.
      if (name0 != null && !eq(name0, ModelConsts.NO_NAME)) {
        consumer.accept("Name", PropertyConverter.export(name0));
      }

      boolean nameSurrogate0 = isNameSurrogate();
      if (nameSurrogate0) {
        consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate0));
      }

      boolean nameScripted0 = isNameScripted();
      if (nameScripted0) {
        consumer.accept("NameScripted", PropertyConverter.export(nameScripted0));
      }

      boolean nameQuoted0 = isNameQuoted();
      if (nameQuoted0) {
        consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted0));
      }

      String comment0 = getComment();
      if (comment0 != null) {
        consumer.accept("Comment", PropertyConverter.export(comment0));
      }

      boolean outdated0 = isOutdated();
      if (outdated0) {
        consumer.accept("Outdated", PropertyConverter.export(outdated0));
      }

      long stateNumber0 = getStateNumber();
      if (stateNumber0 != 0) {
        consumer.accept("StateNumber", PropertyConverter.export(stateNumber0));
      }

      TrigTurn turn0 = getTurn();
      if (turn0 != null) {
        consumer.accept("Turn", PropertyConverter.export(turn0));
      }

      Set<TrigEvent> events0 = getEvents();
      if (!events0.isEmpty()) {
        consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(events0));
      }

      PgFireMode fireMode0 = getFireMode();
      // ORIGIN is the import default, so it is left out here to keep the output minimal.
      if (fireMode0 != null && !eq(fireMode0, PgFireMode.ORIGIN)) {
        consumer.accept("FireMode", PropertyConverter.export(fireMode0));
      }

      long callRoutineId0 = getCallRoutineId();
      if (callRoutineId0 != Long.MIN_VALUE) {
        consumer.accept("CallRoutineId", PropertyConverter.export(callRoutineId0));
      }

      List<String> callArgs0 = getCallArgs();
      if (!callArgs0.isEmpty()) {
        consumer.accept("CallArgs", PropertyConverter.exportListOfString(callArgs0));
      }

      String condition0 = getCondition();
      if (condition0 != null) {
        consumer.accept("Condition", PropertyConverter.export(condition0));
      }

      boolean deferrable0 = isDeferrable();
      if (deferrable0) {
        consumer.accept("Deferrable", PropertyConverter.export(deferrable0));
      }

      boolean initiallyDeferred0 = isInitiallyDeferred();
      if (initiallyDeferred0) {
        consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred0));
      }

      List<Long> columnIndices0 = getColumnIndices();
      if (!columnIndices0.isEmpty()) {
        consumer.accept("ColumnIndices", PropertyConverter.exportListOfLong(columnIndices0));
      }

      String whenCondition0 = getWhenCondition();
      if (whenCondition0 != null) {
        consumer.accept("WhenCondition", PropertyConverter.export(whenCondition0));
      }

      boolean constraint0 = isConstraint();
      if (constraint0) {
        consumer.accept("Constraint", PropertyConverter.export(constraint0));
      }
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      importProperties(this, properties);
    }

    /**
     * This is static and typed on PgTrigger so that any trigger implementation can be filled from
     * a property map. All keys are read first, then every setter runs. A key missing from the map
     * therefore resets that property to its default rather than leaving the old value. Each setter
     * checks the frozen state, so this cannot run on a frozen element.
     */
    static void importProperties(@NotNull PgTrigger _obj, @NotNull Map<String, String> _properties) {
      String objectId = _properties.get("ObjectId");
      String name = _properties.get("Name");
      String nameSurrogate = _properties.get("NameSurrogate");
      String nameScripted = _properties.get("NameScripted");
      String nameQuoted = _properties.get("NameQuoted");
      String comment = _properties.get("Comment");
      String outdated = _properties.get("Outdated");
      String stateNumber = _properties.get("StateNumber");
      String turn = _properties.get("Turn");
      String events = _properties.get("Events");
      String fireMode = _properties.get("FireMode");
      String callRoutineId = _properties.get("CallRoutineId");
      String callArgs = _properties.get("CallArgs");
      String condition = _properties.get("Condition");
      String deferrable = _properties.get("Deferrable");
      String initiallyDeferred = _properties.get("InitiallyDeferred");
      String columnIndices = _properties.get("ColumnIndices");
      String whenCondition = _properties.get("WhenCondition");
      String constraint = _properties.get("Constraint");

      // These fallbacks must match the skip conditions in exportProperties and the _DEFAULTS
      // table. Changing one without the others breaks the round trip. For example, a default value
      // left out on export would come back as a different value here.
      _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
      _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
      _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
      _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
      _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
      _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
      _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
      _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
      _obj.setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
      _obj.setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.<TrigEvent>emptySet());
      _obj.setFireMode(fireMode != null ? PgGPlumBasePropertyConverter.importPgFireMode(fireMode) : PgFireMode.ORIGIN);
      _obj.setCallRoutineId(callRoutineId != null ? PropertyConverter.importLong(callRoutineId) : Long.MIN_VALUE);
      _obj.setCallArgs(callArgs != null ? PropertyConverter.importListOfString(callArgs) : (List<String>)Collections.<String>emptyList());
      _obj.setCondition(condition != null ? PropertyConverter.importString(condition) : null);
      _obj.setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
      _obj.setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
      _obj.setColumnIndices(columnIndices != null ? PropertyConverter.importListOfLong(columnIndices) : Collections.<Long>emptyList());
      _obj.setWhenCondition(whenCondition != null ? PropertyConverter.importString(whenCondition) : null);
      _obj.setConstraint(constraint != null ? PropertyConverter.importBoolean(constraint) : false);
    }

    /**
     * The entries are sorted by name, not by declaration order. _DEFAULTS is indexed in parallel,
     * so an insertion here needs a matching default at the same position.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      CALL_ARGS,
      CALL_ROUTINE_ID,
      COLUMN_INDICES,
      COMMENT,
      CONDITION,
      CONSTRAINT,
      DEFERRABLE,
      EVENTS,
      FIRE_MODE,
      INITIALLY_DEFERRED,
      NAME,
      NAME_QUOTED,
      NAME_SCRIPTED,
      NAME_SURROGATE,
      OBJECT_ID,
      OUTDATED,
      STATE_NUMBER,
      TURN,
      WHEN_CONDITION,
    };
    // default values, in the same order as _PROPERTIES
    static final Object[] _DEFAULTS = {
      Collections.emptyList(),
      Long.MIN_VALUE,
      Collections.emptyList(),
      null,
      null,
      false,
      false,
      Collections.emptySet(),
      PgFireMode.ORIGIN,
      false,
      ModelConsts.NO_NAME,
      false,
      false,
      false,
      Long.MIN_VALUE,
      false,
      0L,
      null,
      null,
    };
    static final long _INTERNAL = 28L;
    static final BasicMetaReference<PgTrigger, ?>[] _REFERENCES = {
      CALL_ROUTINE_REF,
    };
  }

  /**
   * This is the top of the model tree, so every parent, database and schema accessor returns null.
   * This light root carries no child families.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    @Override
    @Nullable
    public BasicModElement getParent() {
      return null;
    }

    @Override
    @Nullable
    public ModSingletonFamily<PgRoot> getParentFamily() {
      return null;
    }

    @Override
    public BasicDatabase getDatabase() {
      return null;
    }

    @Override
    public BasicSchema getSchema() {
      return null;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      // The declared family kinds are listed even though getFamilies returns an empty list and
      // each family getter returns the shared null family.
      return Arrays.asList(ObjectKind.DATABASE, ObjectKind.ROLE, ObjectKind.TABLESPACE);
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    /**
     * The hash code is stored as given rather than computed from the element's state. Callers that
     * rely on it must set it first; it stays 0 until then.
     */
    protected void setStoredHashCode(int hashCode) {
      myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return myHashCode;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<PgDatabase> getDatabases() {
      // The raw cast lets one shared null-family instance serve each typed family getter.
      return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<PgRole> getRoles() {
      return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @Override
    @NotNull
    public ModNamingIdentifyingFamily<PgTablespace> getTablespaces() {
      return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @Override
    @Nullable
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      // This is the same as identity(true).
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder(this);
    }
  }
}
