package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model whose light elements nest as root, then database, then schema; each level has
 * its own stored hash code and defaults.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {


  /**
   * The byte field below packs Outdated at shift 2, mask 4, and the role enum at shift 0, mask 3.
   * That gives the enum two bits (values 0 to 3) and Outdated the next bit, so the two fields
   * never overlap.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    // Outdated flag and role enum packed into one byte
    private byte _compact0 = ((byte)(0 | (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3))));
    @NotNull
    private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();

    /**
     * Each default in _DEFAULTS sits at the same index as its property here, so both arrays must
     * keep the same length and order. For example, index 1 pairs DBMS with Dbms.GREENPLUM and
     * index 5 pairs STARTUP_TIME with 0L.
     */
    static final com.intellij.database.model.meta.BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root declares no references, and this field is null rather than an empty array.
     */
    static final com.intellij.database.model.meta.BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      /**
       * Long.MIN_VALUE matches both the OBJECT_ID entry in _DEFAULTS and the fallback used by
       * importProperties.
       */
      private long myObjectId = Long.MIN_VALUE;

      @Nullable
      private String myComment = null;

      @NotNull
      private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();

      @Nullable
      private String myOwner = null;

      private long myIntrospectionStateNumber = 0;

      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * There are 15 properties and 15 defaults in alphabetical order, matched by index. OBJECT_ID
       * is at index 9 and TABLESPACE_ID at index 14, both defaulting to Long.MIN_VALUE.
       */
      static final com.intellij.database.model.meta.BasicMetaProperty<?>[] _PROPERTIES = {COMMENT, CURRENT, FACELESS, GRANTS, INTROSPECTION_STATE_NUMBER, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, OWNER, RELATIONS, SUBSTITUTED, TABLESPACE_ID};
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final long _INTERNAL = 15414;
      /**
       * TABLESPACE_REF is the only reference, and it pairs with the TablespaceId property.
       */
      static final com.intellij.database.model.meta.BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new com.intellij.database.model.meta.BasicMetaReference[]{TABLESPACE_REF};
      /**
       * Every key read here is written back to the instance. A key missing from the map resets
       * that property to its default instead of keeping the current value, so a partial map clears
       * the rest. Substituted is not among the keys and is left untouched.
       */
      static void importProperties(@NotNull GPlumDatabase instance, @NotNull Map<String, String> values) {
        if (instance == null) $$$reportNull$$$0(20);
        if (values == null) $$$reportNull$$$0(21);
        String objectIdValue = values.get("ObjectId");
        String nameValue = values.get("Name");
        String nameSurrogateValue = values.get("NameSurrogate");
        String nameScriptedValue = values.get("NameScripted");
        String nameQuotedValue = values.get("NameQuoted");
        String commentValue = values.get("Comment");
        String outdatedValue = values.get("Outdated");
        String grantsValue = values.get("Grants");
        String ownerValue = values.get("Owner");
        String facelessValue = values.get("Faceless");
        String introspectionStateNumberValue = values.get("IntrospectionStateNumber");
        String currentValue = values.get("Current");
        String relationsValue = values.get("Relations");
        String tablespaceIdValue = values.get("TablespaceId");
        // Each fallback here equals the matching _DEFAULTS entry. Keep the two in step when a
        // default changes.
        instance.setObjectId(objectIdValue != null ? PropertyConverter.importLong(objectIdValue) : Long.MIN_VALUE);
        instance.setName(nameValue != null ? PropertyConverter.importString(nameValue) : ModelConsts.NO_NAME);
        instance.setNameSurrogate(nameSurrogateValue != null ? PropertyConverter.importBoolean(nameSurrogateValue) : false);
        instance.setNameScripted(nameScriptedValue != null ? PropertyConverter.importBoolean(nameScriptedValue) : false);
        instance.setNameQuoted(nameQuotedValue != null ? PropertyConverter.importBoolean(nameQuotedValue) : false);
        instance.setComment(commentValue != null ? PropertyConverter.importString(commentValue) : null);
        instance.setOutdated(outdatedValue != null ? PropertyConverter.importBoolean(outdatedValue) : false);
        // A missing Grants key yields the controller's shared no-grants value, the same value the
        // field starts with.
        instance.setGrants(grantsValue != null ? PgBasePropertyConverter.importGrantsPgObjectGrant(grantsValue) : PgObjectGrantController.INSTANCE.getNoGrants());
        instance.setOwner(ownerValue != null ? PropertyConverter.importString(ownerValue) : null);
        instance.setFaceless(facelessValue != null ? PropertyConverter.importBoolean(facelessValue) : false);
        instance.setIntrospectionStateNumber(introspectionStateNumberValue != null ? PropertyConverter.importLong(introspectionStateNumberValue) : 0L);
        instance.setCurrent(currentValue != null ? PropertyConverter.importBoolean(currentValue) : false);
        // A missing Relations key gives an immutable empty set.
        instance.setRelations(relationsValue != null ? PgGPlumBasePropertyConverter.importSetOfPgRelation(relationsValue) : Collections.emptySet());
        instance.setTablespaceId(tablespaceIdValue != null ? PropertyConverter.importLong(tablespaceIdValue) : Long.MIN_VALUE);
      }

      /**
       * Light schema that stands alone: no parent, no parent family, no child families and no
       * children. Every value lives in the fields below.
       */
      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        @Override
        @Nullable
        public Database getParent() {
          // Returns null even though this class is nested inside the database class.
          return null;
        }

        @Override
        @Nullable
        public ModNamingIdentifyingFamily<GPlumSchema> getParentFamily() {
          return null;
        }

        @Override
        public GPlumSchema getSchema() {
          // A schema reports itself as its own schema.
          return this;
        }

        @Override
        @NotNull
        public List<ObjectKind> getFamilyKinds() {
          // Arrays.asList gives a fixed-size list, so callers cannot add or remove kinds. Thirteen
          // kinds are listed even though every family getter below returns the empty NullFamily.
          List<ObjectKind> _result = Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.OBJECT_TYPE, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.VIRTUAL_TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OPERATOR, ObjectKind.COLLATION, ObjectKind.OPERATOR_FAMILY, ObjectKind.OPERATOR_CLASS);
          if (_result == null) $$$reportNull$$$0(1);
          return _result;
        }

        @Override
        @NotNull
        public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
          // The list is immutable and empty, consistent with hasChildren() returning false.
          List<? extends ModFamily<? extends BasicModElement>> _result = Collections.emptyList();
          if (_result == null) $$$reportNull$$$0(2);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumSequence> getSequences() {
          // The raw cast lets one shared NullFamily.INSTANCE serve every element type. All family
          // getters in this class return that same instance.
          ModNamingIdentifyingFamily<GPlumSequence> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(3);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumDefType> getDefTypes() {
          ModNamingIdentifyingFamily<GPlumDefType> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(4);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumLocalTable> getTables() {
          ModNamingIdentifyingFamily<GPlumLocalTable> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(5);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumExternalTable> getExternalTables() {
          ModNamingIdentifyingFamily<GPlumExternalTable> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(6);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumForeignTable> getForeignTables() {
          ModNamingIdentifyingFamily<GPlumForeignTable> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(7);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumView> getViews() {
          ModNamingIdentifyingFamily<GPlumView> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(8);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumMatView> getMatViews() {
          ModNamingIdentifyingFamily<GPlumMatView> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(9);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumRoutine> getRoutines() {
          ModNamingIdentifyingFamily<GPlumRoutine> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(10);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumAggregate> getAggregates() {
          ModNamingIdentifyingFamily<GPlumAggregate> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(11);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumOperator> getOperators() {
          ModNamingIdentifyingFamily<GPlumOperator> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(12);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumCollation> getCollations() {
          ModNamingIdentifyingFamily<GPlumCollation> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(13);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumOperatorFamily> getOperatorFamilies() {
          ModNamingIdentifyingFamily<GPlumOperatorFamily> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(14);
          return _result;
        }

        @Override
        @NotNull
        public ModNamingIdentifyingFamily<GPlumOperatorClass> getOperatorClasses() {
          ModNamingIdentifyingFamily<GPlumOperatorClass> _result = (ModNamingIdentifyingFamily)NullFamily.INSTANCE;
          if (_result == null) $$$reportNull$$$0(15);
          return _result;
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
        public ObjectKind getKind() {
          ObjectKind _result = ObjectKind.SCHEMA;
          if (_result == null) $$$reportNull$$$0(0);
          return _result;
        }

        @Override
        @NotNull
        public Iterable<? extends BasicElement> getPredecessors() {
          Iterable<? extends BasicElement> _result = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          if (_result == null) $$$reportNull$$$0(17);
          return _result;
        }

        @Override
        public boolean isElementSurrogate() {
          return GPlumGeneratedModelUtil.isElementSurrogate(this);
        }

        @NotNull
        public String calculateDisplayOrder() {
          String _result = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          if (_result == null) $$$reportNull$$$0(18);
          return _result;
        }

        /**
         * The hash code is stored here, not computed, and only a subclass or a caller in the same
         * package can set it.
         */
        protected void setStoredHashCode(int hashCode) {
          myHashCode = hashCode;
        }
        public int getStoredHashCode() {
          return myHashCode;
        }

        private long myObjectId = Long.MIN_VALUE;
        @Override
        public long getObjectId() {
          return myObjectId;
        }
        @Override
        public void setObjectId(long objectId) {
          // checkFrozen runs before the write, as in every setter in this class except
          // setSubstituted.
          checkFrozen();
          myObjectId = objectId;
        }

        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        @Override
        @NotNull
        public String getName() {
          String _result = myName;
          if (_result == null) $$$reportNull$$$0(21);
          return _result;
        }
        @Override
        public void setName(@NotNull String name) {
          if (name == null) $$$reportNull$$$0(22);
          checkFrozen();
          // A null name is reported before the frozen check. Names are stored through deduplicate,
          // as the field initialiser does.
          myName = deduplicate(name);
        }

        // Boolean flags packed into one byte, one bit each
        private byte _compact0 = ((byte)(0 | (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1))))))));
        /**
         * Flags share _compact0, one bit each, with mask = 1 << shift: NameSurrogate 5/32,
         * NameScripted 4/16, NameQuoted 3/8, Outdated 2/4, Faceless 1/2, Current 0/1. For example,
         * NameQuoted and Current both true gives 8 | 1 = 9. The highest mask, 32, stays below 128,
         * so the byte never turns negative.
         */
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
        }
        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          // The shift and mask must match those in the getter above, or this setter writes a bit
          // the getter never reads.
          _compact0 = ((byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32));
        }
        @Override
        public boolean isNameScripted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }
        @Override
        public void setNameScripted(boolean nameScripted) {
          checkFrozen();
          _compact0 = ((byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16));
        }
        @Override
        public boolean isNameQuoted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
        }
        @Override
        public void setNameQuoted(boolean nameQuoted) {
          checkFrozen();
          _compact0 = ((byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8));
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
          // A null comment stays null; other values go through deduplicateNullable.
          myComment = deduplicateNullable(comment);
        }

        @Override
        public boolean isOutdated() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
        }
        @Override
        public void setOutdated(boolean outdated) {
          checkFrozen();
          _compact0 = ((byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4));
        }

        @NotNull
        private Grants<PgObjectGrant> myGrants = PgObjectGrantController.INSTANCE.getNoGrants();
        @Override
        @NotNull
        public Grants<PgObjectGrant> getGrants() {
          Grants<PgObjectGrant> _result = myGrants;
          if (_result == null) $$$reportNull$$$0(23);
          return _result;
        }
        @Override
        public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
          if (grants == null) $$$reportNull$$$0(24);
          checkFrozen();
          myGrants = grants;
        }

        /**
         * Kept apart from myIntrospectionStateNumber; the two numbers are read and written
         * independently.
         */
        private long myStateNumber = 0;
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
        @Nullable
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
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
        }
        @Override
        public void setFaceless(boolean faceless) {
          checkFrozen();
          _compact0 = ((byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 2));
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
        @Nullable
        public Date getIntrospectionTimestamp() {
          return myIntrospectionTimestamp;
        }
        @Override
        public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
          checkFrozen();
          // The Date is kept by reference, so later changes to the caller's Date object show up
          // here.
          myIntrospectionTimestamp = introspectionTimestamp;
        }

        private long myIntrospectionStateNumber = 0;
        @Override
        public long getIntrospectionStateNumber() {
          return myIntrospectionStateNumber;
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
          _compact0 = ((byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(current), 0, 1));
        }

        /**
         * Always false, whatever was passed to setSubstituted.
         */
        public boolean isSubstituted() {
          return false;
        }

        /**
         * Discards the value and skips checkFrozen, because it changes no state.
         */
        public void setSubstituted(boolean substituted) {
        }

        @Override
        public boolean isAutoCreated() {
          return GPlumGeneratedModelUtil.getAutoCreated(this);
        }

        /**
         * Always false, matching the empty getFamilies() list.
         */
        @Override
        public boolean hasChildren() {
          return false;
        }

        @Override
        @NotNull
        public String identity() {
          // Same as identity(true), so the surrogate part is included.
          String _result = identity(true);
          if (_result == null) $$$reportNull$$$0(16);
          return _result;
        }

        @NotNull
        public String getDisplayName() {
          String _result = GPlumGeneratedModelUtil.getDisplayName(this);
          if (_result == null) $$$reportNull$$$0(20);
          return _result;
        }

        @NotNull
        public String identity(boolean includeSurrogate) {
          String _result = GPlumGeneratedModelUtil.identity((BasicElement)this, includeSurrogate);
          if (_result == null) $$$reportNull$$$0(19);
          return _result;
        }
      }
    }
  }

}
