package com.intellij.database.dialects.postgres.model;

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

/**
 * Raw collection types and unchecked casts are used across this model, so those warnings are
 * silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class PgImplModel extends BaseModel implements PgModel {
  // Dialect descriptor for PostgreSQL models. PgImplModel::new is the factory that builds a model
  // from its text storage.
  public final static @NotNull BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, (PgImplModel::new));

  protected PgImplModel(@NotNull final ModelTextStorage textStorage) {
    super(textStorage);
  }

  @Override
  public @NotNull BasicMetaModel<PgModel> getMetaModel() {
    return META;
  }

  // Field initializers run after super(textStorage) returns, so the Root receives a model whose
  // base part is already constructed.
  private final @NotNull Root myRoot = new Root(this);
  @Override
  public @NotNull PgRoot getRoot() {
    return myRoot;
  }
  // Standalone index element. It has no parent, schema, database or child families, so those
  // accessors return null or empty lists, and hasChildren is always false.
  static abstract class LightIndexBase extends BaseModel.LightBaseRegularElement implements PgIndex {
    /**
     * Defaults to 0 until a subclass stores a value through setStoredHashCode.
     */
    private int myHashCode;

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.INDEX;
    }

    @Override
    public @Nullable PgLikeStoredTable getParent() {
      return null;
    }

    @Override
    public @Nullable ModNamingIdentifyingFamily<PgIndex> getParentFamily() {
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

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    protected void setStoredHashCode(final int _hashCode) {
      myHashCode = _hashCode;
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
      // The no-argument form is always the full identity.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      // The cast selects the BasicColumniation overload of the helper. An element that does not
      // implement that type fails here with ClassCastException.
      return PgGeneratedModelUtil.getPredecessors((BasicColumniation)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // The cast selects the BasicIndex overload of the helper.
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicIndex)this);
    }

    public @NotNull String identity(final boolean _full) {
      return PgGeneratedModelUtil.identity((BasicElement)this, _full);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isClustering() {
      return PgGeneratedModelUtil.isClustering(this);
    }

    @Override
    public void setClustering(final boolean _clustering) {
      PgGeneratedModelUtil.setClustering(this, _clustering);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * Seven boolean properties are packed into this one byte. Each shift and mask pair satisfies
     * mask = 1 << shift: NameSurrogate 6/64, NameScripted 5/32, NameQuoted 4/16, Outdated 3/8,
     * Unique 2/4, Primary 1/2, FunctionBased 0/1. Every flag starts false, so the initial byte is
     * 0. Only bit 7 is still free. Any new pair must not overlap an existing one, and its getter
     * and setter must use the same pair.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

    /**
     * Long.MIN_VALUE means "not set". exportProperties omits it, so a real id equal to
     * Long.MIN_VALUE would not survive export.
     */
    private long myObjectId = Long.MIN_VALUE;
    @Override
    public long getObjectId() {
      return myObjectId;
    }
    @Override
    public void setObjectId(final long _value) {
      // Every setter checks the frozen state before assigning, so a frozen element is never partly
      // modified.
      checkFrozen();
      myObjectId = _value;
    }

    /**
     * The default and every value passed to setName go through PgImplModel.deduplicate.
     */
    private @NotNull String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
    @Override
    public @NotNull String getName() {
      return myName;
    }
    @Override
    public void setName(@NotNull final String _value) {
      checkFrozen();
      myName = PgImplModel.deduplicate(_value);
    }

    @Override
    public boolean isNameSurrogate() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
    }

    @Override
    public void setNameSurrogate(final boolean _value) {
      checkFrozen();
      // applyCompact rewrites only bit 6 and leaves the other six flags unchanged. The result is
      // cast back to byte because the helper returns a wider type.
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 6, 64);
    }

    @Override
    public boolean isNameScripted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
    }

    @Override
    public void setNameScripted(final boolean _value) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 5, 32);
    }

    @Override
    public boolean isNameQuoted() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
    }

    @Override
    public void setNameQuoted(final boolean _value) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 4, 16);
    }

    private @Nullable String myComment = null;
    @Override
    public @Nullable String getComment() {
      return myComment;
    }
    @Override
    public void setComment(@Nullable final String _value) {
      checkFrozen();
      myComment = PgImplModel.deduplicateNullable(_value);
    }

    @Override
    public boolean isOutdated() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
    }

    @Override
    public void setOutdated(final boolean _value) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 3, 8);
    }

    /**
     * 0 is the default and is not exported.
     */
    private long myStateNumber = 0;
    @Override
    public long getStateNumber() {
      return myStateNumber;
    }
    @Override
    public void setStateNumber(final long _value) {
      checkFrozen();
      myStateNumber = _value;
    }

    private @NotNull List<String> myColNames = PgImplModel.immutable(Collections.emptyList());
    @Override
    public @NotNull List<String> getColNames() {
      return myColNames;
    }
    @Override
    public void setColNames(@Nullable final List<String> _value) {
      checkFrozen();
      myColNames = PgImplModel.immutable(_value);
    }
    /**
     * Calling this with no arguments stores an empty list, which equals the default. The array is
     * wrapped with Arrays.asList and then passed through PgImplModel.immutable, like the List
     * overload.
     */
    public void setColNames(String... _values) {
      setColNames(Arrays.asList(_values));
    }

    private @NotNull List<String> myIncludedColNames = PgImplModel.immutable(Collections.emptyList());
    @Override
    public @NotNull List<String> getIncludedColNames() {
      return myIncludedColNames;
    }
    @Override
    public void setIncludedColNames(@Nullable final List<String> _value) {
      checkFrozen();
      myIncludedColNames = PgImplModel.immutable(_value);
    }
    @Override
    public void setIncludedColNames(String... _values) {
      setIncludedColNames(Arrays.asList(_values));
    }

    /**
     * This is a set, so duplicate column names collapse and no order is implied. It is exported
     * with exportSetOfString rather than the list form.
     */
    private @NotNull Set<String> myReverseColNames = PgImplModel.immutable(Collections.emptySet());
    @Override
    public @NotNull Set<String> getReverseColNames() {
      return myReverseColNames;
    }
    @Override
    public void setReverseColNames(@Nullable final Set<String> _value) {
      checkFrozen();
      myReverseColNames = PgImplModel.immutable(_value);
    }

    private @Nullable String myCondition = null;
    @Override
    public @Nullable String getCondition() {
      return myCondition;
    }
    @Override
    public void setCondition(@Nullable final String _value) {
      checkFrozen();
      myCondition = PgImplModel.deduplicateNullable(_value);
    }

    @Override
    public boolean isUnique() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
    }

    @Override
    public void setUnique(final boolean _value) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 2, 4);
    }

    @Override
    public boolean isPrimary() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
    }

    @Override
    public void setPrimary(final boolean _value) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 1, 2);
    }

    @Override
    public boolean isFunctionBased() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
    }

    @Override
    public void setFunctionBased(final boolean _value) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(_value), 0, 1);
    }

    /**
     * Long.MIN_VALUE means "no access method id". The same sentinel is used for the tablespace id.
     */
    private long myAccessMethodId = Long.MIN_VALUE;
    @Override
    public long getAccessMethodId() {
      return myAccessMethodId;
    }
    @Override
    public void setAccessMethodId(final long _value) {
      checkFrozen();
      myAccessMethodId = _value;
    }

    private long myTablespaceId = Long.MIN_VALUE;
    @Override
    public long getTablespaceId() {
      return myTablespaceId;
    }
    @Override
    public void setTablespaceId(final long _value) {
      checkFrozen();
      myTablespaceId = _value;
    }

    private @NotNull List<Long> myCollationIds = PgImplModel.immutable(Collections.emptyList());
    @Override
    public @NotNull List<Long> getCollationIds() {
      return myCollationIds;
    }
    @Override
    public void setCollationIds(@Nullable final List<Long> _value) {
      checkFrozen();
      myCollationIds = PgImplModel.immutable(_value);
    }
    @Override
    public void setCollationIds(Long... _values) {
      setCollationIds(Arrays.asList(_values));
    }

    private @NotNull List<String> myCollationNames = PgImplModel.immutable(Collections.emptyList());
    @Override
    public @NotNull List<String> getCollationNames() {
      return myCollationNames;
    }
    @Override
    public void setCollationNames(@Nullable final List<String> _value) {
      checkFrozen();
      myCollationNames = PgImplModel.immutable(_value);
    }
    @Override
    public void setCollationNames(String... _values) {
      setCollationNames(Arrays.asList(_values));
    }

    private @NotNull List<Long> myClassIds = PgImplModel.immutable(Collections.emptyList());
    @Override
    public @NotNull List<Long> getClassIds() {
      return myClassIds;
    }
    @Override
    public void setClassIds(@Nullable final List<Long> _value) {
      checkFrozen();
      myClassIds = PgImplModel.immutable(_value);
    }
    @Override
    public void setClassIds(Long... _values) {
      setClassIds(Arrays.asList(_values));
    }

    private @NotNull List<String> myClassNames = PgImplModel.immutable(Collections.emptyList());
    @Override
    public @NotNull List<String> getClassNames() {
      return myClassNames;
    }
    @Override
    public void setClassNames(@Nullable final List<String> _value) {
      checkFrozen();
      myClassNames = PgImplModel.immutable(_value);
    }
    @Override
    public void setClassNames(String... _values) {
      setClassNames(Arrays.asList(_values));
    }

    /**
     * Only the id is held. The access method object is never resolved here, so this returns null
     * even when getAccessMethodId is set.
     */
    @Override
    public @Nullable PgAccessMethod getAccessMethod() {
      return null;
    }

    /**
     * Only the id is held, so this returns null whatever getTablespaceId is.
     */
    @Override
    public @Nullable PgTablespace getTablespace() {
      return null;
    }

    public boolean hasChildren() {
      return false;
    }

    /**
     * Writes only properties that differ from their defaults: ids other than Long.MIN_VALUE, a
     * name other than NO_NAME, true flags, a non-zero state number, non-null strings and non-empty
     * collections. A missing key therefore means the default, and whatever reads this output must
     * treat it that way. The key strings form the exported text, so renaming one changes the
     * stored format.
     */
    @Override
    public void exportProperties(final @NotNull NameValueConsumer<String> _consumer) {
      {
        final long value = getObjectId();
        if (value != Long.MIN_VALUE) {
          _consumer.accept("ObjectId", PropertyConverter.export(value));
        }
      }
      {
        final String value = getName();
        // An element that still has the default NO_NAME exports no Name entry.
        if (value != null && !PgImplModel.eq(value, ModelConsts.NO_NAME)) {
          _consumer.accept("Name", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isNameSurrogate();
        if (value) {
          _consumer.accept("NameSurrogate", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isNameScripted();
        if (value) {
          _consumer.accept("NameScripted", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isNameQuoted();
        if (value) {
          _consumer.accept("NameQuoted", PropertyConverter.export(value));
        }
      }
      {
        final String value = getComment();
        if (value != null) {
          _consumer.accept("Comment", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isOutdated();
        if (value) {
          _consumer.accept("Outdated", PropertyConverter.export(value));
        }
      }
      {
        final long value = getStateNumber();
        if (value != 0) {
          _consumer.accept("StateNumber", PropertyConverter.export(value));
        }
      }
      {
        final List<String> value = getColNames();
        if (!value.isEmpty()) {
          _consumer.accept("ColNames", PropertyConverter.exportListOfString(value));
        }
      }
      {
        final List<String> value = getIncludedColNames();
        if (!value.isEmpty()) {
          _consumer.accept("IncludedColNames", PropertyConverter.exportListOfString(value));
        }
      }
      {
        final Set<String> value = getReverseColNames();
        if (!value.isEmpty()) {
          _consumer.accept("ReverseColNames", PropertyConverter.exportSetOfString(value));
        }
      }
      {
        final String value = getCondition();
        if (value != null) {
          _consumer.accept("Condition", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isUnique();
        if (value) {
          _consumer.accept("Unique", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isPrimary();
        if (value) {
          _consumer.accept("Primary", PropertyConverter.export(value));
        }
      }
      {
        final boolean value = isFunctionBased();
        if (value) {
          _consumer.accept("FunctionBased", PropertyConverter.export(value));
        }
      }
      {
        final long value = getAccessMethodId();
        if (value != Long.MIN_VALUE) {
          _consumer.accept("AccessMethodId", PropertyConverter.export(value));
        }
      }
      {
        final long value = getTablespaceId();
        if (value != Long.MIN_VALUE) {
          _consumer.accept("TablespaceId", PropertyConverter.export(value));
        }
      }
      {
        // CollationIds and CollationNames are separate lists. Nothing here keeps their lengths or
        // order in step. The same holds for ClassIds and ClassNames.
        final List<Long> value = getCollationIds();
        if (!value.isEmpty()) {
          _consumer.accept("CollationIds", PropertyConverter.exportListOfLong(value));
        }
      }
      {
        final List<String> value = getCollationNames();
        if (!value.isEmpty()) {
          _consumer.accept("CollationNames", PropertyConverter.exportListOfString(value));
        }
      }
      {
        final List<Long> value = getClassIds();
        if (!value.isEmpty()) {
          _consumer.accept("ClassIds", PropertyConverter.exportListOfLong(value));
        }
      }
      {
        final List<String> value = getClassNames();
        if (!value.isEmpty()) {
          _consumer.accept("ClassNames", PropertyConverter.exportListOfString(value));
        }
      }
    }

    @Override
    public void importProperties(@NotNull final Map<String, String> _properties) {
      // All parsing is delegated to the model-level helper, which is passed this element.
      PgImplModel.importProperties(this, _properties);
    }
  }

}
