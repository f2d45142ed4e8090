package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts the storage to ModelTextStorage, so this model can only be built from text
   * storage.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage) storage));


  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot  {
    private int myHashCode;
    // outdated flag and the nullable date style enum packed into one byte
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0b100) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 0b11));

    static final BasicMetaProperty<?>[] _PROPERTIES = {DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};
    /**
     * Index-aligned with _PROPERTIES: DATE_STYLE has default null, DBMS GREENPLUM, GRANTS no
     * grants, OUTDATED false, SERVER_VERSION null, STARTUP_TIME 0L and TIME_ZONES an empty map.
     * Reordering one array without the other pairs properties with the wrong defaults.
     */
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root declares no references, so this stays null instead of an empty array.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase  {
      private int myHashCode;
      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);
      @Nullable
      private String myComment = null;
      /**
       * Positional like the root defaults: NO_NAME stands for an unnamed database and
       * Long.MIN_VALUE for an unassigned id.
       */
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema  {
        private int myHashCode;
        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        @Nullable
        private String myComment = null;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightForeignTable extends BaseModel.LightBaseRegularElement implements GPlumForeignTable  {
          static final class LightCheck extends LightCheckBase implements GPlumCheck  {
            /**
             * Uses LightCheckBase::importProperties as the importer, so checks on a foreign table
             * share the base import logic.
             */
            static BasicMetaObject<GPlumCheck> META = new BasicMetaObject(ObjectKind.CHECK, GPlumCheck.class, LightCheck::new, LightCheckBase::importProperties, (BasicMetaProperty[]) LightCheck._PROPERTIES, (BasicMetaReference[]) LightCheck._REFERENCES, LightCheck._DEFAULTS, 13L, (BasicMetaObject[]) null);
            @NotNull
            @Override
            public BasicMetaObject<GPlumCheck> getMetaObject() {return META;}
          }


          private int myHashCode;
          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);
          @Nullable
          private String myComment = null;
          static final BasicMetaReference<GPlumForeignTable, ?>[] _REFERENCES = null;
          @NotNull
          private List<String> myOptions = immutable(Collections.emptyList());

          /**
           * Writes only properties that differ from their defaults, and the skip tests match the
           * fallbacks in the static importProperties. For example, an unset object id of
           * Long.MIN_VALUE is never written and is read back as Long.MIN_VALUE. A new property
           * must get the same default on both sides, or round-tripping will change it.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
            final long objectId = getObjectId();
            // Long.MIN_VALUE marks an object id that was never assigned.
            if (objectId != Long.MIN_VALUE) {
              _consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            final String name = getName();
            // The null test runs even though the field is @NotNull, because it guards whatever
            // getName returns. NO_NAME counts as unnamed and is left out, then restored as NO_NAME
            // on import.
            if (name != null && !eq(name, ModelConsts.NO_NAME)) {
              _consumer.accept("Name", PropertyConverter.export(name));
            }
            final boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate != false) {
              _consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            final boolean nameScripted = isNameScripted();
            if (nameScripted != false) {
              _consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            final boolean nameQuoted = isNameQuoted();
            if (nameQuoted != false) {
              _consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            final String comment = getComment();
            if (comment != null) {
              _consumer.accept("Comment", PropertyConverter.export(comment));
            }
            final boolean outdated = isOutdated();
            if (outdated != false) {
              _consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            final String server = getServer();
            if (server != null) {
              _consumer.accept("Server", PropertyConverter.export(server));
            }
            final List<String> options = getOptions();
            // An empty options list is not written, and importing an absent key restores an empty
            // list.
            if (!options.isEmpty()) {
              _consumer.accept("Options", PropertyConverter.exportListOfString(options));
            }
            final List<Long> ancestorIds = getAncestorIds();
            if (!ancestorIds.isEmpty()) {
              _consumer.accept("AncestorIds", PropertyConverter.exportListOfLong(ancestorIds));
            }
            final Set<Long> successorIds = getSuccessorIds();
            if (!successorIds.isEmpty()) {
              _consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(successorIds));
            }
            final boolean temporary = isTemporary();
            if (temporary != false) {
              _consumer.accept("Temporary", PropertyConverter.export(temporary));
            }
            final String owner = getOwner();
            if (owner != null) {
              _consumer.accept("Owner", PropertyConverter.export(owner));
            }
            final boolean faceless = isFaceless();
            if (faceless != false) {
              _consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            final boolean system = isSystem();
            if (system != false) {
              _consumer.accept("System", PropertyConverter.export(system));
            }
            final long stateNumber = getStateNumber();
            if (stateNumber != 0) {
              _consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            final List<Integer> distributionKeys = getDistributionKeys();
            if (!distributionKeys.isEmpty()) {
              _consumer.accept("DistributionKeys", PropertyConverter.exportListOfInteger(distributionKeys));
            }
            final boolean distributedRandomly = isDistributedRandomly();
            if (distributedRandomly != false) {
              _consumer.accept("DistributedRandomly", PropertyConverter.export(distributedRandomly));
            }
          }

          /**
           * Delegates to the static form, which takes the interface type, so the same import logic
           * can be applied to any GPlumForeignTable and not only to this class.
           */
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Every property is assigned, and a key missing from the map resets it to the same
           * default that exportProperties omits, so importing replaces the object's state rather
           * than merging into it. All keys are read first, but the setters then run one by one, so
           * a conversion that throws partway leaves the earlier properties already changed.
           */
          static void importProperties(@NotNull GPlumForeignTable obj, @NotNull Map<String, String> _properties) {
            final String _objectId = _properties.get("ObjectId");
            final String _name = _properties.get("Name");
            final String _nameSurrogate = _properties.get("NameSurrogate");
            final String _nameScripted = _properties.get("NameScripted");
            final String _nameQuoted = _properties.get("NameQuoted");
            final String _comment = _properties.get("Comment");
            final String _outdated = _properties.get("Outdated");
            final String _server = _properties.get("Server");
            final String _options = _properties.get("Options");
            final String _ancestorIds = _properties.get("AncestorIds");
            final String _successorIds = _properties.get("SuccessorIds");
            final String _temporary = _properties.get("Temporary");
            final String _owner = _properties.get("Owner");
            final String _faceless = _properties.get("Faceless");
            final String _system = _properties.get("System");
            final String _stateNumber = _properties.get("StateNumber");
            final String _distributionKeys = _properties.get("DistributionKeys");
            final String _distributedRandomly = _properties.get("DistributedRandomly");
            obj.setObjectId(_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE);
            obj.setName(_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME);
            obj.setNameSurrogate(_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false);
            obj.setNameScripted(_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false);
            obj.setNameQuoted(_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false);
            obj.setComment(_comment != null ? PropertyConverter.importString(_comment) : null);
            obj.setOutdated(_outdated != null ? PropertyConverter.importBoolean(_outdated) : false);
            obj.setServer(_server != null ? PropertyConverter.importString(_server) : null);
            obj.setOptions(_options != null ? PropertyConverter.importListOfString(_options) : Collections.emptyList());
            obj.setAncestorIds(_ancestorIds != null ? PropertyConverter.importListOfLong(_ancestorIds) : Collections.emptyList());
            obj.setSuccessorIds(_successorIds != null ? PropertyConverter.importSetOfLong(_successorIds) : Collections.emptySet());
            obj.setTemporary(_temporary != null ? PropertyConverter.importBoolean(_temporary) : false);
            obj.setOwner(_owner != null ? PropertyConverter.importString(_owner) : null);
            obj.setFaceless(_faceless != null ? PropertyConverter.importBoolean(_faceless) : false);
            obj.setSystem(_system != null ? PropertyConverter.importBoolean(_system) : false);
            // The literal 0 widens to long and matches the stateNumber != 0 test in
            // exportProperties.
            obj.setStateNumber(_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0);
            obj.setDistributionKeys(_distributionKeys != null ? PropertyConverter.importListOfInteger(_distributionKeys) : Collections.emptyList());
            obj.setDistributedRandomly(_distributedRandomly != null ? PropertyConverter.importBoolean(_distributedRandomly) : false);
          }

          /**
           * Kept in alphabetical order, and _DEFAULTS relies on the same indices, so an insertion
           * here needs an insertion at the same index there.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {ANCESTOR_IDS, COMMENT, DISTRIBUTED_RANDOMLY, DISTRIBUTION_KEYS, FACELESS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, OWNER, SERVER, STATE_NUMBER, SUCCESSOR_IDS, SYSTEM, TEMPORARY};
          /**
           * Matches _PROPERTIES position by position: 18 entries each, from ANCESTOR_IDS with an
           * empty list through TEMPORARY with false. These values must also equal the fallbacks
           * used in importProperties and the skip conditions in exportProperties.
           */
          static final Object[] _DEFAULTS = {Collections.emptyList(), null, false, Collections.emptyList(), false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, null, 0L, Collections.emptySet(), false, false};
          static final long _INTERNAL = 8522;

          /**
           * Parent, database, schema and families all return null or empty here, so code
           * navigating from this column upward gets no owner and must handle the nulls.
           */
          static final class LightForeignTableColumn extends BaseModel.LightBaseRegularElement implements GPlumForeignTableColumn  {
            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {return ObjectKind.COLUMN;}
            @Nullable
            @Override
            public ForeignTable getParent() {return null;}
            @Override
            public BasicDatabase getDatabase() {
              return null;
            }
            @Override
            public GPlumSchema getSchema() {
              return null;
            }
            @Override
            @Nullable
            public ModPositioningNamingFamily<GPlumForeignTableColumn> getParentFamily() {return null;}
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
            /**
             * Holds a hash code supplied from outside; nothing here computes it, so it stays 0
             * until set.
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

            /**
             * The no-argument form always includes the surrogate part; use identity(false) to
             * leave it out.
             */
            @Override
            @NotNull
            public String identity() {
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              return GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
            }

            @Override
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement) this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

            /**
             * Auto-increment, sequence identity and computed state are held by
             * GPlumGeneratedModelUtil, not in fields or bits of this class, so they take no part
             * in the compact byte.
             */
            @Override
            public boolean isAutoInc() {return GPlumGeneratedModelUtil.isAutoInc(this);}
            @Override
            public void setAutoInc(boolean value) {GPlumGeneratedModelUtil.setAutoInc(this, value);}
            @Override
            @Nullable
            public SequenceIdentity getSequenceIdentity() {return GPlumGeneratedModelUtil.getSequenceIdentity(this);}
            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity value) {
              GPlumGeneratedModelUtil.setSequenceIdentity(this, value);
            }
            @Override
            public boolean isComputed() {return GPlumGeneratedModelUtil.isComputed(this);}
            @Override
            public void setComputed(boolean value) {GPlumGeneratedModelUtil.setComputed(this, value);}
            @Override
            public boolean isAutoCreated() {return GPlumGeneratedModelUtil.getAutoCreated(this);}
            // boolean flags packed into one byte, one bit each
            private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 0b100000) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0b10000) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0b1000) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0b100) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0b10) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 0b1));

            /**
             * Stored as a short, so positions range from -32768 to 32767.
             */
            private short myPosition = (short)0;
            @Override
            public short getPosition() {
              return myPosition;
            }
            @Override
            public void setPosition(short value) {
              // checkFrozen runs before the assignment, so a frozen element rejects the change
              // with its position untouched. Every setter below follows the same order.
              checkFrozen();myPosition = value;
            }
            @NotNull
            private String myName = deduplicate(ModelConsts.NO_NAME);
            @Override
            @NotNull
            public String getName() {return myName;}
            @Override
            public void setName(@NotNull String value) {
              checkFrozen();myName = deduplicate(value);
            }
            /**
             * Each flag uses a shift and a mask that must agree, with mask equal to 1 shifted left
             * by the shift. Here shift 5 goes with 0b100000 = 32. Bits 5 down to 1 hold
             * nameSurrogate, nameScripted, nameQuoted, outdated and notNull, all within one byte.
             */
            @Override
            public boolean isNameSurrogate() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 0b100000));
            }
            @Override
            public void setNameSurrogate(boolean value) {
              // applyCompact rewrites only the masked bit, so setting this flag leaves the other
              // flags in _compact0 as they were. A new flag needs a free bit; otherwise it would
              // overwrite one of these.
              checkFrozen();_compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 5, 0b100000);
            }
            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0b10000));
            }
            @Override
            public void setNameScripted(boolean value) {
              checkFrozen();_compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 4, 0b10000);
            }
            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0b1000));
            }
            @Override
            public void setNameQuoted(boolean value) {
              checkFrozen();_compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 3, 0b1000);
            }
            @Nullable
            private String myComment = null;
            @Override
            @Nullable
            public String getComment() {return myComment;}
            @Override
            public void setComment(@Nullable String value) {
              // Unlike the name, the comment may be null, so it goes through the nullable variant.
              checkFrozen();myComment = deduplicateNullable(value);
            }
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0b100));
            }
            @Override
            public void setOutdated(boolean value) {
              checkFrozen();_compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 2, 0b100);
            }
            @NotNull
            private List<String> myOptions = immutable(Collections.emptyList());
            @Override
            @NotNull
            public List<String> getOptions() {return myOptions;}
            @Override
            public void setOptions(@Nullable List<String> value) {
              checkFrozen();myOptions = immutable(value);
            }
            /**
             * Arrays.asList wraps the varargs array, so a call with no arguments stores an empty
             * list. A null array cast to String[] throws NullPointerException here before the
             * setter is reached.
             */
            @Override
            public void setOptions(String... value) {this.setOptions(Arrays.asList(value));}
            @NotNull
            private DataType myDataType = ModelConsts.NO_DATA_TYPE;
            @Override
            @NotNull
            public DataType getDataType() {return myDataType;}
            @Override
            public void setDataType(@NotNull DataType value) {
              // Defaults to NO_DATA_TYPE rather than null, which keeps the @NotNull getter
              // contract.
              checkFrozen();myDataType = value;
            }
            @Override
            public boolean isNotNull() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0b10));
            }
            @Override
            public void setNotNull(boolean value) {
              checkFrozen();_compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(value), 1, 0b10);
            }
            private long myStateNumber = 0;
          }
        }
      }
    }
  }
}
