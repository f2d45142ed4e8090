package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"ConstantConditions", "unchecked", "deprecation"})
final class GPlumImplModel extends BaseModel implements GPlumModel {
  // Registers the Greenplum model with its root meta object. The factory casts its argument, so it
  // must be given a ModelTextStorage.
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
    s -> new GPlumImplModel((ModelTextStorage)s)
  );

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    /**
     * Parallel to _DEFAULTS: entry i there is the default of property i here, so the two arrays
     * must be edited and reordered together. Both are kept sorted by property name.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES };
    /**
     * Dbms defaults to GREENPLUM and Grants to the controller's no-grants value, not null.
     */
    static final Object[] _DEFAULTS = {
      null/*DateStyle*/,
      Dbms.GREENPLUM/*Dbms*/,
      PgObjectGrantController.INSTANCE.getNoGrants()/*Grants*/,
      false/*Outdated*/,
      null/*ServerVersion*/,
      0L/*StartupTime*/,
      Collections.emptyMap()/*TimeZones*/};
    /**
     * Null means the root declares no references to other elements.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    /**
     * A tablespace is a leaf directly under the root. It reports no parent, database, schema or
     * families, and hasChildren always returns false.
     */
    static final class LightTablespace extends BaseModel.LightBaseRegularElement implements GPlumTablespace {
      private int myHashCode;

      @Override
      public @NotNull ObjectKind getKind() {
        return ObjectKind.TABLESPACE;
      }

      @Override
      public @Nullable Root getParent() { return null; }

      @Override
      public @Nullable ModNamingIdentifyingFamily<GPlumTablespace> getParentFamily() { return null; }

      @Override
      public BasicDatabase getDatabase() {
        return null;
      }

      @Override
      public BasicSchema getSchema() {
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
       * The stored hash code is a plain field set from outside. Changing the name or any other
       * property here never updates it.
       */
      protected void setStoredHashCode(int hashCode) {
        myHashCode = hashCode;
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
        return identity(true);
      }

      @Override
      public @NotNull Iterable<? extends BasicElement> getPredecessors() {
        return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
      }

      
      @Override
      public @NotNull boolean isElementSurrogate() {
        return GPlumGeneratedModelUtil.isElementSurrogate(this);
      }

      
      public @NotNull String calculateDisplayOrder() {
        return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      }
      
      /**
       * The no-argument identity() delegates here with option true.
       */
      public @NotNull String identity(boolean option) {
        return GPlumGeneratedModelUtil.identity((BasicElement)this, option);
      }

      public @NotNull String getDisplayName() {
        return GPlumGeneratedModelUtil.getDisplayName(this);
      }

      @Override
      public boolean isAutoCreated() {
        return GPlumGeneratedModelUtil.getAutoCreated(this);
      }

      // Packed flags: NameSurrogate (bit 4), NameScripted (3), NameQuoted (2), Outdated (1), Faceless (0)
      private byte _compact0 = (byte)(
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

      /**
       * Long.MIN_VALUE marks an object id that was never set. Export omits it, and import restores
       * it when the key is absent.
       */
      private long myObjectId = Long.MIN_VALUE;

      @Override
      public long getObjectId() {
        return myObjectId;
      }

      /**
       * Every setter calls checkFrozen before writing, so a frozen element is checked before any
       * field changes.
       */
      @Override
      public void setObjectId(long objectId) {
        checkFrozen();
        myObjectId = objectId;
      }

      
      /**
       * Names pass through deduplicate so equal strings can share one instance. The default
       * NO_NAME is treated as absent by exportProperties.
       */
      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

      @Override
      public @NotNull String getName() {
        return myName;
      }

      @Override
      public void setName(@NotNull String name) {
        checkFrozen();
        myName = deduplicate(name);
      }

      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
      }

      /**
       * Each flag uses its bit index and a mask of 1 << bit, here 4 and 16. The getter and setter
       * must use the same pair, or they touch another flag's bit. All flags start false, so the
       * byte starts at 0.
       */
      @Override
      public void setNameSurrogate(boolean value) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 4, 16);
      }

      
      @Override
    public boolean isNameScripted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
      }

      @Override
    public void setNameScripted(boolean value) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 3, 8);
      }

      
      @Override
    public boolean isNameQuoted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
      }

      @Override
    public void setNameQuoted(boolean value) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 2, 4);
      }

      
      private @Nullable String myComment = null;

      @Override
      public @Nullable String getComment() {
        return myComment;
      }

      @Override
      public void setComment(@Nullable String comment) {
        checkFrozen();
        myComment = deduplicateNullable(comment);
      }

      
      @Override
    public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
      }

      @Override
    public void setOutdated(boolean value) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 1, 2);
      }

      
      private @Nullable String myOwner = null;

      @Override
      public @Nullable String getOwner() {
        return myOwner;
      }

      @Override
      public void setOwner(@Nullable String owner) {
        checkFrozen();
        myOwner = deduplicateNullable(owner);
      }

      
      @Override
    public boolean isFaceless() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
      }

      @Override
    public void setFaceless(boolean value) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 0, 1);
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

      
      private @Nullable String myLocation = null;

      @Override
      public @Nullable String getLocation() {
        return myLocation;
      }

      @Override
      public void setLocation(@Nullable String location) {
        checkFrozen();
        myLocation = deduplicateNullable(location);
      }

      
      /**
       * Options start as an immutable empty list, matching the non-null contract of getOptions.
       */
      private @NotNull List<String> myOptions = immutable(Collections.emptyList());

      @Override
      public @NotNull List<String> getOptions() {
        return myOptions;
      }

      @Override
      public void setOptions(@Nullable List<String> options) {
        checkFrozen();
        myOptions = immutable(options);
      }

      /**
       * The varargs form wraps the array with Arrays.asList and delegates, so it gets the same
       * frozen check and immutable wrapping.
       */
      @Override
      public void setOptions(String... vsource) {
        setOptions(Arrays.asList(vsource));
      }


      public boolean hasChildren() { return false; }

      /**
       * Writes only values that differ from their defaults: id Long.MIN_VALUE, name NO_NAME, false
       * flags, null strings, state number 0 and empty options. importProperties restores those
       * same defaults for missing keys, so the skip conditions and the import fallbacks must
       * change together. For example, a tablespace whose only set property is the name "ts1"
       * exports a single entry, Name.
       */
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        long value0_simple = getObjectId();
        if (value0_simple != Long.MIN_VALUE) {
          consumer.accept("ObjectId", PropertyConverter.export(value0_simple));
        }
        String value1_simple = getName();
        if (value1_simple != null && !eq(value1_simple, ModelConsts.NO_NAME)) {
          consumer.accept("Name", PropertyConverter.export(value1_simple));
        }
        boolean value2_simple = isNameSurrogate();
        if (value2_simple) {
          consumer.accept("NameSurrogate", PropertyConverter.export(value2_simple));
        }
        boolean value3_simple = isNameScripted();
        if (value3_simple) {
          consumer.accept("NameScripted", PropertyConverter.export(value3_simple));
        }
        boolean value4_simple = isNameQuoted();
        if (value4_simple) {
          consumer.accept("NameQuoted", PropertyConverter.export(value4_simple));
        }
        String value5_simple = getComment();
        if (value5_simple != null) {
          consumer.accept("Comment", PropertyConverter.export(value5_simple));
        }
        boolean value6_simple = isOutdated();
        if (value6_simple) {
          consumer.accept("Outdated", PropertyConverter.export(value6_simple));
        }
        String value7_simple = getOwner();
        if (value7_simple != null) {
          consumer.accept("Owner", PropertyConverter.export(value7_simple));
        }
        boolean value8_simple = isFaceless();
        if (value8_simple) {
          consumer.accept("Faceless", PropertyConverter.export(value8_simple));
        }
        long value9_simple = getStateNumber();
        if (value9_simple != 0L) {
          consumer.accept("StateNumber", PropertyConverter.export(value9_simple));
        }
        String value10_simple = getLocation();
        if (value10_simple != null) {
          consumer.accept("Location", PropertyConverter.export(value10_simple));
        }
        List<String> value11_simple = getOptions();
        if (!value11_simple.isEmpty()) {
          consumer.accept("Options", PropertyConverter.exportListOfString(value11_simple));
        }
      }

      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        importProperties(this, _properties);
      }
      /**
       * Static so the meta object can import into any GPlumTablespace. Every setter is called, so
       * a key missing from the map resets that property to its default instead of keeping the
       * previous value. All keys are read before the first setter runs.
       */
      static void importProperties(@NotNull GPlumTablespace _obj, @NotNull Map<String, String> _properties) {
        String v0_simple = _properties.get("ObjectId");
        String v1_simple = _properties.get("Name");
        String v2_simple = _properties.get("NameSurrogate");
        String v3_simple = _properties.get("NameScripted");
        String v4_simple = _properties.get("NameQuoted");
        String v5_simple = _properties.get("Comment");
        String v6_simple = _properties.get("Outdated");
        String v7_simple = _properties.get("Owner");
        String v8_simple = _properties.get("Faceless");
        String v9_simple = _properties.get("StateNumber");
        String v10_simple = _properties.get("Location");
        String v11_simple = _properties.get("Options");
        _obj.setObjectId(v0_simple != null
          ? PropertyConverter.importLong(v0_simple)
          : Long.MIN_VALUE);
        _obj.setName(v1_simple != null
          ? PropertyConverter.importString(v1_simple)
          : ModelConsts.NO_NAME);
        _obj.setNameSurrogate(v2_simple != null
          ? PropertyConverter.importBoolean(v2_simple)
          : false);
        _obj.setNameScripted(v3_simple != null
          ? PropertyConverter.importBoolean(v3_simple)
          : false);
        _obj.setNameQuoted(v4_simple != null
          ? PropertyConverter.importBoolean(v4_simple)
          : false);
        _obj.setComment(v5_simple != null
          ? PropertyConverter.importString(v5_simple)
          : null);
        _obj.setOutdated(v6_simple != null
          ? PropertyConverter.importBoolean(v6_simple)
          : false);
        _obj.setOwner(v7_simple != null
          ? PropertyConverter.importString(v7_simple)
          : null);
        _obj.setFaceless(v8_simple != null
          ? PropertyConverter.importBoolean(v8_simple)
          : false);
        _obj.setStateNumber(v9_simple != null
          ? PropertyConverter.importLong(v9_simple)
          : 0L);
        _obj.setLocation(v10_simple != null
          ? PropertyConverter.importString(v10_simple)
          : null);
        _obj.setOptions(v11_simple != null
          ? PropertyConverter.importListOfString(v11_simple)
          : Collections.emptyList());
      }

      /**
       * Same pairing rule as the root arrays: _DEFAULTS[i] belongs to _PROPERTIES[i]. Each default
       * must also equal the field initializer and the value exportProperties skips.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = {
        COMMENT,
        FACELESS,
        LOCATION,
        NAME,
        NAME_QUOTED,
        NAME_SCRIPTED,
        NAME_SURROGATE,
        OBJECT_ID,
        OPTIONS,
        OUTDATED,
        OWNER,
        STATE_NUMBER };
      static final Object[] _DEFAULTS = {
        null/*Comment*/,
        false/*Faceless*/,
        null/*Location*/,
        ModelConsts.NO_NAME/*Name*/,
        false/*NameQuoted*/,
        false/*NameScripted*/,
        false/*NameSurrogate*/,
        Long.MIN_VALUE/*ObjectId*/,
        Collections.emptyList()/*Options*/,
        false/*Outdated*/,
        null/*Owner*/,
        0L/*StateNumber*/};
      static final long _INTERNAL = 1045L;
      static final BasicMetaReference<GPlumTablespace, ?>[] _REFERENCES = null;
      /**
       * A null child array means tablespaces declare no nested element kinds.
       */
      static BasicMetaObject<GPlumTablespace> META = new BasicMetaObject<>(
        ObjectKind.TABLESPACE, GPlumTablespace.class, LightTablespace::new, LightTablespace::importProperties,
        _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL,
        (BasicMetaObject[])null
      );

      @Override
      public @NotNull BasicMetaObject<GPlumTablespace> getMetaObject() {
        return META;
      }

    }

    /**
     * Lists the meta objects of the kinds created directly under the root, including tablespaces.
     */
    static BasicMetaObject<GPlumRoot> META = new BasicMetaObject<>(
      ObjectKind.ROOT, GPlumRoot.class, LightRoot::new, LightRoot::importProperties,
      _PROPERTIES, _REFERENCES, _DEFAULTS, 125L,
        new BasicMetaObject[]{LightDatabase.META, LightRole.META, LightTablespace.META}
    );

    @Override
    public @NotNull BasicMetaObject<GPlumRoot> getMetaObject() {
      return META;
    }

  }
}
