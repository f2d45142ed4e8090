package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableFormat;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableRejectLimitType;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPropertyConverter;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The storage passed to the factory is cast to ModelTextStorage, so any other storage type fails
   * with a ClassCastException when the model is created.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META,
                                                                            GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage)storage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    /**
     * The compact byte packs two root values: a boolean at shift 2 with mask 4, and a nullable
     * enum at shift 0 with mask 3, which gives two bits and codes 0 to 3. The starting value
     * encodes false and null.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * Properties are listed in alphabetical order, and _DEFAULTS below gives each one its default
     * at the same index. For example, index 1 is DBMS with default GREENPLUM and index 5 is
     * STARTUP_TIME with 0L.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root declares no references, so null stands for "none" here. LightDatabase lists
     * TABLESPACE_REF instead.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Each default pairs by index with this element's property metadata. Long.MIN_VALUE appears
       * where an id has no value yet.
       */
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        /**
         * These defaults are index-aligned with the schema's property list in the same way, so
         * their order must not change on its own.
         */
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightExternalTable extends LightBaseRegularElement implements GPlumExternalTable {
          private int myHashCode;

          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> _properties_consumer) {
            // Each property is written only when it differs from the value importProperties falls
            // back to when its key is missing, so an export followed by an import gives back the
            // same state. Changing a default means changing the skip test here, the fallback in
            // importProperties and _DEFAULTS together.
            final long objectId = getObjectId();
            // Long.MIN_VALUE is the stored default for the object id, so it is the marker for "no
            // id" and is never exported.
            if (objectId != Long.MIN_VALUE) {
              _properties_consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            final String name = getName();
            // The NO_NAME placeholder is the default name and is left out. Import turns a missing
            // "Name" back into NO_NAME.
            if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
              _properties_consumer.accept("Name", PropertyConverter.export(name));
            }
            final boolean _nameSurrogate = isNameSurrogate();
            if (_nameSurrogate) {
              _properties_consumer.accept("NameSurrogate", PropertyConverter.export(_nameSurrogate));
            }
            final boolean _nameScripted = isNameScripted();
            if (_nameScripted) {
              _properties_consumer.accept("NameScripted", PropertyConverter.export(_nameScripted));
            }
            final boolean _nameQuoted = isNameQuoted();
            if (_nameQuoted) {
              _properties_consumer.accept("NameQuoted", PropertyConverter.export(_nameQuoted));
            }
            final String comment = getComment();
            if (comment != null) {
              _properties_consumer.accept("Comment", PropertyConverter.export(comment));
            }
            final boolean outdated = isOutdated();
            if (outdated) {
              _properties_consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            final List<String> options = getOptions();
            // Empty collections are omitted. Import gives back an empty list, or an empty set for
            // SuccessorIds, when the key is absent.
            if (!options.isEmpty()) {
              _properties_consumer.accept("Options", PropertyConverter.exportListOfString(options));
            }
            final List<Long> ancestorIds = getAncestorIds();
            if (!ancestorIds.isEmpty()) {
              _properties_consumer.accept("AncestorIds", PropertyConverter.exportListOfLong(ancestorIds));
            }
            final Set<Long> successorIds = getSuccessorIds();
            if (!successorIds.isEmpty()) {
              _properties_consumer.accept("SuccessorIds", PropertyConverter.exportSetOfLong(successorIds));
            }
            final boolean temporary = isTemporary();
            if (temporary) {
              _properties_consumer.accept("Temporary", PropertyConverter.export(temporary));
            }
            final String owner = getOwner();
            if (owner != null) {
              _properties_consumer.accept("Owner", PropertyConverter.export(owner));
            }
            final boolean faceless = isFaceless();
            if (faceless) {
              _properties_consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            final boolean system = isSystem();
            if (system) {
              _properties_consumer.accept("System", PropertyConverter.export(system));
            }
            final long stateNumber = getStateNumber();
            // A state number of 0 is the default. Only non-zero values reach the output.
            if (stateNumber != 0) {
              _properties_consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            final List<Integer> distributionKeys = getDistributionKeys();
            if (!distributionKeys.isEmpty()) {
              _properties_consumer.accept("DistributionKeys", PropertyConverter.exportListOfInteger(distributionKeys));
            }
            final boolean distributedRandomly = isDistributedRandomly();
            if (distributedRandomly) {
              _properties_consumer.accept("DistributedRandomly", PropertyConverter.export(distributedRandomly));
            }
            final boolean writable = isWritable();
            if (writable) {
              _properties_consumer.accept("Writable", PropertyConverter.export(writable));
            }
            final List<String> locations = getLocations();
            if (!locations.isEmpty()) {
              _properties_consumer.accept("Locations", PropertyConverter.exportListOfString(locations));
            }
            final String command = getCommand();
            if (command != null) {
              _properties_consumer.accept("Command", PropertyConverter.export(command));
            }
            final String execLocation = getExecLocation();
            if (execLocation != null) {
              _properties_consumer.accept("ExecLocation", PropertyConverter.export(execLocation));
            }
            final GPlumExternalTableFormat format = getFormat();
            // TEXT is the default format and is skipped here. Import restores TEXT when "Format"
            // is absent, so a null format is also not exported and comes back as TEXT.
            if (format != null && !GPlumImplModel.eq(format, GPlumExternalTableFormat.TEXT)) {
              _properties_consumer.accept("Format", PropertyConverter.export(format));
            }
            final String formatOptions = getFormatOptions();
            if (formatOptions != null) {
              _properties_consumer.accept("FormatOptions", PropertyConverter.export(formatOptions));
            }
            final String encoding = getEncoding();
            if (encoding != null) {
              _properties_consumer.accept("Encoding", PropertyConverter.export(encoding));
            }
            final int rejectLimit = getRejectLimit();
            // A reject limit of 0 is the default and is not exported. Import maps a missing key
            // back to 0.
            if (rejectLimit != 0) {
              _properties_consumer.accept("RejectLimit", PropertyConverter.export(rejectLimit));
            }
            final GPlumExternalTableRejectLimitType rejectLimitType = getRejectLimitType();
            // ROWS is the default reject limit type. Like Format, a null or ROWS value is not
            // written and reads back as ROWS.
            if (rejectLimitType != null && !GPlumImplModel.eq(rejectLimitType, GPlumExternalTableRejectLimitType.ROWS)) {
              _properties_consumer.accept("RejectLimitType", PropertyConverter.export(rejectLimitType));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // This delegates to the static form so that the instance path and any other caller
            // share one mapping.
            importProperties(this, _properties);
          }

          /**
           * This is static so the same key-to-setter mapping can fill any GPlumExternalTable, not
           * only this class. It reads every key first and only then calls the setters.
           */
          static void importProperties(@NotNull GPlumExternalTable _obj, @NotNull Map<String, String> _properties) {
            final String objectId = _properties.get("ObjectId");
            final String name = _properties.get("Name");
            final String nameSurrogate = _properties.get("NameSurrogate");
            final String nameScripted = _properties.get("NameScripted");
            final String nameQuoted = _properties.get("NameQuoted");
            final String comment = _properties.get("Comment");
            final String outdated = _properties.get("Outdated");
            final String options = _properties.get("Options");
            final String ancestorIds = _properties.get("AncestorIds");
            final String successorIds = _properties.get("SuccessorIds");
            final String temporary = _properties.get("Temporary");
            final String owner = _properties.get("Owner");
            final String faceless = _properties.get("Faceless");
            final String system = _properties.get("System");
            final String stateNumber = _properties.get("StateNumber");
            final String distributionKeys = _properties.get("DistributionKeys");
            final String distributedRandomly = _properties.get("DistributedRandomly");
            final String writable = _properties.get("Writable");
            final String locations = _properties.get("Locations");
            final String command = _properties.get("Command");
            final String execLocation = _properties.get("ExecLocation");
            final String format = _properties.get("Format");
            final String formatOptions = _properties.get("FormatOptions");
            final String encoding = _properties.get("Encoding");
            final String rejectLimit = _properties.get("RejectLimit");
            final String rejectLimitType = _properties.get("RejectLimitType");
            // Every setter runs, even for keys the map lacks. A missing key resets that property
            // to its default instead of keeping the current value, so an empty map returns the
            // object to the _DEFAULTS state.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
            _obj.setAncestorIds(ancestorIds != null ? PropertyConverter.importListOfLong(ancestorIds) : Collections.emptyList());
            _obj.setSuccessorIds(successorIds != null ? PropertyConverter.importSetOfLong(successorIds) : Collections.emptySet());
            _obj.setTemporary(temporary != null ? PropertyConverter.importBoolean(temporary) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            _obj.setDistributionKeys(distributionKeys != null ? PropertyConverter.importListOfInteger(distributionKeys) : Collections.emptyList());
            _obj.setDistributedRandomly(distributedRandomly != null ? PropertyConverter.importBoolean(distributedRandomly) : false);
            _obj.setWritable(writable != null ? PropertyConverter.importBoolean(writable) : false);
            _obj.setLocations(locations != null ? PropertyConverter.importListOfString(locations) : Collections.emptyList());
            _obj.setCommand(command != null ? PropertyConverter.importString(command) : null);
            _obj.setExecLocation(execLocation != null ? PropertyConverter.importString(execLocation) : null);
            _obj.setFormat(format != null ? GPlumPropertyConverter.importGPlumExternalTableFormat(format) : GPlumExternalTableFormat.TEXT);
            _obj.setFormatOptions(formatOptions != null ? PropertyConverter.importString(formatOptions) : null);
            _obj.setEncoding(encoding != null ? PropertyConverter.importString(encoding) : null);
            _obj.setRejectLimit(rejectLimit != null ? PropertyConverter.importInt(rejectLimit) : 0);
            _obj.setRejectLimitType(rejectLimitType != null ? GPlumPropertyConverter.importGPlumExternalTableRejectLimitType(rejectLimitType) : GPlumExternalTableRejectLimitType.ROWS);
          }

          static final BasicMetaProperty<?>[] _PROPERTIES = {LightExternalTable.ANCESTOR_IDS, LightExternalTable.COMMAND, LightExternalTable.COMMENT, LightExternalTable.DISTRIBUTED_RANDOMLY, LightExternalTable.DISTRIBUTION_KEYS, LightExternalTable.ENCODING, LightExternalTable.EXEC_LOCATION, LightExternalTable.FACELESS, LightExternalTable.FORMAT, LightExternalTable.FORMAT_OPTIONS, LightExternalTable.LOCATIONS, LightExternalTable.NAME, LightExternalTable.NAME_QUOTED, LightExternalTable.NAME_SCRIPTED, LightExternalTable.NAME_SURROGATE, LightExternalTable.OBJECT_ID, LightExternalTable.OPTIONS, LightExternalTable.OUTDATED, LightExternalTable.OWNER, LightExternalTable.REJECT_LIMIT, LightExternalTable.REJECT_LIMIT_TYPE, LightExternalTable.STATE_NUMBER, LightExternalTable.SUCCESSOR_IDS, LightExternalTable.SYSTEM, LightExternalTable.TEMPORARY, LightExternalTable.WRITABLE};
          /**
           * Defaults are matched to _PROPERTIES by index, so both arrays must keep the same length
           * (26) and order. For example, index 8 is FORMAT with default TEXT, index 15 is
           * OBJECT_ID with Long.MIN_VALUE, and index 20 is REJECT_LIMIT_TYPE with ROWS. Adding or
           * reordering a property means editing both arrays at the same position.
           */
          static final Object[] _DEFAULTS = {Collections.emptyList(), null, null, false, Collections.emptyList(), null, null, false, GPlumExternalTableFormat.TEXT, null, Collections.emptyList(), ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0, GPlumExternalTableRejectLimitType.ROWS, 0L, Collections.emptySet(), false, false, false};
          static final long _INTERNAL = 263444L;
          static final BasicMetaReference<GPlumExternalTable, ?>[] _REFERENCES = null;

          static final class LightCheck extends LightCheckBase implements GPlumCheck {
            // region Metadata
            static BasicMetaObject<GPlumCheck> META = new BasicMetaObject<>(ObjectKind.CHECK, GPlumCheck.class, LightCheck::new,
                                                                            LightCheckBase::importProperties, LightCheck._PROPERTIES, LightCheck._REFERENCES, LightCheck._DEFAULTS, 13L
                                                                            , (BasicMetaObject[])null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumCheck> getMetaObject() {
              return META;
            }
            // endregion

          }

          static final class LightExternalTableColumn extends LightBaseRegularElement implements GPlumExternalTableColumn {
            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.COLUMN;
            }

            @Override
            @Nullable
            public ExternalTable getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModPositioningNamingFamily<GPlumExternalTableColumn> getParentFamily() {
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

            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              // A column declares no child kinds or families, so both lists are the shared empty
              // list.
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            // region Stored Fields

            protected void setStoredHashCode(int storedHashCode) {
              // This only stores the given value. The getter returns 0 until it has been set.
              myHashCode = storedHashCode;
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
              return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            }

            @Override
            @NotNull
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

            // endregion

            // region Properties

            @Override
            public boolean isAutoInc() {
              return GPlumGeneratedModelUtil.isAutoInc(this);
            }

            @Override
            public void setAutoInc(boolean autoInc) {
              GPlumGeneratedModelUtil.setAutoInc(this, autoInc);
            }

            @Override
            @Nullable
            public SequenceIdentity getSequenceIdentity() {
              return GPlumGeneratedModelUtil.getSequenceIdentity(this);
            }

            @Override
            public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
              GPlumGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
            }

            @Override
            public boolean isComputed() {
              return GPlumGeneratedModelUtil.isComputed(this);
            }

            @Override
            public void setComputed(boolean computed) {
              GPlumGeneratedModelUtil.setComputed(this, computed);
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // endregion

            // region Compact Fields

            // boolean flags packed into one byte, each at its own bit (shift, mask)
            private byte _compact0;
            {
              // Six boolean flags share one byte. Each flag sits at a shift from 0 to 5 with mask
              // 1 << shift, for example shift 5 with mask 32 (binary 100000). All flags start
              // false, so the byte starts at 0. A seventh flag would need bit 6 with mask 64, and
              // bit 7 is the sign bit of the byte.
              _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                                 PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
            }

            @Override
            public short getPosition() {
              return myPosition;
            }

            @Override
            public void setPosition(short position) {
              // The frozen check runs before the assignment, so if it rejects the change the old
              // position stays in place.
              checkFrozen();
              myPosition = position;
            }

            // endregion

            // region Regular Fields

            private short myPosition = 0;

            /**
             * Names go through deduplicate both here and in setName, so every stored name,
             * including the initial NO_NAME, takes the same path.
             */
            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);


            // endregion

            // region Getters

            @Override
            @NotNull
            public String getName() {
              return myName;
            }

            @Override
            public boolean isNameSurrogate() {
              // NameSurrogate is the flag stored at shift 5 with mask 32 in _compact0. The shift
              // and mask must match the ones used when the byte is packed.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
            }

            // endregion

            // region Setters

            @Override
            public void setName(@NotNull String name) {
              // As with the position, the frozen check comes before the name is replaced.
              checkFrozen();
              myName = GPlumImplModel.deduplicate(name);
            }

            // endregion

          }
        }
      }
    }
  }
}
