package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgTimeZone;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRelation;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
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

final class PgImplModel extends BaseModel implements PgModel {
  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;

    @NotNull
    public String identity(boolean deep) {
      return PgGeneratedModelUtil.identity((BasicRoot)this, deep);
    }

    @NotNull
    public String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    @NotNull
    public Casing getDefaultCasing() {
      return BasicNamespace.PLAIN_LOWER_CASING;
    }

    /**
     * The argument is ignored, so getDefaultCasing always returns plain lower casing.
     */
    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    // packed flags: outdated at bit 2, date style in bits 0-1
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 1 << 2) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * Outdated is bit 2 of _compact0, under mask 1 << 2 = 4. The same shift and mask must be used
     * in the getter, the setter and the initializer.
     */
    @Override
    public boolean isOutdated() {
      return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 1 << 2));
    }

    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 1 << 2);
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

    @Nullable
    @Override
    public PgDateInputStyle getDateStyle() {
      // Date style occupies bits 0-1 (mask 3) of _compact0, next to outdated at bit 2. Its encoded
      // value must fit in two bits, or it would spill into the outdated flag.
      return (PgDateInputStyle)PropertyConverter.extractNullableEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgDateInputStyle.class);
    }

    @Override
    public void setDateStyle(@Nullable PgDateInputStyle dateStyle) {
      checkFrozen();
      // applyCompact rewrites only the masked bits, so the outdated flag in bit 2 survives a date
      // style change.
      _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactNullableEnum(dateStyle), 0, 3);
    }

    @NotNull
    private Map<String, PgTimeZone> myTimeZones = immutable(Collections.emptyMap());

    @NotNull
    @Override
    public Map<String, PgTimeZone> getTimeZones() {
      return myTimeZones;
    }

    /**
     * Accepts null. The getter is declared not null and the field always holds the result of
     * immutable.
     */
    @Override
    public void setTimeZones(@Nullable Map<String, PgTimeZone> timeZones) {
      checkFrozen();
      myTimeZones = immutable(timeZones);
    }

    private long myStartupTime = 0L;

    @Override
    public long getStartupTime() {
      return myStartupTime;
    }

    @Override
    public void setStartupTime(long startupTime) {
      checkFrozen();
      myStartupTime = startupTime;
    }

    @NotNull
    private Dbms myDbms = validateDbms(Dbms.POSTGRES);

    @NotNull
    @Override
    public Dbms getDbms() {
      return myDbms;
    }

    /**
     * Every value passes through validateDbms, including the POSTGRES initial value.
     */
    @Override
    public void setDbms(@NotNull Dbms dbms) {
      checkFrozen();
      myDbms = validateDbms(dbms);
    }

    public boolean hasChildren() {
      return false;
    }

    /**
     * Only values that differ from their defaults are written: Outdated only when true, Grants
     * only when not the no-grants value, StartupTime only when nonzero, Dbms only when not
     * POSTGRES. A new property needs the same default here, in importProperties and in _DEFAULTS.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      boolean outdated = isOutdated();
      if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
      Version serverVersion = getServerVersion();
      if (serverVersion != null) consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
      Grants<PgObjectGrant> grants = getGrants();
      if (grants != null && !eq(grants, PgObjectGrantController.INSTANCE.getNoGrants())) consumer.accept("Grants", PropertyConverter.export(grants));
      PgDateInputStyle dateStyle = getDateStyle();
      if (dateStyle != null) consumer.accept("DateStyle", PropertyConverter.export(dateStyle));
      Map<String, PgTimeZone> timeZones = getTimeZones();
      if (!timeZones.isEmpty()) consumer.accept("TimeZones", PgBasePropertyConverter.exportMapOfStringPgTimeZone(timeZones));
      long startupTime = getStartupTime();
      if (startupTime != 0L) consumer.accept("StartupTime", PropertyConverter.export(startupTime));
      Dbms dbms = getDbms();
      if (dbms != null && !eq(dbms, Dbms.POSTGRES)) consumer.accept("Dbms", PropertyConverter.export(dbms));
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      importProperties(this, _properties);
    }

    /**
     * Static and typed on PgRoot so any root implementation can be filled from a property map. All
     * keys are read first, then every property is set, and each key that is absent is reset to the
     * same default that exportProperties skips. That keeps an export followed by an import
     * lossless. Every setter goes through checkFrozen, so the target must still be modifiable.
     */
    static void importProperties(@NotNull final PgRoot _obj, @NotNull Map<String, String> _properties) {
      String outdated0 = _properties.get("Outdated");
      String serverVersion1 = _properties.get("ServerVersion");
      String grants2 = _properties.get("Grants");
      String dateStyle3 = _properties.get("DateStyle");
      String timeZones4 = _properties.get("TimeZones");
      String startupTime5 = _properties.get("StartupTime");
      String dbms6 = _properties.get("Dbms");
      _obj.setOutdated(outdated0 != null ? PropertyConverter.importBoolean(outdated0) : false);
      _obj.setServerVersion(serverVersion1 != null ? PropertyConverter.importVersion(serverVersion1) : null);
      _obj.setGrants(grants2 != null ? PgBasePropertyConverter.importGrantsPgObjectGrant(grants2) : PgObjectGrantController.INSTANCE.getNoGrants());
      _obj.setDateStyle(dateStyle3 != null ? PgBasePropertyConverter.importPgDateInputStyle(dateStyle3) : null);
      _obj.setTimeZones(timeZones4 != null ? PgBasePropertyConverter.importMapOfStringPgTimeZone(timeZones4) : Collections.emptyMap());
      _obj.setStartupTime(startupTime5 != null ? PropertyConverter.importLong(startupTime5) : 0L);
      _obj.setDbms(dbms6 != null ? PropertyConverter.importDbms(dbms6) : Dbms.POSTGRES);
    }

    /**
     * Parallel to _DEFAULTS, entry by entry and in alphabetical order. Reordering or inserting
     * here without doing the same in _DEFAULTS pairs a property with the wrong default.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES
    };

    /**
     * Each value must equal the default used by the field initializer, exportProperties and
     * importProperties for the property at the same index of _PROPERTIES.
     */
    static final Object[] _DEFAULTS = {
      null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };

    static final long _INTERNAL = 125L;

    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      @Override
      @NotNull
      public ObjectKind getKind() {
        return ObjectKind.DATABASE;
      }

      /**
       * A light database has no parent root, acts as its own database and has no schema.
       */
      @Override
      @Nullable
      public Root getParent() {
        return null;
      }

      @Override
      public BasicDatabase getDatabase() {
        return this;
      }

      @Override
      public BasicSchema getSchema() {
        return null;
      }

      private int myHashCode;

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

      /**
       * Same as identity(true), the deep form.
       */
      @Override
      @NotNull
      public String identity() {
        return identity(true);
      }

      @Override
      @NotNull
      public Iterable<? extends BasicElement> getPredecessors() {
        return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
      }

      @Override
      @NotNull
      public boolean isElementSurrogate() {
        return PgGeneratedModelUtil.isElementSurrogate(this);
      }

      @NotNull
      public String calculateDisplayOrder() {
        return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      }

      @NotNull
      public String identity(boolean deep) {
        return PgGeneratedModelUtil.identity((BasicElement)this, deep);
      }

      @NotNull
      public String getDisplayName() {
        return PgGeneratedModelUtil.getDisplayName(this);
      }

      public boolean hasChildren() {
        return false;
      }

      @Nullable
      @Override
      public ModNamingIdentifyingFamily<PgDatabase> getParentFamily() {
        return null;
      }

      /**
       * Same order as the family getters below (schemas, foreign data wrappers, extensions,
       * languages, event triggers, access methods), while getFamilies stays empty and every getter
       * returns NullFamily.
       */
      @NotNull
      @Override
      public List<ObjectKind> getFamilyKinds() {
        return Arrays.asList(ObjectKind.SCHEMA, ObjectKind.FOREIGN_DATA_WRAPPER, ObjectKind.EXTENSION, ObjectKind.LANGUAGE, ObjectKind.TRIGGER, ObjectKind.ACCESS_METHOD);
      }

      @NotNull
      @Override
      public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        return Collections.emptyList();
      }

      /**
       * Holds a hash supplied from outside, which getStoredHashCode returns unchanged.
       */
      protected void setStoredHashCode(int hash) {
        myHashCode = hash;
      }

      public int getStoredHashCode() {
        return myHashCode;
      }

      /**
       * Current is bit 0 (mask 1) of _compact0, the lowest of the six packed flags.
       */
      @Override
      public boolean isCurrent() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1 << 0));
      }

      @Override
      public void setCurrent(boolean current) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(current), 0, 1 << 0);
      }

      @NotNull
      @Override
      public ModNamingIdentifyingFamily<PgSchema> getSchemas() {
        return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
      }

      @NotNull
      @Override
      public ModNamingIdentifyingFamily<PgForeignDataWrapper> getForeignDataWrappers() {
        return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
      }

      @NotNull
      @Override
      public ModNamingIdentifyingFamily<PgExtension> getExtensions() {
        return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
      }

      @NotNull
      @Override
      public ModNamingIdentifyingFamily<PgLanguage> getLanguages() {
        return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
      }

      @NotNull
      @Override
      public ModNamingIdentifyingFamily<PgEventTrigger> getEventTriggers() {
        return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
      }

      @NotNull
      @Override
      public ModNamingIdentifyingFamily<PgAccessMethod> getAccessMethods() {
        return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
      }

      @Override
      public boolean isAutoCreated() {
        return PgGeneratedModelUtil.getAutoCreated(this);
      }

      // packed flags, one bit each: name surrogate (5), name scripted (4), name quoted (3), outdated (2), faceless (1), current (0)
      private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 1 << 5) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 1 << 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 1 << 3) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 1 << 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 1 << 1) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1 << 0));

      /**
       * Name surrogate is bit 5 (mask 32) of the shared _compact0. Each of the six flags has its
       * own bit, and the shift and mask must match the initializer.
       */
      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 1 << 5));
      }

      @Override
      public void setNameSurrogate(boolean surrogate) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(surrogate), 5, 1 << 5);
      }

      @Override
      public boolean isNameScripted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 1 << 4));
      }

      @Override
      public void setNameScripted(boolean scripted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(scripted), 4, 1 << 4);
      }

      @Override
      public boolean isNameQuoted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 1 << 3));
      }

      @Override
      public void setNameQuoted(boolean quoted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(quoted), 3, 1 << 3);
      }

      @Nullable
      private String myComment = null;

      @Override
      public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 1 << 2));
      }

      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 1 << 2);
      }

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

      @Nullable
      private String myOwner = null;

      @Nullable
      @Override
      public String getOwner() {
        return myOwner;
      }

      @Override
      public void setOwner(@Nullable String owner) {
        checkFrozen();
        myOwner = deduplicateNullable(owner);
      }

      @Override
      public boolean isFaceless() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 1 << 1));
      }

      @Override
      public void setFaceless(boolean faceless) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 1 << 1);
      }

      private long myIntrospectionStateNumber = 0L;

      @Override
      public long getIntrospectionStateNumber() {
        return myIntrospectionStateNumber;
      }

      @Override
      public void setIntrospectionStateNumber(long state) {
        checkFrozen();
        myIntrospectionStateNumber = state;
      }

      /**
       * Always false, and setSubstituted ignores its argument.
       */
      public boolean isSubstituted() {
        return false;
      }

      public void setSubstituted(boolean substituted) {
      }

      /**
       * Starts at ModelConsts.NO_NAME. Names are stored through deduplicate, while comment and
       * owner go through deduplicateNullable because they may be null.
       */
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
        myName = deduplicate(name);
      }

      /**
       * Long.MIN_VALUE is the initial object id, so a database that was never assigned one keeps
       * it.
       */
      private long myObjectId = Long.MIN_VALUE;

      @Override
      public long getObjectId() {
        return myObjectId;
      }

      @Override
      public void setObjectId(long objectId) {
        checkFrozen();
        myObjectId = objectId;
      }

      @NotNull
      private Set<PgRelation> myRelations = immutable(Collections.emptySet());

      @NotNull
      @Override
      public Set<PgRelation> getRelations() {
        return myRelations;
      }

      /**
       * Accepts null and stores the result of immutable, as the root does for its time zones.
       */
      @Override
      public void setRelations(@Nullable Set<PgRelation> relations) {
        checkFrozen();
        myRelations = immutable(relations);
      }

      /**
       * Starts at Long.MIN_VALUE like the object id. getTablespace returns null whatever this id
       * holds.
       */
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

      @Nullable
      @Override
      public PgTablespace getTablespace() {
        return null;
      }
    }
  }

}
