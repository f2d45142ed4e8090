package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgTimeZone;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRelation;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Version;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;
    
    
    private long myStartupTime = 0;
    @Override
    public long getStartupTime() {
      long _value = myStartupTime;
      return _value;
    }
    
    @Override
    public void setStartupTime(long startupTime) {
      // Every setter checks the frozen state before writing, so a frozen element rejects changes
      // rather than altering shared state.
      checkFrozen();
      myStartupTime = startupTime;
    }
    
    @NotNull private Dbms myDbms = validateDbms(Dbms.GREENPLUM);
    @Override
    @NotNull
    public Dbms getDbms() {
      Dbms _value = myDbms;
      if (_value == null) {
        $$$reportNull$$$0(16);
      }
      return _value;
    }
    
    @Override
    public void setDbms(@NotNull Dbms dbms) {
      if (dbms == null) {
        $$$reportNull$$$0(17);
      }
      checkFrozen();
      // The value goes through validateDbms both here and in the field initializer, so myDbms
      // never holds an unvalidated value.
      myDbms = validateDbms(dbms);
    }
  
    /**
     * A root built this way holds no children.
     */
    public boolean hasChildren() {
      return false;
    }

    /**
     * Only values that differ from their defaults are written out. importProperties fills every
     * absent key back in with that default, so default values survive an export and import
     * unchanged.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(18);
      }
      boolean _outdated = isOutdated();
      if (_outdated) {
        _properties.accept("Outdated", PropertyConverter.export(_outdated));
      }
      Version _serverVersion = getServerVersion();
      if (_serverVersion != null) {
        _properties.accept("ServerVersion", PropertyConverter.export(_serverVersion));
      }
      Grants<PgObjectGrant> _grants = getGrants();
      // Grants equal to the empty grant set count as the default and are omitted. Import restores
      // that same empty set.
      if (_grants != null && !GPlumImplModel.eq(_grants, PgObjectGrantController.INSTANCE.getNoGrants())) {
        _properties.accept("Grants", PropertyConverter.export(_grants));
      }
      PgDateInputStyle _dateStyle = getDateStyle();
      if (_dateStyle != null) {
        _properties.accept("DateStyle", PropertyConverter.export(_dateStyle));
      }
      Map<String, PgTimeZone> _timeZones = getTimeZones();
      if (!_timeZones.isEmpty()) {
        _properties.accept("TimeZones", PgBasePropertyConverter.exportMapOfStringPgTimeZone(_timeZones));
      }
      long _startupTime = getStartupTime();
      // Zero is the default startup time and is not written. On import an absent key reads back as
      // 0.
      if (_startupTime != 0) {
        _properties.accept("StartupTime", PropertyConverter.export(_startupTime));
      }
      Dbms _dbms = getDbms();
      // GREENPLUM is the default here, so it is written only for other values. Import falls back
      // to GREENPLUM when the key is missing.
      if (_dbms != null && !GPlumImplModel.eq(_dbms, Dbms.GREENPLUM)) {
        _properties.accept("Dbms", PropertyConverter.export(_dbms));
      }
    }
    
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(19);
      }
      importProperties(this, _properties);
    }
    
    /**
     * Every setting is assigned, including the ones missing from the map, so keys left over from
     * an earlier state are reset to their defaults. The setters call checkFrozen, so this fails on
     * a frozen root.
     */
    static void importProperties(@NotNull GPlumRoot _obj, @NotNull Map<String, String> _properties) {
      if (_obj == null) {
        $$$reportNull$$$0(20);
      }
      if (_properties == null) {
        $$$reportNull$$$0(21);
      }
      String _outdated = _properties.get("Outdated");
      String _serverVersion = _properties.get("ServerVersion");
      String _grants = _properties.get("Grants");
      String _dateStyle = _properties.get("DateStyle");
      String _timeZones = _properties.get("TimeZones");
      String _startupTime = _properties.get("StartupTime");
      String _dbms = _properties.get("Dbms");
      // A missing key means false, the default that export omits.
      _obj.setOutdated(_outdated != null ? PropertyConverter.importBoolean(_outdated) : false);
      _obj.setServerVersion(_serverVersion != null ? PropertyConverter.importVersion(_serverVersion) : null);
      // A missing key means the empty grant set, which is the same default export compares
      // against.
      _obj.setGrants(_grants != null ? PgBasePropertyConverter.importGrantsPgObjectGrant(_grants) : PgObjectGrantController.INSTANCE.getNoGrants());
      _obj.setDateStyle(_dateStyle != null ? PgBasePropertyConverter.importPgDateInputStyle(_dateStyle) : null);
      // An absent time zone map becomes an empty map, matching the default, because export skips
      // an empty map.
      _obj.setTimeZones(_timeZones != null ? PgBasePropertyConverter.importMapOfStringPgTimeZone(_timeZones) : Collections.emptyMap());
      _obj.setStartupTime(_startupTime != null ? PropertyConverter.importLong(_startupTime) : 0);
      _obj.setDbms(_dbms != null ? PropertyConverter.importDbms(_dbms) : Dbms.GREENPLUM);
    }
    
    /**
     * Settings are listed alphabetically, and _DEFAULTS below must follow this order index by
     * index. Reordering one array without the other pairs a setting with the wrong default.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {GPlumRoot.DATE_STYLE, GPlumRoot.DBMS, GPlumRoot.GRANTS, GPlumRoot.OUTDATED, GPlumRoot.SERVER_VERSION, GPlumRoot.STARTUP_TIME, GPlumRoot.TIME_ZONES};
    
    /**
     * These defaults must match the field initializers and the fallbacks in importProperties.
     * Export leaves out any value equal to its default, so a mismatch would change a value on a
     * round trip.
     */
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
  
    static final long _INTERNAL = 125L;
    
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;
    
    /**
     * Two settings share one byte. Date style uses bits 0 and 1 (mask 3), and outdated uses bit 2
     * (mask 4). A new packed setting needs a shift and mask that overlap neither.
     */
    private byte _compact0 = (byte)(
        PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
        PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum((com.intellij.database.dialects.postgresbase.model.properties.PgDateInputStyle)null), 0, 3));
  
    @NotNull private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();

    /**
     * This is a light database element with no child objects. Every child family is NullFamily,
     * and both the parent and the schema are null.
     */
    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      
      @Override
      @NotNull
      public ObjectKind getKind() {
        ObjectKind _value = ObjectKind.DATABASE;
        if (_value == null) {
          $$$reportNull$$$0(0);
        }
        return _value;
      }
      
      @Override
      @Nullable
      public Root getParent() {
        // No parent element is kept for this light database.
        return null;
      }
      
      @Override
      @Nullable
      public ModNamingIdentifyingFamily<GPlumDatabase> getParentFamily() {
        return null;
      }
      
      
      @Override
      public BasicDatabase getDatabase() {
        // A database element is its own database.
        return this;
      }
      
      @Override
      public BasicSchema getSchema() {
        // A database has no enclosing schema.
        return null;
      }
      
      @Override
      @NotNull
      public List<ObjectKind> getFamilyKinds() {
        // These are the kinds of child families a database has, in order. All of the family
        // getters below still return NullFamily.
        List<ObjectKind> _value = Arrays.asList(ObjectKind.SCHEMA, ObjectKind.EXTENSION, ObjectKind.ACCESS_METHOD, ObjectKind.FOREIGN_DATA_WRAPPER, ObjectKind.LANGUAGE);
        if (_value == null) {
          $$$reportNull$$$0(1);
        }
        return _value;
      }
      
      @Override
      @NotNull
      public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
        if (families == null) {
          $$$reportNull$$$0(2);
        }
        return families;
      }
        
    
    protected void setStoredHashCode(int hashCode) {
      myHashCode = hashCode;
    }
    
    public int getStoredHashCode() {
      return myHashCode;
    }
    
    
      @NotNull
      @Override
      public ModNamingIdentifyingFamily<GPlumSchema> getSchemas() {
        // NullFamily stands in for an empty family, so callers get a non-null value without any
        // child schemas being held.
        ModNamingIdentifyingFamily<GPlumSchema> _value = NullFamily.INSTANCE;
        if (_value == null) {
          $$$reportNull$$$0(3);
        }
        return _value;
      }
    
      @NotNull
      @Override
      public ModNamingIdentifyingFamily<GPlumExtension> getExtensions() {
        ModNamingIdentifyingFamily<GPlumExtension> _value = NullFamily.INSTANCE;
        if (_value == null) {
          $$$reportNull$$$0(4);
        }
        return _value;
      }
    
      @NotNull
      @Override
      public ModNamingIdentifyingFamily<GPlumAccessMethod> getAccessMethods() {
        ModNamingIdentifyingFamily<GPlumAccessMethod> _value = NullFamily.INSTANCE;
        if (_value == null) {
          $$$reportNull$$$0(5);
        }
        return _value;
      }
    
      @NotNull
      @Override
      public ModNamingIdentifyingFamily<GPlumForeignDataWrapper> getForeignDataWrappers() {
        ModNamingIdentifyingFamily<GPlumForeignDataWrapper> _value = NullFamily.INSTANCE;
        if (_value == null) {
          $$$reportNull$$$0(6);
        }
        return _value;
      }
    
      @NotNull
      @Override
      public ModNamingIdentifyingFamily<GPlumLanguage> getLanguages() {
        ModNamingIdentifyingFamily<GPlumLanguage> _value = NullFamily.INSTANCE;
        if (_value == null) {
          $$$reportNull$$$0(7);
        }
        return _value;
      }
    
      
      @Nullable
      @Override
      public String getRealName() {
        return GPlumGeneratedModelUtil.getRealName(this);
      }
    
      
      @Nullable
      @Override
      public String getNaturalName() {
        return GPlumGeneratedModelUtil.getNaturalName(this);
      }
      
      @NotNull
      @Override
      public String identity() {
        // The plain identity includes the surrogate part. Use identity(false) to leave it out.
        String identity = identity(true);
        if (identity == null) {
          $$$reportNull$$$0(8);
        }
        return identity;
      }
    
      @NotNull
      @Override
      public Iterable<? extends BasicElement> getPredecessors() {
        JBIterable _value = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
        if (_value == null) {
          $$$reportNull$$$0(9);
        }
        return _value;
      } 
    
      
        
      @NotNull
      @Override
      public boolean isElementSurrogate() {
        return GPlumGeneratedModelUtil.isElementSurrogate(this);
      }  
      
      @NotNull
      public String calculateDisplayOrder() {
        String order = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        if (order == null) {
          $$$reportNull$$$0(10);
        }
        return order;
      }
      
      @NotNull
      public String identity(boolean includingSurrogate) {
        String identity = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        if (identity == null) {
          $$$reportNull$$$0(11);
        }
        return identity;
      }
      
      @NotNull
      public String getDisplayName() {
        String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
        if (displayName == null) {
          $$$reportNull$$$0(12);
        }
        return displayName;
      }
      
      @Override
      public boolean isAutoCreated() {
        return GPlumGeneratedModelUtil.getAutoCreated(this);
      }
      
      /**
       * Substitution is not tracked here. The argument is ignored and isSubstituted always returns
       * false.
       */
      public void setSubstituted(boolean substituted) {
      }
        
      
      public boolean isSubstituted() {
        return false;
      }
      
      /**
       * Six flags are packed into one byte, one bit each, with the mask equal to 1 shifted by the
       * bit index. Bit 0 (1) is current, bit 1 (2) faceless, bit 2 (4) outdated, bit 3 (8) name
       * quoted, bit 4 (16) name scripted and bit 5 (32) name surrogate. With all masks together,
       * 1+2+4+8+16+32 = 63, which still fits in a byte. A getter and its setter must use the same
       * shift and mask.
       */
      private byte _compact0 = (byte)(
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
      
      /**
       * Long.MIN_VALUE marks an unknown object id. Export skips it, so any real id, including 0
       * and negatives, is written.
       */
      private long myObjectId = Long.MIN_VALUE;
      @Override
      public long getObjectId() {
        long _value = myObjectId;
        return _value;
      }
      
      @Override
      public void setObjectId(long objectId) {
        checkFrozen();
        myObjectId = objectId;
      }
      
      
      /**
       * The default is ModelConsts.NO_NAME, which export omits. Names are deduplicated so that
       * equal strings can share one instance.
       */
      @NotNull private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
      @Override
      @NotNull
      public String getName() {
        String _value = myName;
        if (_value == null) {
          $$$reportNull$$$0(13);
        }
        return _value;
      }
      
      @Override
      public void setName(@NotNull String name) {
        if (name == null) {
          $$$reportNull$$$0(14);
        }
        checkFrozen();
        myName = GPlumImplModel.deduplicate(name);
      }
      
      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
      }
      
      @Override
      public void setNameSurrogate(boolean nameSurrogate) {
        checkFrozen();
        // This rewrites only bit 5 and keeps the other five flags. The shift and mask must match
        // isNameSurrogate.
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
      }
      
      @Override
      public boolean isNameScripted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
      }
      
      @Override
      public void setNameScripted(boolean nameScripted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
      }
      
      @Override
      public boolean isNameQuoted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
      }
      
      @Override
      public void setNameQuoted(boolean nameQuoted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
      }
      
      
      @Nullable private String myComment = null;
      @Override
      @Nullable
      public String getComment() {
        String _value = myComment;
        return _value;
      }
      
      @Override
      public void setComment(@Nullable String comment) {
        checkFrozen();
        // A null comment is stored as null and left out of export.
        myComment = GPlumImplModel.deduplicateNullable(comment);
      }
      
      @Override
      public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
      }
      
      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
      }
      
      
      @NotNull private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();
      @Override
      @NotNull
      public Grants<PgObjectGrant> getGrants() {
        Grants<PgObjectGrant> _value = myGrants;
        if (_value == null) {
          $$$reportNull$$$0(15);
        }
        return _value;
      }
      
      @Override
      public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
        if (grants == null) {
          $$$reportNull$$$0(16);
        }
        checkFrozen();
        myGrants = grants;
      }
      
      @Nullable private String myOwner = null;
      @Override
      @Nullable
      public String getOwner() {
        String _value = myOwner;
        return _value;
      }
      
      @Override
      public void setOwner(@Nullable String owner) {
        checkFrozen();
        myOwner = GPlumImplModel.deduplicateNullable(owner);
      }
      
      @Override
      public boolean isFaceless() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
      }
      
      @Override
      public void setFaceless(boolean faceless) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 2);
      }
      
      
      /**
       * Zero is the default and is not exported. Any nonzero state number is written.
       */
      private long myIntrospectionStateNumber = 0;
      @Override
      public long getIntrospectionStateNumber() {
        long _value = myIntrospectionStateNumber;
        return _value;
      }
      
      @Override
      public void setIntrospectionStateNumber(long introspectionStateNumber) {
        checkFrozen();
        myIntrospectionStateNumber = introspectionStateNumber;
      }
      
      @Override
      public boolean isCurrent() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
      }
      
      @Override
      public void setCurrent(boolean current) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(current), 0, 1);
      }
      
      
      
      /**
       * This starts as an empty set and export omits it while it stays empty. The setter stores
       * its argument wrapped by immutable, so later changes through the caller's reference are not
       * meant to show here.
       */
      @NotNull private Set<PgRelation> myRelations = GPlumImplModel.immutable(Collections.emptySet());
      @NotNull
      @Override
      public Set<PgRelation> getRelations() {
        Set<PgRelation> _value = myRelations;
        if (_value == null) {
          $$$reportNull$$$0(17);
        }
        return _value;
      }
      
      @Override
      public void setRelations(@Nullable Set<PgRelation> relations) {
        checkFrozen();
        myRelations = GPlumImplModel.immutable(relations);
      }
      
      
      /**
       * Long.MIN_VALUE marks an unknown tablespace id, the same way as for the object id.
       */
      private long myTablespaceId = Long.MIN_VALUE;
      @Override
      public long getTablespaceId() {
        long _value = myTablespaceId;
        return _value;
      }
      
      @Override
      public void setTablespaceId(long tablespaceId) {
        checkFrozen();
        myTablespaceId = tablespaceId;
      }
      
      @Override
      @Nullable
      public GPlumTablespace getTablespace() {
        return null;
      }
      
      
    
      public boolean hasChildren() {
        return false;
      }
    
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> _properties) {
        if (_properties == null) {
          $$$reportNull$$$0(18);
        }
        long _objectId = getObjectId();
        if (_objectId != Long.MIN_VALUE) {
          _properties.accept("ObjectId", PropertyConverter.export(_objectId));
        }
        String _name = getName();
        // The name is skipped when it equals the placeholder NO_NAME, because that is the field's
        // initial value.
        if (_name != null && !GPlumImplModel.eq(_name, ModelConsts.NO_NAME)) {
          _properties.accept("Name", PropertyConverter.export(_name));
        }
        boolean _nameSurrogate = isNameSurrogate();
        if (_nameSurrogate) {
          _properties.accept("NameSurrogate", PropertyConverter.export(_nameSurrogate));
        }
        boolean _nameScripted = isNameScripted();
        if (_nameScripted) {
          _properties.accept("NameScripted", PropertyConverter.export(_nameScripted));
        }
        boolean _nameQuoted = isNameQuoted();
        if (_nameQuoted) {
          _properties.accept("NameQuoted", PropertyConverter.export(_nameQuoted));
        }
        String _comment = getComment();
        if (_comment != null) {
          _properties.accept("Comment", PropertyConverter.export(_comment));
        }
        boolean _outdated = isOutdated();
        if (_outdated) {
          _properties.accept("Outdated", PropertyConverter.export(_outdated));
        }
        Grants<PgObjectGrant> _grants = getGrants();
        if (_grants != null && !GPlumImplModel.eq(_grants, PgObjectGrantController.INSTANCE.getNoGrants())) {
          _properties.accept("Grants", PropertyConverter.export(_grants));
        }
        String _owner = getOwner();
        if (_owner != null) {
          _properties.accept("Owner", PropertyConverter.export(_owner));
        }
        boolean _faceless = isFaceless();
        if (_faceless) {
          _properties.accept("Faceless", PropertyConverter.export(_faceless));
        }
        long _introspectionStateNumber = getIntrospectionStateNumber();
        if (_introspectionStateNumber != 0) {
          _properties.accept("IntrospectionStateNumber", PropertyConverter.export(_introspectionStateNumber));
        }
        boolean _current = isCurrent();
        if (_current) {
          _properties.accept("Current", PropertyConverter.export(_current));
        }
        Set<PgRelation> _relations = getRelations();
        // An empty relation set matches the initial value and is not written.
        if (!_relations.isEmpty()) {
          _properties.accept("Relations", PgGPlumBasePropertyConverter.exportSetOfPgRelation(_relations));
        }
        long _tablespaceId = getTablespaceId();
        if (_tablespaceId != Long.MIN_VALUE) {
          _properties.accept("TablespaceId", PropertyConverter.export(_tablespaceId));
        }
      }
      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        if (_properties == null) {
          $$$reportNull$$$0(19);
        }
        importProperties(this, _properties);
      }
    
        
    }
  }
}
