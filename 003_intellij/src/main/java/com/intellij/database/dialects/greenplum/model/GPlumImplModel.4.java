package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicTrigger;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Packs five booleans, the fire mode and the trigger turn into _compact0. Each property owns one
   * shift and mask pair: bits 9, 8, 7, 6 and 5 (masks 512, 256, 128, 64, 32) hold surrogate,
   * scripted, quoted, outdated and invalid. Bits 3–4 (mask 24 = 0b11000) hold the fire mode, and
   * bits 0–2 (mask 7) hold the turn. The masks must stay disjoint, and every getter and setter
   * must repeat the pair used in the initializer.
   */
  abstract static class LightRuleBase extends LightBaseRegularElement implements GPlumRule {
    // Boolean and enum properties packed into bit ranges of a single short
    private short _compact0 = (short)(
      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
      | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgFireMode.ORIGIN), 3, 24)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 7));

    /**
     * Long.MIN_VALUE marks an object id that was never set; exportProperties omits it and
     * importProperties restores it when the key is absent.
     */
    private long myObjectId = Long.MIN_VALUE;

    public long getObjectId() {
      return myObjectId;
    }

    public void setObjectId(long objectId) {
      // Every setter calls checkFrozen before assigning, so a frozen element is rejected before
      // any field changes.
      checkFrozen();
      myObjectId = objectId;
    }

    /**
     * Defaults to NO_NAME, which export skips. The setter goes through deduplicate the same way as
     * this initializer.
     */
    @NotNull
    private String myName = deduplicate(ModelConsts.NO_NAME);

    @NotNull
    public String getName() {
      final String myName = this.myName;
      if (myName == null) {
        $$$reportNull$$$0(10);
      }
      return myName;
    }

    public void setName(@NotNull String name) {
      // A null here breaks the @NotNull contract and is reported before checkFrozen runs.
      if (name == null) {
        $$$reportNull$$$0(11);
      }
      checkFrozen();
      myName = deduplicate(name);
    }

    public boolean isNameSurrogate() {
      // Reads only bit 9 (mask 512); writing any other flag leaves this bit untouched.
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
    }

    public void setNameSurrogate(boolean nameSurrogate) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 9, 512);
    }

    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
    }

    public void setNameScripted(boolean nameScripted) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 8, 256);
    }

    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
    }

    public void setNameQuoted(boolean nameQuoted) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 7, 128);
    }

    @Nullable
    private String myComment = null;

    @Nullable
    public String getComment() {
      return myComment;
    }

    public void setComment(@Nullable String comment) {
      checkFrozen();
      myComment = deduplicateNullable(comment);
    }

    /**
     * Whether this element should be considered outdated.
     */
    public boolean isOutdated() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
    }

    /**
     * Whether this element should be considered outdated.
     */
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 6, 64);
    }

    private int mySourceTextLength = 0;

    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    public void setSourceTextLength(int sourceTextLength) {
      checkFrozen();
      mySourceTextLength = sourceTextLength;
    }

    @NotNull
    private List<SourceError> myErrors = immutable(Collections.<SourceError>emptyList());

    @NotNull
    public List<SourceError> getErrors() {
      final List<SourceError> myErrors = this.myErrors;
      if (myErrors == null) {
        $$$reportNull$$$0(12);
      }
      return myErrors;
    }

    /**
     * The list is stored through immutable(...), so callers cannot change the stored errors
     * through the getter.
     */
    public void setErrors(@Nullable List<SourceError> errors) {
      checkFrozen();
      myErrors = immutable(errors);
    }

    /**
     * Arrays.asList gives a fixed-size view over the caller's array.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    public boolean isInvalid() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
    }

    public void setInvalid(boolean invalid) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 5, 32);
    }

    private long myStateNumber = 0L;

    public long getStateNumber() {
      return myStateNumber;
    }

    public void setStateNumber(long stateNumber) {
      checkFrozen();
      myStateNumber = stateNumber;
    }

    @Nullable
    public TrigTurn getTurn() {
      // Turn takes three bits (mask 7) and includes the null state, so it can be unset, unlike the
      // fire mode.
      return PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 7), TrigTurn.class);
    }

    public void setTurn(@Nullable TrigTurn turn) {
      checkFrozen();
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactNullableEnum(turn), 0, 7);
    }

    @NotNull
    private Set<TrigEvent> myEvents = immutable(Collections.<TrigEvent>emptySet());

    @NotNull
    public Set<TrigEvent> getEvents() {
      final Set<TrigEvent> myEvents = this.myEvents;
      if (myEvents == null) {
        $$$reportNull$$$0(13);
      }
      return myEvents;
    }

    public void setEvents(@Nullable Set<TrigEvent> events) {
      checkFrozen();
      myEvents = immutable(events);
    }

    @NotNull
    public PgFireMode getFireMode() {
      @SuppressWarnings("ConstantConditions") final PgFireMode pgFireMode = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 24), PgFireMode.class);
      if (pgFireMode == null) {
        $$$reportNull$$$0(14);
      }
      return pgFireMode;
    }

    public void setFireMode(@NotNull PgFireMode fireMode) {
      if (fireMode == null) {
        $$$reportNull$$$0(15);
      }
      checkFrozen();
      // The fire mode is non-null, and its default ORIGIN is packed into the initial _compact0
      // value.
      _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(fireMode), 3, 24);
    }

    public boolean hasChildren() {
      return false;
    }

    /**
     * Writes only values that differ from their defaults. The skipped defaults are exactly the
     * fallbacks importProperties uses, so an export followed by an import restores the same state.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(16);
      }
      final long objectId = getObjectId();
      if (objectId != Long.MIN_VALUE) {
        consumer.accept("ObjectId", PropertyConverter.export(objectId));
      }
      final String name = getName();
      if (name != null && !(eq(name, ModelConsts.NO_NAME))) {
        consumer.accept("Name", PropertyConverter.export(name));
      }
      final boolean nameSurrogate = isNameSurrogate();
      if (nameSurrogate) {
        consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
      }
      final boolean nameScripted = isNameScripted();
      if (nameScripted) {
        consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
      }
      final boolean nameQuoted = isNameQuoted();
      if (nameQuoted) {
        consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
      }
      final String comment = getComment();
      if (comment != null) {
        consumer.accept("Comment", PropertyConverter.export(comment));
      }
      final boolean outdated = isOutdated();
      if (outdated) {
        consumer.accept("Outdated", PropertyConverter.export(outdated));
      }
      final int sourceTextLength = getSourceTextLength();
      if (sourceTextLength != 0) {
        consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
      }
      final List<SourceError> errors = getErrors();
      if (!(errors.isEmpty())) {
        consumer.accept("Errors", PropertyConverter.exportListOfSourceError(errors));
      }
      final boolean invalid = isInvalid();
      if (invalid) {
        consumer.accept("Invalid", PropertyConverter.export(invalid));
      }
      final long stateNumber = getStateNumber();
      if (stateNumber != 0L) {
        consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
      }
      final TrigTurn turn = getTurn();
      if (turn != null) {
        consumer.accept("Turn", PropertyConverter.export(turn));
      }
      final Set<TrigEvent> events = getEvents();
      if (!(events.isEmpty())) {
        consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(events));
      }
      final PgFireMode fireMode = getFireMode();
      if (fireMode != null && !(eq(fireMode, PgFireMode.ORIGIN))) {
        consumer.accept("FireMode", PropertyConverter.export(fireMode));
      }
    }

    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(17);
      }
      importProperties(this, _properties);
    }

    /**
     * Assigns every property, and an absent key resets it to its default. Importing into a reused
     * object therefore clears stale values, and the object must not be frozen yet.
     */
    static void importProperties(@NotNull GPlumRule _obj, @NotNull Map<String, String> _properties) {
      if (_obj == null) {
        $$$reportNull$$$0(18);
      }
      if (_properties == null) {
        $$$reportNull$$$0(19);
      }
      final String objectId = _properties.get("ObjectId");
      final String name = _properties.get("Name");
      final String nameSurrogate = _properties.get("NameSurrogate");
      final String nameScripted = _properties.get("NameScripted");
      final String nameQuoted = _properties.get("NameQuoted");
      final String comment = _properties.get("Comment");
      final String outdated = _properties.get("Outdated");
      final String sourceTextLength = _properties.get("SourceTextLength");
      final String errors = _properties.get("Errors");
      final String invalid = _properties.get("Invalid");
      final String stateNumber = _properties.get("StateNumber");
      final String turn = _properties.get("Turn");
      final String events = _properties.get("Events");
      final String fireMode = _properties.get("FireMode");
      // ObjectId falls back to Long.MIN_VALUE, not 0, to match the unset marker that export skips.
      _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
      _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
      _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
      _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
      _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
      _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
      _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
      _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
      _obj.setErrors(errors != null ? PropertyConverter.importListOfSourceError(errors) : Collections.<SourceError>emptyList());
      _obj.setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
      _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
      _obj.setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
      _obj.setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.<TrigEvent>emptySet());
      // Fire mode is parsed by the Postgres/Greenplum converter, not PropertyConverter; a missing
      // key yields ORIGIN.
      _obj.setFireMode(fireMode != null ? PgGPlumBasePropertyConverter.importPgFireMode(fireMode) : PgFireMode.ORIGIN);
    }

    /**
     * Sorted by constant name. _DEFAULTS is read by the same index, so both arrays must change
     * together and stay the same length (14).
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, ERRORS, EVENTS, FIRE_MODE, INVALID, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, SOURCE_TEXT_LENGTH, STATE_NUMBER, TURN};
    /**
     * Each entry must equal the field initializer and the import fallback of the matching
     * property, or export would drop non-default values.
     */
    static final Object[] _DEFAULTS = {null, Collections.<SourceError>emptyList(), Collections.<TrigEvent>emptySet(), PgFireMode.ORIGIN,false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, 0, 0L, null};
    static final long _INTERNAL = 4638L;
    /**
     * Rules declare no references; this is null, not an empty array.
     */
    static final BasicMetaReference<GPlumRule, ?>[] _REFERENCES = null;
  }

  /**
   * A trigger that stands outside the model tree. It has no parent, schema, database or child
   * families, and most derived properties are computed by GPlumGeneratedModelUtil.
   */
  abstract static class LightTriggerBase extends LightBaseRegularElement implements GPlumTrigger {
    @Override
    @NotNull
    public ObjectKind getKind() {
      final ObjectKind objectKind = ObjectKind.TRIGGER;
      if (objectKind == null) {
        $$$reportNull$$$0(0);
      }
      return objectKind;
    }

    /**
     * Always null, so code that walks up from this trigger stops here.
     */
    @Nullable
    public GPlumLikeStoredTable getParent() {
      return null;
    }

    @Nullable
    public ModNamingIdentifyingFamily<GPlumTrigger> getParentFamily() {
      return null;
    }

    public BasicDatabase getDatabase() {
      return null;
    }

    public GPlumSchema getSchema() {
      return null;
    }

    /**
     * Always empty, matching the empty getFamilies below.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      final List<ObjectKind> list = Collections.emptyList();
      if (list == null) {
        $$$reportNull$$$0(1);
      }
      return list;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      final List<ModFamily<? extends BasicModElement>> list = Collections.emptyList();
      if (list == null) {
        $$$reportNull$$$0(2);
      }
      return list;
    }

    /**
     * Stores a hash supplied by subclasses through setStoredHashCode; nothing here computes it.
     */
    private int myHashCode;

    protected void setStoredHashCode(int hash) {
      myHashCode = hash;
    }

    public int getStoredHashCode() {
      return myHashCode;
    }

    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    public String identity() {
      // The identity includes surrogate names by default.
      return identity(true);
    }

    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      // The cast selects the helper overload for that type and throws ClassCastException if this
      // object does not implement it.
      return GPlumGeneratedModelUtil.getPredecessors((BasicColumniation) this);
    }

    @NotNull
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      // Same cast rule as getPredecessors, here for BasicTrigger.
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicTrigger) this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    public boolean isDisabled() {
      return GPlumGeneratedModelUtil.isDisabled(this);
    }

    public void setDisabled(boolean disabled) {
      GPlumGeneratedModelUtil.setDisabled(this, disabled);
    }

    @NotNull
    public List<String> getColNames() {
      final List<String> colNames = GPlumGeneratedModelUtil.getColNames(this);
      if (colNames == null) {
        $$$reportNull$$$0(8);
      }
      return colNames;
    }

    public void setColNames(@NotNull List<String> colNames) {
      if (colNames == null) {
        $$$reportNull$$$0(9);
      }
      GPlumGeneratedModelUtil.setColNames(this, colNames);
    }

    /**
     * Arrays.asList passes a fixed-size view over the caller's array to the helper.
     */
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }

    @Nullable
    public String getCondition() {
      return GPlumGeneratedModelUtil.getCondition((BasicTrigger) this);
    }

    public void setCondition(@Nullable String condition) {
      GPlumGeneratedModelUtil.setCondition(this, condition);
    }

    /**
     * This is read-only here; no setter is defined in this class.
     */
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    // Boolean and enum properties packed into bit ranges of a single short
    private short _compact0 = (short)(
      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
      | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
      | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgFireMode.ORIGIN), 3, 24)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 7));

    private long myObjectId = Long.MIN_VALUE;

    public long getObjectId() {
      return myObjectId;
    }

    public void setObjectId(long objectId) {
      checkFrozen();
      myObjectId = objectId;
    }

    @NotNull
    private String myName = deduplicate(ModelConsts.NO_NAME);

    @NotNull
    public String getName() {
      final String myName = this.myName;
      if (myName == null) {
        $$$reportNull$$$0(10);
      }
      return myName;
    }

    public void setName(@NotNull String name) {
      if (name == null) {
        $$$reportNull$$$0(11);
      }
      checkFrozen();
      myName = deduplicate(name);
    }

    public boolean isNameSurrogate() {
      // In this class the surrogate flag sits at bit 8 (mask 256), whereas the rule layout uses
      // bit 9 (mask 512). The shift and mask pairs cannot be copied between the two classes.
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
    }

  }

}
