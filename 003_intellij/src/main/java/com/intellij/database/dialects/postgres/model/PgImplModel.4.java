package com.intellij.database.dialects.postgres.model;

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

final class PgImplModel extends BaseModel implements PgModel {

  abstract static class LightRuleBase extends BaseModel.LightBaseRegularElement implements PgRule {

    @Override
    public void setObjectId(long objectId) {
      checkFrozen();
      myObjectId = objectId;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      // Names always pass through deduplicate, the same as the field initializer.
      checkFrozen();
      myName = PgImplModel.deduplicate(name);
    }

    @Override
    public boolean isNameSurrogate() {
      // _compact0 layout for rules: bits 0-2 turn, bits 3-4 fire mode, bit 5 invalid, 6 outdated,
      // 7 quoted, 8 scripted, 9 surrogate. Every mask is the field width shifted by its offset, so
      // 512 = 1 << 9.
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      checkFrozen();
      // The offset and mask must stay the same as in the getter. Any other pair would read or
      // overwrite a neighbouring flag. Bit 9 is the highest one used, so the value still fits in a
      // short.
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 9, 512);
    }

    @Override
    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 8, 256);
    }

    @Override
    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 7, 128);
    }

    @Nullable
    @Override
    public String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      checkFrozen();
      // Comments use the nullable variant because null is the default comment.
      myComment = PgImplModel.deduplicateNullable(comment);
    }

    @Override
    public boolean isOutdated() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 6, 64);
    }

    @Override
    public int getSourceTextLength() {
      return mySourceTextLength;
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      checkFrozen();
      mySourceTextLength = sourceTextLength;
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return myErrors;
    }

    @Override
    public void setErrors(@Nullable List<SourceError> errors) {
      checkFrozen();
      // The stored list is always the result of immutable, never the caller's own list.
      myErrors = immutable(errors);
    }

    public void setErrors(SourceError... errors) {
      // The varargs array is wrapped by Arrays.asList and then made immutable by the list
      // overload.
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isInvalid() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
    }

    @Override
    public void setInvalid(boolean invalid) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 5, 32);
    }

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
    public @Nullable TrigTurn getTurn() {
      // Three bits (mask 7) hold the turn code. The nullable variant is used because a rule may
      // have no turn at all.
      return (TrigTurn)PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 7), TrigTurn.class);
    }

    @Override
    public void setTurn(@Nullable TrigTurn turn) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactNullableEnum(turn), 0, 7);
    }

    @Override
    public @NotNull Set<TrigEvent> getEvents() {
      return myEvents;
    }

    @Override
    public void setEvents(@Nullable Set<TrigEvent> events) {
      checkFrozen();
      // The stored set is always the result of immutable, never the caller's own set.
      myEvents = immutable(events);
    }

    @Override
    public @NotNull PgFireMode getFireMode() {
      // Mask 24 is 0b11 << 3: two bits, so at most four fire-mode codes fit in this field.
      return (PgFireMode)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 24), PgFireMode.class);
    }

    @Override
    public void setFireMode(@NotNull PgFireMode fireMode) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(fireMode), 3, 24);
    }

    public boolean hasChildren() {
      // A rule never reports child elements.
      return false;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      long objectId;
      String name;
      boolean nameSurrogate;
      boolean nameScripted;
      boolean nameQuoted;
      String comment;
      boolean outdated;
      int sourceTextLength0;
      List<SourceError> errors0;
      boolean invalid0;
      long stateNumber0;
      TrigTurn turn;
      Set<TrigEvent> events0;
      PgFireMode fireMode;
      // Only values that differ from the defaults are written, which keeps the export sparse.
      // Long.MIN_VALUE is the "no object id" value, and importProperties restores it when the key
      // is absent.
      if ((objectId = getObjectId()) != Long.MIN_VALUE) {
        consumer.accept("ObjectId", PropertyConverter.export(objectId));
      }

      // NO_NAME is the default name. It is left out here, and import puts it back.
      if ((name = getName()) != null && !eq(name, ModelConsts.NO_NAME)) {
        consumer.accept("Name", PropertyConverter.export(name));
      }

      if ((nameSurrogate = isNameSurrogate())) {
        consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
      }

      if ((nameScripted = isNameScripted())) {
        consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
      }

      if ((nameQuoted = isNameQuoted())) {
        consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
      }

      if ((comment = getComment()) != null) {
        consumer.accept("Comment", PropertyConverter.export(comment));
      }

      if ((outdated = isOutdated())) {
        consumer.accept("Outdated", PropertyConverter.export(outdated));
      }

      if ((sourceTextLength0 = getSourceTextLength()) != 0) {
        consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength0));
      }

      // The list is dereferenced without a null check. getErrors is declared @NotNull, and the
      // field is always assigned through immutable.
      if (!(errors0 = this.getErrors()).isEmpty()) {
        consumer.accept("Errors", PropertyConverter.exportListOfSourceError(errors0));
      }

      if ((invalid0 = isInvalid())) {
        consumer.accept("Invalid", PropertyConverter.export(invalid0));
      }

      if ((stateNumber0 = getStateNumber()) != 0L) {
        consumer.accept("StateNumber", PropertyConverter.export(stateNumber0));
      }

      if ((turn = this.getTurn()) != null) {
        consumer.accept("Turn", PropertyConverter.export(turn));
      }

      if (!(events0 = this.getEvents()).isEmpty()) {
        consumer.accept("Events", PropertyConverter.exportSetOfTrigEvent(events0));
      }

      // ORIGIN is the default fire mode, so it is never exported.
      if ((fireMode = this.getFireMode()) != null && !eq(fireMode, PgFireMode.ORIGIN)) {
        consumer.accept("FireMode", PropertyConverter.export(fireMode));
      }
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      importProperties(this, _properties);
    }

    /**
     * Every property is set, not only those present in the map, so keys missing from the map reset
     * the object to the defaults. These defaults must match the field initializers, the skips in
     * exportProperties and _DEFAULTS, or a round trip changes values. Each setter runs checkFrozen
     * first.
     */
    static void importProperties(@NotNull PgRule _obj, @NotNull Map<String, String> _properties) {
      String objectId = _properties.get("ObjectId");
      String name = _properties.get("Name");
      String nameSurrogate = _properties.get("NameSurrogate");
      String nameScripted = _properties.get("NameScripted");
      String nameQuoted = _properties.get("NameQuoted");
      String comment = _properties.get("Comment");
      String outdated = _properties.get("Outdated");
      String sourceTextLength = _properties.get("SourceTextLength");
      String errors = _properties.get("Errors");
      String invalid = _properties.get("Invalid");
      String stateNumber = _properties.get("StateNumber");
      String turn = _properties.get("Turn");
      String events = _properties.get("Events");
      String fireMode = _properties.get("FireMode");
      // An absent key gives the same value the field starts with.
      _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
      _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
      _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
      _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
      _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
      _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
      _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
      _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
      _obj.setErrors(errors != null ? PropertyConverter.importListOfSourceError(errors) : Collections.emptyList());
      _obj.setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
      _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
      _obj.setTurn(turn != null ? PropertyConverter.importTrigTurn(turn) : null);
      _obj.setEvents(events != null ? PropertyConverter.importSetOfTrigEvent(events) : Collections.emptySet());
      // The fire mode is parsed by the Greenplum-base converter, not by PropertyConverter.
      _obj.setFireMode(fireMode != null ? PgGPlumBasePropertyConverter.importPgFireMode(fireMode) : PgFireMode.ORIGIN);
    }

    /**
     * The entries are sorted by property name. _DEFAULTS is matched to this array by position, so
     * both arrays must be reordered together.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRuleBase.COMMENT,LightRuleBase.ERRORS,LightRuleBase.EVENTS,LightRuleBase.FIRE_MODE,LightRuleBase.INVALID,LightRuleBase.NAME,LightRuleBase.NAME_QUOTED,LightRuleBase.NAME_SCRIPTED,LightRuleBase.NAME_SURROGATE,LightRuleBase.OBJECT_ID,LightRuleBase.OUTDATED,LightRuleBase.SOURCE_TEXT_LENGTH,LightRuleBase.STATE_NUMBER,LightRuleBase.TURN};

    /**
     * Index i is the default for _PROPERTIES[i]. For example, index 9 is OBJECT_ID, whose default
     * is Long.MIN_VALUE.
     */
    static final Object[] _DEFAULTS = {null,Collections.emptyList(),Collections.emptySet(),PgFireMode.ORIGIN,false,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,false,0,0L,null};

    private long myObjectId = Long.MIN_VALUE;

    @NotNull
    private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

    @Nullable
    private String myComment = null;

    private int mySourceTextLength = 0;

    @NotNull
    private List<SourceError> myErrors = PgImplModel.immutable(Collections.emptyList());

    private long myStateNumber = 0L;

    @NotNull
    private Set<TrigEvent> myEvents = PgImplModel.immutable(Collections.emptySet());

    static final long _INTERNAL = 4638L;

    /**
     * Rules declare no meta references. The value is null, not an empty array.
     */
    static final BasicMetaReference<PgRule, ?>[] _REFERENCES = null;
  }

  abstract static class LightTriggerBase extends BaseModel.LightBaseRegularElement implements PgTrigger {

    @Override
    public @NotNull ObjectKind getKind() {
      ObjectKind kind = ObjectKind.TRIGGER;
      return kind;
    }

    /**
     * This light trigger is not attached to any table, so parent, parent family, database and
     * schema all return null.
     */
    @Nullable
    @Override
    public PgLikeStoredTable getParent() {
      return null;
    }

    @Nullable
    @Override
    public ModNamingIdentifyingFamily<PgTrigger> getParentFamily() {
      return null;
    }

    @Override
    public BasicDatabase getDatabase() {
      return null;
    }

    @Override
    public PgSchema getSchema() {
      return null;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // A trigger has no child families, so both the kinds and the families are empty.
      List<ObjectKind> kinds = Collections.emptyList();
      return kinds;
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
      return families;
    }

    /**
     * This only stores a hash code computed elsewhere. Nothing here recomputes it when properties
     * change.
     */
    protected void setStoredHashCode(int hashCode) {
      myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return myHashCode;
    }

    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The plain identity includes surrogate names.
      String identity = identity(true);
      return identity;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      // The cast to BasicColumniation is needed to pick the matching overload in
      // PgGeneratedModelUtil.
      Iterable<? extends BasicElement> predecessors = PgGeneratedModelUtil.getPredecessors((BasicColumniation) this);
      return predecessors;
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      // The cast to BasicTrigger selects the trigger-specific overload.
      String displayOrder = PgGeneratedModelUtil.calculateDisplayOrder((BasicTrigger) this);
      return displayOrder;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String identity = PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
      return identity;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      return displayName;
    }

    /**
     * The disabled state is not kept in a field here. Both the read and the write go through
     * PgGeneratedModelUtil.
     */
    @Override
    public boolean isDisabled() {
      return PgGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean disabled) {
      PgGeneratedModelUtil.setDisabled(this, disabled);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public List<String> getColNames() {
      // The cast is unchecked. The util result is treated as a list of strings without checking
      // its elements.
      List<String> colNames = (List<String>) PgGeneratedModelUtil.getColNames(this);
      return colNames;
    }

    @Override
    public void setColNames(@NotNull List<String> colNames) {
      PgGeneratedModelUtil.setColNames(this, colNames);
    }

    public void setColNames(String... colNames) {
      // The varargs array is wrapped by Arrays.asList and passed to the list overload.
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      checkFrozen();
      myObjectId = objectId;
    }

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      checkFrozen();
      myName = PgImplModel.deduplicate(name);
    }

    /**
     * The trigger layout puts the name flags at bits 9-11, not the rule's 7-9, because the
     * trigger's _compact0 reserves bits 0-8 as listed in its initializer.
     */
    @Override
    public boolean isNameSurrogate() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 2048));
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 11, 2048);
    }

    @Override
    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024));
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      checkFrozen();
      _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 10, 1024);
    }

    @Override
    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
    }

    /**
     * This is the cached value behind setStoredHashCode and getStoredHashCode.
     */
    private int myHashCode;

    // Packed flags and enums: name, outdated and invalid flags, fire mode (bits 3-4) and turn (bits 0-2).
    private short _compact0 = (short) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 2048)
        | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024)
        | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512)
        | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
        | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
        | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
        | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
        | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgFireMode.ORIGIN), 3, 24)
        | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 7));

    /**
     * Long.MIN_VALUE marks an element with no object id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @NotNull
    private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
  }

}
