package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseSequence;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.Grants;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    /**
     * Packs two root properties into one byte. Bit 2 (mask 1 << 2 = 4) holds a boolean that starts
     * false, and bits 0 and 1 (mask 3) hold a nullable enum that starts null. A new field here
     * must use bits that do not overlap these masks.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 1 << 2)
        | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES,
    };
    /**
     * Entry i is the default for _PROPERTIES[i], so both arrays must change together and keep the
     * same order.
     */
    static final Object[] _DEFAULTS = {
      null, // DATE_STYLE
      Dbms.GREENPLUM, // DBMS
      PgObjectGrantController.INSTANCE.getNoGrants(), // GRANTS
      false, // OUTDATED
      null, // SERVER_VERSION
      0L, // STARTUP_TIME
      Collections.emptyMap(), // TIME_ZONES
    };
    /**
     * Null here means the root declares no references, unlike the database, which lists
     * TABLESPACE_REF.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE stands for no object id; export and import use the same sentinel.
       */
      private long myObjectId = Long.MIN_VALUE;
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;
      @Nullable
      private String myOwner = null;

      /**
       * Unlabeled positional defaults; each slot matches a property by index, so inserting a value
       * shifts every one after it.
       */
      static final Object[] _DEFAULTS = {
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
        Long.MIN_VALUE,
      };
      /**
       * The database's only declared reference.
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
        TABLESPACE_REF,
      };

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        private long myStateNumber = 0L;
        @Nullable
        private String myOwner = null;

        static final class LightSequence extends LightBaseRegularElement implements GPlumSequence {
          private int myHashCode;

          /**
           * All seven sequence flags share this byte, one bit each, and all start false.
           * NameSurrogate is bit 6 (mask 64), NameScripted bit 5 (32), NameQuoted bit 4 (16),
           * Outdated bit 3 (8), Faceless bit 2 (4), Cycled bit 1 (2) and OwnedByColumn bit 0 (1).
           * A getter and its setter must use the same bit and mask, or one flag will read or
           * overwrite another.
           */
          private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 1 << 6)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 1 << 5)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 1 << 4)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 1 << 3)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 1 << 2)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 1 << 1)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1 << 0));

          /**
           * A new sequence starts with a cache size of 1, not 0.
           */
          private long myCacheSize = 1;
          private long myObjectId = Long.MIN_VALUE;
          private long myStateNumber = 0;

          @NotNull
          private DataType myDataType = ModelConsts.NO_DATA_TYPE;
          @NotNull
          private SequenceIdentity mySequenceIdentity = SequenceIdentity.UNKNOWN;
 
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          @Nullable
          private String myOwner = null;

          /**
           * Always SEQUENCE, whatever the other properties hold.
           */
          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.SEQUENCE;
          }

          // A light element has no parent, database or schema of its own
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<GPlumSequence> getParentFamily() {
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

          /**
           * No child kinds, which matches getFamilies and hasChildren below.
           */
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

          /**
           * Stores a precomputed hash in myHashCode. This does not override hashCode, and nothing
           * in this class recomputes it when properties change.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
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
          public String identity() {
            // The no-argument form always includes surrogate parts in the identity.
            return identity(true);
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            return GPlumGeneratedModelUtil.calculateDisplayOrder((PgGPlumBaseSequence) this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isNotNull() {
            return GPlumGeneratedModelUtil.isNotNull(this);
          }

          @Override
          public void setNotNull(boolean notNull) {
            GPlumGeneratedModelUtil.setNotNull(this, notNull);
          }

          @Override
          @Nullable
          public String getDefaultExpression() {
            return GPlumGeneratedModelUtil.getDefaultExpression(this);
          }

          @Override
          public void setDefaultExpression(@Nullable String defaultExpression) {
            GPlumGeneratedModelUtil.setDefaultExpression(this, defaultExpression);
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }

          @Override
          public long getCacheSize() {
            return myCacheSize;
          }

          @Override
          public boolean isOwnedByColumn() {
            // OwnedByColumn is bit 0. Its setter is further down, near setDataType.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1 << 0));
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter calls checkFrozen before writing, so a frozen element is checked before
            // any field changes.
            checkFrozen();
            myObjectId = objectId;
          }


          @Override
          @NotNull
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names pass through deduplicate, so equal names may share one String instance.
            myName = deduplicate(name);
          }


          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 1 << 6));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // Rewrites only bit 6 and leaves the other six flags as they were.
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 1 << 6);
          }


          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 1 << 5));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 1 << 5);
          }


          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 1 << 4));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 1 << 4);
          }


          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Uses the nullable form because a comment may be null; the same applies to the owner.
            myComment = deduplicateNullable(comment);
          }


          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 1 << 3));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 1 << 3);
          }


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
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 1 << 2));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 2, 1 << 2);
          }


          @Override
          public long getStateNumber() {
            return myStateNumber;
          }

          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            myStateNumber = stateNumber;
          }


          @Override
          @NotNull
          public SequenceIdentity getSequenceIdentity() {
            return mySequenceIdentity;
          }

          @Override
          public void setSequenceIdentity(@NotNull SequenceIdentity sequenceIdentity) {
            checkFrozen();
            mySequenceIdentity = sequenceIdentity;
          }


          @Override
          public boolean isCycled() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 1 << 1));
          }

          /**
           * Cycled is bit 1 of the shared flag byte.
           */
          @Override
          public void setCycled(boolean cycled) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(cycled), 1, 1 << 1);
          }


          @Override
          public long getObjectId() {
            return myObjectId;
          }


          @Override
          public void setCacheSize(long cacheSize) {
            checkFrozen();
            myCacheSize = cacheSize;
          }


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


          /**
           * Clears or sets bit 0 only, and is guarded by checkFrozen like the other setters.
           */
          @Override
          public void setOwnedByColumn(boolean ownedByColumn) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(ownedByColumn), 0, 1 << 0);
          }

          /**
           * A sequence never has children here, which matches the empty families and family kinds.
           */
          public boolean hasChildren() {
            return false;
          }

        }

        /**
         * The schema declares no references.
         */
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;
        /**
         * Kept in alphabetical order, and _DEFAULTS below follows the same order entry by entry.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = {
          COMMENT,
          CURRENT,
          FACELESS,
          GRANTS,
          INTROSPECTION_STATE_NUMBER,
          INTROSPECTION_TIMESTAMP,
          INTROSPECTION_VERSION,
          NAME,
          NAME_QUOTED,
          NAME_SCRIPTED,
          NAME_SURROGATE,
          OBJECT_ID,
          OUTDATED,
          OWNER,
          STATE_NUMBER,
          SUBSTITUTED,
        };
        /**
         * Positional defaults; entry i belongs to _PROPERTIES[i]. Reordering or inserting in one
         * array without the other shifts every later default.
         */
        static final Object[] _DEFAULTS = {
          null, // COMMENT
          false, // CURRENT
          false, // FACELESS
          PgObjectGrantController.INSTANCE.getNoGrants(), // GRANTS
          0L, // INTROSPECTION_STATE_NUMBER
          null, // INTROSPECTION_TIMESTAMP
          0, // INTROSPECTION_VERSION
          ModelConsts.NO_NAME, // NAME
          false, // NAME_QUOTED
          false, // NAME_SCRIPTED
          false, // NAME_SURROGATE
          Long.MIN_VALUE, // OBJECT_ID
          false, // OUTDATED
          null, // OWNER
          0L, // STATE_NUMBER
          false, // SUBSTITUTED
        };
        static final long _INTERNAL = 32283L;

        /**
         * Emits only values that differ from the defaults in _DEFAULTS. The key strings must match
         * the ones read in importProperties, since a missing key there restores the default. That
         * pairing is what makes export then import round-trip.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
          long objectId;
          // Long.MIN_VALUE marks an unset object id, so zero and negative ids other than that
          // sentinel are still exported.
          if ((objectId = getObjectId()) != Long.MIN_VALUE) {
            _consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }
          String name;
          // NO_NAME is treated as unset and left out of the output.
          if ((name = getName()) != null && !eq(name, ModelConsts.NO_NAME)) {
            _consumer.accept("Name", PropertyConverter.export(name));
          }
          boolean nameSurrogate;
          if ((nameSurrogate = isNameSurrogate())) {
            _consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
          }
          boolean nameScripted;
          if ((nameScripted = isNameScripted())) {
            _consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
          }
          boolean nameQuoted;
          if ((nameQuoted = isNameQuoted())) {
            _consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
          }
          String comment;
          if ((comment = getComment()) != null) {
            _consumer.accept("Comment", PropertyConverter.export(comment));
          }
          boolean outdated;
          if ((outdated = isOutdated())) {
            _consumer.accept("Outdated", PropertyConverter.export(outdated));
          }
          Grants<PgObjectGrant> grants;
          // Grants equal to the no-grants value count as the default and are not written.
          if ((grants = getGrants()) != null && !eq(grants, PgObjectGrantController.INSTANCE.getNoGrants())) {
            _consumer.accept("Grants", PropertyConverter.export(grants));
          }
          long stateNumber;
          // Zero is the default state number, so only nonzero values are exported.
          if ((stateNumber = getStateNumber()) != 0) {
            _consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          }
          String owner;
          if ((owner = getOwner()) != null) {
            _consumer.accept("Owner", PropertyConverter.export(owner));
          }
          boolean faceless;
          if ((faceless = isFaceless())) {
            _consumer.accept("Faceless", PropertyConverter.export(faceless));
          }
          int introspectionVersion;
          // Zero is the default introspection version and is skipped.
          if ((introspectionVersion = getIntrospectionVersion()) != 0) {
            _consumer.accept("IntrospectionVersion", PropertyConverter.export(introspectionVersion));
          }
          Date introspectionTimestamp;
          if ((introspectionTimestamp = getIntrospectionTimestamp()) != null) {
            _consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
          }
          long introspectionStateNumber;
          // Zero is the default introspection state number and is skipped.
          if ((introspectionStateNumber = getIntrospectionStateNumber()) != 0) {
            _consumer.accept("IntrospectionStateNumber", PropertyConverter.export(introspectionStateNumber));
          }
          boolean current;
          if ((current = isCurrent())) {
            _consumer.accept("Current", PropertyConverter.export(current));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String,String> _map) {
          importProperties(this, _map);
        }

        /**
         * Static so it can fill any GPlumSchema, not only this light one. Every key is read first
         * and then every setter runs. An absent key resets its property to the default rather than
         * leaving the old value, so an import replaces the whole property set.
         */
        static void importProperties(@NotNull GPlumSchema _self, @NotNull Map<String,String> _map) {
          String objectId = _map.get("ObjectId");
          String name = _map.get("Name");
          String nameSurrogate = _map.get("NameSurrogate");
          String nameScripted = _map.get("NameScripted");
          String nameQuoted = _map.get("NameQuoted");
          String comment = _map.get("Comment");
          String outdated = _map.get("Outdated");
          String grants = _map.get("Grants");
          String stateNumber = _map.get("StateNumber");
          String owner = _map.get("Owner");
          String faceless = _map.get("Faceless");
          String introspectionVersion = _map.get("IntrospectionVersion");
          String introspectionTimestamp = _map.get("IntrospectionTimestamp");
          String introspectionStateNumber = _map.get("IntrospectionStateNumber");
          String current = _map.get("Current");
          // An absent ObjectId becomes Long.MIN_VALUE, the same sentinel that exportProperties
          // skips and the fields start with.
          _self.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          // An absent Name becomes NO_NAME, which export never writes, so an unnamed schema
          // round-trips unchanged.
          _self.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _self.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _self.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _self.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _self.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _self.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          // Absent grants fall back to the shared no-grants value that export compares against.
          _self.setGrants(grants != null ? PgBasePropertyConverter.importGrantsPgObjectGrant(grants) : PgObjectGrantController.INSTANCE.getNoGrants());
          _self.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
          _self.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
          _self.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
          _self.setIntrospectionVersion(introspectionVersion != null ? PropertyConverter.importInt(introspectionVersion) : 0);
          _self.setIntrospectionTimestamp(introspectionTimestamp != null ? PropertyConverter.importDate(introspectionTimestamp) : null);
          _self.setIntrospectionStateNumber(introspectionStateNumber != null ? PropertyConverter.importLong(introspectionStateNumber) : 0L);
          _self.setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
        }

      }

    }

  }

}
