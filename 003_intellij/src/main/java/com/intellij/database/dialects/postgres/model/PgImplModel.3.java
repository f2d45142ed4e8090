package com.intellij.database.dialects.postgres.model;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgFireMode;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.properties.PropertyConverter.*;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * A light check has no parent, schema, database or child families. Each of these accessors
   * returns null or an empty list, and callers must handle that.
   */
  abstract static class LightCheckBase extends LightBaseRegularElement implements PgCheck {
    private int myHashCode;

    
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.CHECK;
    }

    
    @Override
    public @Nullable PgTable getParent() {
      return null;
    }

    
    @Override
    public @Nullable ModNamingIdentifyingFamily<PgCheck> getParentFamily() {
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

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // The unchecked cast only widens the element type of an empty list, so it cannot fail at
      // runtime.
      return (List<ObjectKind>)Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return (List<? extends ModFamily<? extends BasicModElement>>)Collections.<ModFamily<? extends BasicModElement>>emptyList();
    }
    
    /**
     * The hash code is stored, not computed from the properties. Changing a property does not
     * update it.
     */
    protected void setStoredHashCode(int code) {
      myHashCode = code;
    }

    public int getStoredHashCode() {
      return myHashCode;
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
     * The no-argument identity includes surrogate names.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicColumniation)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }


    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicCheck)this);
    }

    public @NotNull String identity(boolean isWithSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, isWithSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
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
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }
    

    // boolean properties packed one per bit
    private byte _compact0 = (byte)(
        prepareCompact(compactBoolean(false), 5, 1 << 5) |
        prepareCompact(compactBoolean(false), 4, 1 << 4) |
        prepareCompact(compactBoolean(false), 3, 1 << 3) |
        prepareCompact(compactBoolean(false), 2, 1 << 2) |
        prepareCompact(compactBoolean(false), 1, 1 << 1) |
        prepareCompact(compactBoolean(false), 0, 1 << 0));
    /**
     * Long.MIN_VALUE means the object id is unset. exportProperties and importProperties both use
     * this same value.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // checkFrozen runs before the field changes. If it throws, the element keeps its previous
      // value.
      checkFrozen();
      myObjectId = objectId;
    }

    /**
     * A new check has the placeholder name NO_NAME, which exportProperties treats as "no name" and
     * does not write.
     */
    private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      checkFrozen();
      // The stored string is the deduplicated one, not the argument, so callers should not rely on
      // getting the same instance back.
      myName = PgImplModel.deduplicate(name);
    }

    @Override
    public boolean isNameSurrogate() {
      return extractBoolean(extractCompact(_compact0, 5, 1 << 5));
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      checkFrozen();
      // Both the shift and the mask name bit 5. The other five flags in the byte are left as they
      // are.
      _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameSurrogate), 5, 1 << 5);
    }

    @Override
    public boolean isNameScripted() {
      return extractBoolean(extractCompact(_compact0, 4, 1 << 4));
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      checkFrozen();
      _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameScripted), 4, 1 << 4);
    }

    @Override
    public boolean isNameQuoted() {
      return extractBoolean(extractCompact(_compact0, 3, 1 << 3));
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      checkFrozen();
      _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameQuoted), 3, 1 << 3);
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      checkFrozen();
      myComment = PgImplModel.deduplicateNullable(comment);
    }

    @Override
    public boolean isOutdated() {
      return extractBoolean(extractCompact(_compact0, 2, 1 << 2));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (byte)applyCompact(_compact0, compactBoolean(outdated), 2, 1 << 2);
    }

    /**
     * Zero is the unset state number, so it is not exported.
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

    /**
     * An empty, non-null list is the default. getColNames never returns null, because setColNames
     * also sends null input through PgImplModel.immutable.
     */
    private @NotNull List<String> myColNames = PgImplModel.immutable(Collections.<String>emptyList());

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> colNames) {
      checkFrozen();
      myColNames = PgImplModel.immutable(colNames);
    }

    /**
     * Varargs convenience. The array is wrapped and then passed through the same immutable
     * conversion as the List overload.
     */
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public boolean isDeferrable() {
      return extractBoolean(extractCompact(_compact0, 1, 1 << 1));
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      checkFrozen();
      _compact0 = (byte)applyCompact(_compact0, compactBoolean(deferrable), 1, 1 << 1);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return extractBoolean(extractCompact(_compact0, 0, 1 << 0));
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      checkFrozen();
      _compact0 = (byte)applyCompact(_compact0, compactBoolean(initiallyDeferred), 0, 1 << 0);
    }

    private @Nullable String myPredicate = null;

    @Override
    public @Nullable String getPredicate() {
      return myPredicate;
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      checkFrozen();
      myPredicate = PgImplModel.deduplicateNullable(predicate);
    }

    /**
     * A check never has children, which matches its empty family list.
     */
    public boolean hasChildren() {
      return false;
    }
    

    /**
     * Only values that differ from their defaults are written: ObjectId other than Long.MIN_VALUE,
     * a name other than NO_NAME, true flags, a non-null comment or predicate, a non-zero state
     * number and a non-empty column list. An element with every default exports nothing.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      final long objectId = getObjectId();
      if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", export(objectId));
      final @NotNull String name = getName();
      if (name != null && !eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", export(name));
      final boolean nameSurrogate = isNameSurrogate();
      if (nameSurrogate) consumer.accept("NameSurrogate", export(nameSurrogate));
      final boolean nameScripted = isNameScripted();
      if (nameScripted) consumer.accept("NameScripted", export(nameScripted));
      final boolean nameQuoted = isNameQuoted();
      if (nameQuoted) consumer.accept("NameQuoted", export(nameQuoted));
      final @Nullable String comment = getComment();
      if (comment != null) consumer.accept("Comment", export(comment));
      final boolean outdated = isOutdated();
      if (outdated) consumer.accept("Outdated", export(outdated));
      final long stateNumber = getStateNumber();
      if (stateNumber != 0L) consumer.accept("StateNumber", export(stateNumber));
      final @NotNull List<String> colNames = getColNames();
      if (!colNames.isEmpty()) consumer.accept("ColNames", exportListOfString(colNames));
      final boolean deferrable = isDeferrable();
      if (deferrable) consumer.accept("Deferrable", export(deferrable));
      final boolean initiallyDeferred = isInitiallyDeferred();
      if (initiallyDeferred) consumer.accept("InitiallyDeferred", export(initiallyDeferred));
      final @Nullable String predicate = getPredicate();
      if (predicate != null) consumer.accept("Predicate", export(predicate));
    }

    @Override
    public void importProperties(@NotNull Map<String,String> _properties) {
      importProperties(this, _properties);
    }

    /**
     * Static and typed to PgCheck, so it can fill any PgCheck, not only this class. Every setter
     * is called, so properties missing from the map are reset to their defaults instead of kept. A
     * map that holds only "Name" therefore clears the comment, the columns and every flag.
     */
    static void importProperties(@NotNull PgCheck _obj, @NotNull Map<String,String> _properties) {
      final String objectId = _properties.get("ObjectId");
      final String name = _properties.get("Name");
      final String nameSurrogate = _properties.get("NameSurrogate");
      final String nameScripted = _properties.get("NameScripted");
      final String nameQuoted = _properties.get("NameQuoted");
      final String comment = _properties.get("Comment");
      final String outdated = _properties.get("Outdated");
      final String stateNumber = _properties.get("StateNumber");
      final String colNames = _properties.get("ColNames");
      final String deferrable = _properties.get("Deferrable");
      final String initiallyDeferred = _properties.get("InitiallyDeferred");
      final String predicate = _properties.get("Predicate");
      // All keys are read before any setter runs. The first setter to reject the call, through
      // checkFrozen, stops the import before any property has changed.
      _obj.setObjectId(objectId != null ? importLong(objectId) : Long.MIN_VALUE);
      _obj.setName(name != null ? importString(name) : ModelConsts.NO_NAME);
      _obj.setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
      _obj.setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
      _obj.setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
      _obj.setComment(comment != null ? importString(comment) : null);
      _obj.setOutdated(outdated != null ? importBoolean(outdated) : false);
      _obj.setStateNumber(stateNumber != null ? importLong(stateNumber) : 0l);
      _obj.setColNames(colNames != null ? importListOfString(colNames) : Collections.<String>emptyList());
      _obj.setDeferrable(deferrable != null ? importBoolean(deferrable) : false);
      _obj.setInitiallyDeferred(initiallyDeferred != null ? importBoolean(initiallyDeferred) : false);
      _obj.setPredicate(predicate != null ? importString(predicate) : null);
    }
    
    /**
     * Position matters: entry i here pairs with entry i of _DEFAULTS. Both lists follow the
     * property names in alphabetical order, so a new property goes into both arrays at the same
     * index.
     */
    final static BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
      COL_NAMES,
      COMMENT,
      DEFERRABLE,
      INITIALLY_DEFERRED,
      NAME,
      NAME_QUOTED,
      NAME_SCRIPTED,
      NAME_SURROGATE,
      OBJECT_ID,
      OUTDATED,
      PREDICATE,
      STATE_NUMBER,
    };

    /**
     * Each value must equal the default that exportProperties skips and importProperties falls
     * back to. If it differs, a value that is written out will not come back the same.
     */
    final static Object[] _DEFAULTS = new Object[]{
      Collections.emptyList(),
      null,
      false,
      false,
      ModelConsts.NO_NAME,
      false,
      false,
      false,
      Long.MIN_VALUE,
      false,
      null,
      0L,
    };
    final static long _INTERNAL = 13;
    final static BasicMetaReference<PgCheck, ?>[] _REFERENCES = null;
    
  }

  abstract static class LightRuleBase extends LightBaseRegularElement implements PgRule {
    private int myHashCode;

    
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.RULE;
    }

    
    /**
     * A light rule has no parent table, family, database or schema, so these accessors return
     * null.
     */
    @Override
    public @Nullable PgLikeStoredTable getParent() {
      return null;
    }

    
    @Override
    public @Nullable ModNamingIdentifyingFamily<PgRule> getParentFamily() {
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

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return (List<ObjectKind>)Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return (List<? extends ModFamily<? extends BasicModElement>>)Collections.<ModFamily<? extends BasicModElement>>emptyList();
    }
    
    protected void setStoredHashCode(int code) {
      myHashCode = code;
    }

    public int getStoredHashCode() {
      return myHashCode;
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
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicColumniation)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }


    /**
     * The display order is calculated through the trigger overload, because this is cast to
     * BasicTrigger.
     */
    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicTrigger)this);
    }

    public @NotNull String identity(boolean isWithSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, isWithSurrogate);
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
     * Varargs convenience that forwards to the List overload, which hands the list to
     * PgGeneratedModelUtil.
     */
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public @Nullable String getCondition() {
      return PgGeneratedModelUtil.getCondition((BasicTrigger)this);
    }

    @Override
    public void setCondition(@Nullable String condition) {
      PgGeneratedModelUtil.setCondition(this, condition);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }
    

    // bits 5-9 hold boolean flags, bits 3-4 the fire mode, bits 0-2 a nullable enum
    private short _compact0 = (short)(
        prepareCompact(compactBoolean(false), 9, 1 << 9) |
        prepareCompact(compactBoolean(false), 8, 1 << 8) |
        prepareCompact(compactBoolean(false), 7, 1 << 7) |
        prepareCompact(compactBoolean(false), 6, 1 << 6) |
        prepareCompact(compactBoolean(false), 5, 1 << 5) |
        prepareCompact(compactEnum(PgFireMode.ORIGIN), 3, 3 << 3) |
        prepareCompact(compactNullableEnum(null), 0, 7 << 0));
    /**
     * The same unset object-id value as in LightCheckBase.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }
  }
}
