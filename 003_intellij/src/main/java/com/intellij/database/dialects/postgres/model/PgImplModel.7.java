package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRelation;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;
    /**
     * Two values packed into one byte. The boolean sits at bit 2 (mask 4), and the nullable enum
     * takes the two-bit field at shift 0 (mask 3, bits 0 and 1). The masks do not overlap, so each
     * can be written without disturbing the other. Both start at their defaults, false and null.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));
    @NotNull
    private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();
    /**
     * Parallel to _DEFAULTS by index and kept in alphabetical order. Adding, removing or
     * reordering an entry means changing the same slot in _DEFAULTS.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES
    };
    /**
     * Entry i is the default for _PROPERTIES[i]: DATE_STYLE null, DBMS POSTGRES, GRANTS no grants,
     * OUTDATED false, SERVER_VERSION null, STARTUP_TIME 0, TIME_ZONES an empty map.
     */
    static final Object[] _DEFAULTS = new Object[] {
      null,
      Dbms.POSTGRES,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap()
    };
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      private long myObjectId = Long.MIN_VALUE;
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;
      @NotNull
      private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();
      @Nullable
      private String myOwner = null;

      /**
       * Writes only properties that differ from their defaults, so an element left at defaults
       * exports nothing. The key strings here must match the ones importProperties reads.
       */
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        if (consumer == null) {
          $$$reportNull$$$0(19);
        }
        long objectId = getObjectId();
        // Long.MIN_VALUE means no object id and is never exported. A real id equal to
        // Long.MIN_VALUE would therefore be lost on export.
        if (objectId != Long.MIN_VALUE) {
          consumer.accept("ObjectId", PropertyConverter.export(objectId));
        }
        String name = getName();
        // An element still named NO_NAME exports no Name key, and import turns the missing key
        // back into NO_NAME.
        if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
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
        Grants<PgObjectGrant> grants = getGrants();
        // The shared no-grants value counts as the default and is left out.
        if (grants != null && !PgImplModel.eq(grants, PgObjectGrantController.INSTANCE.getNoGrants())) {
          consumer.accept("Grants", PropertyConverter.export(grants));
        }
        String owner = getOwner();
        if (owner != null) {
          consumer.accept("Owner", PropertyConverter.export(owner));
        }
        boolean faceless = isFaceless();
        if (faceless) {
          consumer.accept("Faceless", PropertyConverter.export(faceless));
        }
        long introspectionStateNumber = getIntrospectionStateNumber();
        if (introspectionStateNumber != 0L) {
          consumer.accept("IntrospectionStateNumber", PropertyConverter.export(introspectionStateNumber));
        }
        boolean current = isCurrent();
        if (current) {
          consumer.accept("Current", PropertyConverter.export(current));
        }
        // Unlike name and grants, relations are not checked for null here, so getRelations must
        // return a non-null set.
        Set<PgRelation> relations = getRelations();
        if (!relations.isEmpty()) {
          consumer.accept("Relations", PgGPlumBasePropertyConverter.exportSetOfPgRelation(relations));
        }
        long tablespaceId = getTablespaceId();
        if (tablespaceId != Long.MIN_VALUE) {
          consumer.accept("TablespaceId", PropertyConverter.export(tablespaceId));
        }
      }

      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        if (_properties == null) {
          $$$reportNull$$$0(20);
        }
        importProperties(this, _properties);
      }

      /**
       * Static and typed to the PgDatabase interface, so any PgDatabase can be filled from a
       * property map. A missing key is never skipped. It resets the property to the same default
       * that exportProperties leaves out, so importing an empty map returns every property to its
       * default.
       */
      static void importProperties(@NotNull PgDatabase _obj, @NotNull Map<String, String> _properties) {
        if (_obj == null) {
          $$$reportNull$$$0(21);
        }
        if (_properties == null) {
          $$$reportNull$$$0(22);
        }
        String objectId = _properties.get("ObjectId");
        String name = _properties.get("Name");
        String nameSurrogate = _properties.get("NameSurrogate");
        String nameScripted = _properties.get("NameScripted");
        String nameQuoted = _properties.get("NameQuoted");
        String comment = _properties.get("Comment");
        String outdated = _properties.get("Outdated");
        String grants = _properties.get("Grants");
        String owner = _properties.get("Owner");
        String faceless = _properties.get("Faceless");
        String introspectionStateNumber = _properties.get("IntrospectionStateNumber");
        String current = _properties.get("Current");
        String relations = _properties.get("Relations");
        String tablespaceId = _properties.get("TablespaceId");
        // Values go through setters rather than fields, so each import follows the same rules as
        // any other write to that property.
        _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
        _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
        _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
        _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
        _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
        _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
        _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
        _obj.setGrants(grants != null ? PgBasePropertyConverter.importGrantsPgObjectGrant(grants) : PgObjectGrantController.INSTANCE.getNoGrants());
        _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
        _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
        _obj.setIntrospectionStateNumber(introspectionStateNumber != null ? PropertyConverter.importLong(introspectionStateNumber) : 0L);
        _obj.setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
        // An absent Relations key gives an empty set, the same value exportProperties treats as
        // nothing to write.
        _obj.setRelations(relations != null ? PgGPlumBasePropertyConverter.importSetOfPgRelation(relations) : Collections.emptySet());
        _obj.setTablespaceId(tablespaceId != null ? PropertyConverter.importLong(tablespaceId) : Long.MIN_VALUE);
      }

      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
        COMMENT,
        CURRENT,
        FACELESS,
        GRANTS,
        INTROSPECTION_STATE_NUMBER,
        NAME,
        NAME_QUOTED,
        NAME_SCRIPTED,
        NAME_SURROGATE,
        OBJECT_ID,
        OUTDATED,
        OWNER,
        RELATIONS,
        SUBSTITUTED,
        TABLESPACE_ID
      };
      /**
       * Index-aligned with _PROPERTIES above, for example NAME maps to NO_NAME and OBJECT_ID and
       * TABLESPACE_ID map to Long.MIN_VALUE. These values must match the fallbacks in
       * importProperties and the skip tests in exportProperties, or a round trip changes the
       * object.
       */
      static final Object[] _DEFAULTS = new Object[] {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE
      };
      /**
       * Fixed per-class constant kept next to the property tables. Change it only together with
       * them.
       */
      static final long _INTERNAL = 15414L;
      /**
       * The database's only reference is TABLESPACE_REF, which goes with the tablespaceId
       * property. The root declares no references at all (null rather than an empty array).
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[] {
        TABLESPACE_REF
      };

      /**
       * Light schema element. Its packed flags and scalar fields are declared at the bottom of the
       * class, next to their accessors.
       */
      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;

        @Override
        public @NotNull ObjectKind getKind() {
          ObjectKind kind = ObjectKind.SCHEMA;
          if (kind == null) {
            $$$reportNull$$$0(0);
          }
          return kind;
        }

        @Override
        public @Nullable Database getParent() {
          // This element reports no parent and no parent family, and getSchema returns the element
          // itself.
          return null;
        }

        @Override
        public @Nullable ModNamingIdentifyingFamily<PgSchema> getParentFamily() {
          return null;
        }

        @Override
        public PgSchema getSchema() {
          return this;
        }

        @Override
        public @NotNull List<ObjectKind> getFamilyKinds() {
          // Fixed, ordered list of the child kinds a schema can hold. Callers receive the same
          // order every time.
          List list = Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.OBJECT_TYPE, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OPERATOR, ObjectKind.COLLATION, ObjectKind.OPERATOR_FAMILY, ObjectKind.OPERATOR_CLASS);
          if (list == null) {
            $$$reportNull$$$0(1);
          }
          return list;
        }

        @Override
        public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
          // No child families are exposed, and each getter below returns the shared NullFamily
          // instance whatever kind it is typed for. This schema therefore never yields children,
          // even though getFamilyKinds lists twelve kinds.
          List list = Collections.emptyList();
          if (list == null) {
            $$$reportNull$$$0(2);
          }
          return list;
        }

        /**
         * Holds a hash code computed elsewhere. This class never derives it from its own fields.
         */
        protected void setStoredHashCode(int hashCode) {
          myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return myHashCode;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgSequence> getSequences() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(3);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgDefType> getDefTypes() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(4);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgLocalTable> getTables() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(5);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgForeignTable> getForeignTables() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(6);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgView> getViews() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(7);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgMatView> getMatViews() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(8);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgRoutine> getRoutines() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(9);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgAggregate> getAggregates() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(10);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgOperator> getOperators() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(11);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgCollation> getCollations() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(12);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgOperatorFamily> getOperatorFamilies() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(13);
          }
          return (ModNamingIdentifyingFamily)family;
        }

        @Override
        public @NotNull ModNamingIdentifyingFamily<PgOperatorClass> getOperatorClasses() {
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(14);
          }
          return (ModNamingIdentifyingFamily)family;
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
          String s = identity(true);
          if (s == null) {
            $$$reportNull$$$0(15);
          }
          return s;
        }

        @Override
        public @NotNull Iterable<? extends BasicElement> getPredecessors() {
          JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
          if (predecessors == null) {
            $$$reportNull$$$0(16);
          }
          return predecessors;
        }

        @Override
        public @NotNull boolean isElementSurrogate() {
          return PgGeneratedModelUtil.isElementSurrogate(this);
        }

        public @NotNull String calculateDisplayOrder() {
          String s = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          if (s == null) {
            $$$reportNull$$$0(17);
          }
          return s;
        }

        public @NotNull String identity(boolean includingSurrogate) {
          String s = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          if (s == null) {
            $$$reportNull$$$0(18);
          }
          return s;
        }

        public @NotNull String getDisplayName() {
          String displayName = PgGeneratedModelUtil.getDisplayName(this);
          if (displayName == null) {
            $$$reportNull$$$0(19);
          }
          return displayName;
        }

        @Override
        public boolean isAutoCreated() {
          return PgGeneratedModelUtil.getAutoCreated(this);
        }

        /**
         * Substitution is not stored. The setter ignores its argument and isSubstituted always
         * returns false, which matches the SUBSTITUTED default of false.
         */
        public void setSubstituted(boolean substituted) {
        }

        public boolean isSubstituted() {
          return false;
        }
        /**
         * Six booleans share this byte, one bit each: nameSurrogate bit 5 (mask 32), nameScripted
         * bit 4 (16), nameQuoted bit 3 (8), outdated bit 2 (4), faceless bit 1 (2) and the lowest
         * bit (1) for a flag with no accessor in this class. All start false, so the byte starts
         * at 0. Setting nameSurrogate and outdated gives 32 | 4 = 36. A new flag needs a free bit
         * whose mask does not overlap these.
         */
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          // Every setter runs checkFrozen before writing, so the field is left unchanged if that
          // check rejects the write.
          checkFrozen();
          myObjectId = objectId;
        }
        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Override
        public @NotNull String getName() {
          // Read once into a local so the null check and the return use the same value.
          String myName = this.myName;
          if (myName == null) {
            $$$reportNull$$$0(20);
          }
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          if (name == null) {
            $$$reportNull$$$0(21);
          }
          checkFrozen();
          // Stores the value returned by deduplicate, not the argument itself. Do not rely on
          // identity with the string that was passed in.
          myName = PgImplModel.deduplicate(name);
        }

        @Override
        public boolean isNameSurrogate() {
          // Reads bit 5 (mask 32) of the packed byte; the setter below writes the same shift and
          // mask. Both must use the same pair, or the flag reads back a neighbour's bit.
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
        @Nullable
        private String myComment = null;

        @Override
        public @Nullable String getComment() {
          return myComment;
        }

        @Override
        public void setComment(@Nullable String comment) {
          checkFrozen();
          // Nullable text is stored through deduplicateNullable, so null stays allowed.
          myComment = PgImplModel.deduplicateNullable(comment);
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
        @NotNull
        private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();

        @Override
        public @NotNull Grants<PgObjectGrant> getGrants() {
          Grants myGrants = this.myGrants;
          if (myGrants == null) {
            $$$reportNull$$$0(22);
          }
          return myGrants;
        }

        @Override
        public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
          if (grants == null) {
            $$$reportNull$$$0(23);
          }
          checkFrozen();
          // Stored as given, with no deduplication, unlike the string fields.
          myGrants = grants;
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
        @Nullable
        private String myOwner = null;

        @Override
        public @Nullable String getOwner() {
          return myOwner;
        }

        @Override
        public void setOwner(@Nullable String owner) {
          checkFrozen();
          myOwner = PgImplModel.deduplicateNullable(owner);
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
        private int myIntrospectionVersion = 0;

        @Override
        public int getIntrospectionVersion() {
          return myIntrospectionVersion;
        }

        @Override
        public void setIntrospectionVersion(int introspectionVersion) {
          checkFrozen();
          myIntrospectionVersion = introspectionVersion;
        }
        @Nullable
        private Date myIntrospectionTimestamp = null;

        @Override
        public @Nullable Date getIntrospectionTimestamp() {
          return myIntrospectionTimestamp;
        }

        @Override
        public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
          checkFrozen();
          myIntrospectionTimestamp = introspectionTimestamp;
        }
        private long myIntrospectionStateNumber = 0L;
      }
    }
  }
}
