package com.intellij.database.dialects.postgres.model;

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
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;
    // Boolean flag and nullable enum packed into one byte
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
      LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    /**
     * Matched by position to _PROPERTIES: DATE_STYLE → null, DBMS → POSTGRES, GRANTS → no grants,
     * OUTDATED → false, SERVER_VERSION → null, STARTUP_TIME → 0L, TIME_ZONES → empty map.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false,
      null, 0L, Collections.emptyMap()};
    /**
     * Null, not an empty array, when there are no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE marks an object id that was never set.
       */
      private long myObjectId = Long.MIN_VALUE;
      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;
      @Nullable
      private String myOwner = null;
      private long myIntrospectionStateNumber = 0L;
      /**
       * Positional defaults, fifteen entries. Long.MIN_VALUE and NO_NAME here mirror the field
       * initialisers below, so the two must change together.
       */
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
        ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(),
        false, Long.MIN_VALUE};
      /**
       * The database's only reference is to its tablespace.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        private long myStateNumber = 0L;
        @Nullable
        private String myOwner = null;
        private long myIntrospectionStateNumber = 0L;

        @Override
        public long getIntrospectionStateNumber() {
          return this.myIntrospectionStateNumber;
        }

        @Override
        public void setIntrospectionStateNumber(long value) {
          // checkFrozen runs before the assignment, so a frozen object is left unchanged when the
          // write is refused.
          this.checkFrozen();
          this.myIntrospectionStateNumber = value;
        }

        @Override
        public boolean isCurrent() {
          // In this class the current flag lives in bit 0 (mask 1) of _compact0.
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 0, 1));
        }

        @Override
        public void setCurrent(boolean value) {
          this.checkFrozen();
          // Only bit 0 is replaced. Any other bits packed into the same byte keep their values.
          this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 0, 1);
        }

        @Override
        public boolean hasChildren() {
          return false;
        }

        // Only values that differ from the defaults are exported
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          if (consumer == null) {
            $$$reportNull$$$0(24);
          }

          long objectId = getObjectId();
          if (objectId != Long.MIN_VALUE) {
            consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }
          String name = getName();
          // Name is exported only when it differs from NO_NAME. That placeholder is what
          // importProperties restores when the key is absent.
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
          // Grants are compared by value with eq, not by reference. An equal but separately built
          // empty grant set is still treated as the default and omitted.
          if (grants != null && !PgImplModel.eq(grants, PgObjectGrantController.INSTANCE.getNoGrants())) {
            consumer.accept("Grants", PropertyConverter.export(grants));
          }
          long stateNumber = getStateNumber();
          if (stateNumber != 0L) {
            consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          }
          String owner = getOwner();
          if (owner != null) {
            consumer.accept("Owner", PropertyConverter.export(owner));
          }
          boolean faceless = isFaceless();
          if (faceless) {
            consumer.accept("Faceless", PropertyConverter.export(faceless));
          }
          int introspectionVersion = getIntrospectionVersion();
          if (introspectionVersion != 0) {
            consumer.accept("IntrospectionVersion", PropertyConverter.export(introspectionVersion));
          }
          Date introspectionTimestamp = getIntrospectionTimestamp();
          if (introspectionTimestamp != null) {
            consumer.accept("IntrospectionTimestamp", PropertyConverter.export(introspectionTimestamp));
          }
          long introspectionStateNumber = getIntrospectionStateNumber();
          if (introspectionStateNumber != 0L) {
            consumer.accept("IntrospectionStateNumber", PropertyConverter.export(introspectionStateNumber));
          }
          boolean current = isCurrent();
          if (current) {
            consumer.accept("Current", PropertyConverter.export(current));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          if (_properties == null) {
            $$$reportNull$$$0(25);
          }

          // Delegates to the static overload so that the same defaulting rules apply to every
          // PgSchema.
          importProperties(this, _properties);
        }

        // Missing properties are reset to their defaults
        static void importProperties(@NotNull PgSchema _obj, @NotNull Map<String, String> _properties) {
          if (_obj == null) {
            $$$reportNull$$$0(26);
          }
          if (_properties == null) {
            $$$reportNull$$$0(27);
          }

          String objectId = _properties.get("ObjectId");
          String name = _properties.get("Name");
          String nameSurrogate = _properties.get("NameSurrogate");
          String nameScripted = _properties.get("NameScripted");
          String nameQuoted = _properties.get("NameQuoted");
          String comment = _properties.get("Comment");
          String outdated = _properties.get("Outdated");
          String grants = _properties.get("Grants");
          String stateNumber = _properties.get("StateNumber");
          String owner = _properties.get("Owner");
          String faceless = _properties.get("Faceless");
          String introspectionVersion = _properties.get("IntrospectionVersion");
          String introspectionTimestamp = _properties.get("IntrospectionTimestamp");
          String introspectionStateNumber = _properties.get("IntrospectionStateNumber");
          String current = _properties.get("Current");
          // Long.MIN_VALUE is the "no object id" value that export omits. Zero cannot serve,
          // because zero is exported like any other id.
          _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          // The no-grants value from PgObjectGrantController is the same default that export
          // compares against.
          _obj.setGrants(grants != null ? PgBasePropertyConverter.importGrantsPgObjectGrant(grants)
                                        : PgObjectGrantController.INSTANCE.getNoGrants());
          _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
          _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
          _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
          // An int, unlike the long state numbers. Absence restores 0, which export also omits.
          _obj.setIntrospectionVersion(introspectionVersion != null
                                       ? PropertyConverter.importInt(introspectionVersion) : 0);
          _obj.setIntrospectionTimestamp(introspectionTimestamp != null
                                         ? PropertyConverter.importDate(introspectionTimestamp) : null);
          _obj.setIntrospectionStateNumber(introspectionStateNumber != null
                                           ? PropertyConverter.importLong(introspectionStateNumber) : 0L);
          _obj.setCurrent(current != null ? PropertyConverter.importBoolean(current) : false);
        }

        /**
         * Properties are listed alphabetically, and _DEFAULTS below is matched to them by
         * position. Inserting a property means inserting its default at the same index.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = {LightSchema.COMMENT, LightSchema.CURRENT,
          LightSchema.FACELESS, LightSchema.GRANTS, LightSchema.INTROSPECTION_STATE_NUMBER,
          LightSchema.INTROSPECTION_TIMESTAMP, LightSchema.INTROSPECTION_VERSION, LightSchema.NAME,
          LightSchema.NAME_QUOTED, LightSchema.NAME_SCRIPTED, LightSchema.NAME_SURROGATE,
          LightSchema.OBJECT_ID, LightSchema.OUTDATED, LightSchema.OWNER, LightSchema.STATE_NUMBER,
          LightSchema.SUBSTITUTED};
        /**
         * Sixteen defaults, one per entry above. For example, index 7 is NAME → NO_NAME, index 11
         * is OBJECT_ID → Long.MIN_VALUE and index 15 is SUBSTITUTED → false. These must agree with
         * the values exportProperties skips.
         */
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
          0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final long _INTERNAL = 32283L;
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        /**
         * Reports no parent, schema or database, and empty family lists. Structural and naming
         * queries are answered by PgGeneratedModelUtil.
         */
        static final class LightSequence extends LightBaseRegularElement implements PgSequence {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind kind = ObjectKind.SEQUENCE;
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
          public ModNamingIdentifyingFamily<PgSequence> getParentFamily() {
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
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            List<ObjectKind> list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(1);
            }

            return list;
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            List list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(2);
            }

            return list;
          }

          protected void setStoredHashCode(int value) {
            this.myHashCode = value;
          }

          public int getStoredHashCode() {
            return this.myHashCode;
          }

          @Override
          @Nullable
          public String getRealName() {
            // Real and natural names are computed by PgGeneratedModelUtil from this object; no
            // field here holds them.
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          @Override
          @NotNull
          public String identity() {
            // The no-argument form always includes the surrogate part of the identity.
            String identity = identity(true);
            if (identity == null) {
              $$$reportNull$$$0(3);
            }

            return identity;
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement) this);
            if (predecessors == null) {
              $$$reportNull$$$0(4);
            }

            return predecessors;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String displayOrder = PgGeneratedModelUtil.calculateDisplayOrder((PgGPlumBaseSequence) this);
            if (displayOrder == null) {
              $$$reportNull$$$0(5);
            }

            return displayOrder;
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            String identity = PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
            if (identity == null) {
              $$$reportNull$$$0(6);
            }

            return identity;
          }

          @NotNull
          public String getDisplayName() {
            String displayName = PgGeneratedModelUtil.getDisplayName(this);
            if (displayName == null) {
              $$$reportNull$$$0(7);
            }

            return displayName;
          }

          /**
           * Not-null and default-expression state are read and written through
           * PgGeneratedModelUtil; this class declares no field for them.
           */
          @Override
          public boolean isNotNull() {
            return PgGeneratedModelUtil.isNotNull(this);
          }

          @Override
          public void setNotNull(boolean notNull) {
            PgGeneratedModelUtil.setNotNull(this, notNull);
          }

          @Override
          @Nullable
          public String getDefaultExpression() {
            return PgGeneratedModelUtil.getDefaultExpression(this);
          }

          @Override
          public void setDefaultExpression(@Nullable String value) {
            PgGeneratedModelUtil.setDefaultExpression(this, value);
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // Boolean flags packed into one byte: 6 name surrogate, 5 name scripted, 4 name quoted,
          // 3 outdated, 2 faceless, 1 cycled, 0 owned by column
          private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return this.myObjectId;
          }

          @Override
          public void setObjectId(long value) {
            this.checkFrozen();
            this.myObjectId = value;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          @NotNull
          public String getName() {
            String name = this.myName;
            if (name == null) {
              $$$reportNull$$$0(8);
            }

            return name;
          }

          @Override
          public void setName(@NotNull String value) {
            if (value == null) {
              $$$reportNull$$$0(9);
            }

            this.checkFrozen();
            // Every stored name passes through deduplicate, keeping equal names as shared
            // instances across the model.
            this.myName = PgImplModel.deduplicate(value);
          }

          @Override
          public boolean isNameSurrogate() {
            // Flag bits in _compact0 are read by shift and mask. With only the name-surrogate flag
            // set the byte is 64; with all seven flags set it is 127, which still fits below the
            // sign bit.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 6, 64));
          }

          @Override
          public void setNameSurrogate(boolean value) {
            this.checkFrozen();
            // applyCompact rewrites only the bits under mask 64 and keeps the other six flags. The
            // result is narrowed back to byte, so every mask here must stay within the low seven
            // bits.
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 6, 64);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 5, 32));
          }

          @Override
          public void setNameScripted(boolean value) {
            this.checkFrozen();
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 5, 32);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 4, 16));
          }

          @Override
          public void setNameQuoted(boolean value) {
            this.checkFrozen();
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 4, 16);
          }

          @Nullable
          private String myComment = null;

          @Override
          @Nullable
          public String getComment() {
            return this.myComment;
          }

          @Override
          public void setComment(@Nullable String value) {
            this.checkFrozen();
            // Comments and owners are deduplicated the same way as names, with null passed
            // through.
            this.myComment = PgImplModel.deduplicateNullable(value);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 3, 8));
          }

          @Override
          public void setOutdated(boolean value) {
            this.checkFrozen();
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 3, 8);
          }

          @Nullable
          private String myOwner = null;

          @Override
          @Nullable
          public String getOwner() {
            return this.myOwner;
          }

          @Override
          public void setOwner(@Nullable String value) {
            this.checkFrozen();
            this.myOwner = PgImplModel.deduplicateNullable(value);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 2, 4));
          }

          @Override
          public void setFaceless(boolean value) {
            this.checkFrozen();
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 2, 4);
          }

          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {
            return this.myStateNumber;
          }

          @Override
          public void setStateNumber(long value) {
            this.checkFrozen();
            this.myStateNumber = value;
          }

          @NotNull
          private SequenceIdentity mySequenceIdentity = SequenceIdentity.UNKNOWN;

          @Override
          @NotNull
          public SequenceIdentity getSequenceIdentity() {
            SequenceIdentity sequenceIdentity = this.mySequenceIdentity;
            if (sequenceIdentity == null) {
              $$$reportNull$$$0(10);
            }

            return sequenceIdentity;
          }

          @Override
          public void setSequenceIdentity(@NotNull SequenceIdentity value) {
            if (value == null) {
              $$$reportNull$$$0(11);
            }

            this.checkFrozen();
            this.mySequenceIdentity = value;
          }

          @Override
          public boolean isCycled() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 1, 2));
          }

          @Override
          public void setCycled(boolean value) {
            this.checkFrozen();
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 1, 2);
          }

          /**
           * Starts at 1, not 0. PostgreSQL's smallest and default CACHE value for a sequence is 1.
           */
          private long myCacheSize = 1L;

          @Override
          public long getCacheSize() {
            return this.myCacheSize;
          }

          @Override
          public void setCacheSize(long value) {
            this.checkFrozen();
            this.myCacheSize = value;
          }

          @NotNull
          private DataType myDataType = ModelConsts.NO_DATA_TYPE;

          @Override
          @NotNull
          public DataType getDataType() {
            DataType dataType = this.myDataType;
            if (dataType == null) {
              $$$reportNull$$$0(12);
            }

            return dataType;
          }

          @Override
          public void setDataType(@NotNull DataType value) {
            if (value == null) {
              $$$reportNull$$$0(13);
            }

            this.checkFrozen();
            this.myDataType = value;
          }

          @Override
          public boolean isOwnedByColumn() {
            // Bit 0 of this byte is the owned-by-column flag, not "current" as in LightSchema,
            // because each class packs its own _compact0 layout.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(this._compact0, 0, 1));
          }

          @Override
          public void setOwnedByColumn(boolean value) {
            this.checkFrozen();
            this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(value), 0, 1);
          }

          /**
           * A sequence is a leaf and holds no child elements.
           */
          public boolean hasChildren() {
            return false;
          }
        }
      }
    }
  }
}
