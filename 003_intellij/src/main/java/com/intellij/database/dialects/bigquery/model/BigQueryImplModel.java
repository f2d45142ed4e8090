/*
 * Builds the in-memory schema model for BigQuery in two layers that mirror each other. The nested
 * Light classes are flat property holders: each keeps its values in fields and packed flag bytes,
 * turns them into name/value string maps through exportProperties and importProperties, and has a
 * static META that ties its kind, factory, property list and defaults into one tree under
 * LightRoot.META. The wrapper classes (Root, Database, Schema, Table, View, MatView, their column
 * classes, Routine and Argument) hold the parent/child families. Each wrapper forwards its
 * properties to a delegate, skipping unchanged values and calling modifying before each real
 * write.
 */
package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryPropertyConverter;
import com.intellij.database.dialects.bigquery.model.properties.BigQueryTableColumnType;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicRoot;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.families.ModSingletonFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;
import com.intellij.database.util.Casing;
import com.intellij.database.util.Version;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;


/**
 * Model object for one BigQuery connection's metadata. Its only state of its own is myRoot; text
 * storage handling stays in BaseModel. Everything else is nested inside it: the Light holders,
 * whose META objects describe each kind, and the wrapper elements that the Root's families create
 * on demand.
 */
final class BigQueryImplModel extends BaseModel implements BigQueryModel {
  /**
   * Meta model for the whole dialect. It pairs Dbms.BIGQUERY with LightRoot.META as the top of the
   * meta-object tree. It also supplies a factory that builds a fresh BigQueryImplModel from a
   * storage object, casting that object to ModelTextStorage first, so a storage of any other type
   * fails with a ClassCastException.
   */
  public static final BasicMetaModel<BigQueryModel> META = new BasicMetaModel(Dbms.BIGQUERY, LightRoot.META, BigQueryModel.class, storage -> new BigQueryImplModel((ModelTextStorage)storage));

  /**
   * Protected; the META factory above is the path that creates instances. The storage goes
   * straight to BaseModel. myRoot is a field initializer, so Java assigns it only after this super
   * call has returned.
   */
  protected BigQueryImplModel(@NotNull ModelTextStorage textStorage) {
    super(textStorage);
  }

  /**
   * Every instance returns the same static META, so all BigQuery models share one meta model and,
   * through it, one tree of meta objects.
   */
  @Override
  public @NotNull BasicMetaModel<BigQueryModel> getMetaModel() {
    return META;
  }

  /**
   * One Root per model, built with this model as its owner. Field initializers run after
   * super(textStorage), so code running inside the BaseModel constructor that asked for getRoot
   * would still see null here.
   */
  private final Root myRoot = new Root(this);

  /**
   * Returns the wrapper Root, not a Light holder. Reads and writes through this object go through
   * the Root's change checks, and its database family is where the whole element tree hangs.
   */
  @Override
  public @NotNull BigQueryRoot getRoot() {
    return myRoot;
  }

