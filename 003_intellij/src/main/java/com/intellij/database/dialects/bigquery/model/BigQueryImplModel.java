package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage, so META must only be handed
   * storage of that type.
   */
  public static final BasicMetaModel<BigQueryModel> META = new BasicMetaModel(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, storage -> new BigQueryImplModel((ModelTextStorage)storage));

  protected BigQueryImplModel(@NotNull ModelTextStorage textStorage) {
    super(textStorage);
  }

  @Override
  public @NotNull BasicMetaModel<BigQueryModel> getMetaModel() {
    return META;
  }

  /**
   * Assigned only after BaseModel's constructor returns, so getRoot yields null if it is reached
   * from inside that constructor.
   */
  private final Root myRoot = new Root(this);

  @Override
  public @NotNull BigQueryRoot getRoot() {
    return myRoot;
  }

  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    @Override
    public @Nullable BasicModElement getParent() {
      // A light root has no parent, parent family, database or schema, so all of these return
      // null.
      return null;
    }

    @Override
    public @Nullable ModSingletonFamily<BigQueryRoot> getParentFamily() {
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
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.DATABASE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    private int myHashCode;

    protected void setStoredHashCode(int hashCode) {
      this.myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return this.myHashCode;
    }

    @Override
    public @NotNull ModNamingFamily<BigQueryDatabase> getDatabases() {
      // A light root holds no databases. This shared empty family stands in for them, hasChildren
      // is false and getFamilies is empty, yet getFamilyKinds still reports DATABASE as the child
      // kind.
      return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The same as identity(true), so surrogates are included by default.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      JBIterable predecessors = BigQueryGeneratedModelUtil.getPredecessors(this);
      return predecessors;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder(this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicRoot)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public @NotNull Casing getDefaultCasing() {
      return BasicNamespace.EXACT_CASING;
    }

    /**
     * Casing stays at EXACT_CASING, and requests to change it are ignored.
     */
    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    private boolean myOutdated = false;

    @Override
    public boolean isOutdated() {
      return this.myOutdated;
    }

    @Override
    public void setOutdated(boolean outdated) {
      // The frozen check runs before the assignment, so the field changes only once that check has
      // passed.
      checkFrozen();
      myOutdated = outdated;
    }

    private @Nullable Version myServerVersion = null;

    @Override
    public @Nullable Version getServerVersion() {
      return myServerVersion;
    }

    @Override
    public void setServerVersion(@Nullable Version serverVersion) {
      checkFrozen();
      myServerVersion = serverVersion;
    }

    private @NotNull Dbms myDbms = validateDbms(Dbms.BIGQUERY);

    @Override
    public @NotNull Dbms getDbms() {
      return this.myDbms;
    }

    @Override
    public void setDbms(@NotNull Dbms dbms) {
      checkFrozen();
      // The initial value and every later value both pass through validateDbms.
      myDbms = validateDbms(dbms);
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      boolean outdated = isOutdated();
      if (outdated) {
        consumer.accept("Outdated", PropertyConverter.export(outdated));
      }
      Version serverVersion = getServerVersion();
      if (serverVersion != null) {
        consumer.accept("ServerVersion", PropertyConverter.export(serverVersion));
      }
      Dbms dbms = getDbms();
      // Dbms is written only when it differs from BIGQUERY. This matches the BIGQUERY fallback in
      // importProperties and the DBMS entry in _DEFAULTS.
      if (dbms != null && !BigQueryImplModel.eq(dbms, Dbms.BIGQUERY)) {
        consumer.accept("Dbms", PropertyConverter.export(dbms));
      }
    }

    public void importProperties(@NotNull Map<String, String> _properties) {
      LightRoot.importProperties(this, _properties);
    }

    static void importProperties(@NotNull BigQueryRoot _obj, @NotNull Map<String, String> _properties) {
      String outdated = _properties.get("Outdated");
      String serverVersion = _properties.get("ServerVersion");
      String dbms = _properties.get("Dbms");
      _obj.setOutdated(outdated == null ? false : PropertyConverter.importBoolean(outdated));
      _obj.setServerVersion(serverVersion == null ? null : PropertyConverter.importVersion(serverVersion));
      _obj.setDbms(dbms == null ? Dbms.BIGQUERY : PropertyConverter.importDbms(dbms));
    }

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{LightRoot.DBMS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION};
    /**
     * Matched to _PROPERTIES by index: DBMS gets BIGQUERY, OUTDATED gets false and SERVER_VERSION
     * gets null. Reordering one array without the other pairs defaults with the wrong properties.
     */
    static final Object[] _DEFAULTS = new Object[]{Dbms.BIGQUERY, false, null};
    static final long _INTERNAL = 7;
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {
      @Override
      public @NotNull ObjectKind getKind() {
        return ObjectKind.DATABASE;
      }

      @Override
      public @Nullable Root getParent() {
        // A light database reports no parent and no parent family.
        return null;
      }

      @Override
      public @Nullable ModNamingFamily<BigQueryDatabase> getParentFamily() {
        return null;
      }

      @Override
      public BasicDatabase getDatabase() {
        // A database is its own database. getSchema stays null because schemas sit below it.
        return this;
      }

      @Override
      public BasicSchema getSchema() {
        return null;
      }

      @Override
      public @NotNull List<ObjectKind> getFamilyKinds() {
        return Collections.singletonList(ObjectKind.SCHEMA);
      }

      @Override
      public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        return Collections.emptyList();
      }

      private int myHashCode;

      protected void setStoredHashCode(int hashCode) {
        this.myHashCode = hashCode;
      }

      public int getStoredHashCode() {
        return this.myHashCode;
      }

      @Override
      public @NotNull ModNamingFamily<BigQuerySchema> getSchemas() {
        return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
      }

      @Override
      public @Nullable String getRealName() {
        return BigQueryGeneratedModelUtil.getRealName(this);
      }

      @Override
      public @Nullable String getNaturalName() {
        return BigQueryGeneratedModelUtil.getNaturalName(this);
      }

      @Override
      public @NotNull String identity() {
        return identity(true);
      }

      @Override
      public @NotNull Iterable<? extends BasicElement> getPredecessors() {
        JBIterable predecessors = BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
        return predecessors;
      }

      @Override
      public @NotNull boolean isElementSurrogate() {
        return BigQueryGeneratedModelUtil.isElementSurrogate(this);
      }

      public @NotNull String calculateDisplayOrder() {
        return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      }

      public @NotNull String identity(boolean includingSurrogate) {
        return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      }

      public @NotNull String getDisplayName() {
        return BigQueryGeneratedModelUtil.getDisplayName(this);
      }

      @Override
      public @Nullable String getComment() {
        return BigQueryGeneratedModelUtil.getComment(this);
      }

      @Override
      public void setComment(@Nullable String comment) {
        BigQueryGeneratedModelUtil.setComment(this, comment);
      }

      @Override
      public boolean isAutoCreated() {
        return BigQueryGeneratedModelUtil.getAutoCreated(this);
      }

      /**
       * Substitution is not stored: the argument is ignored and isSubstituted always returns
       * false. SUBSTITUTED therefore stays at its listed default and never appears in
       * exportProperties.
       */
      public void setSubstituted(boolean substituted) {
      }

      public boolean isSubstituted() {
        return false;
      }

      // Packed boolean flags: name surrogate, name scripted, name quoted, outdated, current
      private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

      private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      @Override
      public @NotNull String getName() {
        return this.myName;
      }

      @Override
      public void setName(@NotNull String name) {
        checkFrozen();
        // Every stored name passes through deduplicate, including the initial NO_NAME.
        myName = BigQueryImplModel.deduplicate(name);
      }

      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
      }

      @Override
      public void setNameSurrogate(boolean nameSurrogate) {
        checkFrozen();
        // Each flag's getter, setter and the _compact0 initializer must use the same bit and mask.
        // The name-surrogate flag is bit 4 under mask 16 (1 << 4), and changing one side alone
        // would read or write a different flag.
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 16);
      }

      @Override
      public boolean isNameScripted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
      }

      @Override
      public void setNameScripted(boolean nameScripted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 8);
      }

      @Override
      public boolean isNameQuoted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
      }

      @Override
      public void setNameQuoted(boolean nameQuoted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 4);
      }

      @Override
      public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
      }

      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 2);
      }

      @Override
      public boolean isCurrent() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
      }

      @Override
      public void setCurrent(boolean current) {
        checkFrozen();
        // Current is bit 0 under mask 1. Together the five flags take bits 0 to 4 (masks 1, 2, 4,
        // 8, 16) of the byte.
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(current), 0, 1);
      }

      public boolean hasChildren() {
        return false;
      }

      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        String name = getName();
        // A NO_NAME name is omitted, and importProperties turns a missing Name back into NO_NAME.
        if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) {
          consumer.accept("Name", PropertyConverter.export(name));
        }
        boolean nameSurrogate = isNameSurrogate();
        if (nameSurrogate) {
          consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
        }
        boolean nameScripted = isNameScripted();
        if (nameScripted) {
          consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
        }
        boolean nameQuoted = isNameQuoted();
        if (nameQuoted) {
          consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
        }
        boolean outdated = isOutdated();
        if (outdated) {
          consumer.accept("Outdated", PropertyConverter.export(outdated));
        }
        boolean current = isCurrent();
        if (current) {
          consumer.accept("Current", PropertyConverter.export(current));
        }
      }

      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        LightDatabase.importProperties(this, _properties);
      }

      /**
       * Every property is assigned whether or not its key is present, so importing into a
       * populated object also resets the properties the map omits. Values go through the setters,
       * so each write passes checkFrozen.
       */
      static void importProperties(@NotNull BigQueryDatabase _obj, @NotNull Map<String, String> _properties) {
        String name = _properties.get("Name");
        String nameSurrogate = _properties.get("NameSurrogate");
        String nameScripted = _properties.get("NameScripted");
        String nameQuoted = _properties.get("NameQuoted");
        String outdated = _properties.get("Outdated");
        String current = _properties.get("Current");
        _obj.setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
        _obj.setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
        _obj.setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
        _obj.setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
        _obj.setOutdated(outdated == null ? false : PropertyConverter.importBoolean(outdated));
        _obj.setCurrent(current == null ? false : PropertyConverter.importBoolean(current));
      }

      /**
       * Entries are alphabetical, and _DEFAULTS below is matched by index: NAME pairs with NO_NAME
       * and every other entry with false.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{LightDatabase.CURRENT, LightDatabase.NAME, LightDatabase.NAME_QUOTED, LightDatabase.NAME_SCRIPTED, LightDatabase.NAME_SURROGATE, LightDatabase.OUTDATED, LightDatabase.SUBSTITUTED};
      static final Object[] _DEFAULTS = new Object[]{false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final long _INTERNAL = 67L;
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {
        @Override
        public @NotNull ObjectKind getKind() {
          return ObjectKind.SCHEMA;
        }

        @Override
        public @Nullable Database getParent() {
          return null;
        }

        @Override
        public @Nullable ModNamingFamily<BigQuerySchema> getParentFamily() {
          return null;
        }

        @Override
        public BigQuerySchema getSchema() {
          // A schema is its own schema.
          return this;
        }

        @Override
        public @NotNull List<ObjectKind> getFamilyKinds() {
          return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE);
        }

        @Override
        public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
          return Collections.emptyList();
        }

        private int myHashCode;

        protected void setStoredHashCode(int hashCode) {
          this.myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return this.myHashCode;
        }

        @Override
        public @NotNull ModNamingFamily<BigQueryTable> getTables() {
          // A light schema holds no tables, views, materialized views or routines. Each of these
          // getters returns the shared empty family, while getFamilyKinds still lists all four
          // kinds.
          return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
        }

        @Override
        public @NotNull ModNamingFamily<BigQueryView> getViews() {
          return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
        }

        @Override
        public @NotNull ModNamingFamily<BigQueryMatView> getMatViews() {
          return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
        }

        @Override
        public @NotNull ModNamingFamily<BigQueryRoutine> getRoutines() {
          return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
        }

        @Override
        public @Nullable String getRealName() {
          return BigQueryGeneratedModelUtil.getRealName(this);
        }
      }

    }

  }

}
