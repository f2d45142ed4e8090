package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnnecessaryQualifiedMemberReference")
final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts the supplied model to ModelTextStorage, so any other model type fails with a
   * ClassCastException.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
    baseModel -> new GPlumImplModel((ModelTextStorage)baseModel));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {

    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES,
    };

    /**
     * These are matched to _PROPERTIES by position. For example, the fourth entry, false, is the
     * default for OUTDATED.
     */
    static final Object[] _DEFAULTS = {
      null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap(),
    };

    /**
     * null rather than an empty array: the root declares no references.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {

      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

      /**
       * These are positional defaults, in the same order as this element's property list.
       */
      static final Object[] _DEFAULTS = {
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false,
        Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE,
      };

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      static final class LightExtension extends LightBaseRegularElement implements GPlumExtension {

        @Override
        public @NotNull ObjectKind getKind() {
          return ObjectKind.EXTENSION;
        }

        /**
         * The extension is given no parent element and no families, and hasChildren is false, so
         * it is a leaf with no place in a containment tree here.
         */
        @Override
        public @Nullable Database getParent() {
          return null;
        }

        @Override
        public @Nullable ModNamingIdentifyingFamily<GPlumExtension> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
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

        /**
         * This is only a storage slot. Nothing in this class computes or clears it, so it holds
         * whatever the last call wrote, or 0 before any call.
         */
        protected void setStoredHashCode(int hashCode) {
          myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return myHashCode;
        }

        private int myHashCode;

        @Override
        public @Nullable String getRealName() {
          return GPlumGeneratedModelUtil.getRealName(this);
        }

        @Override
        public @Nullable String getNaturalName() {
          return GPlumGeneratedModelUtil.getNaturalName(this);
        }

        @Override
        public @NotNull String identity() {
          return identity(true);
        }

        @Override
        public @NotNull Iterable<? extends BasicElement> getPredecessors() {
          return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @Override
        public @NotNull boolean isElementSurrogate() {
          return GPlumGeneratedModelUtil.isElementSurrogate(this);
        }

        public @NotNull String calculateDisplayOrder() {
          return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        public @NotNull String identity(boolean includingSurrogate) {
          return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        public @NotNull String getDisplayName() {
          return GPlumGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isAutoCreated() {
          return GPlumGeneratedModelUtil.getAutoCreated(this);
        }

        // packed flags: bit 3 nameSurrogate, bit 2 nameScripted, bit 1 nameQuoted, bit 0 outdated
        private byte _compact0 =
          (byte)((PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                  PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                  PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                  PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1)));

        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          // checkFrozen runs before the write in every setter, so import, which goes through these
          // setters, is guarded too.
          checkFrozen();
          myObjectId = objectId;
        }

        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

        @Override
        public @NotNull String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          checkFrozen();
          // New names go through deduplicate, the same as the initial NO_NAME value, so every
          // stored name has passed through it.
          myName = deduplicate(name);
        }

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

        private @Nullable String myComment = null;

        @Override
        public @Nullable String getComment() {
          return myComment;
        }

        @Override
        public void setComment(@Nullable String comment) {
          checkFrozen();
          myComment = deduplicateNullable(comment);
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

        private @Nullable String myVersion = null;

        @Override
        public @Nullable String getVersion() {
          return myVersion;
        }

        @Override
        public void setVersion(@Nullable String version) {
          checkFrozen();
          myVersion = deduplicateNullable(version);
        }

        private @Nullable String mySchemaName = null;

        @Override
        public @Nullable String getSchemaName() {
          return mySchemaName;
        }

        @Override
        public void setSchemaName(@Nullable String schemaName) {
          checkFrozen();
          mySchemaName = deduplicateNullable(schemaName);
        }

        private long mySchemaId = Long.MIN_VALUE;

        @Override
        public long getSchemaId() {
          return mySchemaId;
        }

        @Override
        public void setSchemaId(long schemaId) {
          checkFrozen();
          mySchemaId = schemaId;
        }

        private @NotNull List<String> myAvailableUpdates = immutable(Collections.emptyList());

        @Override
        public @NotNull List<String> getAvailableUpdates() {
          return myAvailableUpdates;
        }

        @Override
        public void setAvailableUpdates(@Nullable List<String> availableUpdates) {
          checkFrozen();
          myAvailableUpdates = immutable(availableUpdates);
        }

        /**
         * A null array fails inside Arrays.asList before the List overload, which accepts null, is
         * ever reached.
         */
        @Override
        public void setAvailableUpdates(String... availableUpdates) {
          setAvailableUpdates(Arrays.asList(availableUpdates));
        }

        /**
         * The schema is kept only as SchemaName and SchemaId. This reference always resolves to
         * nothing, even when those two values are set.
         */
        @Override
        public @Nullable GPlumSchema getSchemaRef() {
          return null;
        }

        public boolean hasChildren() {
          return false;
        }

        /**
         * Only values that differ from their defaults are written. For example, an extension whose
         * only non-default value is the name "ext" exports a single Name entry, and importing that
         * entry restores every other property from its default.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          long objectId = getObjectId();
          // Long.MIN_VALUE marks an unset id and is never exported, so a real id with that value
          // would be lost on reload.
          if (objectId != Long.MIN_VALUE)
            consumer.accept("ObjectId", PropertyConverter.export(objectId));
          String name = getName();
          // The placeholder NO_NAME counts as no name and is omitted, so import falls back to
          // NO_NAME again.
          if (name != null && !eq(name, ModelConsts.NO_NAME))
            consumer.accept("Name", PropertyConverter.export(name));
          boolean nameSurrogate = isNameSurrogate();
          if (nameSurrogate)
            consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
          boolean nameScripted = isNameScripted();
          if (nameScripted)
            consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
          boolean nameQuoted = isNameQuoted();
          if (nameQuoted)
            consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
          String comment = getComment();
          if (comment != null)
            consumer.accept("Comment", PropertyConverter.export(comment));
          boolean outdated = isOutdated();
          if (outdated)
            consumer.accept("Outdated", PropertyConverter.export(outdated));
          long stateNumber = getStateNumber();
          // A state number of 0 is the unset value and is not exported.
          if (stateNumber != 0L)
            consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          String version = getVersion();
          if (version != null)
            consumer.accept("Version", PropertyConverter.export(version));
          String schemaName = getSchemaName();
          if (schemaName != null)
            consumer.accept("SchemaName", PropertyConverter.export(schemaName));
          long schemaId = getSchemaId();
          if (schemaId != Long.MIN_VALUE)
            consumer.accept("SchemaId", PropertyConverter.export(schemaId));
          List<String> availableUpdates = getAvailableUpdates();
          // An empty list is not exported, so it comes back from import as an empty list.
          if (!availableUpdates.isEmpty())
            consumer.accept("AvailableUpdates", PropertyConverter.exportListOfString(availableUpdates));
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }

        /**
         * Every property is overwritten on each call. A key missing from the map resets that
         * property to its default instead of keeping the current value, so a partial map is not an
         * incremental update.
         */
        static void importProperties(@NotNull GPlumExtension _obj, @NotNull Map<String, String> _properties) {
          String objectId = _properties.get("ObjectId");
          String name = _properties.get("Name");
          String nameSurrogate = _properties.get("NameSurrogate");
          String nameScripted = _properties.get("NameScripted");
          String nameQuoted = _properties.get("NameQuoted");
          String comment = _properties.get("Comment");
          String outdated = _properties.get("Outdated");
          String stateNumber = _properties.get("StateNumber");
          String version = _properties.get("Version");
          String schemaName = _properties.get("SchemaName");
          String schemaId = _properties.get("SchemaId");
          String availableUpdates = _properties.get("AvailableUpdates");
          // The fallbacks here must stay in step with the skip conditions in exportProperties and
          // with _DEFAULTS.
          _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
          _obj.setVersion(version != null ? PropertyConverter.importString(version) : null);
          _obj.setSchemaName(schemaName != null ? PropertyConverter.importString(schemaName) : null);
          _obj.setSchemaId(schemaId != null ? PropertyConverter.importLong(schemaId) : Long.MIN_VALUE);
          _obj.setAvailableUpdates(availableUpdates != null ? PropertyConverter.importListOfString(availableUpdates) : Collections.emptyList());
        }

        /**
         * Entries are listed alphabetically and matched to _DEFAULTS by position, so adding,
         * removing or reordering a property means editing both arrays at the same index.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = {
          AVAILABLE_UPDATES, COMMENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, SCHEMA_ID, SCHEMA_NAME, STATE_NUMBER, VERSION,
        };

        /**
         * Each default must equal the field initializer and the fallback used in importProperties.
         * Export omits any value equal to its default, so a mismatch would make a value disappear
         * on a save and reload.
         */
        static final Object[] _DEFAULTS = {
          Collections.emptyList(), null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, Long.MIN_VALUE, null, 0L, null,
        };

        static final BasicMetaReference<GPlumExtension, ?>[] _REFERENCES = new BasicMetaReference[]{SCHEMA_REF_REF};

        static final long _INTERNAL = 0x32L;

        /**
         * The static two-argument importProperties is registered here, so the meta object can fill
         * any GPlumExtension, not only a LightExtension.
         */
        static BasicMetaObject<GPlumExtension> META =
          new BasicMetaObject<>(ObjectKind.EXTENSION, GPlumExtension.class, LightExtension::new, LightExtension::importProperties, _PROPERTIES,
                                _REFERENCES, _DEFAULTS, _INTERNAL, null);

        @Override
        public @NotNull BasicMetaObject<GPlumExtension> getMetaObject() {
          return META;
        }
      }
    }
  }

}
