package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicCheck;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * This is a detached check element. It has no parent, schema, database or child families, and it
   * keeps its own properties in fields instead of in a model tree.
   */
  abstract static class LightCheckBase extends BaseModel.LightBaseRegularElement implements GPlumCheck {
    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.CHECK;
    }

    @Nullable
    @Override
    public GPlumTable getParent() {
      // A light element is not attached to a table, so the parent is always null.
      return null;
    }

    @Nullable
    @Override
    public ModNamingIdentifyingFamily<GPlumCheck> getParentFamily() {
      return null;
    }

    @Override
    public BasicDatabase getDatabase() {
      return null;
    }

    @Override
    public GPlumSchema getSchema() {
      return null;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // An empty list here agrees with hasChildren returning false: a check owns no child
      // families.
      return Collections.emptyList();
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    private int myHashCode;

    /**
     * The hash is stored rather than computed from the fields, so the caller must set it before
     * the element is hashed.
     */
    protected void setStoredHashCode(int hashCode) {
      myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return myHashCode;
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
      // The no-argument form always includes surrogate parts in the identity.
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      // The element is cast to BasicColumniation. A concrete subclass that does not implement it
      // fails here with ClassCastException.
      return GPlumGeneratedModelUtil.getPredecessors((BasicColumniation) this);
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      // Display order is computed as for a BasicCheck, so the concrete class must implement
      // BasicCheck.
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicCheck) this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isDisabled() {
      return GPlumGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean value) {
      GPlumGeneratedModelUtil.setDisabled(this, value);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    // Packed boolean flags: name surrogate, name scripted, name quoted, outdated, deferrable, initially deferred
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                                     PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

    /**
     * Long.MIN_VALUE marks an id that was never set. Export skips it and import restores it when
     * the key is absent, so this value cannot round-trip as a real id.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // Every setter checks the frozen state first, so a frozen element rejects the change before
      // any field is touched.
      checkFrozen();
      myObjectId = objectId;
    }

    @NotNull
    private String myName = deduplicate(ModelConsts.NO_NAME);

    @NotNull
    @Override
    public String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      checkFrozen();
      // The name is stored in deduplicated form, so equal strings can share one instance across
      // the model.
      myName = deduplicate(name);
    }

    @Override
    public boolean isNameSurrogate() {
      // The name surrogate flag lives in bit 5 (mask 32) of _compact0. Each flag has its own bit,
      // and its shift and mask must agree: 1 << 5 == 32.
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
    }

    @Override
    public void setNameSurrogate(boolean isNameSurrogate) {
      checkFrozen();
      _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(isNameSurrogate), 5, 32);
    }

    @Override
    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
    }

    @Override
    public void setNameScripted(boolean isNameScripted) {
      checkFrozen();
      _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(isNameScripted), 4, 16);
    }

    @Override
    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
    }

    @Override
    public void setNameQuoted(boolean isNameQuoted) {
      checkFrozen();
      _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(isNameQuoted), 3, 8);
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
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
    }

    @Override
    public void setOutdated(boolean state) {
      checkFrozen();
      _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(state), 2, 4);
    }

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

    @NotNull
    private List<String> myColNames = immutable(Collections.<String>emptyList());

    @NotNull
    @Override
    public List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      checkFrozen();
      myColNames = immutable(colNames);
    }

    /**
     * Arrays.asList wraps the varargs array, and the list is then passed through the regular
     * setter's handling.
     */
    public void setColNames(String... value) {
      setColNames(Arrays.asList(value));
    }

    @Override
    public boolean isDeferrable() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      checkFrozen();
      _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deferrable), 1, 2);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      checkFrozen();
      // Initially deferred uses bit 0 (mask 1). With all six flags false, _compact0 is 0.
      _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(initiallyDeferred), 0, 1);
    }

    @Nullable
    private String myPredicate = null;

    @Nullable
    @Override
    public String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      checkFrozen();
      myPredicate = deduplicateNullable(predicate);
    }

    /**
     * Checks never have child elements.
     */
    public boolean hasChildren() {
      return false;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      long objectId = getObjectId();
      // Only values that differ from their defaults are written. This keeps the exported map small
      // and relies on importProperties filling the gaps.
      if (objectId != Long.MIN_VALUE) {
        consumer.accept("ObjectId", PropertyConverter.export(objectId));
      }

      String name = getName();
      // myName is never null, so only the NO_NAME placeholder is filtered out here.
      if (name != null && !eq(name,  ModelConsts.NO_NAME)) {
        consumer.accept("Name", PropertyConverter.export(name));
      }

      boolean isNameSurrogate = isNameSurrogate();
      if (isNameSurrogate) {
        consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate));
      }

      boolean isNameScripted = isNameScripted();
      if (isNameScripted) {
        consumer.accept("NameScripted", PropertyConverter.export(isNameScripted));
      }

      boolean isNameQuoted = isNameQuoted();
      if (isNameQuoted) {
        consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted));
      }

      String comment = getComment();
      if (comment != null) {
        consumer.accept("Comment", PropertyConverter.export(comment));
      }

      boolean state = isOutdated();
      if (state) {
        consumer.accept("Outdated", PropertyConverter.export(state));
      }

      long stateNumber = getStateNumber();
      if (stateNumber != 0L) {
        consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
      }

      List<String> colNames = getColNames();
      if (!colNames.isEmpty()) {
        consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
      }

      boolean deferrable = isDeferrable();
      if (deferrable) {
        consumer.accept("Deferrable", PropertyConverter.export(deferrable));
      }

      boolean initiallyDeferred = isInitiallyDeferred();
      if (initiallyDeferred) {
        consumer.accept("InitiallyDeferred", PropertyConverter.export(initiallyDeferred));
      }

      String predicate = getPredicate();
      if (predicate != null) {
        consumer.accept("Predicate", PropertyConverter.export(predicate));
      }
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      importProperties(this, _properties);
    }

    /**
     * This is static so it can fill any GPlumCheck, not only this light class. Every property is
     * set on each call, so a key missing from the map resets that property to its default rather
     * than keeping the old value.
     */
    static void importProperties(@NotNull GPlumCheck _obj, @NotNull Map<String, String> _properties) {
      String objectId = _properties.get("ObjectId");
      String name = _properties.get("Name");
      String isNameSurrogate = _properties.get("NameSurrogate");
      String isNameScripted = _properties.get("NameScripted");
      String isNameQuoted = _properties.get("NameQuoted");
      String comment = _properties.get("Comment");
      String state = _properties.get("Outdated");
      String stateNumber = _properties.get("StateNumber");
      String colNames = _properties.get("ColNames");
      String deferrable = _properties.get("Deferrable");
      String initiallyDeferred = _properties.get("InitiallyDeferred");
      String predicate = _properties.get("Predicate");

      // The fallbacks here must stay equal to the skip conditions in exportProperties. Otherwise
      // exporting and then importing would change the object.
      _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
      _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
      _obj.setNameSurrogate(isNameSurrogate != null ? PropertyConverter.importBoolean(isNameSurrogate) : false);
      _obj.setNameScripted(isNameScripted != null ? PropertyConverter.importBoolean(isNameScripted) : false);
      _obj.setNameQuoted(isNameQuoted != null ? PropertyConverter.importBoolean(isNameQuoted) : false);
      _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
      _obj.setOutdated(state != null ? PropertyConverter.importBoolean(state) : false);
      _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
      // Uses the list codec that pairs with exportListOfString. An absent key yields an empty
      // list, which export also omits.
      _obj.setColNames(colNames != null ? PropertyConverter.importListOfString(colNames) : Collections.<String>emptyList());
      _obj.setDeferrable(deferrable != null ? PropertyConverter.importBoolean(deferrable) : false);
      _obj.setInitiallyDeferred(initiallyDeferred != null ? PropertyConverter.importBoolean(initiallyDeferred) : false);
      _obj.setPredicate(predicate != null ? PropertyConverter.importString(predicate) : null);
    }

    /**
     * Entries are kept in alphabetical order, and _DEFAULTS pairs with this array by index.
     * Adding, removing or reordering a property means changing both arrays in step.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = { COL_NAMES, COMMENT, DEFERRABLE, INITIALLY_DEFERRED, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, PREDICATE, STATE_NUMBER };
    /**
     * Each default must match the field initializer and the fallback used in importProperties.
     * Export leaves out any value equal to its default, and import brings it back from here.
     */
    static final Object[] _DEFAULTS = { Collections.emptyList(), null, false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L };

    static final long _INTERNAL = 13L;

    /**
     * A check has no meta references, so this is null rather than an empty array.
     */
    static final BasicMetaReference<GPlumCheck, ?>[] _REFERENCES = null;
  }

  /**
   * Unlike the check, this class declares no property fields. Every property goes through
   * GPlumGeneratedModelUtil.
   */
  abstract static class LightRuleBase extends BaseModel.LightBaseRegularElement implements GPlumRule {
    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.RULE;
    }

    @Nullable
    @Override
    public GPlumLikeStoredTable getParent() {
      return null;
    }

    @Nullable
    @Override
    public ModNamingIdentifyingFamily<GPlumRule> getParentFamily() {
      return null;
    }

    @Override
    public BasicDatabase getDatabase() {
      return null;
    }

    @Override
    public GPlumSchema getSchema() {
      return null;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    private int myHashCode;

    protected void setStoredHashCode(int hashCode) {
      myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return myHashCode;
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
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      // Same cast as in checks: the concrete rule class must implement BasicColumniation.
      return GPlumGeneratedModelUtil.getPredecessors((BasicColumniation) this);
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      // A rule is ordered as a BasicTrigger, so the concrete class must implement BasicTrigger or
      // this throws ClassCastException.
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
    public void setDisabled(boolean value) {
      GPlumGeneratedModelUtil.setDisabled(this, value);
    }

    @NotNull
    @Override
    public List<String> getColNames() {
      return GPlumGeneratedModelUtil.getColNames(this);
    }

    @Override
    public void setColNames(@NotNull List<String> colNames) {
      // Column names are not stored here. Both reading and writing go through
      // GPlumGeneratedModelUtil.
      GPlumGeneratedModelUtil.setColNames(this, colNames);
    }

    public void setColNames(String... value) {
      setColNames(Arrays.asList(value));
    }

    @Nullable
    @Override
    public String getCondition() {
      // The condition is read through the BasicTrigger view of this rule, and the same cast
      // requirement applies.
      return GPlumGeneratedModelUtil.getCondition((BasicTrigger) this);
    }

    @Override
    public void setCondition(@Nullable String condition) {
      GPlumGeneratedModelUtil.setCondition(this, condition);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }
  }
}
