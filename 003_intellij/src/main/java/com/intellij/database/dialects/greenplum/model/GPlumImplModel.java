package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicIndex;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory lambda builds one GPlumImplModel for each text storage. getMetaModel returns this
   * shared META for every instance.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                             (storage) -> new GPlumImplModel(storage));

  protected GPlumImplModel(@NotNull ModelTextStorage textStorage) {
    super(textStorage);
  }

  @Override
  public @NotNull BasicMetaModel<GPlumModel> getMetaModel() {
    return META;
  }

  /**
   * Field initializers run only after BaseModel's constructor returns, so getRoot() returns null
   * if it is called from within that constructor.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull GPlumRoot getRoot() {
    return myRoot;
  }

  /**
   * Index element with its properties held in fields and packed flags. Parent, database, schema,
   * access method and tablespace all return null, and it exposes no child families.
   */
  abstract static class LightIndexBase extends BaseModel.LightBaseRegularElement implements GPlumIndex {
    private int myHashCode;

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.INDEX;
    }

    @Override
    public @Nullable GPlumLikeStoredTable getParent() {
      return null;
    }

    @Override
    public @Nullable ModNamingIdentifyingFamily<GPlumIndex> getParentFamily() {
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

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    /**
     * This setter does not call checkFrozen, unlike the property setters, so the stored hash code
     * can be written on a frozen element.
     */
    protected void setStoredHashCode(int code) {
      myHashCode = code;
    }

    public int getStoredHashCode() {
      return myHashCode;
    }

    @Override
    public @Nullable String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The no-argument identity always includes the surrogate part. Call identity(false) to leave
      // it out.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicColumniation)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicIndex)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isClustering() {
      return GPlumGeneratedModelUtil.isClustering(this);
    }

    @Override
    public void setClustering(boolean clustering) {
      GPlumGeneratedModelUtil.setClustering(this, clustering);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    // packed flags: bit 6 NameSurrogate, 5 NameScripted, 4 NameQuoted, 3 Outdated, 2 Unique, 1 Primary, 0 FunctionBased
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 0x40) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 0x20) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x10) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x8) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0x2) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 0x1));

    /**
     * Long.MIN_VALUE marks an id that was never set. exportProperties treats exactly this value as
     * absent, so 0 and negative ids are still exported.
     */
    private long myObjectId = Long.MIN_VALUE;

    @Override
    public long getObjectId() {
      return myObjectId;
    }

    @Override
    public void setObjectId(long objectId) {
      // Every setter calls checkFrozen before it writes, so the check runs before any state
      // changes.
      checkFrozen();
      myObjectId = objectId;
    }

    /**
     * The default and every later name both pass through deduplicate. exportProperties compares
     * the name against NO_NAME with eq, not by reference.
     */
    private @NotNull String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

    @Override
    public @NotNull String getName() {
      return myName;
    }

    @Override
    public void setName(@NotNull String name) {
      checkFrozen();
      myName = GPlumImplModel.deduplicate(name);
    }

    @Override
    public boolean isNameSurrogate() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 0x40));
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      checkFrozen();
      // In every flag accessor the mask equals 1 << shift, e.g. shift 6 with 0x40 and shift 2 with
      // 0x4. A new flag needs a free bit with a matching pair in its getter, setter and
      // initializer. The (byte) cast keeps bits 0 to 7, and all masks lie within 0x40.
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 0x40);
    }

    @Override
    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 0x20));
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 0x20);
    }

    @Override
    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 0x10);
    }

    private @Nullable String myComment = null;

    @Override
    public @Nullable String getComment() {
      return myComment;
    }

    @Override
    public void setComment(@Nullable String comment) {
      checkFrozen();
      myComment = GPlumImplModel.deduplicateNullable(comment);
    }

    @Override
    public boolean isOutdated() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 0x8);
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

    private @NotNull List<String> myColNames = GPlumImplModel.immutable(Collections.<String>emptyList());

    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }

    @Override
    public void setColNames(@Nullable List<String> value) {
      checkFrozen();
      myColNames = GPlumImplModel.immutable(value);
    }

    /**
     * The varargs form wraps the array with Arrays.asList and then goes through the list setter,
     * so it gets the same checkFrozen and immutable handling.
     */
    public void setColNames(String... values) {
      setColNames(Arrays.asList(values));
    }

    private @NotNull List<String> myIncludedColNames = GPlumImplModel.immutable(Collections.<String>emptyList());

    @Override
    public @NotNull List<String> getIncludedColNames() {
      return myIncludedColNames;
    }

    @Override
    public void setIncludedColNames(@Nullable List<String> value) {
      checkFrozen();
      myIncludedColNames = GPlumImplModel.immutable(value);
    }

    @Override
    public void setIncludedColNames(String... values) {
      setIncludedColNames(Arrays.asList(values));
    }

    private @NotNull Set<String> myReverseColNames = GPlumImplModel.immutable(Collections.<String>emptySet());

    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }

    @Override
    public void setReverseColNames(@Nullable Set<String> value) {
      checkFrozen();
      myReverseColNames = GPlumImplModel.immutable(value);
    }

    private @Nullable String myCondition = null;

    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
      checkFrozen();
      myCondition = GPlumImplModel.deduplicateNullable(condition);
    }

    @Override
    public boolean isUnique() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
    }

    @Override
    public void setUnique(boolean unique) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(unique), 2, 0x4);
    }

    @Override
    public boolean isPrimary() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
    }

    @Override
    public void setPrimary(boolean primary) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(primary), 1, 0x2);
    }

    @Override
    public boolean isFunctionBased() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 0x1));
    }

    @Override
    public void setFunctionBased(boolean functionBased) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(functionBased), 0, 0x1);
    }

    /**
     * The same Long.MIN_VALUE rule applies here: that value means unset and is left out of the
     * export.
     */
    private long myAccessMethodId = Long.MIN_VALUE;

    @Override
    public long getAccessMethodId() {
      return myAccessMethodId;
    }

    @Override
    public void setAccessMethodId(long accessMethodId) {
      checkFrozen();
      myAccessMethodId = accessMethodId;
    }

    private long myTablespaceId = Long.MIN_VALUE;

    @Override
    public long getTablespaceId() {
      return myTablespaceId;
    }

    @Override
    public void setTablespaceId(long tablespaceId) {
      checkFrozen();
      myTablespaceId = tablespaceId;
    }

    private @NotNull List<Long> myCollationIds = GPlumImplModel.immutable(Collections.<Long>emptyList());

    @Override
    public @NotNull List<Long> getCollationIds() {
      return myCollationIds;
    }

    @Override
    public void setCollationIds(@Nullable List<Long> value) {
      checkFrozen();
      myCollationIds = GPlumImplModel.immutable(value);
    }

    @Override
    public void setCollationIds(Long... values) {
      setCollationIds(Arrays.asList(values));
    }

    private @NotNull List<String> myCollationNames = GPlumImplModel.immutable(Collections.<String>emptyList());

    @Override
    public @NotNull List<String> getCollationNames() {
      return myCollationNames;
    }

    @Override
    public void setCollationNames(@Nullable List<String> value) {
      checkFrozen();
      myCollationNames = GPlumImplModel.immutable(value);
    }

    @Override
    public void setCollationNames(String... values) {
      setCollationNames(Arrays.asList(values));
    }

    private @NotNull List<Long> myClassIds = GPlumImplModel.immutable(Collections.<Long>emptyList());

    @Override
    public @NotNull List<Long> getClassIds() {
      return myClassIds;
    }

    @Override
    public void setClassIds(@Nullable List<Long> value) {
      checkFrozen();
      myClassIds = GPlumImplModel.immutable(value);
    }

    @Override
    public void setClassIds(Long... values) {
      setClassIds(Arrays.asList(values));
    }

    private @NotNull List<String> myClassNames = GPlumImplModel.immutable(Collections.<String>emptyList());

    @Override
    public @NotNull List<String> getClassNames() {
      return myClassNames;
    }

    @Override
    public void setClassNames(@Nullable List<String> value) {
      checkFrozen();
      myClassNames = GPlumImplModel.immutable(value);
    }

    @Override
    public void setClassNames(String... values) {
      setClassNames(Arrays.asList(values));
    }

    @Override
    public @Nullable GPlumAccessMethod getAccessMethod() {
      return null;
    }

    @Override
    public @Nullable GPlumTablespace getTablespace() {
      return null;
    }

    /**
     * This is false, which matches the empty getFamilies and getFamilyKinds.
     */
    public boolean hasChildren() {
      return false;
    }

    /**
     * Writes only properties that differ from the field initializers: ids other than
     * Long.MIN_VALUE, a name other than NO_NAME, true flags, a nonzero state number, non-null
     * strings and non-empty collections. If a default changes here, the matching skip test has to
     * change too. Properties reach the consumer in a fixed order.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
      long objectId = getObjectId();
      if (objectId != Long.MIN_VALUE) {
        _consumer.accept("ObjectId", PropertyConverter.export(objectId));
      }
      String name = getName();
      // An index still carrying the NO_NAME default exports no Name entry.
      if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
        _consumer.accept("Name", PropertyConverter.export(name));
      }
      boolean nameSurrogate = isNameSurrogate();
      if (nameSurrogate) {
        _consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
      }
      boolean nameScripted = isNameScripted();
      if (nameScripted) {
        _consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
      }
      boolean nameQuoted = isNameQuoted();
      if (nameQuoted) {
        _consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
      }
      String comment = getComment();
      if (comment != null) {
        _consumer.accept("Comment", PropertyConverter.export(comment));
      }
      boolean outdated = isOutdated();
      if (outdated) {
        _consumer.accept("Outdated", PropertyConverter.export(outdated));
      }
      long stateNumber = getStateNumber();
      // A state number of 0 is the default and is not exported. Only nonzero values are written.
      if (stateNumber != 0L) {
        _consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
      }
      List<String> colNames = getColNames();
      if (!colNames.isEmpty()) {
        _consumer.accept("ColNames", PropertyConverter.exportListOfString(colNames));
      }
      List<String> includedColNames = getIncludedColNames();
      if (!includedColNames.isEmpty()) {
        _consumer.accept("IncludedColNames", PropertyConverter.exportListOfString(includedColNames));
      }
      Set<String> reverseColNames = getReverseColNames();
      if (!reverseColNames.isEmpty()) {
        _consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(reverseColNames));
      }
      String condition = getCondition();
      if (condition != null) {
        _consumer.accept("Condition", PropertyConverter.export(condition));
      }
      boolean unique = isUnique();
      if (unique) {
        _consumer.accept("Unique", PropertyConverter.export(unique));
      }
      boolean primary = isPrimary();
      if (primary) {
        _consumer.accept("Primary", PropertyConverter.export(primary));
      }
      boolean functionBased = isFunctionBased();
      if (functionBased) {
        _consumer.accept("FunctionBased", PropertyConverter.export(functionBased));
      }
      long accessMethodId = getAccessMethodId();
      if (accessMethodId != Long.MIN_VALUE) {
        _consumer.accept("AccessMethodId", PropertyConverter.export(accessMethodId));
      }
      long tablespaceId = getTablespaceId();
      if (tablespaceId != Long.MIN_VALUE) {
        _consumer.accept("TablespaceId", PropertyConverter.export(tablespaceId));
      }
      List<Long> collationIds = getCollationIds();
      if (!collationIds.isEmpty()) {
        _consumer.accept("CollationIds", PropertyConverter.exportListOfLong(collationIds));
      }
      List<String> collationNames = getCollationNames();
      if (!collationNames.isEmpty()) {
        _consumer.accept("CollationNames", PropertyConverter.exportListOfString(collationNames));
      }
      List<Long> classIds = getClassIds();
      if (!classIds.isEmpty()) {
        _consumer.accept("ClassIds", PropertyConverter.exportListOfLong(classIds));
      }
      List<String> classNames = getClassNames();
      if (!classNames.isEmpty()) {
        _consumer.accept("ClassNames", PropertyConverter.exportListOfString(classNames));
      }
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Import is handled by the outer class's static importProperties, which receives this
      // element and the raw name/value map.
      GPlumImplModel.importProperties(this, _properties);
    }
  }
}