  /**
   * Property holder behind a root. It keeps outdated, server version and dbms in plain fields and
   * has no parent and no child families of its own. The Root wrapper reaches these values through
   * its delegate and points its own getMetaObject at LightRoot.META.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    /**
     * A light root stands alone: getParent, getParentFamily, getDatabase and getSchema all return
     * null, so any walk upward from this holder stops at once.
     */
    @Override
    public @Nullable BasicModElement getParent() {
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

    /**
     * Reports DATABASE as the single child kind, the same list the Root wrapper gives. getFamilies
     * below stays empty because this holder keeps no children.
     */
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.DATABASE);
    }

    /**
     * Empty because a light root holds no children. The database family exists only in the Root
     * wrapper.
     */
    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    /**
     * Slot for a stored hash code. setStoredHashCode and getStoredHashCode only write and read it;
     * nothing in this class computes the value.
     */
    private int myHashCode;

    protected void setStoredHashCode(int hashCode) {
      this.myHashCode = hashCode;
    }

    public int getStoredHashCode() {
      return this.myHashCode;
    }

    /**
     * Returns the shared NullFamily cast to ModNamingFamily, so callers get a family object
     * instead of null even though a light root holds no databases.
     */
    @Override
    public @NotNull ModNamingFamily<BigQueryDatabase> getDatabases() {
      return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
    }

    /**
     * The real name, natural name, predecessors, surrogate test, display order and display name
     * are all computed by BigQueryGeneratedModelUtil from this object; the root stores none of
     * them.
     */
    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * Passes true as includingSurrogate to the overload below. The two forms differ only in that
     * flag.
     */
    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    /**
     * The util result is held in a raw JBIterable and returned unchanged. The raw type only
     * satisfies the wildcard return type.
     */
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

    /**
     * The explicit cast to BasicRoot fixes which BigQueryGeneratedModelUtil.identity overload is
     * chosen. Database and lower holders cast to BasicElement instead.
     */
    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicRoot)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * Casing is fixed at BasicNamespace.EXACT_CASING. The setter below ignores its argument, so no
     * call can change what this returns.
     */
    @Override
    public @NotNull Casing getDefaultCasing() {
      return BasicNamespace.EXACT_CASING;
    }

    /**
     * Deliberately empty: the casing always stays EXACT_CASING, and the method stores nothing,
     * calls no check and raises no error.
     */
    @Override
    public void setDefaultCasing(@NotNull Casing defaultCasing) {
    }

    /**
     * Not a stored property. The answer is computed each time by
     * BigQueryGeneratedModelUtil.getAutoCreated.
     */
    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * Starts false, which is also its default in _DEFAULTS. exportProperties writes it only when
     * true, and an import without an Outdated entry resets it to false.
     */
    private boolean myOutdated = false;

    @Override
    public boolean isOutdated() {
      return this.myOutdated;
    }

    /**
     * checkFrozen runs before the field changes, so any check it makes happens while the old value
     * is still in place.
     */
    @Override
    public void setOutdated(boolean outdated) {
      checkFrozen();
      myOutdated = outdated;
    }

    /**
     * null until set. null is also the import default and the value exportProperties skips, so an
     * unknown version leaves no entry behind.
     */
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

    /**
     * Starts as Dbms.BIGQUERY passed through validateDbms, the same call setDbms makes. The
     * initial value and every later one go through one gate.
     */
    private @NotNull Dbms myDbms = validateDbms(Dbms.BIGQUERY);

    @Override
    public @NotNull Dbms getDbms() {
      return this.myDbms;
    }

    /**
     * Runs checkFrozen first, then stores the result of validateDbms, not the raw argument.
     */
    @Override
    public void setDbms(@NotNull Dbms dbms) {
      checkFrozen();
      myDbms = validateDbms(dbms);
    }

    /**
     * Always false for this holder; children are counted on the Root wrapper instead.
     */
    public boolean hasChildren() {
      return false;
    }

    /**
     * Writes only values that differ from their defaults: Outdated only when true, ServerVersion
     * only when non-null, and Dbms only when not BIGQUERY. A fresh root therefore exports nothing.
     * A root marked outdated with a known version exports exactly two entries.
     */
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
      // getDbms is declared @NotNull, so the null test only guards. The eq comparison with
      // BIGQUERY is what keeps the default dbms out of the output.
      if (dbms != null && !BigQueryImplModel.eq(dbms, Dbms.BIGQUERY)) {
        consumer.accept("Dbms", PropertyConverter.export(dbms));
      }
    }

    /**
     * Forwards to the static form with this as target. The static version takes any BigQueryRoot,
     * so the same parsing can fill a wrapper or a light holder.
     */
    public void importProperties(@NotNull Map<String, String> _properties) {
      LightRoot.importProperties(this, _properties);
    }

    /**
     * Assigns every property whether or not its key is present. A missing key resets the property
     * to its default (false, null, BIGQUERY), so importing an empty map returns the object to its
     * initial state instead of keeping old values. For example, a map with only an Outdated entry
     * sets outdated from that entry, server version to null and dbms to BIGQUERY.
     */
    static void importProperties(@NotNull BigQueryRoot _obj, @NotNull Map<String, String> _properties) {
      String outdated = _properties.get("Outdated");
      String serverVersion = _properties.get("ServerVersion");
      String dbms = _properties.get("Dbms");
      // The writes go through _obj's setters. When _obj is a Root wrapper, each one runs that
      // wrapper's unchanged-value check and modifying call. When it is a LightRoot, each one runs
      // checkFrozen.
      _obj.setOutdated(outdated == null ? false : PropertyConverter.importBoolean(outdated));
      _obj.setServerVersion(serverVersion == null ? null : PropertyConverter.importVersion(serverVersion));
      _obj.setDbms(dbms == null ? Dbms.BIGQUERY : PropertyConverter.importDbms(dbms));
    }

    /**
     * Property descriptors in alphabetical order. _DEFAULTS below lines up with them by position:
     * DBMS with BIGQUERY, OUTDATED with false, SERVER_VERSION with null.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{LightRoot.DBMS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION};
    static final Object[] _DEFAULTS = new Object[]{Dbms.BIGQUERY, false, null};
    /**
     * Passed as is to the META constructor at the end of this class, where the same value appears
     * as the literal 7L.
     */
    static final long _INTERNAL = 7;
    /**
     * null is what META receives as its references array; this kind declares none.
     */
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    /**
     * Property holder for a database. It stores the name in a field and five flags in _compact0.
     * getDatabase returns the holder itself while parent and schema are null. SCHEMA is its only
     * listed child kind, but it holds no families.
     */
    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {
      @Override
      public @NotNull ObjectKind getKind() {
        return ObjectKind.DATABASE;
      }

      /**
       * Parent and parent family are null for the light holder. The Database wrapper answers these
       * from its owning family instead.
       */
      @Override
      public @Nullable Root getParent() {
        return null;
      }

      @Override
      public @Nullable ModNamingFamily<BigQueryDatabase> getParentFamily() {
        return null;
      }

      /**
       * A database is its own database, so getDatabase returns this. getSchema below is null
       * because a database sits above schemas.
       */
      @Override
      public BasicDatabase getDatabase() {
        return this;
      }

      @Override
      public BasicSchema getSchema() {
        return null;
      }

      /**
       * Lists SCHEMA as the one child kind even though getFamilies returns an empty list. The
       * actual schema family lives in the Database wrapper.
       */
      @Override
      public @NotNull List<ObjectKind> getFamilyKinds() {
        return Collections.singletonList(ObjectKind.SCHEMA);
      }

      @Override
      public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        return Collections.emptyList();
      }

      /**
       * Stored hash code slot; it is set and read only through setStoredHashCode and
       * getStoredHashCode.
       */
      private int myHashCode;

      protected void setStoredHashCode(int hashCode) {
        this.myHashCode = hashCode;
      }

      public int getStoredHashCode() {
        return this.myHashCode;
      }

      /**
       * NullFamily cast to the expected generic type, so getSchemas never returns null for a
       * holder without children.
       */
      @Override
      public @NotNull ModNamingFamily<BigQuerySchema> getSchemas() {
        return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
      }

      /**
       * Real name, natural name, identity, predecessors, surrogate test, display order and display
       * name are computed by BigQueryGeneratedModelUtil on each call; only the plain name is
       * stored here.
       */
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

      /**
       * The cast to BasicElement picks the util overload for regular elements, unlike the
       * BasicRoot overload the root uses.
       */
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

      /**
       * The comment is not a field of this holder: both getter and setter go to
       * BigQueryGeneratedModelUtil. That is why exportProperties has no Comment entry for a
       * database.
       */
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
       * Does nothing, and isSubstituted always answers false. The Database wrapper keeps its own
       * mySubstituted flag instead of asking this holder.
       */
      public void setSubstituted(boolean substituted) {
      }

      public boolean isSubstituted() {
        return false;
      }

      // Packed boolean flags: name surrogate, name scripted, name quoted, outdated, current
      private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

      /**
       * Starts as NO_NAME passed through deduplicate. exportProperties leaves the name out while
       * it still equals NO_NAME, and import restores NO_NAME when the key is missing.
       */
      private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      @Override
      public @NotNull String getName() {
        return this.myName;
      }

      /**
       * checkFrozen first, then the name is stored after passing through deduplicate. Every name
       * written through this setter goes through that call.
       */
      @Override
      public void setName(@NotNull String name) {
        checkFrozen();
        myName = BigQueryImplModel.deduplicate(name);
      }

      /**
       * Flag slots in _compact0 by shift and mask: name surrogate 4/16, name scripted 3/8, name
       * quoted 2/4, outdated 1/2, current 0/1. Each getter and setter pair passes the same pair,
       * so the five flags never share a bit.
       */
      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
      }

      @Override
      public void setNameSurrogate(boolean nameSurrogate) {
        checkFrozen();
        // The cast back to byte is needed because applyCompact's result is stored into the byte
        // field. Masks up to 16 stay well inside the byte's range.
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

      /**
       * Outdated sits at shift 1, mask 2. The same property uses shift 2 in LightSchema's
       * neighbour classes, so slot numbers are per class, not shared.
       */
      @Override
      public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
      }

      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 2);
      }

      /**
       * Current takes the lowest slot, shift 0 and mask 1. It starts false like every other flag
       * here.
       */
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
       * Always false for the light holder; the Database wrapper answers from its schema family.
       */
      public boolean hasChildren() {
        return false;
      }

      /**
       * Same rule as the root: each value is written only when it differs from its default. For a
       * database named "d" whose only set flag is current, the consumer receives exactly Name and
       * Current.
       */
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        String name = getName();
        // getName is @NotNull, so the null test only guards. eq against NO_NAME is what drops an
        // unnamed database's name.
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

      /**
       * Forwards to the static form with this as target, so the holder and its wrapper share one
       * parsing routine.
       */
      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        LightDatabase.importProperties(this, _properties);
      }

      /**
       * Reads all six keys first, then sets all six properties. Absent keys become NO_NAME or
       * false, so a partial map also clears flags that were set before.
       */
      static void importProperties(@NotNull BigQueryDatabase _obj, @NotNull Map<String, String> _properties) {
        String name = _properties.get("Name");
        String nameSurrogate = _properties.get("NameSurrogate");
        String nameScripted = _properties.get("NameScripted");
        String nameQuoted = _properties.get("NameQuoted");
        String outdated = _properties.get("Outdated");
        String current = _properties.get("Current");
        // importString is used only when the key exists; otherwise the name becomes NO_NAME, the
        // same value the constructor starts with.
        _obj.setName(name == null ? ModelConsts.NO_NAME : PropertyConverter.importString(name));
        _obj.setNameSurrogate(nameSurrogate == null ? false : PropertyConverter.importBoolean(nameSurrogate));
        _obj.setNameScripted(nameScripted == null ? false : PropertyConverter.importBoolean(nameScripted));
        _obj.setNameQuoted(nameQuoted == null ? false : PropertyConverter.importBoolean(nameQuoted));
        _obj.setOutdated(outdated == null ? false : PropertyConverter.importBoolean(outdated));
        _obj.setCurrent(current == null ? false : PropertyConverter.importBoolean(current));
      }

      /**
       * Seven descriptors in alphabetical order. SUBSTITUTED is listed with default false, which
       * matches isSubstituted, although neither export nor import reads or writes it.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{LightDatabase.CURRENT, LightDatabase.NAME, LightDatabase.NAME_QUOTED, LightDatabase.NAME_SCRIPTED, LightDatabase.NAME_SURROGATE, LightDatabase.OUTDATED, LightDatabase.SUBSTITUTED};
      /**
       * Lines up by position with _PROPERTIES: CURRENT false, NAME NO_NAME, then false for
       * NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED and SUBSTITUTED.
       */
      static final Object[] _DEFAULTS = new Object[]{false, ModelConsts.NO_NAME, false, false, false, false, false};
      /**
       * Handed to META unchanged; META repeats the same value as the literal 67L.
       */
      static final long _INTERNAL = 67L;
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      /**
       * Property holder for a schema. It stores the name, the introspection timestamp and five
       * packed flags. getSchema returns itself, and it lists TABLE, VIEW, MAT_VIEW and ROUTINE as
       * child kinds, but all four family getters return NullFamily.
       */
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

        /**
         * A schema is its own schema. The lower holders (table, view, routine and the rest) return
         * null here, while their wrappers walk up to the owning Schema.
         */
        @Override
        public BigQuerySchema getSchema() {
          return this;
        }

        /**
         * Same four kinds, in the same order, as the Schema wrapper's getFamilyKinds and as the
         * child meta objects passed to LightSchema.META.
         */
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

        /**
         * Each of the four child families is the shared NullFamily, so a light schema always looks
         * empty whatever its wrapper holds.
         */
        @Override
        public @NotNull ModNamingFamily<BigQueryTable> getTables() {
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

        /**
         * Derived names and identity come from BigQueryGeneratedModelUtil on every call; nothing
         * but name, timestamp and flags is stored.
         */
        @Override
        public @Nullable String getRealName() {
          return BigQueryGeneratedModelUtil.getRealName(this);
        }

        /**
         * Eight descriptors in alphabetical order. Unlike the other holders, this array is
         * declared before the fields, but it is still set before META reads it, because static
         * fields are set in textual order and META comes last.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{CURRENT, INTROSPECTION_TIMESTAMP, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, SUBSTITUTED};

        /**
         * No references for this kind; META receives null here.
         */
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        /**
         * Starts as NO_NAME through deduplicate, the same starting point as the other holders'
         * names.
         */
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        /**
         * null until introspection sets it. The setter stores the Date reference it is given and
         * the getter hands that same reference back, so changing that Date object later also
         * changes what this holder reports.
         */
        @Nullable
        private Date myIntrospectionTimestamp = null;

        /**
         * No-op pair: substituted is always false for the light schema. The Schema wrapper stores
         * its own flag.
         */
        public void setSubstituted(boolean subst) {}
        public boolean isSubstituted() {return false;}

        /**
         * Lines up by position with _PROPERTIES: CURRENT false, INTROSPECTION_TIMESTAMP null, NAME
         * NO_NAME, then false for the four name and outdated flags and for SUBSTITUTED.
         */
        static final Object[] _DEFAULTS = new Object[]{false, null, ModelConsts.NO_NAME, false, false, false, false, false};

        @Override
        @Nullable
        public String getNaturalName() {
          return BigQueryGeneratedModelUtil.getNaturalName(this);
        }

        @Override
        @NotNull
        public String identity() {
          return identity(true);
        }

        @Override
        @NotNull
        public Iterable<? extends BasicElement> getPredecessors() {
          return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @Override
        @NotNull
        public boolean isElementSurrogate() {
          return BigQueryGeneratedModelUtil.isElementSurrogate(this);
        }

        @NotNull
        public String calculateDisplayOrder() {
          return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        /**
         * Passes the flag straight to the util identity overload selected by the BasicElement
         * cast; the no-argument form above always passes true.
         */
        @NotNull
        public String identity(boolean surrogate) {
          return BigQueryGeneratedModelUtil.identity((BasicElement)this, surrogate);
        }

        @NotNull
        public String getDisplayName() {
          return BigQueryGeneratedModelUtil.getDisplayName(this);
        }

        /**
         * Comment is computed and stored through BigQueryGeneratedModelUtil rather than a field,
         * so it does not appear in this holder's exportProperties.
         */
        @Override
        @Nullable
        public String getComment() {
          return BigQueryGeneratedModelUtil.getComment(this);
        }

        @Override
        public void setComment(@Nullable String comment) {
          BigQueryGeneratedModelUtil.setComment(this, comment);
        }

        /**
         * The introspection version is not a field here. Both directions go through
         * BigQueryGeneratedModelUtil, unlike the introspection timestamp, which is stored locally.
         */
        @Override
        public int getIntrospectionVersion() {
          return BigQueryGeneratedModelUtil.getIntrospectionVersion(this);
        }

        @Override
        public void setIntrospectionVersion(int version) {
          BigQueryGeneratedModelUtil.setIntrospectionVersion(this, version);
        }

        @Override
        public boolean isAutoCreated() {
          return BigQueryGeneratedModelUtil.getAutoCreated(this);
        }

        /**
         * Passed to META; the literal 195L in LightSchema.META is the same value.
         */
        static final long _INTERNAL = 195L;
        // boolean properties packed one bit each
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16));

        /**
         * Returns the deduplicated string stored by setName or by the field initializer, never
         * null.
         */
        @Override
        @NotNull
        public String getName() {
          return myName;
        }

        /**
         * checkFrozen, then deduplicate before storing; this mirrors setName in every other
         * holder.
         */
        @Override
        public void setName(@NotNull String name) {
          checkFrozen();
          myName = deduplicate(name);
        }

        /**
         * Slots in _compact0 by shift and mask: surrogate 4/16, scripted 3/8, quoted 2/4, outdated
         * 1/2, current 0/1, the same layout as LightDatabase.
         */
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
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

        /**
         * Returns the stored reference itself; null means no timestamp was set or imported.
         */
        @Override
        @Nullable
        public Date getIntrospectionTimestamp() {
          return myIntrospectionTimestamp;
        }

        /**
         * checkFrozen, then the reference is kept as given, with no copy and no deduplication.
         */
        @Override
        public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
          checkFrozen();
          myIntrospectionTimestamp = introspectionTimestamp;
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
         * Always false for the light holder; the Schema wrapper checks its four families instead.
         */
        @Override
        public boolean hasChildren() {
          return false;
        }

        /**
         * Each block scopes its own local, so names like b can repeat. The test b != false is the
         * same as b, so a flag is written only when true. IntrospectionTimestamp is written only
         * when non-null.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          {
            String str = getName();
            if (str != null && !eq(str, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(str));
            }
          }
          {
            boolean b = isNameSurrogate();
            if (b != false) {
              consumer.accept("NameSurrogate", PropertyConverter.export(b));
            }
          }
          {
            boolean b = isNameScripted();
            if (b != false) {
              consumer.accept("NameScripted", PropertyConverter.export(b));
            }
          }
          {
            boolean b = isNameQuoted();
            if (b != false) {
              consumer.accept("NameQuoted", PropertyConverter.export(b));
            }
          }
          {
            boolean b = isOutdated();
            if (b != false) {
              consumer.accept("Outdated", PropertyConverter.export(b));
            }
          }
          {
            // A null timestamp is skipped, which is exactly what import restores when the key is
            // missing.
            Date date = getIntrospectionTimestamp();
            if (date != null) {
              consumer.accept("IntrospectionTimestamp", PropertyConverter.export(date));
            }
          }
          {
            boolean b = isCurrent();
            if (b != false) {
              consumer.accept("Current", PropertyConverter.export(b));
            }
          }
        }

        /**
         * Forwards to the static routine with this as target, as the other holders do.
         */
        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }

        /**
         * Reads all seven keys, then assigns all seven properties. Missing keys restore NO_NAME,
         * false or null, so the resulting object carries nothing from before the import.
         */
        static void importProperties(@NotNull final BigQuerySchema _obj, @NotNull final Map<String, String> _properties) {
          final String name = _properties.get("Name");
          final String nameSurrogate = _properties.get("NameSurrogate");
          final String nameScripted = _properties.get("NameScripted");
          final String nameQuoted = _properties.get("NameQuoted");
          final String outdated = _properties.get("Outdated");
          final String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
          final String current = _properties.get("Current");
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          // The timestamp text is parsed with importDate only when present; otherwise the field is
          // set to null.
          _obj.setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
          _obj.setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
        }

        /**
         * Property holder for a table. Name, comment, expiration timestamp, friendly name, labels,
         * KMS key name and partition expiration days are fields; six flags share _compact0. Index,
         * key, foreign-key, check and column families are NullFamily, and the system flag goes
         * through BigQueryGeneratedModelUtil.
         */
        static final class LightTable extends LightBaseRegularElement implements BigQueryTable {
          /**
           * Stored hash code slot, written and read only by the two methods named for it.
           */
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.TABLE;
          }

          /**
           * Parent, parent family, database and schema are all null for the light table. The Table
           * wrapper answers them by walking up to its Schema.
           */
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingFamily<BigQueryTable> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public BigQuerySchema getSchema() {
            return null;
          }

          /**
           * COLUMN is the only child kind, matching the Table wrapper; this holder itself keeps no
           * columns.
           */
          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.COLUMN);
          }

          @Override
          @Nullable
          public String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          @NotNull
          public String identity() {
            return identity(true);
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          /**
           * Passes the flag to the util overload for regular elements through the BasicElement
           * cast.
           */
          @Override
          @NotNull
          public String identity(boolean surrogate) {
            return BigQueryGeneratedModelUtil.identity((BasicElement)this, surrogate);
          }

          @NotNull
          public String getDisplayName() {
            return BigQueryGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          /**
           * The four constraint-style families all return the one NullFamily instance. BigQuery
           * tables in this model never hold indices, keys, foreign keys or checks, even in the
           * wrapper.
           */
          @Override
          @NotNull
          public ModFamily<BasicModIndex> getIndices() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModKey> getKeys() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return NullFamily.INSTANCE;
          }

          @Override
          @NotNull
          public ModNamingFamily<BasicModCheck> getChecks() {
            return NullFamily.INSTANCE;
          }

          /**
           * No columns on the light holder; the Table wrapper owns the real positioning family of
           * TableColumn.
           */
          @Override
          @NotNull
          public ModPositioningNamingFamily<BigQueryTableColumn> getColumns() {
            return NullFamily.INSTANCE;
          }

          /**
           * Not stored: both directions go through BigQueryGeneratedModelUtil. That is why System
           * appears in neither export nor _PROPERTIES.
           */
          @Override
          public boolean isSystem() {
            return BigQueryGeneratedModelUtil.isSystem(this);
          }

          @Override
          public void setSystem(boolean system) {
            BigQueryGeneratedModelUtil.setSystem(this, system);
          }

          /**
           * Derived by BigQueryGeneratedModelUtil on each call. Table columns, by contrast, store
           * auto-created as a flag.
           */
          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          // boolean properties packed one bit each
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32));
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          /**
           * Kept as text. Import uses importString and export writes the string back, so no date
           * parsing happens in this class.
           */
          @Nullable
          private String myExpirationTimestamp = null;
          @Nullable
          private String myFriendlyName = null;
          /**
           * Labels are held as one string; this class does not split or parse it.
           */
          @Nullable
          private String myLabels = null;
          /**
           * Starts at 0.0, the value exportProperties skips and import restores when the key is
           * missing.
           */
          private double myPartitionExpirationDays = 0.0d;

          /**
           * Returns the deduplicated name, NO_NAME until one is set.
           */
          @Override
          @NotNull
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            myName = deduplicate(name);
          }

          /**
           * Slots in _compact0 by shift and mask: surrogate 5/32, scripted 4/16, quoted 3/8,
           * outdated 2/4, temporary 1/2, require partition filter 0/1. That makes six distinct
           * bits.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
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

          /**
           * Unlike LightDatabase and LightSchema, a table stores its comment in a field, so
           * Comment takes part in export and import.
           */
          @Override
          @Nullable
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
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
          }

          /**
           * The expiration timestamp stays a plain nullable string, deduplicated on write like the
           * other optional texts.
           */
          @Override
          @Nullable
          public String getExpirationTimestamp() {
            return myExpirationTimestamp;
          }

          @Override
          public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
            checkFrozen();
            myExpirationTimestamp = deduplicateNullable(expirationTimestamp);
          }

          @Override
          @Nullable
          public String getFriendlyName() {
            return myFriendlyName;
          }

          @Override
          public void setFriendlyName(@Nullable String friendlyName) {
            checkFrozen();
            myFriendlyName = deduplicateNullable(friendlyName);
          }

          @Override
          @Nullable
          public String getLabels() {
            return myLabels;
          }

          @Override
          public void setLabels(@Nullable String labels) {
            checkFrozen();
            myLabels = deduplicateNullable(labels);
          }

          /**
           * Temporary is a stored flag here (shift 1, mask 2), while views and materialized views
           * compute it through BigQueryGeneratedModelUtil.
           */
          @Override
          public boolean isTemporary() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setTemporary(boolean temporary) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(temporary), 1, 2);
          }

          /**
           * Plain double with no range check in this class; any value, including negatives, is
           * stored as given after checkFrozen.
           */
          @Override
          public double getPartitionExpirationDays() {
            return myPartitionExpirationDays;
          }

          @Override
          public void setPartitionExpirationDays(double partitionExpirationDays) {
            checkFrozen();
            myPartitionExpirationDays = partitionExpirationDays;
          }

          /**
           * Lowest slot of _compact0, shift 0 and mask 1, starting false.
           */
          @Override
          public boolean isRequirePartitionFilter() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setRequirePartitionFilter(boolean requirePartitionFilter) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(requirePartitionFilter), 0, 1);
          }

          /**
           * Declared after the methods that use other fields, but it is still an instance field
           * initialized to null before any method can run.
           */
          @Nullable
          private String myKmsKeyName = null;

          @Nullable
          @Override
          public String getKmsKeyName() {
            return myKmsKeyName;
          }

          @Override
          public void setKmsKeyName(@Nullable String kmsKeyName) {
            checkFrozen();
            myKmsKeyName = deduplicateNullable(kmsKeyName);
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * Emits only non-default values. A table named "t" that is temporary with 30.0 partition
           * expiration days sends exactly Name, Temporary and PartitionExpirationDays; comment,
           * labels and every other null or false value are left out.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> _exporter) {
            String name = getName();
            if (name != null && !eq(name, ModelConsts.NO_NAME)) {
              _exporter.accept("Name", PropertyConverter.export(name));
            }
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) {
              _exporter.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            boolean nameScripted = isNameScripted();
            if (nameScripted) {
              _exporter.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) {
              _exporter.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            String comment = getComment();
            if (comment != null) {
              _exporter.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              _exporter.accept("Outdated", PropertyConverter.export(outdated));
            }
            String expirationTimestamp = getExpirationTimestamp();
            if (expirationTimestamp != null) {
              _exporter.accept("ExpirationTimestamp", PropertyConverter.export(expirationTimestamp));
            }
            String friendlyName = getFriendlyName();
            if (friendlyName != null) {
              _exporter.accept("FriendlyName", PropertyConverter.export(friendlyName));
            }
            String labels = getLabels();
            if (labels != null) {
              _exporter.accept("Labels", PropertyConverter.export(labels));
            }
            boolean temporary = isTemporary();
            if (temporary) {
              _exporter.accept("Temporary", PropertyConverter.export(temporary));
            }
            double partitionExpirationDays = getPartitionExpirationDays();
            // The comparison is done in double. -0.0 != 0 is false in Java, so negative zero is
            // also skipped and comes back as 0.0 on import.
            if (partitionExpirationDays != 0) {
              _exporter.accept("PartitionExpirationDays", PropertyConverter.export(partitionExpirationDays));
            }
            boolean requirePartitionFilter = isRequirePartitionFilter();
            if (requirePartitionFilter) {
              _exporter.accept("RequirePartitionFilter", PropertyConverter.export(requirePartitionFilter));
            }
            String kmsKeyName = getKmsKeyName();
            if (kmsKeyName != null) {
              _exporter.accept("KmsKeyName", PropertyConverter.export(kmsKeyName));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Reads thirteen keys, then sets thirteen properties. Each missing key resets its
           * property: strings to null, flags to false, the name to NO_NAME and partition days to
           * 0.0.
           */
          static void importProperties(@NotNull BigQueryTable _obj, @NotNull Map<String, String> _properties) {
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String expirationTimestamp = _properties.get("ExpirationTimestamp");
            String friendlyName = _properties.get("FriendlyName");
            String labels = _properties.get("Labels");
            String temporary = _properties.get("Temporary");
            String partitionExpirationDays = _properties.get("PartitionExpirationDays");
            String requirePartitionFilter = _properties.get("RequirePartitionFilter");
            String kmsKeyName = _properties.get("KmsKeyName");
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setExpirationTimestamp(expirationTimestamp != null ? PropertyConverter.importString(expirationTimestamp) : null);
            _obj.setFriendlyName(friendlyName != null ? PropertyConverter.importString(friendlyName) : null);
            _obj.setLabels(labels != null ? PropertyConverter.importString(labels) : null);
            _obj.setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
            // importDouble runs only when the key exists, so a missing value never reaches the
            // parser.
            _obj.setPartitionExpirationDays(partitionExpirationDays != null ? PropertyConverter.importDouble(partitionExpirationDays) : 0.0);
            _obj.setRequirePartitionFilter(requirePartitionFilter != null ? PropertyConverter.importBoolean(requirePartitionFilter) : false);
            _obj.setKmsKeyName(kmsKeyName != null ? PropertyConverter.importString(kmsKeyName) : null);
          }

          /**
           * Thirteen descriptors in alphabetical order; _DEFAULTS matches them position by
           * position.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES =
            {COMMENT, EXPIRATION_TIMESTAMP, FRIENDLY_NAME, KMS_KEY_NAME, LABELS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED,
              PARTITION_EXPIRATION_DAYS, REQUIRE_PARTITION_FILTER, TEMPORARY};
          /**
           * By position: five nulls for COMMENT through LABELS, NO_NAME for NAME at index 5, false
           * for the four flags, 0.0 for PARTITION_EXPIRATION_DAYS at index 10, then false and
           * false.
           */
          static final Object[] _DEFAULTS = {null, null, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0.0, false, false};
          /**
           * Passed along; LightTable.META repeats it as the literal 8L.
           */
          static final long _INTERNAL = 8L;
          static final BasicMetaReference<BigQueryTable, ?>[] _REFERENCES = null;

          /**
           * Property holder for a table column. Position, name, comment, data type, default
           * expression and clustering ordinal position are fields; six flags and the column type
           * share _compact0. Computed, auto-increment and sequence identity are not stored and go
           * through BigQueryGeneratedModelUtil.
           */
          static final class LightTableColumn extends BaseModel.LightBaseRegularElement implements BigQueryTableColumn {
            private int myHashCode;

            @NotNull
            @Override
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            /**
             * Parent, family, database and schema are null on the holder. TableColumn walks up
             * through its Table for these answers.
             */
            @Nullable
            @Override
            public Table getParent() {
              return null;
            }

            @Nullable
            @Override
            public ModPositioningNamingFamily<BigQueryTableColumn> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public BigQuerySchema getSchema() {
              return null;
            }

            /**
             * A column has no child kinds and no families, on the holder and on the wrapper alike.
             */
            @NotNull
            @Override
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            protected void setStoredHashCode(int hashcode) {
              myHashCode = hashcode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Nullable
            @Override
            public String getRealName() {
              return BigQueryGeneratedModelUtil.getRealName(this);
            }

            @Nullable
            @Override
            public String getNaturalName() {
              return BigQueryGeneratedModelUtil.getNaturalName(this);
            }

            @NotNull
            @Override
            public String identity() {
              return identity(true);
            }

            @NotNull
            @Override
            public Iterable<? extends BasicElement> getPredecessors() {
              return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @NotNull
            @Override
            public boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }

            /**
             * Columns cast to BasicArrangedElement for display order, while tables and schemas
             * cast to BasicElement. The cast picks a different util overload for positioned
             * elements.
             */
            @NotNull
            public String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(this);
            }

            /**
             * Computed is not stored; BigQueryGeneratedModelUtil answers and records it.
             */
            @Override
            public boolean isComputed() {
              return BigQueryGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              BigQueryGeneratedModelUtil.setComputed(this, computed);
            }

            /**
             * Auto-increment goes through BigQueryGeneratedModelUtil too, so it is absent from
             * export, import and _PROPERTIES.
             */
            @Override
            public boolean isAutoInc() {
              return BigQueryGeneratedModelUtil.isAutoInc(this);
            }

            @Override
            public void setAutoInc(boolean autoInc) {
              BigQueryGeneratedModelUtil.setAutoInc(this, autoInc);
            }

            /**
             * Sequence identity is handled entirely by BigQueryGeneratedModelUtil, and a null
             * result is allowed.
             */
            @Nullable
            @Override
            public SequenceIdentity getSequenceIdentity() {
              return BigQueryGeneratedModelUtil.getSequenceIdentity(this);
            }

            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
              BigQueryGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
            }

            // Flags in bits 7..2 (name surrogate, name scripted, name quoted, outdated, not null, auto created), column type in bits 1..0
            private byte _compact0 = (byte)(
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
              PropertyConverter.prepareCompact(PropertyConverter.compactEnum(BigQueryTableColumnType.REGULAR), 0, 3));
            /**
             * short, starting at 0. A position of 0 is never exported and a missing Position key
             * imports as 0, so an explicit 0 and an absent value cannot be told apart after a
             * round trip.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }

            /**
             * Starts as NO_NAME through deduplicate.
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
             * Slots by shift and mask: surrogate 7/128, scripted 6/64, quoted 5/32, outdated 4/16,
             * not null 3/8, auto-created 2/4, and the type code under mask 3 at shift 0. Mask 128
             * is the byte's top bit, which is the sign bit of a Java byte.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 7, 128);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 6, 64);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 5, 32);
            }

            /**
             * Stored locally like the table's comment and deduplicated on write; null means no
             * comment.
             */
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
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 4, 16);
            }

            /**
             * Starts at ModelConsts.NO_DATA_TYPE. The setter stores the DataType object as given,
             * with no deduplication, unlike the string fields.
             */
            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @NotNull
            @Override
            public DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            /**
             * Not-null flag at shift 3, mask 8, starting false.
             */
            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 3, 8);
            }

            /**
             * Nullable string passed through deduplicateNullable on every write.
             */
            @Nullable
            private String myDefaultExpression = null;

            @Nullable
            @Override
            public String getDefaultExpression() {
              return myDefaultExpression;
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              checkFrozen();
              myDefaultExpression = deduplicateNullable(defaultExpression);
            }

            /**
             * A table column stores auto-created as a flag at shift 2, mask 4, unlike tables,
             * views and routines, where it is computed by the util class.
             */
            @Override
            public boolean isAutoCreated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setAutoCreated(boolean autoCreated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(autoCreated), 2, 4);
            }

            /**
             * short starting at 0. Like position, 0 is both the default and the value export
             * skips.
             */
            private short myClusteringOrdinalPosition = 0;

            @Override
            public short getClusteringOrdinalPosition() {
              return myClusteringOrdinalPosition;
            }

            @Override
            public void setClusteringOrdinalPosition(short clusteringOrdinalPosition) {
              checkFrozen();
              myClusteringOrdinalPosition = clusteringOrdinalPosition;
            }

            /**
             * Reads the two low bits (mask 3) and maps the code back to a constant through
             * extractEnum with the enum class. The initializer stores REGULAR there.
             */
            @NotNull
            @Override
            public BigQueryTableColumnType getType() {
              return (BigQueryTableColumnType)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3),
                                                                            BigQueryTableColumnType.class);
            }

            /**
             * Writes the enum code into the two low bits after checkFrozen. Mask 3 leaves room for
             * at most four distinct codes.
             */
            @Override
            public void setType(@NotNull BigQueryTableColumnType type) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(type), 0, 3);
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Entries come out in field order, not in the alphabetical order of _PROPERTIES. Only
             * non-default values are written. A nullable column of type REGULAR at position 3
             * named "c" sends just Position and Name.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> _exporter) {
              short position = getPosition();
              if (position != 0) {
                _exporter.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
              if (name != null && !eq(name, ModelConsts.NO_NAME)) {
                _exporter.accept("Name", PropertyConverter.export(name));
              }
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) {
                _exporter.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              }
              boolean nameScripted = isNameScripted();
              if (nameScripted) {
                _exporter.accept("NameScripted", PropertyConverter.export(nameScripted));
              }
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) {
                _exporter.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              }
              String comment = getComment();
              if (comment != null) {
                _exporter.accept("Comment", PropertyConverter.export(comment));
              }
              boolean outdated = isOutdated();
              if (outdated) {
                _exporter.accept("Outdated", PropertyConverter.export(outdated));
              }
              DataType dataType = getDataType();
              // eq against NO_DATA_TYPE drops a column whose type was never set.
              if (dataType != null && !eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                _exporter.accept("DataType", PropertyConverter.export(dataType));
              }
              boolean notNull = isNotNull();
              if (notNull) {
                _exporter.accept("NotNull", PropertyConverter.export(notNull));
              }
              String defaultExpression = getDefaultExpression();
              if (defaultExpression != null) {
                _exporter.accept("DefaultExpression", PropertyConverter.export(defaultExpression));
              }
              boolean autoCreated = isAutoCreated();
              if (autoCreated) {
                _exporter.accept("AutoCreated", PropertyConverter.export(autoCreated));
              }
              short clusteringOrdinalPosition = getClusteringOrdinalPosition();
              if (clusteringOrdinalPosition != 0) {
                _exporter.accept("ClusteringOrdinalPosition", PropertyConverter.export(clusteringOrdinalPosition));
              }
              BigQueryTableColumnType type = getType();
              // REGULAR is the default type, so only other column types are written.
              if (type != null && !eq(type, BigQueryTableColumnType.REGULAR)) {
                _exporter.accept("Type", PropertyConverter.export(type));
              }
            }
            /**
             * 0x6L is the value handed to META below.
             */
            static final long _INTERNAL = 0x6L;
            /**
             * Thirteen descriptors in alphabetical order; _DEFAULTS follows the same order.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES =
              {AUTO_CREATED, CLUSTERING_ORDINAL_POSITION, COMMENT, DATA_TYPE, DEFAULT_EXPRESSION, NAME, NAME_QUOTED, NAME_SCRIPTED,
                NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION, TYPE};
            /**
             * The (short) casts make the defaults box as Short, matching the short properties; a
             * plain 0 would box as Integer. The order is AUTO_CREATED false,
             * CLUSTERING_ORDINAL_POSITION 0, COMMENT null, DATA_TYPE NO_DATA_TYPE, and so on
             * through TYPE REGULAR.
             */
            static final Object[] _DEFAULTS =
              {false, (short)0, null, ModelConsts.NO_DATA_TYPE, null, ModelConsts.NO_NAME, false, false, false, false, false, (short)0,
                BigQueryTableColumnType.REGULAR};
            static final BasicMetaReference<BigQueryTableColumn, ?>[] _REFERENCES = null;

            /**
             * Meta object for table columns: kind COLUMN, a LightTableColumn::new factory, the
             * static importProperties as its import routine, and a null child array because
             * columns have no children. It must stay below _PROPERTIES, _REFERENCES, _DEFAULTS and
             * _INTERNAL, since static fields are set in textual order.
             */
            static BasicMetaObject<BigQueryTableColumn> META =
              new BasicMetaObject<>(ObjectKind.COLUMN, BigQueryTableColumn.class, LightTableColumn::new, LightTableColumn::importProperties,
                                  (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL,
                                  (BasicMetaObject[])null);

            /**
             * Every light column shares the one static META object.
             */
            @Override
            public @NotNull BasicMetaObject<BigQueryTableColumn> getMetaObject() {
              return META;
            }

            @Override
            public void importProperties(@NotNull final Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Reads thirteen keys before assigning anything, then sets all thirteen properties, so
             * missing keys reset to defaults, including type REGULAR.
             */
            static void importProperties(@NotNull final BigQueryTableColumn _obj,
                                         @NotNull final Map<String, String> _properties) {
              final String _Position = _properties.get("Position");
              final String _Name = _properties.get("Name");
              final String _NameSurrogate = _properties.get("NameSurrogate");
              final String _NameScripted = _properties.get("NameScripted");
              final String _NameQuoted = _properties.get("NameQuoted");
              final String _Comment = _properties.get("Comment");
              final String _Outdated = _properties.get("Outdated");
              final String _DataType = _properties.get("DataType");
              final String _NotNull = _properties.get("NotNull");
              final String _DefaultExpression = _properties.get("DefaultExpression");
              final String _AutoCreated = _properties.get("AutoCreated");
              final String _ClusteringOrdinalPosition = _properties.get("ClusteringOrdinalPosition");
              final String _Type = _properties.get("Type");

              // importShort runs only on a present key; otherwise the position becomes 0.
              _obj.setPosition(_Position != null ? PropertyConverter.importShort(_Position) : (short)0);
              _obj.setName(_Name != null ? PropertyConverter.importString(_Name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(_NameSurrogate != null ? PropertyConverter.importBoolean(_NameSurrogate) : false);
              _obj.setNameScripted(_NameScripted != null ? PropertyConverter.importBoolean(_NameScripted) : false);
              _obj.setNameQuoted(_NameQuoted != null ? PropertyConverter.importBoolean(_NameQuoted) : false);
              _obj.setComment(_Comment != null ? PropertyConverter.importString(_Comment) : null);
              _obj.setOutdated(_Outdated != null ? PropertyConverter.importBoolean(_Outdated) : false);
              _obj.setDataType(_DataType != null ? PropertyConverter.importDataType(_DataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(_NotNull != null ? PropertyConverter.importBoolean(_NotNull) : false);
              _obj.setDefaultExpression(_DefaultExpression != null ? PropertyConverter.importString(_DefaultExpression) : null);
              _obj.setAutoCreated(_AutoCreated != null ? PropertyConverter.importBoolean(_AutoCreated) : false);
              _obj.setClusteringOrdinalPosition(_ClusteringOrdinalPosition != null
                                                ? PropertyConverter.importShort(_ClusteringOrdinalPosition) : (short)0);
              // The column type is the one property parsed by the dialect-specific
              // BigQueryPropertyConverter rather than PropertyConverter.
              _obj.setType(_Type != null ? BigQueryPropertyConverter.importBigQueryTableColumnType(_Type) : BigQueryTableColumnType.REGULAR);
            }
          }

          /**
           * Meta object for tables. It lists LightTableColumn.META as its only child, which is why
           * reading it first initializes the column class. 8L is the same value as _INTERNAL.
           */
          static BasicMetaObject<BigQueryTable> META =
            new BasicMetaObject<>(ObjectKind.TABLE, BigQueryTable.class, LightTable::new, LightTable::importProperties,
                                (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, 8L,
                                new BasicMetaObject[]{LightTableColumn.META});

          /**
           * Shared static META for all light tables.
           */
          @Override
          public @NotNull BasicMetaObject<BigQueryTable> getMetaObject() {
            return META;
          }
        }

        /**
         * Property holder for a view. Name, comment, source text length, expiration timestamp,
         * friendly name and labels are fields, with four flags in _compact0. Invalid, debug info,
         * errors, system, temporary and the remaining view state are not stored and go through
         * BigQueryGeneratedModelUtil.
         */
        static final class LightView extends LightBaseRegularElement implements BigQueryView {
          @Override
          public @NotNull ObjectKind getKind() {
            return ObjectKind.VIEW;
          }

          @Override
          public @Nullable Schema getParent() {
            return null;
          }

          @Override
          public @Nullable ModNamingFamily<BigQueryView> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public BigQuerySchema getSchema() {
            return null;
          }

          /**
           * COLUMN is the only child kind, though getFamilies below stays empty for the holder.
           */
          @Override
          public @NotNull List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.COLUMN);
          }

          @Override
          @SuppressWarnings("unchecked")
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          private int myHashCode;

          protected void setStoredHashCode(final int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          /**
           * The constraint-style families and getColumns all return the shared NullFamily through
           * raw casts; the annotation only silences the raw-type warning.
           */
          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModFamily<BasicModIndex> getIndices() {
            return (ModFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModNamingFamily<BasicModKey> getKeys() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModNamingFamily<BasicModCheck> getChecks() {
            return (ModNamingFamily)NullFamily.INSTANCE;
          }

          @Override
          @SuppressWarnings("rawtypes")
          public @NotNull ModPositioningNamingFamily<BigQueryViewColumn> getColumns() {
            return (ModPositioningNamingFamily)NullFamily.INSTANCE;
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
            return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          public @NotNull boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }

          public @NotNull String calculateDisplayOrder() {
            return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          public @NotNull String identity(final boolean includingSurrogate) {
            return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          public @NotNull String getDisplayName() {
            return BigQueryGeneratedModelUtil.getDisplayName(this);
          }

          /**
           * Invalid is computed and recorded by BigQueryGeneratedModelUtil, so it takes part in
           * neither export nor import.
           */
          @Override
          public boolean isInvalid() {
            return BigQueryGeneratedModelUtil.isInvalid(this);
          }

          @Override
          public void setInvalid(final boolean invalid) {
            BigQueryGeneratedModelUtil.setInvalid(this, invalid);
          }

          @Override
          public boolean isObfuscated() {
            return BigQueryGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(final boolean obfuscated) {
            BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(final boolean withDebugInfo) {
            BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          /**
           * Errors are kept by BigQueryGeneratedModelUtil, not in a field of this holder.
           */
          @Override
          public @NotNull List<SourceError> getErrors() {
            return BigQueryGeneratedModelUtil.getErrors(this);
          }

          @Override
          public void setErrors(@NotNull final List<SourceError> errors) {
            BigQueryGeneratedModelUtil.setErrors(this, errors);
          }

          /**
           * Arrays.asList wraps the given array in a fixed-size list view without copying it.
           * Passing no arguments hands an empty list to the setter above.
           */
          public void setErrors(final SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }

          /**
           * System and temporary both go through BigQueryGeneratedModelUtil for views. Tables, by
           * contrast, store temporary as a flag.
           */
          @Override
          public boolean isSystem() {
            return BigQueryGeneratedModelUtil.isSystem(this);
          }

          @Override
          public void setSystem(final boolean system) {
            BigQueryGeneratedModelUtil.setSystem(this, system);
          }

          @Override
          public boolean isTemporary() {
            return BigQueryGeneratedModelUtil.isTemporary(this);
          }

          @Override
          public void setTemporary(final boolean temporary) {
            BigQueryGeneratedModelUtil.setTemporary(this, temporary);
          }

          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          // four boolean flags packed into one byte, all initially false
          private byte _compact0 =
            (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                   PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                   PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                   PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
          /**
           * Returns the deduplicated name; NO_NAME until set.
           */
          @Override
          public @NotNull String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            this.myName = BigQueryImplModel.deduplicate(name);
          }

          // Boolean flags are packed into _compact0: bit 0 outdated, 1 name quoted, 2 name scripted, 3 name surrogate.
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 3, 8);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 2, 4);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 1, 2);
          }

          /**
           * Comment is a stored field for views, deduplicated on write, and it is exported when
           * non-null.
           */
          private @Nullable String myComment = null;
          @Override
          public @Nullable String getComment() {
            return this.myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            this.myComment = BigQueryImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 0, 1);
          }

          /**
           * Source text length starts at 0. Zero is not exported, and a missing key imports as 0.
           */
          private int mySourceTextLength = 0;
          @Override
          public int getSourceTextLength() {
            return this.mySourceTextLength;
          }

          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            this.mySourceTextLength = sourceTextLength;
          }

          /**
           * Expiration timestamp kept as nullable text, as in LightTable.
           */
          private @Nullable String myExpirationTimestamp = null;
          @Override
          public @Nullable String getExpirationTimestamp() {
            return this.myExpirationTimestamp;
          }

          @Override
          public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
            checkFrozen();
            this.myExpirationTimestamp = BigQueryImplModel.deduplicateNullable(expirationTimestamp);
          }

          private @Nullable String myFriendlyName = null;
          @Override
          public @Nullable String getFriendlyName() {
            return this.myFriendlyName;
          }

          @Override
          public void setFriendlyName(@Nullable String friendlyName) {
            checkFrozen();
            this.myFriendlyName = BigQueryImplModel.deduplicateNullable(friendlyName);
          }

          private @Nullable String myLabels = null;
          @Override
          public @Nullable String getLabels() {
            return this.myLabels;
          }

          @Override
          public void setLabels(@Nullable String labels) {
            checkFrozen();
            this.myLabels = BigQueryImplModel.deduplicateNullable(labels);
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * Ten possible entries, each written only when it differs from its default. A view named
           * "v" with 120 characters of source and no other settings sends Name and
           * SourceTextLength.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            String name = getName();
            if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            boolean nameScripted = isNameScripted();
            if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            String comment = getComment();
            if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
            boolean outdated = isOutdated();
            if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
            // The int 0 default is skipped, like the short and double zeros elsewhere.
            int sourceTextLength = getSourceTextLength();
            if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            String expirationTimestamp = getExpirationTimestamp();
            if (expirationTimestamp != null) consumer.accept("ExpirationTimestamp", PropertyConverter.export(expirationTimestamp));
            String friendlyName = getFriendlyName();
            if (friendlyName != null) consumer.accept("FriendlyName", PropertyConverter.export(friendlyName));
            String labels = getLabels();
            if (labels != null) consumer.accept("Labels", PropertyConverter.export(labels));
          }
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }
          /**
           * Reads ten keys and sets all ten properties; each absent key resets its value to
           * NO_NAME, false, 0 or null.
           */
          static void importProperties(@NotNull BigQueryView _obj, @NotNull Map<String, String> _properties) {
                  String name = _properties.get("Name");
                  String nameSurrogate = _properties.get("NameSurrogate");
                  String nameScripted = _properties.get("NameScripted");
                  String nameQuoted = _properties.get("NameQuoted");
                  String comment = _properties.get("Comment");
                  String outdated = _properties.get("Outdated");
                  String sourceTextLength = _properties.get("SourceTextLength");
                  String expirationTimestamp = _properties.get("ExpirationTimestamp");
                  String friendlyName = _properties.get("FriendlyName");
                  String labels = _properties.get("Labels");
                  _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
                  _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
                  _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
                  _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
                  _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
                  _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
                  // importInt runs only when the key is present.
                  _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
                  _obj.setExpirationTimestamp(expirationTimestamp != null ? PropertyConverter.importString(expirationTimestamp) : null);
                  _obj.setFriendlyName(friendlyName != null ? PropertyConverter.importString(friendlyName) : null);
                  _obj.setLabels(labels != null ? PropertyConverter.importString(labels) : null);
          }
          /**
           * Fully qualified names for the same kind of descriptor list the other holders use, in
           * alphabetical order.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.COMMENT,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.EXPIRATION_TIMESTAMP,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.FRIENDLY_NAME,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.LABELS,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME_QUOTED,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME_SCRIPTED,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME_SURROGATE,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.OUTDATED,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.SOURCE_TEXT_LENGTH};
          /**
           * Lines up by position: four nulls, NO_NAME for NAME, four false flags, and 0 for
           * SOURCE_TEXT_LENGTH, boxed as Integer to match the int property.
           */
          static final Object[] _DEFAULTS = new Object[]{null, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0};
          /**
           * Matches the 3L literal passed to LightView.META.
           */
          static final long _INTERNAL = 3L;
          static final BasicMetaReference<BigQueryView, ?>[] _REFERENCES = null;

          /**
           * Property holder for a view column. It stores position, name, data type and six flags.
           * Comment, default expression and computed go through BigQueryGeneratedModelUtil,
           * whereas a table column stores its comment and default expression as fields.
           */
          static final class LightViewColumn extends LightBaseRegularElement implements BigQueryViewColumn {
            private int myHashCode;

            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }
            /**
             * Parent, family, database and schema are null on the holder; ViewColumn answers them
             * through its View.
             */
            @Override public @Nullable View getParent() {
              return null;
            }
            @Override public @Nullable ModPositioningNamingFamily<BigQueryViewColumn> getParentFamily() {
              return null;
            }
            @Override public BasicDatabase getDatabase() {
              return null;
            }
            @Override public BigQuerySchema getSchema() {
              return null;
            }
            @Override public @NotNull List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }
            @Override public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }
            public int getStoredHashCode() {
              return myHashCode;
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
              return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
            }
            @Override
            public @NotNull boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }
            /**
             * The cast to BasicArrangedElement selects the display-order overload for positioned
             * elements, as the other column and argument holders do.
             */
            public @NotNull String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }
            public @NotNull String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }
            public @NotNull String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(this);
            }
            /**
             * Comment, default expression and computed are all util-backed for view columns, so
             * none of them appears in this holder's export or import.
             */
            @Override
            public @Nullable String getComment() {
              return BigQueryGeneratedModelUtil.getComment(this);
            }
            @Override
            public void setComment(@Nullable String comment) {
              BigQueryGeneratedModelUtil.setComment(this, comment);
            }
            @Override
            public @Nullable String getDefaultExpression() {
              return BigQueryGeneratedModelUtil.getDefaultExpression(this);
            }
            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }
            @Override
            public boolean isComputed() {
              return BigQueryGeneratedModelUtil.isComputed(this);
            }
            @Override
            public void setComputed(boolean computed) {
              BigQueryGeneratedModelUtil.setComputed(this, computed);
            }
            /**
             * No initializer, so Java sets it to 0, the same default the other column holders
             * write out explicitly.
             */
            private short myPosition;
            @Override
            public short getPosition() {
              return myPosition;
            }
            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }
            /**
             * Starts as NO_NAME through deduplicate.
             */
            private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
            @Override
            public @NotNull String getName() {
              return myName;
            }
            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              myName = BigQueryImplModel.deduplicate(name);
            }
            // packed boolean flags: bit 5 NameSurrogate, 4 NameScripted, 3 NameQuoted,
            // 2 Outdated, 1 AutoCreated, 0 NotNull
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * Read from shift 5, mask 32. The existing bit map above holds for all six flags, and
             * each setter passes the same shift and mask as its getter.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 5, 32));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 4, 16));
            }
            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 3, 8));
            }
            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
            }
            /**
             * Auto-created is a stored flag here (shift 1, mask 2).
             */
            @Override
            public boolean isAutoCreated() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setAutoCreated(boolean autoCreated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(autoCreated), 1, 2);
            }
            /**
             * Starts at NO_DATA_TYPE. The setter keeps the given DataType object without
             * deduplication.
             */
            private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;
            @Override
            public @NotNull DataType getDataType() {
              return myDataType;
            }
            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }
            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(
                PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(
                _compact0, PropertyConverter.compactBoolean(notNull), 0, 1);
            }
            public boolean hasChildren() {
              return false;
            }
            /**
             * Nine possible entries, written in field order, skipping defaults. A column at
             * position 2 named "x" with a known data type sends Position, Name and DataType.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short position = getPosition();
              if (position != 0) {
                consumer.accept("Position", PropertyConverter.export(position));
              }
              String name = getName();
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
              boolean autoCreated = isAutoCreated();
              if (autoCreated) {
                consumer.accept("AutoCreated", PropertyConverter.export(autoCreated));
              }
              DataType dataType = getDataType();
              if (dataType != null && !BigQueryImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) {
                consumer.accept("DataType", PropertyConverter.export(dataType));
              }
              boolean notNull = isNotNull();
              if (notNull) {
                consumer.accept("NotNull", PropertyConverter.export(notNull));
              }
            }
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }
            /**
             * Reads nine keys and assigns all nine properties; missing keys give 0, NO_NAME, false
             * or NO_DATA_TYPE.
             */
            static void importProperties(@NotNull BigQueryViewColumn _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String autoCreated = _properties.get("AutoCreated");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setAutoCreated(autoCreated != null ? PropertyConverter.importBoolean(autoCreated) : false);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
            }
            /**
             * Nine descriptors in alphabetical order, qualified with the class name.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {LightViewColumn.AUTO_CREATED,
              LightViewColumn.DATA_TYPE, LightViewColumn.NAME, LightViewColumn.NAME_QUOTED,
              LightViewColumn.NAME_SCRIPTED, LightViewColumn.NAME_SURROGATE, LightViewColumn.NOT_NULL,
              LightViewColumn.OUTDATED, LightViewColumn.POSITION};
            /**
             * Lines up by position: AUTO_CREATED false, DATA_TYPE NO_DATA_TYPE, NAME NO_NAME, four
             * false flags, OUTDATED false, and POSITION (short)0.
             */
            static final Object[] _DEFAULTS = {false, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false,
              false, false, false, false, (short)0};
            static final long _INTERNAL = 3L;
            static final BasicMetaReference<BigQueryViewColumn, ?>[] _REFERENCES = null;
            /**
             * Meta object for view columns, with a null child array since columns have no
             * children. The 3L literal equals _INTERNAL.
             */
            static BasicMetaObject<BigQueryViewColumn> META = new BasicMetaObject<>(
              ObjectKind.COLUMN,
              BigQueryViewColumn.class,
              LightViewColumn::new,
              LightViewColumn::importProperties,
              (BasicMetaProperty[])LightViewColumn._PROPERTIES,
              (BasicMetaReference[])LightViewColumn._REFERENCES,
              LightViewColumn._DEFAULTS, 3L,
              (BasicMetaObject[])null);
            @Override
            public @NotNull BasicMetaObject<BigQueryViewColumn> getMetaObject() {
              return META;
            }
          }
          /**
           * Meta object for views, with LightViewColumn.META as its only child. It is declared
           * after the static arrays it reads, as static initialization order requires.
           */
          static BasicMetaObject<BigQueryView> META = new BasicMetaObject<>(
            ObjectKind.VIEW,
            BigQueryView.class,
            LightView::new,
            LightView::importProperties,
            (BasicMetaProperty[])LightView._PROPERTIES,
            (BasicMetaReference[])LightView._REFERENCES,
            LightView._DEFAULTS, 3L,
            new BasicMetaObject[]{
              LightViewColumn.META
            });
          @Override
          public @NotNull BasicMetaObject<BigQueryView> getMetaObject() {
            return META;
          }
        }

        /**
         * Property holder for a materialized view. It stores the same texts and source length as
         * LightView plus enable refresh, kept as the lowest flag bit, and refresh interval
         * minutes, kept as a double field.
         */
        static final class LightMatView extends BaseModel.LightBaseRegularElement implements BigQueryMatView {
          private int myHashCode;
          // bit flags: 16 NameSurrogate, 8 NameScripted, 4 NameQuoted, 2 Outdated, 1 EnableRefresh
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          /**
           * Source text length starts at 0 and is skipped on export while 0.
           */
          private int mySourceTextLength = 0;
          @Nullable
          private String myExpirationTimestamp = null;
          @Nullable
          private String myFriendlyName = null;
          @Nullable
          private String myLabels = null;
          /**
           * Starts at 0.0, the value export skips and import restores.
           */
          private double myRefreshIntervalMinutes = 0.0;

          /**
           * Kind MAT_VIEW; the Schema wrapper keeps these in their own family, separate from
           * views.
           */
          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.MAT_VIEW;
          }
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }
          @Override
          @Nullable
          public ModNamingFamily<BigQueryMatView> getParentFamily() {
            return null;
          }
          @Override
          public BasicDatabase getDatabase() {
            return null;
          }
          @Override
          public BigQuerySchema getSchema() {
            return null;
          }
          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.COLUMN);
          }
          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }
          public int getStoredHashCode() {
            return myHashCode;
          }
          /**
           * No indices, keys, foreign keys or checks, and no columns on the holder; each getter
           * returns the shared NullFamily through a raw cast.
           */
          @Override
          @NotNull
          public ModFamily<BasicModIndex> getIndices() {
            return (ModFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModNamingFamily<BasicModKey> getKeys() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModNamingFamily<BasicModCheck> getChecks() {
            return (ModNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @NotNull
          public ModPositioningNamingFamily<BigQueryMatViewColumn> getColumns() {
            return (ModPositioningNamingFamily)BaseModel.NullFamily.INSTANCE;
          }
          @Override
          @Nullable
          public String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }
          @Override
          @Nullable
          public String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }
          @Override
          @NotNull
          public String identity() {
            return identity(true);
          }
          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
          }
          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }
          @NotNull
          public String calculateDisplayOrder() {
            return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }
          @NotNull
          public String identity(boolean includingSurrogate) {
            return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }
          @NotNull
          public String getDisplayName() {
            return BigQueryGeneratedModelUtil.getDisplayName(this);
          }
          /**
           * Invalid, debug info, errors, system and temporary go through
           * BigQueryGeneratedModelUtil for materialized views, exactly as for views.
           */
          @Override
          public boolean isInvalid() {
            return BigQueryGeneratedModelUtil.isInvalid(this);
          }
          @Override
          public void setInvalid(boolean invalid) {
            BigQueryGeneratedModelUtil.setInvalid(this, invalid);
          }
          @Override
          public boolean isObfuscated() {
            return BigQueryGeneratedModelUtil.isObfuscated(this);
          }
          @Override
          public void setObfuscated(boolean obfuscated) {
            BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
          }
          @Override
          public boolean isWithDebugInfo() {
            return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
          }
          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }
          @Override
          @NotNull
          public List<SourceError> getErrors() {
            return BigQueryGeneratedModelUtil.getErrors(this);
          }
          @Override
          public void setErrors(@NotNull List<SourceError> errors) {
            BigQueryGeneratedModelUtil.setErrors(this, errors);
          }
          /**
           * Wraps the varargs array with Arrays.asList, a fixed-size view of the same array, and
           * passes it to the list setter.
           */
          public void setErrors(SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }
          @Override
          public boolean isSystem() {
            return BigQueryGeneratedModelUtil.isSystem(this);
          }
          @Override
          public void setSystem(boolean system) {
            BigQueryGeneratedModelUtil.setSystem(this, system);
          }
          @Override
          public boolean isTemporary() {
            return BigQueryGeneratedModelUtil.isTemporary(this);
          }
          @Override
          public void setTemporary(boolean temporary) {
            BigQueryGeneratedModelUtil.setTemporary(this, temporary);
          }
          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          @Override
          @NotNull
          public String getName() {
            return myName;
          }
          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            myName = BigQueryImplModel.deduplicate(name);
          }
          /**
           * Slots by shift and mask: surrogate 4/16, scripted 3/8, quoted 2/4, outdated 1/2,
           * enable refresh 0/1.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }
          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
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
          @Nullable
          public String getComment() {
            return myComment;
          }
          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = BigQueryImplModel.deduplicateNullable(comment);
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
          public int getSourceTextLength() {
            return mySourceTextLength;
          }
          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            mySourceTextLength = sourceTextLength;
          }
          @Override
          @Nullable
          public String getExpirationTimestamp() {
            return myExpirationTimestamp;
          }
          @Override
          public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
            checkFrozen();
            myExpirationTimestamp = BigQueryImplModel.deduplicateNullable(expirationTimestamp);
          }
          @Override
          @Nullable
          public String getFriendlyName() {
            return myFriendlyName;
          }
          @Override
          public void setFriendlyName(@Nullable String friendlyName) {
            checkFrozen();
            myFriendlyName = BigQueryImplModel.deduplicateNullable(friendlyName);
          }
          @Override
          @Nullable
          public String getLabels() {
            return myLabels;
          }
          @Override
          public void setLabels(@Nullable String labels) {
            checkFrozen();
            myLabels = BigQueryImplModel.deduplicateNullable(labels);
          }
          /**
           * Enable refresh is the lowest bit and starts false; it is exported only when true.
           */
          @Override
          public boolean isEnableRefresh() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }
          @Override
          public void setEnableRefresh(boolean enableRefresh) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(enableRefresh), 0, 1);
          }
          /**
           * No range check here; any double is stored after checkFrozen.
           */
          @Override
          public double getRefreshIntervalMinutes() {
            return myRefreshIntervalMinutes;
          }
          @Override
          public void setRefreshIntervalMinutes(double refreshIntervalMinutes) {
            checkFrozen();
            myRefreshIntervalMinutes = refreshIntervalMinutes;
          }

          public boolean hasChildren() {
            return false;
          }

          /**
           * Each block declares its own propName local, so the same name carries a string, a
           * boolean, an int or a double in turn. Only non-default values reach the consumer.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            {
              String propName = getName();
              if (propName != null && !BigQueryImplModel.eq(propName, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(propName));
            }
            {
              boolean propName = isNameSurrogate();
              if (propName) consumer.accept("NameSurrogate", PropertyConverter.export(propName));
            }
            {
              boolean propName = isNameScripted();
              if (propName) consumer.accept("NameScripted", PropertyConverter.export(propName));
            }
            {
              boolean propName = isNameQuoted();
              if (propName) consumer.accept("NameQuoted", PropertyConverter.export(propName));
            }
            {
              String propName = getComment();
              if (propName != null) consumer.accept("Comment", PropertyConverter.export(propName));
            }
            {
              boolean propName = isOutdated();
              if (propName) consumer.accept("Outdated", PropertyConverter.export(propName));
            }
            {
              int propName = getSourceTextLength();
              if (propName != 0) consumer.accept("SourceTextLength", PropertyConverter.export(propName));
            }
            {
              String propName = getExpirationTimestamp();
              if (propName != null) consumer.accept("ExpirationTimestamp", PropertyConverter.export(propName));
            }
            {
              String propName = getFriendlyName();
              if (propName != null) consumer.accept("FriendlyName", PropertyConverter.export(propName));
            }
            {
              String propName = getLabels();
              if (propName != null) consumer.accept("Labels", PropertyConverter.export(propName));
            }
            {
              boolean propName = isEnableRefresh();
              if (propName) consumer.accept("EnableRefresh", PropertyConverter.export(propName));
            }
            {
              double propName = getRefreshIntervalMinutes();
              // As with partition expiration days, -0.0 compares equal to 0.0, so it is not
              // exported either.
              if (propName != 0.0) consumer.accept("RefreshIntervalMinutes", PropertyConverter.export(propName));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Twelve keys are read and twelve properties set. A map holding only Name yields that
           * name and resets every other property to its default.
           */
          static void importProperties(@NotNull final BigQueryMatView _obj, @NotNull Map<String, String> _properties) {
            String v_Name = _properties.get("Name");
            String v_NameSurrogate = _properties.get("NameSurrogate");
            String v_NameScripted = _properties.get("NameScripted");
            String v_NameQuoted = _properties.get("NameQuoted");
            String v_Comment = _properties.get("Comment");
            String v_Outdated = _properties.get("Outdated");
            String v_SourceTextLength = _properties.get("SourceTextLength");
            String v_ExpirationTimestamp = _properties.get("ExpirationTimestamp");
            String v_FriendlyName = _properties.get("FriendlyName");
            String v_Labels = _properties.get("Labels");
            String v_EnableRefresh = _properties.get("EnableRefresh");
            String v_RefreshIntervalMinutes = _properties.get("RefreshIntervalMinutes");
            _obj.setName(v_Name != null ? PropertyConverter.importString(v_Name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(v_NameSurrogate != null ? PropertyConverter.importBoolean(v_NameSurrogate) : false);
            _obj.setNameScripted(v_NameScripted != null ? PropertyConverter.importBoolean(v_NameScripted) : false);
            _obj.setNameQuoted(v_NameQuoted != null ? PropertyConverter.importBoolean(v_NameQuoted) : false);
            _obj.setComment(v_Comment != null ? PropertyConverter.importString(v_Comment) : null);
            _obj.setOutdated(v_Outdated != null ? PropertyConverter.importBoolean(v_Outdated) : false);
            _obj.setSourceTextLength(v_SourceTextLength != null ? PropertyConverter.importInt(v_SourceTextLength) : 0);
            _obj.setExpirationTimestamp(v_ExpirationTimestamp != null ? PropertyConverter.importString(v_ExpirationTimestamp) : null);
            _obj.setFriendlyName(v_FriendlyName != null ? PropertyConverter.importString(v_FriendlyName) : null);
            _obj.setLabels(v_Labels != null ? PropertyConverter.importString(v_Labels) : null);
            _obj.setEnableRefresh(v_EnableRefresh != null ? PropertyConverter.importBoolean(v_EnableRefresh) : false);
            // importDouble runs only when the key exists; otherwise 0.0 is used.
            _obj.setRefreshIntervalMinutes(v_RefreshIntervalMinutes != null ? PropertyConverter.importDouble(v_RefreshIntervalMinutes) : 0.0);
          }

          /**
           * Property holder for a materialized-view column. It has the same stored fields as a
           * view column: position, name, data type and six flags. Comment, default expression and
           * computed go through BigQueryGeneratedModelUtil.
           */
          static final class LightMatViewColumn extends BaseModel.LightBaseRegularElement implements BigQueryMatViewColumn {

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            @Override
            @Nullable
            public MatView getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<BigQueryMatViewColumn> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public BigQuerySchema getSchema() {
              return null;
            }

            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @NotNull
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
              return BigQueryGeneratedModelUtil.getRealName(this);
            }

            @Override
            @Nullable
            public String getNaturalName() {
              return BigQueryGeneratedModelUtil.getNaturalName(this);
            }

            @Override
            @NotNull
            public String identity() {
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }

            /**
             * Display order uses the BasicArrangedElement overload, like all positioned holders.
             */
            @NotNull
            public String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(this);
            }

            /**
             * Comment, default expression and computed are util-backed and appear in neither
             * export nor import.
             */
            @Override
            @Nullable
            public String getComment() {
              return BigQueryGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              BigQueryGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            @Nullable
            public String getDefaultExpression() {
              return BigQueryGeneratedModelUtil.getDefaultExpression(this);
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
            }

            @Override
            public boolean isComputed() {
              return BigQueryGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              BigQueryGeneratedModelUtil.setComputed(this, computed);
            }

            // Boolean flags packed into one byte: NameSurrogate, NameScripted, NameQuoted, Outdated, AutoCreated, NotNull
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            /**
             * short 0 by default; written on export only when nonzero.
             */
            private short myPosition = (short)(0);
            @Override
            public short getPosition() {
              return myPosition;
            }
            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }

            @NotNull
            private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
            @Override
            @NotNull
            public String getName() {
              return myName;
            }
            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              myName = BigQueryImplModel.deduplicate(name);
            }
            /**
             * Read from shift 5, mask 32. The six flags occupy 32, 16, 8, 4, 2 and 1, as the field
             * comment lists them.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }
            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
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
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
            }
            /**
             * Auto-created is stored here, at shift 1 and mask 2.
             */
            @Override
            public boolean isAutoCreated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }
            @Override
            public void setAutoCreated(boolean autoCreated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(autoCreated), 1, 2);
            }

            /**
             * NO_DATA_TYPE until set; the setter stores the object as given.
             */
            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;
            @Override
            @NotNull
            public DataType getDataType() {
              return myDataType;
            }
            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }
            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setNotNull(boolean notNull) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(notNull), 0, 1);
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Writes in field order and skips defaults, like the view-column export.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short position = getPosition();
              if (position != 0) consumer.accept("Position", PropertyConverter.export(position));
              String name = getName();
              if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              boolean nameScripted = isNameScripted();
              if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              boolean outdated = isOutdated();
              if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
              boolean autoCreated = isAutoCreated();
              if (autoCreated) consumer.accept("AutoCreated", PropertyConverter.export(autoCreated));
              DataType dataType = getDataType();
              if (dataType != null && !BigQueryImplModel.eq(dataType, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType));
              boolean notNull = isNotNull();
              if (notNull) consumer.accept("NotNull", PropertyConverter.export(notNull));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Nine keys are read, then all nine properties are assigned with defaults for the
             * missing ones.
             */
            static void importProperties(@NotNull BigQueryMatViewColumn _obj, @NotNull Map<String, String> _properties) {
              String position = _properties.get("Position");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String autoCreated = _properties.get("AutoCreated");
              String dataType = _properties.get("DataType");
              String notNull = _properties.get("NotNull");
              _obj.setPosition(position != null ? PropertyConverter.importShort(position) : (short)0);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setAutoCreated(autoCreated != null ? PropertyConverter.importBoolean(autoCreated) : false);
              _obj.setDataType(dataType != null ? PropertyConverter.importDataType(dataType) : ModelConsts.NO_DATA_TYPE);
              _obj.setNotNull(notNull != null ? PropertyConverter.importBoolean(notNull) : false);
            }

            /**
             * Declared before the arrays here, but META still comes last among the static fields,
             * so every value it reads is already set.
             */
            static final long _INTERNAL = 3L;
            /**
             * Nine descriptors in alphabetical order, the same list as for view columns.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {AUTO_CREATED, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, NOT_NULL, OUTDATED, POSITION};
            /**
             * Position by position: false, NO_DATA_TYPE, NO_NAME, four false flags, false, and
             * (short)0 for POSITION.
             */
            static final Object[] _DEFAULTS = {false, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, false, (short)0};
            static final BasicMetaReference<BigQueryMatViewColumn, ?>[] _REFERENCES = null;
            /**
             * Meta object for materialized-view columns with no children, reading the arrays
             * declared just above it.
             */
            static BasicMetaObject<BigQueryMatViewColumn> META = new BasicMetaObject<>(ObjectKind.COLUMN, BigQueryMatViewColumn.class, LightMatViewColumn::new, LightMatViewColumn::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);
            @Override
            @NotNull
            public BasicMetaObject<BigQueryMatViewColumn> getMetaObject() {
              return META;
            }
          }
          /**
           * Passed to LightMatView.META below.
           */
          static final long _INTERNAL = 5L;
          /**
           * Twelve descriptors in alphabetical order; ENABLE_REFRESH and REFRESH_INTERVAL_MINUTES
           * are the two not found on views.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, ENABLE_REFRESH, EXPIRATION_TIMESTAMP, FRIENDLY_NAME, LABELS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, REFRESH_INTERVAL_MINUTES, SOURCE_TEXT_LENGTH};
          /**
           * By position: COMMENT null, ENABLE_REFRESH false, three nulls, NAME NO_NAME, four false
           * flags, REFRESH_INTERVAL_MINUTES 0.0 and SOURCE_TEXT_LENGTH 0.
           */
          static final Object[] _DEFAULTS = {null, false, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0.0, 0};
          static final BasicMetaReference<BigQueryMatView, ?>[] _REFERENCES = null;
          /**
           * Meta object for materialized views, with LightMatViewColumn.META as its only child.
           */
          static BasicMetaObject<BigQueryMatView> META = new BasicMetaObject<>(ObjectKind.MAT_VIEW, BigQueryMatView.class, LightMatView::new, LightMatView::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, new BasicMetaObject[]{LightMatViewColumn.META});
          @Override
          @NotNull
          public BasicMetaObject<BigQueryMatView> getMetaObject() {
            return META;
          }

          private static void $$$reportNull$$$0(int i) {
            String s;
            // Cases 14 and 16 to 20 describe a null argument; every other index describes a null
            // return value.
            switch (i) {
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
              default:
                s = "@NotNull method %s.%s must not return null";
                break;
            }
            int i1;
            // Argument messages fill three placeholders (parameter, class, method) and return
            // messages fill two (class, method), so the array is sized 3 or 2 to match.
            switch (i) {
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                i1 = 3;
                break;
              default:
                i1 = 2;
                break;
            }
            Object[] os = new Object[i1];
            // For argument cases os[0] is the parameter name; for return cases it is the class
            // path.
            switch (i) {
              case 14:
                os[0] = "errors";
                break;
              case 16:
                os[0] = "name";
                break;
              case 17:
                os[0] = "consumer";
                break;
              case 18:
              case 20:
                os[0] = "_properties";
                break;
              case 19:
                os[0] = "_obj";
                break;
              default:
                os[0] = "com/intellij/database/dialects/bigquery/model/BigQueryImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
                break;
            }
            // For return cases os[1] is the method name, with getKind as the fallback for 0 and
            // any unlisted index. For argument cases it is the class path.
            switch (i) {
              case 1:
                os[1] = "getFamilyKinds";
                break;
              case 2:
                os[1] = "getFamilies";
                break;
              case 3:
                os[1] = "getIndices";
                break;
              case 4:
                os[1] = "getKeys";
                break;
              case 5:
                os[1] = "getForeignKeys";
                break;
              case 6:
                os[1] = "getChecks";
                break;
              case 7:
                os[1] = "getColumns";
                break;
              case 8:
              case 11:
                os[1] = "identity";
                break;
              case 9:
                os[1] = "getPredecessors";
                break;
              case 10:
                os[1] = "calculateDisplayOrder";
                break;
              case 12:
                os[1] = "getDisplayName";
                break;
              case 13:
                os[1] = "getErrors";
                break;
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                os[1] = "com/intellij/database/dialects/bigquery/model/BigQueryImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
                break;
              case 15:
                os[1] = "getName";
                break;
              case 21:
                os[1] = "getMetaObject";
                break;
              default:
                os[1] = "getKind";
                break;
            }
            // Only the argument cases write os[2], the method name. These are exactly the cases
            // that sized the array to 3, so no write goes out of bounds.
            switch (i) {
              case 14:
                os[2] = "setErrors";
                break;
              case 16:
                os[2] = "setName";
                break;
              case 17:
                os[2] = "exportProperties";
                break;
              case 18:
              case 19:
              case 20:
                os[2] = "importProperties";
                break;
              default:
                break;
            }
            // String.format fills the template in order. A return message for index 7 reads
            // "@NotNull method …LightMatView.getColumns must not return null".
            String s1 = String.format(s, os);
            RuntimeException e;
            // The same case set as the template switch decides the type: IllegalArgumentException
            // for a bad argument, IllegalStateException for a bad return.
            switch (i) {
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                e = new IllegalArgumentException(s1);
                break;
              default:
                e = new IllegalStateException(s1);
                break;
            }
            // Always throws; the method never returns normally.
            throw e;
          }

        }

        static final class LightRoutine extends BaseModel.LightBaseRegularElement implements BigQueryRoutine {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            // Copies the constant to a local, checks it for null and reports index 0 if the check
            // fails; otherwise it returns ROUTINE.
            ObjectKind kind = ObjectKind.ROUTINE;
            if (kind == null) {
              $$$reportNull$$$0(0);
            }
            return kind;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingFamily<BigQueryRoutine> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public BigQuerySchema getSchema() {
            return null;
          }

          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            // ARGUMENT is the only child kind, the same as the Routine wrapper reports. The list
            // is null-checked under index 1 before it is returned.
            List<ObjectKind> list = Collections.singletonList(ObjectKind.ARGUMENT);
            if (list == null) {
              $$$reportNull$$$0(1);
            }
            return list;
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(2);
            }
            return list;
          }

          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          @NotNull
          public ModPositioningNamingFamily<BigQueryArgument> getArguments() {
            // The shared NullFamily, cast to the positioning family type after a null check under
            // index 3. The real arguments live in the Routine wrapper.
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(3);
            }
            return (ModPositioningNamingFamily) family;
          }

          @Override
          @Nullable
          public String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          @NotNull
          public String identity() {
            // Delegates to the one-argument form with true and null-checks the result under index
            // 4.
            String s = identity(true);
            if (s == null) {
              $$$reportNull$$$0(4);
            }
            return s;
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            // Raw JBIterable from the util call, checked under index 5 and returned as is.
            JBIterable predecessors = BigQueryGeneratedModelUtil.getPredecessors((BasicElement) this);
            if (predecessors == null) {
              $$$reportNull$$$0(5);
            }
            return predecessors;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String s = BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
            if (s == null) {
              $$$reportNull$$$0(6);
            }
            return s;
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            String s = BigQueryGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
            if (s == null) {
              $$$reportNull$$$0(7);
            }
            return s;
          }

          @NotNull
          public String getDisplayName() {
            String displayName = BigQueryGeneratedModelUtil.getDisplayName(this);
            if (displayName == null) {
              $$$reportNull$$$0(8);
            }
            return displayName;
          }

          @Override
          public boolean isInvalid() {
            return BigQueryGeneratedModelUtil.isInvalid(this);
          }

          @Override
          public void setInvalid(boolean invalid) {
            BigQueryGeneratedModelUtil.setInvalid(this, invalid);
          }

          @Override
          public boolean isObfuscated() {
            return BigQueryGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean obfuscated) {
            BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          @Override
          @NotNull
          public List<SourceError> getErrors() {
            // Raw List returned by the util, checked under index 9. Errors are not a stored field
            // of this holder.
            List errors = BigQueryGeneratedModelUtil.getErrors(this);
            if (errors == null) {
              $$$reportNull$$$0(9);
            }
            return errors;
          }

          @Override
          public void setErrors(@NotNull List<SourceError> errors) {
            // Checks the argument before use and reports index 10 if it is null, then hands the
            // list to BigQueryGeneratedModelUtil.
            if (errors == null) {
              $$$reportNull$$$0(10);
            }
            BigQueryGeneratedModelUtil.setErrors(this, errors);
          }

          /**
           * Wraps the varargs array with Arrays.asList and routes it through the checked list
           * setter above.
           */
          public void setErrors(SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }

          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          // Packed flags: name surrogate (bit 6), name scripted (5), name quoted (4), outdated (3),
          // deterministic (2) and the routine kind in bits 0-1
          private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactEnum(DasRoutine.Kind.NONE), 0, 3));
          /**
           * Starts as NO_NAME through deduplicate.
           */
          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          @NotNull
          public String getName() {
            // The local copy shadows the field only so it can be null-checked (index 11) before
            // being returned.
            String myName = this.myName;
            if (myName == null) {
              $$$reportNull$$$0(11);
            }
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            // The null check under index 12 runs before checkFrozen, so a null name is reported
            // even on an object that checkFrozen would refuse.
            if (name == null) {
              $$$reportNull$$$0(12);
            }
            checkFrozen();
            myName = BigQueryImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            // Slots by shift and mask: surrogate 6/64, scripted 5/32, quoted 4/16, outdated 3/8,
            // deterministic 2/4, and the routine kind under mask 3 at shift 0, starting as
            // DasRoutine.Kind.NONE.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
          }

          @Nullable
          private String myComment = null;

          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = BigQueryImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
          }

          /**
           * Source text length starts at 0; zero is neither exported nor distinguishable from an
           * absent key.
           */
          private int mySourceTextLength = 0;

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
          @NotNull
          public DasRoutine.Kind getRoutineKind() {
            // The two low bits are mapped back to a DasRoutine.Kind through extractEnum, and the
            // result is null-checked under index 13.
            DasRoutine.Kind kind = (DasRoutine.Kind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3),
                                                                                   DasRoutine.Kind.class);
            if (kind == null) {
              $$$reportNull$$$0(13);
            }
            return kind;
          }

          @Override
          public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
            // Null-checked under index 14 before checkFrozen, then the kind's code is written into
            // the two low bits.
            if (routineKind == null) {
              $$$reportNull$$$0(14);
            }
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(routineKind), 0, 3);
          }

          /**
           * Language is a nullable string deduplicated on write; null is the default and is not
           * exported.
           */
          @Nullable
          private String myLanguage = null;

          @Override
          @Nullable
          public String getLanguage() {
            return myLanguage;
          }

          @Override
          public void setLanguage(@Nullable String language) {
            checkFrozen();
            myLanguage = BigQueryImplModel.deduplicateNullable(language);
          }

          /**
           * Deterministic sits at shift 2, mask 4, starting false.
           */
          @Override
          public boolean isDeterministic() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setDeterministic(boolean deterministic) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deterministic), 2, 4);
          }

          /**
           * Library is stored the same way as language: nullable and deduplicated.
           */
          @Nullable
          private String myLibrary = null;

          @Override
          @Nullable
          public String getLibrary() {
            return myLibrary;
          }

          @Override
          public void setLibrary(@Nullable String library) {
            checkFrozen();
            myLibrary = BigQueryImplModel.deduplicateNullable(library);
          }

          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            // The consumer is checked under index 15 before any entry is written, so a null
            // consumer fails before a partial export.
            if (consumer == null) {
              $$$reportNull$$$0(15);
            }
            String name = getName();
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
            String comment = getComment();
            if (comment != null) {
              consumer.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            int sourceTextLength = getSourceTextLength();
            if (sourceTextLength != 0) {
              consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            }
            DasRoutine.Kind routineKind = getRoutineKind();
            // NONE is the default kind, so only other kinds are written under RoutineKind.
            if (routineKind != null && !BigQueryImplModel.eq(routineKind, DasRoutine.Kind.NONE)) {
              consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
            }
            String language = getLanguage();
            if (language != null) {
              consumer.accept("Language", PropertyConverter.export(language));
            }
            boolean deterministic = isDeterministic();
            if (deterministic) {
              consumer.accept("Deterministic", PropertyConverter.export(deterministic));
            }
            String library = getLibrary();
            if (library != null) {
              consumer.accept("Library", PropertyConverter.export(library));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Checks the map under index 16, then defers to the static routine.
            if (_properties == null) {
              $$$reportNull$$$0(16);
            }
            importProperties(this, _properties);
          }

          static void importProperties(@NotNull BigQueryRoutine _obj, @NotNull Map<String, String> _properties) {
            // Checks _obj under index 17 and then the map under index 18 before any key is read. A
            // null target is reported first even when the map is null too.
            if (_obj == null) {
              $$$reportNull$$$0(17);
            }
            if (_properties == null) {
              $$$reportNull$$$0(18);
            }
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String sourceTextLength = _properties.get("SourceTextLength");
            String routineKind = _properties.get("RoutineKind");
            String language = _properties.get("Language");
            String deterministic = _properties.get("Deterministic");
            String library = _properties.get("Library");
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
            // The kind is parsed with importDasRoutineKind when present; otherwise it is reset to
            // NONE.
            _obj.setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
            _obj.setLanguage(language != null ? PropertyConverter.importString(language) : null);
            _obj.setDeterministic(deterministic != null ? PropertyConverter.importBoolean(deterministic) : false);
            _obj.setLibrary(library != null ? PropertyConverter.importString(library) : null);
          }

          /**
           * Eleven descriptors in alphabetical order, qualified with the class name.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {
            LightRoutine.COMMENT,
            LightRoutine.DETERMINISTIC,
            LightRoutine.LANGUAGE,
            LightRoutine.LIBRARY,
            LightRoutine.NAME,
            LightRoutine.NAME_QUOTED,
            LightRoutine.NAME_SCRIPTED,
            LightRoutine.NAME_SURROGATE,
            LightRoutine.OUTDATED,
            LightRoutine.ROUTINE_KIND,
            LightRoutine.SOURCE_TEXT_LENGTH
          };
          /**
           * By position: COMMENT null, DETERMINISTIC false, LANGUAGE null, LIBRARY null, NAME
           * NO_NAME, four false flags, ROUTINE_KIND NONE and SOURCE_TEXT_LENGTH 0.
           */
          static final Object[] _DEFAULTS = {
            null,
            false,
            null,
            null,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            false,
            DasRoutine.Kind.NONE,
            0
          };
          /**
           * Same value as the 5L literal given to LightRoutine.META.
           */
          static final long _INTERNAL = 5L;
          static final BasicMetaReference<BigQueryRoutine, ?>[] _REFERENCES = null;

          /**
           * Property holder for a routine argument. It stores position, name, data type, four
           * flags and the argument direction. Comment, not-null and default expression go through
           * BigQueryGeneratedModelUtil.
           */
          static final class LightArgument extends BaseModel.LightBaseRegularElement implements BigQueryArgument {
            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.ARGUMENT;
            }

            @Override
            public @Nullable Routine getParent() {
              return null;
            }

            @Override
            public @Nullable ModPositioningNamingFamily<BigQueryArgument> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public BigQuerySchema getSchema() {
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

            private int myHashCode;

            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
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
              // LightArgument.this is the same object as this here; the qualifier changes nothing
              // about which util overload is called.
              return BigQueryGeneratedModelUtil.getPredecessors(LightArgument.this);
            }

            @Override
            public @NotNull boolean isElementSurrogate() {
              return BigQueryGeneratedModelUtil.isElementSurrogate(this);
            }

            public @NotNull String calculateDisplayOrder() {
              return BigQueryGeneratedModelUtil.calculateDisplayOrder(LightArgument.this);
            }

            public @NotNull String identity(boolean includingSurrogate) {
              return BigQueryGeneratedModelUtil.identity(LightArgument.this, includingSurrogate);
            }

            public @NotNull String getDisplayName() {
              return BigQueryGeneratedModelUtil.getDisplayName(LightArgument.this);
            }

            @Override
            public @Nullable String getComment() {
              return BigQueryGeneratedModelUtil.getComment(LightArgument.this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              BigQueryGeneratedModelUtil.setComment(LightArgument.this, comment);
            }

            /**
             * Not-null is util-backed for arguments, whereas column holders store it as a flag.
             */
            @Override
            public boolean isNotNull() {
              return BigQueryGeneratedModelUtil.isNotNull(LightArgument.this);
            }

            @Override
            public void setNotNull(boolean notNull) {
              BigQueryGeneratedModelUtil.setNotNull(LightArgument.this, notNull);
            }

            @Override
            public @Nullable String getDefaultExpression() {
              return BigQueryGeneratedModelUtil.getDefaultExpression(LightArgument.this);
            }

            @Override
            public void setDefaultExpression(@Nullable String defaultExpression) {
              BigQueryGeneratedModelUtil.setDefaultExpression(LightArgument.this, defaultExpression);
            }

            @Override
            public boolean isAutoCreated() {
              return BigQueryGeneratedModelUtil.getAutoCreated(this);
            }

            /**
             * Flags at shifts 6 to 3 with masks 0x40 to 0x08 (surrogate, scripted, quoted,
             * outdated). The direction takes the three low bits under mask 0x07 and starts as
             * ArgumentDirection.IN.
             */
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 0x00000040) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 0x00000020) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x00000010) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x00000008) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(ArgumentDirection.IN), 0, 0x00000007));
            /**
             * Position starts at 0 and, as for columns, zero is not exported.
             */
            private short myPosition = 0;

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              checkFrozen();
              myPosition = position;
            }

            private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            public @NotNull String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              myName = BigQueryImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Name surrogate is read from shift 6, mask 0x40. The boolean cast does not change
              // the value returned.
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 0x00000040));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 0x00000040);
            }

            @Override
            public boolean isNameScripted() {
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 0x00000020));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 0x00000020);
            }

            @Override
            public boolean isNameQuoted() {
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x00000010));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 0x00000010);
            }

            @Override
            public boolean isOutdated() {
              return (boolean)PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x00000008));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 0x00000008);
            }

            @Override
            public @NotNull ArgumentDirection getArgumentDirection() {
              // Reads the three low bits and maps them back to an ArgumentDirection with
              // extractEnum.
              return  (ArgumentDirection)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 0x00000007), ArgumentDirection.class);
            }

            @Override
            public void setArgumentDirection(@NotNull ArgumentDirection argumentDirection) {
              // After checkFrozen, the direction's code goes into the three low bits. Mask 7
              // leaves room for up to eight codes.
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(argumentDirection), 0, 0x00000007);
            }

            /**
             * NO_DATA_TYPE until set, stored without deduplication.
             */
            private @NotNull DataType myDataType = ModelConsts.NO_DATA_TYPE;

            @Override
            public @NotNull DataType getDataType() {
              return myDataType;
            }

            @Override
            public void setDataType(@NotNull DataType dataType) {
              checkFrozen();
              myDataType = dataType;
            }

            public boolean hasChildren() {
              return false;
            }

            /**
             * Eight possible entries, written only when they differ from the defaults. An IN
             * argument named "p" at position 1 with a known type sends Position, Name and DataType
             * but no ArgumentDirection.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              short position_0 = getPosition();
              if (position_0 != 0) consumer.accept("Position", PropertyConverter.export(position_0));
              String name_1 = getName();
              if (name_1 != null && !BigQueryImplModel.eq(name_1, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name_1));
              boolean nameSurrogate_2 = isNameSurrogate();
              if (nameSurrogate_2) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate_2));
              boolean nameScripted_3 = isNameScripted();
              if (nameScripted_3) consumer.accept("NameScripted", PropertyConverter.export(nameScripted_3));
              boolean nameQuoted_4 = isNameQuoted();
              if (nameQuoted_4) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted_4));
              boolean outdated_5 = isOutdated();
              if (outdated_5) consumer.accept("Outdated", PropertyConverter.export(outdated_5));
              ArgumentDirection argumentDirection_6 = getArgumentDirection();
              // IN is the default direction, so only other directions are written.
              if (argumentDirection_6 != null && !BigQueryImplModel.eq(argumentDirection_6, ArgumentDirection.IN)) consumer.accept("ArgumentDirection", PropertyConverter.export(argumentDirection_6));
              DataType dataType_7 = getDataType();
              if (dataType_7 != null && !BigQueryImplModel.eq(dataType_7, ModelConsts.NO_DATA_TYPE)) consumer.accept("DataType", PropertyConverter.export(dataType_7));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Reads eight keys, then assigns all eight properties; the casts only restate each
             * setter's parameter type.
             */
            static void importProperties(@NotNull BigQueryArgument _obj, @NotNull Map<String, String> _properties) {
              String position_8 = _properties.get("Position");
              String name_9 = _properties.get("Name");
              String nameSurrogate_10 = _properties.get("NameSurrogate");
              String nameScripted_11 = _properties.get("NameScripted");
              String nameQuoted_12 = _properties.get("NameQuoted");
              String outdated_13 = _properties.get("Outdated");
              String argumentDirection_14 = _properties.get("ArgumentDirection");
              String dataType_15 = _properties.get("DataType");
              // The (short) cast keeps the conditional's result a short, so a missing key passes 0
              // as a short to setPosition.
              _obj.setPosition((short)(position_8 != null ? PropertyConverter.importShort(position_8) : 0));
              _obj.setName((String)(name_9 != null ? PropertyConverter.importString(name_9) : ModelConsts.NO_NAME));
              _obj.setNameSurrogate((boolean)(nameSurrogate_10 != null ? PropertyConverter.importBoolean(nameSurrogate_10) : false));
              _obj.setNameScripted((boolean)(nameScripted_11 != null ? PropertyConverter.importBoolean(nameScripted_11) : false));
              _obj.setNameQuoted((boolean)(nameQuoted_12 != null ? PropertyConverter.importBoolean(nameQuoted_12) : false));
              _obj.setOutdated((boolean)(outdated_13 != null ? PropertyConverter.importBoolean(outdated_13) : false));
              // A missing ArgumentDirection key resets the direction to IN, matching the initial
              // bits and _DEFAULTS.
              _obj.setArgumentDirection((ArgumentDirection)(argumentDirection_14 != null ? PropertyConverter.importArgumentDirection(argumentDirection_14) : ArgumentDirection.IN));
              _obj.setDataType((DataType)(dataType_15 != null ? PropertyConverter.importDataType(dataType_15) : ModelConsts.NO_DATA_TYPE));
            }

            /**
             * Eight descriptors in alphabetical order; _DEFAULTS on the next line follows the same
             * order.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = {ARGUMENT_DIRECTION, DATA_TYPE, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OUTDATED, POSITION};
            /**
             * By position: ARGUMENT_DIRECTION IN, DATA_TYPE NO_DATA_TYPE, NAME NO_NAME, four false
             * flags and POSITION (short)0.
             */
            static final Object[] _DEFAULTS = {ArgumentDirection.IN, ModelConsts.NO_DATA_TYPE, ModelConsts.NO_NAME, false, false, false, false, (short)0};
            static final long _INTERNAL = 3;
            static final BasicMetaReference<BigQueryArgument, ?>[] _REFERENCES = null;
            @Override
            public @NotNull BasicMetaObject<BigQueryArgument> getMetaObject() {
              return META;
            }

            /**
             * Declared after getMetaObject, which is allowed for a method body. Among static
             * fields it still follows the arrays it reads, so they are set when this runs.
             */
            static BasicMetaObject<BigQueryArgument> META = new BasicMetaObject<>(ObjectKind.ARGUMENT, BigQueryArgument.class, LightArgument::new, LightArgument::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject<?>[])null);
          }

          /**
           * Meta object for routines, with LightArgument.META as its only child. 5L equals
           * _INTERNAL.
           */
          static BasicMetaObject<BigQueryRoutine> META = new BasicMetaObject<>(ObjectKind.ROUTINE, BigQueryRoutine.class, LightRoutine::new, LightRoutine::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, 5L, new BasicMetaObject[]{LightArgument.META});
          @Override
          public @NotNull BasicMetaObject<BigQueryRoutine> getMetaObject() {
            return META;
          }
        }

        /**
         * Meta object for schemas, listing the table, view, materialized-view and routine meta
         * objects in the same order as the schema's family kinds.
         */
        static BasicMetaObject<BigQuerySchema> META = new BasicMetaObject<>(
          ObjectKind.SCHEMA, BigQuerySchema.class, LightSchema::new, LightSchema::importProperties,
          _PROPERTIES, _REFERENCES, _DEFAULTS, 195L, new BasicMetaObject[]{LightTable.META, LightView.META, LightMatView.META, LightRoutine.META}
        );

        @Override
        @NotNull
        public BasicMetaObject<BigQuerySchema> getMetaObject() {
          return META;
        }
      }

      /**
       * Meta object for databases, with LightSchema.META as its single child.
       */
      static BasicMetaObject<BigQueryDatabase> META = new BasicMetaObject<>(
        ObjectKind.DATABASE, BigQueryDatabase.class, LightDatabase::new, LightDatabase::importProperties,
        _PROPERTIES, _REFERENCES, _DEFAULTS, 67L, new BasicMetaObject[]{LightSchema.META}
      );

      @Override
      @NotNull
      public BasicMetaObject<BigQueryDatabase> getMetaObject() {
        return META;
      }

    }

    /**
     * Meta object for the root and top of the tree. BigQueryImplModel.META points here, and each
     * child array leads down to the column and argument leaves.
     */
    static BasicMetaObject<BigQueryRoot> META = new BasicMetaObject<>(
      ObjectKind.ROOT, BigQueryRoot.class, LightRoot::new, LightRoot::importProperties,
      _PROPERTIES, _REFERENCES, _DEFAULTS, 7L, new BasicMetaObject[]{LightDatabase.META}
    );

    @Override
    @NotNull
    public BasicMetaObject<BigQueryRoot> getMetaObject() {
      return META;
    }

  }

  /**
   * Wrapper root of the live tree. It owns the database family and forwards outdated, server
   * version and dbms to its delegate. Each setter skips a value equal to the current one and calls
   * modifying(true) before writing.
   */
  static final class Root extends BaseRoot<BigQueryRoot> implements BigQueryRoot {
    /**
     * The database family, owned by this root. Its factory Database::new builds a wrapper with
     * this family as parent; Database.getParent relies on that ownership when it casts the family
     * owner to Root.
     */
    private final BaseNamingFamily<Database> myDatabases = new BaseNamingFamily<>(this, ObjectKind.DATABASE, Database::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROOT;
    }

    /**
     * Private; in this file it is called only from the myRoot field initializer of
     * BigQueryImplModel.
     */
    private Root(@NotNull BigQueryImplModel model) {
      super(model);
    }

    /**
     * Reports the same element getParent gives, so DAS callers and model callers see one parent.
     */
    @Override
    public @Nullable BasicElement getDasParent() {
      return getParent();
    }

    /**
     * Exports straight from the delegate, so the output follows LightRoot's default-skipping
     * rules.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    /**
     * Passes this wrapper, not the delegate, to the meta object's dataDeserializer. The static
     * importProperties routines in the META objects call setters on whatever object they receive.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    /**
     * Kind filtering is left to BigQueryGeneratedModelUtil; the kind may be null.
     */
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, _kind);
    }

    /**
     * Flattens the families in the order getFamilies lists them; for a root that is just the
     * databases.
     */
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    /**
     * The one child kind is DATABASE, matching familyOf and getFamilies.
     */
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.DATABASE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myDatabases);
    }

    /**
     * True when the database family has at least one member.
     */
    public boolean hasChildren() {
      return !myDatabases.isEmpty();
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
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors(this);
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

    /**
     * Fixed exact casing; the setter below stores nothing, so the wrapper and the light root
     * agree.
     */
    @Override
    public @NotNull Casing getDefaultCasing() {
      return BasicNamespace.EXACT_CASING;
    }

    @Override
    public void setDefaultCasing(@NotNull Casing value) {
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * Asks the parent, if any, for its database; a root with no parent yields null.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * The wrapper reports LightRoot.META, the same meta object its light holder uses. The
     * deserializer it carries accepts any BigQueryRoot, which includes this wrapper.
     */
    @Override
    public @NotNull BasicMetaObject getMetaObject() {
      return LightRoot.META;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BigQueryDatabase> getDatabases() {
      return myDatabases;
    }

    /**
     * DATABASE maps to the database family; every other kind yields null rather than an empty
     * family.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.DATABASE) return myDatabases;
      return null;
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    /**
     * Equal values return early without calling modifying, so re-setting the current value leaves
     * no change behind. Otherwise modifying(true) runs before the delegate is written.
     */
    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;
      this.modifying(true);
      getDelegate().setOutdated(value);
    }

    @Override
    public @Nullable Version getServerVersion() {
      return getDelegate().getServerVersion();
    }

    /**
     * eq compares the nullable versions, so setting null over null, or an equal version over the
     * same version, is skipped.
     */
    @Override
    public void setServerVersion(@Nullable Version serverVersion) {
      if (eq(getDelegate().getServerVersion(), serverVersion)) return;
      this.modifying(true);
      getDelegate().setServerVersion(serverVersion);
    }

    @Override
    public @NotNull Dbms getDbms() {
      return getDelegate().getDbms();
    }

    @Override
    public void setDbms(@NotNull Dbms dbms) {
      if (getDelegate().getDbms().equals(dbms)) return;
      this.modifying(true);
      getDelegate().setDbms(dbms);
    }
  }

  /**
   * Wrapper for a database. It owns the schema family, keeps a substituted flag of its own and
   * forwards every other stored property to its delegate.
   */
  static final class Database extends BaseRegularElement<BigQueryDatabase> implements BigQueryDatabase {
    /**
     * Lives only in this wrapper: it is not in the delegate, so it is neither exported nor
     * imported.
     */
    private boolean mySubstituted = false;
    /**
     * Schema family owned by this database; Schema::new receives this family as parent.
     */
    private final BaseNamingFamily<Schema> mySchemas = new BaseNamingFamily<>(this, ObjectKind.SCHEMA, Schema::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.DATABASE;
    }

    /**
     * Private; BaseNamingFamily calls it through the Database::new reference passed by the Root.
     */
    private Database(@NotNull BaseFamily<Database> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * The parent family is the Root's database family, so its owner is the Root and the cast
     * holds.
     */
    @Override
    public @NotNull Root getParent() {
      return (Root)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Database> getParentFamily() {
      return (BaseNamingFamily<Database>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    /**
     * Export and import follow the Root pattern: export reads the delegate directly, while import
     * runs the meta object's deserializer on this wrapper.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind _kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, _kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    /**
     * SCHEMA is the only child kind, matching familyOf and the single family in getFamilies.
     */
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.SCHEMA);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(mySchemas);
    }

    /**
     * True as soon as the schema family has any member.
     */
    public boolean hasChildren() {
      return !mySchemas.isEmpty();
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
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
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

    /**
     * Comment goes through BigQueryGeneratedModelUtil here too, matching the light holder, which
     * has no comment field.
     */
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
     * A database has no schema above it, so this is null; getDatabase below returns this wrapper.
     */
    @Override
    public @Nullable BasicSchema getSchema() {
      return null;
    }

    @Override
    public @NotNull Database getDatabase() {
      return this;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BigQuerySchema> getSchemas() {
      return mySchemas;
    }

    /**
     * SCHEMA is the only kind with a family; anything else gives null.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.SCHEMA) return mySchemas;
      return null;
    }

    /**
     * The name lives only in the delegate; the wrapper keeps no copy.
     */
    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    /**
     * Renames in a fixed order: skip if equal, call modifying(true), capture the old name, write
     * the new one, then let handleRename see the old name. Renaming "a" to "b" passes "a" to
     * handleRename after the delegate already holds "b".
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      this.modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    /**
     * Same skip-then-modify-then-write pattern as the other flag setters; a value equal to the
     * delegate's causes no modifying call.
     */
    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;
      this.modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;
      this.modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;
      this.modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;
      this.modifying(true);
      getDelegate().setOutdated(value);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    /**
     * Uses modifying(false), unlike the true passed by every delegate-backed setter. The local
     * field is updated before BigQueryGeneratedModelUtil.setSubstituted runs, so the util sees the
     * new value.
     */
    public void setSubstituted(boolean value) {
      if (mySubstituted == value) return;
      this.modifying(false);
      mySubstituted = value;
      BigQueryGeneratedModelUtil.setSubstituted(this);
    }

    @Override
    public boolean isCurrent() {
      return getDelegate().isCurrent();
    }

    /**
     * Current follows the usual pattern and is stored in the delegate's flag byte.
     */
    @Override
    public void setCurrent(boolean value) {
      if (getDelegate().isCurrent() == value) return;
      this.modifying(true);
      getDelegate().setCurrent(value);
    }
  }

  /**
   * Wrapper for a schema. It owns four child families (tables, views, materialized views,
   * routines), keeps its own substituted flag and forwards the remaining properties to its
   * delegate.
   */
  static final class Schema extends BaseRegularElement<BigQuerySchema> implements BigQuerySchema {

    /**
     * One family per child kind, each created with this schema as owner and a constructor
     * reference as factory, so each child's getParent can cast the owner back to Schema.
     */
    private final BaseNamingFamily<Table> myTables = new BaseNamingFamily<>(this, ObjectKind.TABLE, Table::new);
    private final BaseNamingFamily<View> myViews = new BaseNamingFamily<>(this, ObjectKind.VIEW, View::new);
    private final BaseNamingFamily<MatView> myMatViews = new BaseNamingFamily<>(this, ObjectKind.MAT_VIEW, MatView::new);
    private final BaseNamingFamily<Routine> myRoutines = new BaseNamingFamily<>(this, ObjectKind.ROUTINE, Routine::new);

    private boolean mySubstituted = false;


    /**
     * Private; it is reached through the Schema::new factory held by a Database's schema family.
     */
    private Schema(@NotNull BaseFamily<Schema> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * The owning family belongs to a Database, so the cast of its owner is safe for any schema
     * built by that family.
     */
    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, kind);
    }

    /**
     * Children come out tables first, then views, materialized views and routines, the order of
     * the list getFamilies returns.
     */
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(myTables, myViews, myMatViews, myRoutines);
    }

    /**
     * True if any of the four families is non-empty. Every family is asked until one has a member.
     */
    @Override
    public boolean hasChildren() {
      return !myTables.isEmpty() || !myViews.isEmpty() || !myMatViews.isEmpty() || !myRoutines.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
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

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.SCHEMA;
    }

    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    /**
     * Comment and introspection version both go through BigQueryGeneratedModelUtil; only the
     * timestamp among the introspection values is stored in the delegate.
     */
    @Override
    public void setComment(@Nullable String value) {
      BigQueryGeneratedModelUtil.setComment(this, value);
    }

    @Override
    public int getIntrospectionVersion() {
      return BigQueryGeneratedModelUtil.getIntrospectionVersion(this);
    }

    @Override
    public void setIntrospectionVersion(int version) {
      BigQueryGeneratedModelUtil.setIntrospectionVersion(this, version);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * A schema is its own schema, the same answer the light holder gives.
     */
    @Override
    public @Nullable BigQuerySchema getSchema() {
      return this;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryTable> getTables() {
      return myTables;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryView> getViews() {
      return myViews;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryMatView> getMatViews() {
      return myMatViews;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryRoutine> getRoutines() {
      return myRoutines;
    }

    /**
     * Maps each of the four child kinds to its family. The trailing else belongs to the ROUTINE
     * test, so any other kind returns null.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      else return null;
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    /**
     * Same rename sequence as Database: compare, modifying(true), capture the old name, write,
     * then handleRename with the old name.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;
      modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;
      modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;
      modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;
      modifying(true);
      getDelegate().setOutdated(value);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    /**
     * Local flag only. modifying(false) runs before the change and
     * BigQueryGeneratedModelUtil.setSubstituted after it.
     */
    public void setSubstituted(boolean value) {
      if (this.mySubstituted == value) return;
      modifying(false);
      this.mySubstituted = value;
      BigQueryGeneratedModelUtil.setSubstituted(this);
    }

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return getDelegate().getIntrospectionTimestamp();
    }

    /**
     * eq treats the two nullable dates as equal when they match, so resetting the same timestamp
     * is skipped.
     */
    @Override
    public void setIntrospectionTimestamp(@Nullable Date value) {
      if (BigQueryImplModel.eq(getDelegate().getIntrospectionTimestamp(), value)) return;
      modifying(true);
      getDelegate().setIntrospectionTimestamp(value);
    }

    @Override
    public boolean isCurrent() {
      return getDelegate().isCurrent();
    }

    @Override
    public void setCurrent(boolean value) {
      if (getDelegate().isCurrent() == value) return;
      modifying(true);
      getDelegate().setCurrent(value);
    }
  }

  // Table element: wraps a BigQuery table and forwards its properties, naming and child families to the delegate.
  static final class Table extends BaseRegularElement<BigQueryTable> implements BigQueryTable {
    /**
     * Column family that keeps positions as well as names, created with this table as owner and
     * TableColumn::new as factory.
     */
    private final BasePositioningNamingFamily<TableColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, TableColumn::new);

    /**
     * Private; a Schema's table family calls it through Table::new.
     */
    private Table(@NotNull BaseFamily<Table> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.TABLE;
    }

    /**
     * The owning family belongs to a Schema, so the cast holds for every table the schema creates.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Table> getParentFamily() {
      return (BaseNamingFamily<Table>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    /**
     * The kind filter may be null; BigQueryGeneratedModelUtil decides what that means.
     */
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * Only columns can be children, so this lists the columns in family order.
     */
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.COLUMN);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myColumns);
    }

    /**
     * True as soon as the table has one column.
     */
    public boolean hasChildren() {
      return !myColumns.isEmpty();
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
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    
    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    @Override
    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }


    /**
     * System goes through BigQueryGeneratedModelUtil on the wrapper too, so the flag never reaches
     * the delegate's fields.
     */
    @Override
    public boolean isSystem() {
      return BigQueryGeneratedModelUtil.isSystem(this);
    }

    @Override
    public void setSystem(boolean system) {
      BigQueryGeneratedModelUtil.setSystem(this, system);
    }


    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }


    /**
     * Walks up to the parent schema and asks it for the database; the null test only guards.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement dasParent = getParent();
      return dasParent != null ? dasParent.getDatabase() : null;
    }

    /**
     * The four constraint-style families are the shared NullFamily, so a BigQuery table never
     * reports indices, keys, foreign keys or checks.
     */
    @Override
public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      return (ModFamily)NullFamily.INSTANCE;
    }

    @Override
public @NotNull ModNamingFamily<? extends BasicModKey> getKeys() {
      return (ModNamingFamily)NullFamily.INSTANCE;
    }

    @Override
public @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return (ModNamingFamily)NullFamily.INSTANCE;
    }

    @Override
public @NotNull ModNamingFamily<? extends BasicModCheck> getChecks() {
      return (ModNamingFamily)NullFamily.INSTANCE;
    }

    /**
     * Returns the live column family; changes made to it show in getChildren and hasChildren.
     */
    @Override
    public @NotNull ModPositioningNamingFamily<? extends BigQueryTableColumn> getColumns() {
      return myColumns;
    }

    /**
     * COLUMN is the only kind with a family here.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return kind == ObjectKind.COLUMN ? myColumns : null;
    }

    
    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    /**
     * Same rename order as the other wrappers, so handleRename always receives the name from
     * before the change.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;

      modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;

      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;

      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;

      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    
    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    /**
     * eq handles a null on either side, so clearing an already-null comment is a no-op.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(getDelegate().getComment(), comment)) return;

      modifying(true);
      getDelegate().setComment(comment);
    }

      
    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;

      modifying(true);
      getDelegate().setOutdated(outdated);
    }

      
    @Override
    public @Nullable String getExpirationTimestamp() {
      return getDelegate().getExpirationTimestamp();
    }

    /**
     * Compared with eq because both sides may be null; an equal timestamp text causes no modifying
     * call.
     */
    @Override
    public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
      if (eq(getDelegate().getExpirationTimestamp(), expirationTimestamp)) return;

      modifying(true);
      getDelegate().setExpirationTimestamp(expirationTimestamp);
    }

      
    @Override
    public @Nullable String getFriendlyName() {
      return getDelegate().getFriendlyName();
    }

    @Override
    public void setFriendlyName(@Nullable String friendlyName) {
      if (eq(getDelegate().getFriendlyName(), friendlyName)) return;

      modifying(true);
      getDelegate().setFriendlyName(friendlyName);
    }

      
    @Override
    public @Nullable String getLabels() {
      return getDelegate().getLabels();
    }

    @Override
    public void setLabels(@Nullable String labels) {
      if (eq(getDelegate().getLabels(), labels)) return;

      modifying(true);
      getDelegate().setLabels(labels);
    }

      
    @Override
    public boolean isTemporary() {
      return getDelegate().isTemporary();
    }

    @Override
    public void setTemporary(boolean temporary) {
      if (getDelegate().isTemporary() == temporary) return;

      modifying(true);
      getDelegate().setTemporary(temporary);
    }

      
    @Override
    public double getPartitionExpirationDays() {
      return getDelegate().getPartitionExpirationDays();
    }

    /**
     * Compared with ==. NaN never equals itself, so setting NaN always counts as a change, while
     * switching between 0.0 and -0.0 is skipped because those compare equal.
     */
    @Override
    public void setPartitionExpirationDays(double partitionExpirationDays) {
      if (getDelegate().getPartitionExpirationDays() == partitionExpirationDays) return;

      modifying(true);
      getDelegate().setPartitionExpirationDays(partitionExpirationDays);
    }

      
    @Override
    public boolean isRequirePartitionFilter() {
      return getDelegate().isRequirePartitionFilter();
    }

    /**
     * Boolean comparison; setting the same value does nothing.
     */
    @Override
    public void setRequirePartitionFilter(boolean requirePartitionFilter) {
      if (getDelegate().isRequirePartitionFilter() == requirePartitionFilter) return;

      modifying(true);
      getDelegate().setRequirePartitionFilter(requirePartitionFilter);
    }

      
    @Override
    public @Nullable String getKmsKeyName() {
      return getDelegate().getKmsKeyName();
    }

    /**
     * Nullable text compared with eq, like the other optional strings.
     */
    @Override
    public void setKmsKeyName(@Nullable String kmsKeyName) {
      if (eq(getDelegate().getKmsKeyName(), kmsKeyName)) return;

      modifying(true);
      getDelegate().setKmsKeyName(kmsKeyName);
    }

  }

  /**
   * Wrapper for a table column. It has no children; its stored properties live in the delegate,
   * while computed, auto-increment and sequence identity go through BigQueryGeneratedModelUtil.
   */
  static final class TableColumn extends BaseModel.BaseRegularElement<BigQueryTableColumn> implements BigQueryTableColumn {
    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    /**
     * Private; a Table's column family calls it through TableColumn::new.
     */
    private TableColumn(@NotNull BaseModel.BaseFamily<TableColumn> parentFamily,
                        @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * The owner of the column family is always the Table that created it, so the cast holds.
     */
    @Override
    @NotNull
    public Table getParent() {
      Table owner = (Table)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<TableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<TableColumn>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * Columns have no families, so children are always the empty JBIterable.
     */
    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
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

    public boolean hasChildren() {
      return false;
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    /**
     * The BasicArrangedElement cast routes display order through the positioned-element overload.
     */
    @NotNull public String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * Computed is kept by BigQueryGeneratedModelUtil, not by the delegate, so changing it does not
     * go through modifying here.
     */
    @Override
    public boolean isComputed() {
      return BigQueryGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean computed) {
      BigQueryGeneratedModelUtil.setComputed(this, computed);
    }

    @Override
    public boolean isAutoInc() {
      return BigQueryGeneratedModelUtil.isAutoInc(this);
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      BigQueryGeneratedModelUtil.setAutoInc(this, autoInc);
    }

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return BigQueryGeneratedModelUtil.getSequenceIdentity(this);
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      BigQueryGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
    }

    /**
     * Asks the parent table for its database, which in turn walks up through its schema.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * Uses getTable, not a field, and asks that table for its schema; a null table gives null.
     */
    @Override
    public @Nullable BigQuerySchema getSchema() {
      BigQueryTable table = getTable();
      return table != null ? table.getSchema() : null;
    }

    /**
     * Columns own no families, so every kind gives null.
     */
    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return getDelegate().getPosition();
    }

    /**
     * Skips when the short values match, so re-setting a column's current position makes no
     * change.
     */
    @Override
    public void setPosition(short position) {
      if (getDelegate().getPosition() == position){
        return;
      }
      modifying(true);
      getDelegate().setPosition(position);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    /**
     * Same rename sequence as the other wrappers; handleRename gets the old name after the
     * delegate holds the new one.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) {
        return;
      }
      modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (BigQueryImplModel.eq(getDelegate().getComment(), comment)) {
        return;
      }
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public @NotNull DataType getDataType() {
      return getDelegate().getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (getDelegate().getDataType().equals(dataType)) {
        return;
      }
      modifying(true);
      getDelegate().setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return getDelegate().isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (getDelegate().isNotNull() == notNull) {
        return;
      }
      modifying(true);
      getDelegate().setNotNull(notNull);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return getDelegate().getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (BigQueryImplModel.eq(getDelegate().getDefaultExpression(), defaultExpression)) {
        return;
      }
      modifying(true);
      getDelegate().setDefaultExpression(defaultExpression);
    }

    /**
     * Auto-created is read from the delegate for table columns, not computed by the util as it is
     * for tables.
     */
    @Override
    public boolean isAutoCreated() {
      return getDelegate().isAutoCreated();
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (getDelegate().isAutoCreated() == autoCreated) {
        return;
      }
      modifying(true);
      getDelegate().setAutoCreated(autoCreated);
    }

    @Override
    public short getClusteringOrdinalPosition() {
      return getDelegate().getClusteringOrdinalPosition();
    }

    /**
     * Clustering ordinal position follows the same short comparison as position.
     */
    @Override
    public void setClusteringOrdinalPosition(short clusteringOrdinalPosition) {
      if (getDelegate().getClusteringOrdinalPosition() == clusteringOrdinalPosition) {
        return;
      }
      modifying(true);
      getDelegate().setClusteringOrdinalPosition(clusteringOrdinalPosition);
    }

    @Override
    public @NotNull BigQueryTableColumnType getType() {
      return getDelegate().getType();
    }

    @Override
    public void setType(@NotNull BigQueryTableColumnType type) {
      if (getDelegate().getType().equals(type)) {
        return;
      }
      modifying(true);
      getDelegate().setType(type);
    }
  }

  /**
   * Wrapper for a view. It owns the view-column family and forwards stored properties to its
   * delegate. The flags that LightView does not store (invalid, debug info, errors, system,
   * temporary) go straight to BigQueryGeneratedModelUtil.
   */
  static final class View extends BaseRegularElement<BigQueryView> implements BigQueryView {
    /**
     * Positioning family for view columns, owned by this view and filled through ViewColumn::new.
     */
    private final BasePositioningNamingFamily<ViewColumn> myColumns =
      new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ViewColumn::new);

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.VIEW;
    }

    private View(@NotNull BaseFamily<View> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * A view's family is owned by a Schema, so the cast holds.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<View> getParentFamily() {
      return (BaseNamingFamily<View>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    /**
     * The cast to BigQueryView only restates the delegate's type; export still follows the light
     * holder's rules.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * Children are exactly the view's columns, in family order.
     */
    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.COLUMN);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myColumns);
    }

    public boolean hasChildren() {
      return !myColumns.isEmpty();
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
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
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

    /**
     * Invalid, debug info and errors go through BigQueryGeneratedModelUtil, so these setters never
     * call modifying.
     */
    @Override
    public boolean isInvalid() {
      return BigQueryGeneratedModelUtil.isInvalid(this);
    }

    @Override
    public void setInvalid(boolean invalid) {
      BigQueryGeneratedModelUtil.setInvalid(this, invalid);
    }

    @Override
    public boolean isObfuscated() {
      return BigQueryGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return BigQueryGeneratedModelUtil.getErrors(this);
    }

    @Override
    public void setErrors(@NotNull List<SourceError> errors) {
      BigQueryGeneratedModelUtil.setErrors(this, errors);
    }

    /**
     * Wraps the varargs array with Arrays.asList, without copying, and passes it to the list
     * setter.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isSystem() {
      return BigQueryGeneratedModelUtil.isSystem(this);
    }

    @Override
    public void setSystem(boolean system) {
      BigQueryGeneratedModelUtil.setSystem(this, system);
    }

    @Override
    public boolean isTemporary() {
      return BigQueryGeneratedModelUtil.isTemporary(this);
    }

    @Override
    public void setTemporary(boolean temporary) {
      BigQueryGeneratedModelUtil.setTemporary(this, temporary);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * Walks up to the schema and asks it for the database.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * Views have no indices, keys, foreign keys or checks; each getter returns the shared
     * NullFamily.
     */
    @Override
    public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModKey> getKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModCheck> getChecks() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends BigQueryViewColumn> getColumns() {
      return myColumns;
    }

    /**
     * Only COLUMN maps to a family.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    @Override
    public @NotNull String getName() {
      return ((BigQueryView)getDelegate()).getName();
    }

    /**
     * Same rename order: equality check, modifying(true), capture the old name, write, then
     * handleRename.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((BigQueryView)getDelegate()).getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      ((BigQueryView)getDelegate()).setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((BigQueryView)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((BigQueryView)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((BigQueryView)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryView)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((BigQueryView)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryView)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((BigQueryView)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(((BigQueryView)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((BigQueryView)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryView)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return ((BigQueryView)getDelegate()).getSourceTextLength();
    }

    /**
     * An unchanged int length is skipped; otherwise it is written after modifying(true).
     */
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (((BigQueryView)getDelegate()).getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setSourceTextLength(sourceTextLength);
    }

    @Override
    public @Nullable String getExpirationTimestamp() {
      return ((BigQueryView)getDelegate()).getExpirationTimestamp();
    }

    /**
     * Nullable timestamp text compared with eq, so null-to-null is a no-op.
     */
    @Override
    public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
      if (eq(((BigQueryView)getDelegate()).getExpirationTimestamp(), expirationTimestamp)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setExpirationTimestamp(expirationTimestamp);
    }

    @Override
    public @Nullable String getFriendlyName() {
      return ((BigQueryView)getDelegate()).getFriendlyName();
    }

    @Override
    public void setFriendlyName(@Nullable String friendlyName) {
      if (eq(((BigQueryView)getDelegate()).getFriendlyName(), friendlyName)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setFriendlyName(friendlyName);
    }

    @Override
    public @Nullable String getLabels() {
      return ((BigQueryView)getDelegate()).getLabels();
    }

    @Override
    public void setLabels(@Nullable String labels) {
      if (eq(((BigQueryView)getDelegate()).getLabels(), labels)) return;
      modifying(true);
      ((BigQueryView)getDelegate()).setLabels(labels);
    }
  }

  // Materialized view element: delegates property access and updates to the wrapped BigQueryMatView.
  /*package*/ static final class MatView extends BaseRegularElement<BigQueryMatView> implements BigQueryMatView {
    /**
     * Positioning family of materialized-view columns, owned by this wrapper and filled through
     * MatViewColumn::new.
     */
    private final BasePositioningNamingFamily<MatViewColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, MatViewColumn::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.MAT_VIEW;
    }

    private MatView(@NotNull BaseFamily<MatView> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * Owned by a Schema's materialized-view family, so the cast holds.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<MatView> getParentFamily() {
      return (BaseNamingFamily<MatView>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    /**
     * Export reads the delegate directly after a cast that only restates its type.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryMatView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.COLUMN);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myColumns);
    }

    public boolean hasChildren() {
      return !myColumns.isEmpty();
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
      // No cast is needed here; the util call takes this wrapper as it is.
      return BigQueryGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder(this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity(this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isInvalid() {
      return BigQueryGeneratedModelUtil.isInvalid(this);
    }

    @Override
    public void setInvalid(boolean invalid) {
      BigQueryGeneratedModelUtil.setInvalid(this, invalid);
    }

    @Override
    public boolean isObfuscated() {
      return BigQueryGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return BigQueryGeneratedModelUtil.getErrors(this);
    }

    @Override
    public void setErrors(@NotNull List<SourceError> errors) {
      BigQueryGeneratedModelUtil.setErrors(this, errors);
    }

    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isSystem() {
      return BigQueryGeneratedModelUtil.isSystem(this);
    }

    @Override
    public void setSystem(boolean system) {
      BigQueryGeneratedModelUtil.setSystem(this, system);
    }

    @Override
    public boolean isTemporary() {
      return BigQueryGeneratedModelUtil.isTemporary(this);
    }

    @Override
    public void setTemporary(boolean temporary) {
      BigQueryGeneratedModelUtil.setTemporary(this, temporary);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * Asks the parent schema for its database; the null branch only guards.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent == null ? null : parent.getDatabase();
    }

    @Override
    public @NotNull ModFamily<? extends BasicModIndex> getIndices() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModKey> getKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModForeignKey> getForeignKeys() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModNamingFamily<? extends BasicModCheck> getChecks() {
      return NullFamily.INSTANCE;
    }

    @Override
    public @NotNull ModPositioningNamingFamily<? extends BigQueryMatViewColumn> getColumns() {
      return myColumns;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      return null;
    }

    /**
     * The extra braces are only a block; the method returns the delegate's name.
     */
    @Override
    public @NotNull String getName() {
      { return ((BigQueryMatView) getDelegate()).getName(); }
    }

    /**
     * Same rename order as the other wrappers, so handleRename sees the pre-change name.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((BigQueryMatView) getDelegate()).getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      { ((BigQueryMatView) getDelegate()).setName(name); }
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((BigQueryMatView) getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((BigQueryMatView) getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((BigQueryMatView) getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryMatView) getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((BigQueryMatView) getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryMatView) getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((BigQueryMatView) getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(((BigQueryMatView) getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((BigQueryMatView) getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryMatView) getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return ((BigQueryMatView) getDelegate()).getSourceTextLength();
    }

    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (((BigQueryMatView) getDelegate()).getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setSourceTextLength(sourceTextLength);
    }

    @Override
    public @Nullable String getExpirationTimestamp() {
      return ((BigQueryMatView) getDelegate()).getExpirationTimestamp();
    }

    @Override
    public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
      if (eq(((BigQueryMatView) getDelegate()).getExpirationTimestamp(), expirationTimestamp)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setExpirationTimestamp(expirationTimestamp);
    }

    @Override
    public @Nullable String getFriendlyName() {
      return ((BigQueryMatView) getDelegate()).getFriendlyName();
    }

    @Override
    public void setFriendlyName(@Nullable String friendlyName) {
      if (eq(((BigQueryMatView) getDelegate()).getFriendlyName(), friendlyName)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setFriendlyName(friendlyName);
    }

    @Override
    public @Nullable String getLabels() {
      return ((BigQueryMatView) getDelegate()).getLabels();
    }

    @Override
    public void setLabels(@Nullable String labels) {
      if (eq(((BigQueryMatView) getDelegate()).getLabels(), labels)) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setLabels(labels);
    }

    @Override
    public boolean isEnableRefresh() {
      return ((BigQueryMatView) getDelegate()).isEnableRefresh();
    }

    /**
     * Enable refresh is a delegate flag; equal values are skipped.
     */
    @Override
    public void setEnableRefresh(boolean enableRefresh) {
      if (((BigQueryMatView) getDelegate()).isEnableRefresh() == enableRefresh) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setEnableRefresh(enableRefresh);
    }

    @Override
    public double getRefreshIntervalMinutes() {
      return ((BigQueryMatView) getDelegate()).getRefreshIntervalMinutes();
    }

    /**
     * Compared with ==, so NaN always counts as a change, while 0.0 and -0.0 count as equal.
     */
    @Override
    public void setRefreshIntervalMinutes(double refreshIntervalMinutes) {
      if (((BigQueryMatView) getDelegate()).getRefreshIntervalMinutes() == refreshIntervalMinutes) return;
      modifying(true);
      ((BigQueryMatView) getDelegate()).setRefreshIntervalMinutes(refreshIntervalMinutes);
    }
  }

  /**
   * Wrapper for a materialized-view column. Position, name, flags and data type go through the
   * delegate; comment, default expression and computed go through BigQueryGeneratedModelUtil.
   */
  static final class MatViewColumn extends BaseRegularElement<BigQueryMatViewColumn> implements BigQueryMatViewColumn {
    @Override
    public @NotNull
    ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private MatViewColumn(@NotNull BaseFamily<MatViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * The owning family belongs to a MatView, so the cast holds.
     */
    @Override
    public @NotNull
    MatView getParent() {
      return (MatView)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<MatViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<MatViewColumn>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    /**
     * Export reads the delegate directly, skipping its default values.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryMatViewColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * No families, so there are never any children.
     */
    @Override
    public @NotNull
    JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull
    List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull
    List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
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
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * Comment, default expression and computed are kept by BigQueryGeneratedModelUtil; their
     * setters call no modifying here.
     */
    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      BigQueryGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return BigQueryGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultValue) {
      BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultValue);
    }

    @Override
    public boolean isComputed() {
      return BigQueryGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean isComputed) {
      BigQueryGeneratedModelUtil.setComputed(this, isComputed);
    }

    /**
     * Asks the parent materialized view, which asks its schema, for the database.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * getMatView supplies the owner; its schema is returned, or null when there is no owner.
     */
    @Override
    public @Nullable
    BigQuerySchema getSchema() {
      BigQueryMatView matView = getMatView();
      return matView != null ? matView.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() { return ((BigQueryMatViewColumn)getDelegate()).getPosition(); }

    /**
     * The short comparison skips unchanged positions; otherwise modifying(true) runs before the
     * write.
     */
    @Override
    public void setPosition(short position) {
      if (((BigQueryMatViewColumn)getDelegate()).getPosition() == position) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setPosition(position);
 }

    @Override
    public @NotNull String getName() { return ((BigQueryMatViewColumn)getDelegate()).getName(); }

    /**
     * Rename keeps the usual order, so handleRename receives the previous name.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((BigQueryMatViewColumn)getDelegate()).getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      ((BigQueryMatViewColumn)getDelegate()).setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() { return ((BigQueryMatViewColumn)getDelegate()).isNameSurrogate(); }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((BigQueryMatViewColumn)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNameSurrogate(nameSurrogate);
 }

    @Override
    public boolean isNameScripted() { return ((BigQueryMatViewColumn)getDelegate()).isNameScripted(); }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryMatViewColumn)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNameScripted(nameScripted);
 }

    @Override
    public boolean isNameQuoted() { return ((BigQueryMatViewColumn)getDelegate()).isNameQuoted(); }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryMatViewColumn)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNameQuoted(nameQuoted);
 }

    @Override
    public boolean isOutdated() { return ((BigQueryMatViewColumn)getDelegate()).isOutdated(); }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryMatViewColumn)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setOutdated(outdated);
 }

    @Override
    public boolean isAutoCreated() { return ((BigQueryMatViewColumn)getDelegate()).isAutoCreated(); }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (((BigQueryMatViewColumn)getDelegate()).isAutoCreated() == autoCreated) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setAutoCreated(autoCreated);
 }

    @Override
    public @NotNull DataType getDataType() { return ((BigQueryMatViewColumn)getDelegate()).getDataType(); }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (((BigQueryMatViewColumn)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setDataType(dataType);
 }

    @Override
    public boolean isNotNull() { return ((BigQueryMatViewColumn)getDelegate()).isNotNull(); }

    @Override
    public void setNotNull(boolean notNull) {
      if (((BigQueryMatViewColumn)getDelegate()).isNotNull() == notNull) return;
      modifying(true);
      ((BigQueryMatViewColumn)getDelegate()).setNotNull(notNull);
 }

  }

  /**
   * Column of a BigQuery view; property access and changes are delegated to the wrapped column.
   */
  static final class ViewColumn extends BaseRegularElement<BigQueryViewColumn> implements BigQueryViewColumn {

    /**
     * Kind COLUMN, like the table and materialized-view columns; the parent type is what tells
     * them apart.
     */
    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    /**
     * Private; reached only through the ViewColumn::new factory of a View's column family.
     */
    private ViewColumn(@NotNull BaseModel.BaseFamily<ViewColumn> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @Override
    @NotNull
    public View getParent() {
      return (View) getParentFamily().owner;
    }

    @Override
    @NotNull
    public BasePositioningNamingFamily<ViewColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ViewColumn>) super.getParentFamily();
    }

    /**
     * Returns the same View that getParent gives.
     */
    @Override
    @NotNull
    public BasicElement getDasParent() {
      View parent = getParent();
      return parent;
    }

    /**
     * Export reads the delegate directly; the cast only restates its type.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((BigQueryViewColumn) getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement) this, kind);
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    @Nullable
    public String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement) this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement) this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * Comment, default expression and computed are util-backed, matching LightViewColumn, which
     * has no fields for them.
     */
    @Override
    @Nullable
    public String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      BigQueryGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
      return BigQueryGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      BigQueryGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
    }

    @Override
    public boolean isComputed() {
      return BigQueryGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean computed) {
      BigQueryGeneratedModelUtil.setComputed(this, computed);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * Asks getView for the owning view, then its schema; null if there is no view.
     */
    @Override
    @Nullable
    public BigQuerySchema getSchema() {
      BigQueryView view = getView();
      return view != null ? view.getSchema() : null;
    }

    @Override
    @Nullable
    public BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((BigQueryViewColumn) getDelegate()).getPosition();
    }

    /**
     * Skips an unchanged position before calling modifying.
     */
    @Override
    public void setPosition(short position) {
      if (((BigQueryViewColumn) getDelegate()).getPosition() == position) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setPosition(position);
    }

    @Override
    @NotNull
    public String getName() {
      return ((BigQueryViewColumn) getDelegate()).getName();
    }

    /**
     * Rename order as elsewhere: old name captured after modifying(true) and before the delegate
     * write.
     */
    @Override
    public void setName(@NotNull String name) {
      if (((BigQueryViewColumn) getDelegate()).getName().equals(name)) {
        return;
      }
      modifying(true);
      String oldName = getName();
      ((BigQueryViewColumn) getDelegate()).setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((BigQueryViewColumn) getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((BigQueryViewColumn) getDelegate()).isNameSurrogate() == nameSurrogate) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((BigQueryViewColumn) getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((BigQueryViewColumn) getDelegate()).isNameScripted() == nameScripted) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((BigQueryViewColumn) getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((BigQueryViewColumn) getDelegate()).isNameQuoted() == nameQuoted) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public boolean isOutdated() {
      return ((BigQueryViewColumn) getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((BigQueryViewColumn) getDelegate()).isOutdated() == outdated) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setOutdated(outdated);
    }

    @Override
    public boolean isAutoCreated() {
      return ((BigQueryViewColumn) getDelegate()).isAutoCreated();
    }

    @Override
    public void setAutoCreated(boolean autoCreated) {
      if (((BigQueryViewColumn) getDelegate()).isAutoCreated() == autoCreated) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setAutoCreated(autoCreated);
    }

    @Override
    @NotNull
    public DataType getDataType() {
      return ((BigQueryViewColumn) getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (((BigQueryViewColumn) getDelegate()).getDataType().equals(dataType)) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return ((BigQueryViewColumn) getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (((BigQueryViewColumn) getDelegate()).isNotNull() == notNull) {
        return;
      }
      modifying(true);
      ((BigQueryViewColumn) getDelegate()).setNotNull(notNull);
    }
  }

  /**
   * Routine element of the model; its properties are kept in the delegate data object,
   * and its arguments are held in a positioning naming family.
   */
  static final class Routine extends BaseRegularElement<BigQueryRoutine> implements BigQueryRoutine {
    /**
     * Argument family that keeps positions as well as names, owned by this routine and filled
     * through Argument::new.
     */
    private final BasePositioningNamingFamily<Argument> myArguments = new BasePositioningNamingFamily<>(this, ObjectKind.ARGUMENT, Argument::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ROUTINE;
    }

    /**
     * Private; reached through a Schema's routine family.
     */
    private Routine(@NotNull BaseFamily<Routine> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * The owner of the routine family is the Schema, so the cast holds.
     */
    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingFamily<Routine> getParentFamily() {
      return (BaseNamingFamily<Routine>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    /**
     * ARGUMENT is the only child kind, matching familyOf.
     */
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.ARGUMENT);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myArguments);
    }

    /**
     * True once the routine has an argument.
     */
    public boolean hasChildren() {
      return !myArguments.isEmpty();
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

    /**
     * Passes this wrapper to the util without a cast, unlike the column wrappers.
     */
    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors(this);
    }

    @Override
    public boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder(this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity(this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * Invalid, debug info and errors go through BigQueryGeneratedModelUtil rather than the
     * delegate.
     */
    @Override
    public boolean isInvalid() {
      return BigQueryGeneratedModelUtil.isInvalid(this);
    }

    @Override
    public void setInvalid(boolean invalid) {
      BigQueryGeneratedModelUtil.setInvalid(this, invalid);
    }

    @Override
    public boolean isObfuscated() {
      return BigQueryGeneratedModelUtil.isObfuscated(this);
    }

    @Override
    public void setObfuscated(boolean obfuscated) {
      BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
    }

    @Override
    public boolean isWithDebugInfo() {
      return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
    }

    @Override
    public void setWithDebugInfo(boolean withDebugInfo) {
      BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
    }

    @Override
    public @NotNull List<SourceError> getErrors() {
      return BigQueryGeneratedModelUtil.getErrors(this);
    }

    @Override
    public void setErrors(@NotNull List<SourceError> errors) {
      BigQueryGeneratedModelUtil.setErrors(this, errors);
    }

    /**
     * Wraps the array with Arrays.asList and forwards it to the list form.
     */
    public void setErrors(SourceError... errors) {
      setErrors(Arrays.asList(errors));
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * Returns the live argument family.
     */
    @Override
    public @NotNull ModPositioningNamingFamily<? extends BigQueryArgument> getArguments() {
      return myArguments;
    }

    /**
     * Only ARGUMENT maps to a family.
     */
    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.ARGUMENT) return myArguments;
      return null;
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    /**
     * Same rename sequence: compare, modifying(true), keep the old name, write, handleRename.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      final String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public int getSourceTextLength() {
      return getDelegate().getSourceTextLength();
    }

    /**
     * Equal lengths are skipped; otherwise the new length is written after modifying(true).
     */
    @Override
    public void setSourceTextLength(int sourceTextLength) {
      if (getDelegate().getSourceTextLength() == sourceTextLength) return;
      modifying(true);
      getDelegate().setSourceTextLength(sourceTextLength);
    }

    @Override
    public @NotNull DasRoutine.Kind getRoutineKind() {
      return getDelegate().getRoutineKind();
    }

    @Override
    public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
      if (getDelegate().getRoutineKind().equals(routineKind)) return;
      modifying(true);
      getDelegate().setRoutineKind(routineKind);
    }

    @Override
    public @Nullable String getLanguage() {
      return getDelegate().getLanguage();
    }

    /**
     * Nullable language compared with eq.
     */
    @Override
    public void setLanguage(@Nullable String language) {
      if (eq(getDelegate().getLanguage(), language)) return;
      modifying(true);
      getDelegate().setLanguage(language);
    }

    @Override
    public boolean isDeterministic() {
      return getDelegate().isDeterministic();
    }

    @Override
    public void setDeterministic(boolean deterministic) {
      if (getDelegate().isDeterministic() == deterministic) return;
      modifying(true);
      getDelegate().setDeterministic(deterministic);
    }

    @Override
    public @Nullable String getLibrary() {
      return getDelegate().getLibrary();
    }

    /**
     * Nullable library compared with eq, so clearing an empty value is a no-op.
     */
    @Override
    public void setLibrary(@Nullable String library) {
      if (eq(getDelegate().getLibrary(), library)) return;
      modifying(true);
      getDelegate().setLibrary(library);
    }
  }

  /**
   * Wrapper for a routine argument. It has no children; position, name, flags, direction and data
   * type go through the delegate, while comment, not-null and default expression go through
   * BigQueryGeneratedModelUtil.
   */
  static final class Argument extends BaseRegularElement<BigQueryArgument> implements BigQueryArgument {
    /**
     * Private; reached through the Argument::new factory of a Routine's argument family.
     */
    private Argument(@NotNull BaseModel.BaseFamily<Argument> parentFamily, @Nullable BasicDataObject original) {
      super(parentFamily, original);
    }

    /**
     * The owner of the argument family is the Routine that created it.
     */
    @NotNull
    @Override
    public Routine getParent() {
      return (Routine)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<Argument> getParentFamily() {
      return (BasePositioningNamingFamily<Argument>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * Arguments have no families, so children are always empty.
     */
    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      return JBIterable.empty();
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

    public boolean hasChildren() {
      return false;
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
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    /**
     * Uses the BasicArrangedElement overload for display order, like the columns.
     */
    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    /**
     * The flag is passed straight to the util identity call; the no-argument form passes true.
     */
    public @NotNull String identity(boolean hashCodeOnSurrogates) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, hashCodeOnSurrogates);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * Comment, not-null and default expression are util-backed and skip modifying.
     */
    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String value) {
      BigQueryGeneratedModelUtil.setComment(this, value);
    }

    @Override
    public boolean isNotNull() {
      return BigQueryGeneratedModelUtil.isNotNull(this);
    }

    @Override
    public void setNotNull(boolean value) {
      BigQueryGeneratedModelUtil.setNotNull(this, value);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return BigQueryGeneratedModelUtil.getDefaultExpression(this);
    }

    @Override
    public void setDefaultExpression(@Nullable String value) {
      BigQueryGeneratedModelUtil.setDefaultExpression(this, value);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * getRoutine supplies the owner; its schema is returned, or null without an owner.
     */
    @Override
    public @Nullable BigQuerySchema getSchema() {
      BigQueryRoutine parent = getRoutine();
      return parent == null ? null : parent.getSchema();
    }

    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return getDelegate().getPosition();
    }

    /**
     * Skips an unchanged position before modifying.
     */
    @Override
    public void setPosition(short value) {
      if (getDelegate().getPosition() == value) return;

      modifying(true);
      getDelegate().setPosition(value);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    /**
     * Same rename order as the other wrappers.
     */
    @Override
    public void setName(@NotNull String value) {
      if (getDelegate().getName().equals(value)) return;

      modifying(true);
      String oldName = getName();
      getDelegate().setName(value);

      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;

      modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;

      modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;

      modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;

      modifying(true);
      getDelegate().setOutdated(value);
    }

    @NotNull
    @Override
    public ArgumentDirection getArgumentDirection() {
      return getDelegate().getArgumentDirection();
    }

    @Override
    public void setArgumentDirection(@NotNull ArgumentDirection value) {
      if (getDelegate().getArgumentDirection().equals(value)) return;

      modifying(true);
      getDelegate().setArgumentDirection(value);
    }

    @NotNull
    @Override
    public DataType getDataType() {
      return getDelegate().getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType value) {
      if (getDelegate().getDataType().equals(value)) return;

      modifying(true);
      getDelegate().setDataType(value);
    }

    /**
     * Kind ARGUMENT, matching the Routine's family kind.
     */
    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.ARGUMENT;
    }
  }

  private static void $$$reportNull$$$0(int i) {
    String s;
    // Indices 14 and 16 to 20 get the argument template; all others get the return template.
    switch (i) {
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
        break;
      default:
        s = "@NotNull method %s.%s must not return null";
        break;
    }
    int i1;
    // The array length matches the template's placeholder count: three for argument messages, two
    // for return messages.
    switch (i) {
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        i1 = 3;
        break;
      default:
        i1 = 2;
        break;
    }
    Object[] os = new Object[i1];
    // os[0] holds the parameter name for argument cases and the class path otherwise.
    switch (i) {
      case 14:
        os[0] = "errors";
        break;
      case 16:
        os[0] = "name";
        break;
      case 17:
        os[0] = "consumer";
        break;
      case 18:
      case 20:
        os[0] = "_properties";
        break;
      case 19:
        os[0] = "_obj";
        break;
      default:
        os[0] = "com/intellij/database/dialects/bigquery/model/BigQueryImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
        break;
    }
    // os[1] holds the method name for return cases, with getKind as the default, and the class
    // path for argument cases.
    switch (i) {
      case 1:
        os[1] = "getFamilyKinds";
        break;
      case 2:
        os[1] = "getFamilies";
        break;
      case 3:
        os[1] = "getIndices";
        break;
      case 4:
        os[1] = "getKeys";
        break;
      case 5:
        os[1] = "getForeignKeys";
        break;
      case 6:
        os[1] = "getChecks";
        break;
      case 7:
        os[1] = "getColumns";
        break;
      case 8:
      case 11:
        os[1] = "identity";
        break;
      case 9:
        os[1] = "getPredecessors";
        break;
      case 10:
        os[1] = "calculateDisplayOrder";
        break;
      case 12:
        os[1] = "getDisplayName";
        break;
      case 13:
        os[1] = "getErrors";
        break;
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        os[1] = "com/intellij/database/dialects/bigquery/model/BigQueryImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
        break;
      case 15:
        os[1] = "getName";
        break;
      case 21:
        os[1] = "getMetaObject";
        break;
      default:
        os[1] = "getKind";
        break;
    }
    // Only the argument cases fill os[2], and only they sized the array to three.
    switch (i) {
      case 14:
        os[2] = "setErrors";
        break;
      case 16:
        os[2] = "setName";
        break;
      case 17:
        os[2] = "exportProperties";
        break;
      case 18:
      case 19:
      case 20:
        os[2] = "importProperties";
        break;
      default:
        break;
    }
    // Fills the template. For index 21 the result is "@NotNull method …LightMatView.getMetaObject
    // must not return null".
    String s1 = String.format(s, os);
    RuntimeException e;
    // Argument cases throw IllegalArgumentException and every other index throws
    // IllegalStateException, using the same case set as the template choice.
    switch (i) {
      case 14:
      case 16:
      case 17:
      case 18:
      case 19:
      case 20:
        e = new IllegalArgumentException(s1);
        break;
      default:
        e = new IllegalStateException(s1);
        break;
    }
    // Always throws, so callers never continue past a failed check.
    throw e;
  }

}
