package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgTimeZone;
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
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Trigger base that keeps its small fields packed in the inherited _compact0: turn in bits 0-2
   * (mask 7), fire mode in bits 3-4 (mask 24), outdated in bit 5 (32), name quoted in bit 6 (64),
   * name scripted in bit 7 (128) and name surrogate in bit 8 (256). No two offset and mask pairs
   * may overlap.
   */
  abstract static class LightTriggerBase extends LightBaseRegularElement implements GPlumTrigger {
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      checkFrozen();
      // Each mask is the field's bits shifted to its offset, e.g. 256 = 1 << 8 for one bit at
      // offset 8. The value needs nine bits, so the cast is to short, not byte.
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate),
                                                        8, 256);
    }

    @Override
    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted),
                                                        7, 128);
    }

    @Override
    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted),
                                                        6, 64);
    }


    @Nullable
    private String myComment = null;

    @Nullable
    @Override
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
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated),
                                                        5, 32);
    }


    /**
     * Zero is the default. It is not exported, and import restores it when the key is missing.
     */
    private long myStateNumber = 0L;

    @Override
    public long getStateNumber() {
      return myStateNumber;
    }

    @Override
    public void setStateNumber(long stateNumber) {
      checkFrozen();
      myStateNumber = stateNumber;
    }


    @Nullable
    @Override
    public TrigTurn getTurn() {
      // Three bits (mask 7) from bit 0, so at most eight codes fit here, counting whatever code
      // stands for null.
      return PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 7), TrigTurn.class);
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactNullableEnum(turn),
                                                        0, 7);
    }


    /**
     * Starts as an empty set, which is the default and is not exported.
     */
    @NotNull
    private Set<TrigEvent> myEvents = immutable(Collections.emptySet());

    @NotNull
    @Override
    public Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      checkFrozen();
      myEvents = immutable(events);
    }


    @NotNull
    @Override
    public PgFireMode getFireMode() {
      // Two bits (24 = 0b11000 at offset 3), so at most four codes fit here. PgFireMode.ORIGIN is
      // the default that export skips.
      return PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 24), PgFireMode.class);
    }

    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(fireMode),
                                                        3, 24);
    }


    /**
     * Long.MIN_VALUE marks "no routine". Export skips it and import restores it when the key is
     * missing.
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

    @NotNull
    @Override
    public List<String> getCallArgs() {
      return myCallArgs;
    }

    @Override
    public void setCallArgs(@Nullable List<String> callArgs) {
      checkFrozen();
      myCallArgs = immutable(callArgs);
    }

    /**
     * Goes through the list setter so that varargs input gets the same frozen check and immutable
     * wrapping.
     */
    @Override
    public void setCallArgs(String... callArgs) {
      setCallArgs(Arrays.asList(callArgs));
    }


    @Override
    @Nullable
    public GPlumRoutine getCallRoutine() {
      return null;
    }

    public boolean hasChildren() {
      return false;
    }

    /**
     * Writes only values that differ from their defaults. Each skipped value equals the default
     * that importProperties restores for a missing key, so the two methods must change together.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      long objectId = getObjectId();
      if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
      String name = getName();
      if (name != null && !eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
      boolean nameSurrogate = isNameSurrogate();
      if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
      boolean nameScripted = isNameScripted();
      if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
      boolean nameQuoted = isNameQuoted();
      if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
      String comment = getComment();
      if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
      boolean outdated = isOutdated();
      if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
      long stateNumber = getStateNumber();
      if (stateNumber != 0L) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
      TrigTurn turn = getTurn();
      if (turn != null) consumer.accept("Turn", PropertyConverter.export(turn));
      Set<TrigEvent> events = getEvents();
      if (!events.isEmpty()) consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(events));
      PgFireMode fireMode = getFireMode();
      if (fireMode != null && !eq(fireMode, PgFireMode.ORIGIN)) consumer.accept("FireMode", PropertyConverter.export(fireMode));
      long callRoutineId = getCallRoutineId();
      if (callRoutineId != Long.MIN_VALUE) consumer.accept("CallRoutineId", PropertyConverter.export(callRoutineId));
      List<String> callArgs = getCallArgs();
      if (!callArgs.isEmpty()) consumer.accept("CallArgs", PropertyConverter.exportListOfString(callArgs));
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      importProperties(this, _properties);
    }

    /**
     * Handles every key. A missing key resets the property to its default instead of keeping the
     * current value, so an import fully overwrites the object. Every write goes through a setter
     * that calls checkFrozen.
     */
    static void importProperties(@NotNull GPlumTrigger _obj, @NotNull Map<String, String> _properties) {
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
      // Long.MIN_VALUE is the "not set" value for the object id and is never exported.
      if (objectId != null) _obj.setObjectId(PropertyConverter.importLong(objectId)); else _obj.setObjectId(Long.MIN_VALUE);
      // A missing name falls back to ModelConsts.NO_NAME, which export also skips, so an unnamed
      // trigger stays unnamed after a round trip.
      if (name != null) _obj.setName(PropertyConverter.importString(name)); else _obj.setName(ModelConsts.NO_NAME);
      if (nameSurrogate != null) _obj.setNameSurrogate(PropertyConverter.importBoolean(nameSurrogate)); else _obj.setNameSurrogate(false);
      if (nameScripted != null) _obj.setNameScripted(PropertyConverter.importBoolean(nameScripted)); else _obj.setNameScripted(false);
      if (nameQuoted != null) _obj.setNameQuoted(PropertyConverter.importBoolean(nameQuoted)); else _obj.setNameQuoted(false);
      if (comment != null) _obj.setComment(PropertyConverter.importString(comment)); else _obj.setComment(null);
      if (outdated != null) _obj.setOutdated(PropertyConverter.importBoolean(outdated)); else _obj.setOutdated(false);
      if (stateNumber != null) _obj.setStateNumber(PropertyConverter.importLong(stateNumber)); else _obj.setStateNumber(0L);
      if (turn != null) _obj.setTurn(PropertyConverter.importTrigTurn(turn)); else _obj.setTurn(null);
      if (events != null) _obj.setEvents(PropertyConverter.importSetOfTrigEvent(events)); else _obj.setEvents(Collections.emptySet());
      if (fireMode != null) _obj.setFireMode(PgGPlumBasePropertyConverter.importPgFireMode(fireMode)); else _obj.setFireMode(PgFireMode.ORIGIN);
      if (callRoutineId != null) _obj.setCallRoutineId(PropertyConverter.importLong(callRoutineId)); else _obj.setCallRoutineId(Long.MIN_VALUE);
      if (callArgs != null) _obj.setCallArgs(PropertyConverter.importListOfString(callArgs)); else _obj.setCallArgs(Collections.emptyList());
    }

    /**
     * Kept in name order. _DEFAULTS holds each property's default at the same index, e.g.
     * CALL_ROUTINE_ID at index 1 pairs with Long.MIN_VALUE, so a new property needs its default
     * inserted at the same position.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES =
      {CALL_ARGS, CALL_ROUTINE_ID, COMMENT, EVENTS, FIRE_MODE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, STATE_NUMBER, TURN};
    static final Object[] _DEFAULTS =
      {Collections.emptyList(), Long.MIN_VALUE, null, Collections.emptySet(), PgFireMode.ORIGIN, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, 0L, null};
    static final long _INTERNAL = 14L;
    static final BasicMetaReference<GPlumTrigger, ?>[] _REFERENCES = {CALL_ROUTINE_REF};
  }



  /**
   * Root with no child families of its own. The database, role and tablespace getters all return
   * the shared NullFamily and getFamilies is empty, while getFamilyKinds still lists those three
   * kinds.
   */
  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    /**
     * Set only through setStoredHashCode, never computed here, so getStoredHashCode returns 0
     * until that setter runs.
     */
    private int myHashCode;

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    @Nullable
    @Override
    public BasicModElement getParent() {
      // The root is the top of the tree, so it has neither a parent nor a parent family.
      return null;
    }

    @Nullable
    @Override
    public ModSingletonFamily<GPlumRoot> getParentFamily() {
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
      return Arrays.asList(ObjectKind.DATABASE, ObjectKind.ROLE, ObjectKind.TABLESPACE);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    protected void setStoredHashCode(int hashCode) {
      myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return myHashCode;
    }


    @NotNull
    @Override
    public ModNamingIdentifyingFamily<GPlumDatabase> getDatabases() {
      // The raw cast is needed because the one shared NullFamily instance serves every element
      // type.
      return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<GPlumRole> getRoles() {
      return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<GPlumTablespace> getTablespaces() {
      return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @Nullable
    @Override
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }


    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder(this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicRoot)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @NotNull
    @Override
    public Casing getDefaultCasing() {
      // Always plain lower casing, because setDefaultCasing ignores its argument.
      return BasicNamespace.PLAIN_LOWER_CASING;
    }

    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
      // the default casing is fixed, so nothing is stored
    }


    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    // bit 2: outdated flag, bits 0-1: date style
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    @Override
    public boolean isOutdated() {
      // Bit 2 (mask 4) sits just above the two date style bits (mask 3), so the fields never
      // overlap.
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated),
                                                       2, 4);
    }


    @Nullable
    private Version myServerVersion = null;

    @Nullable
    @Override
    public Version getServerVersion() {
      return myServerVersion;
    }

    @Override
    public void setServerVersion(@Nullable Version serverVersion) {
      checkFrozen();
      myServerVersion = serverVersion;
    }


    /**
     * Starts as the controller's empty grant set rather than null, which keeps getGrants not-null.
     */
    @NotNull
    private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();

    @NotNull
    @Override
    public Grants<PgObjectGrant> getGrants() {
      return myGrants;
    }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
      checkFrozen();
      myGrants = grants;
    }


    @Override
    @Nullable
    public PgDateInputStyle getDateStyle() {
      // Only two bits (mask 3), so at most four codes fit, counting whatever code stands for null.
      return PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgDateInputStyle.class);
    }

    @Override
    public void setDateStyle(@Nullable PgDateInputStyle dateStyle) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactNullableEnum(dateStyle),
                                                       0, 3);
    }


    /**
     * Starts as an empty immutable map. The setter wraps every new value the same way.
     */
    @NotNull
    private Map<String, PgTimeZone> myTimeZones = immutable(Collections.emptyMap());

    @NotNull
    @Override
    public Map<String, PgTimeZone> getTimeZones() {
      return myTimeZones;
    }

    @Override
    public void setTimeZones(@Nullable Map<String, PgTimeZone> timeZones) {
      checkFrozen();
      myTimeZones = immutable(timeZones);
    }

    private long myStartupTime = 0L;

  }
}
