package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.properties.PropertyConverter.*;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Builds a PgImplModel from the text storage it is given and uses LightRoot.META as the root
   * description.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class,
                                                                                       (textStorage) -> new PgImplModel(textStorage));

  /**
   * Model root. Its property, default and reference arrays follow the same index-aligned layout as
   * the nested element classes.
   */
  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES};

    /**
     * Paired by index with _PROPERTIES above, so DBMS defaults to Dbms.POSTGRES, STARTUP_TIME to
     * 0L and TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};

    /**
     * The root declares no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections
        .emptySet(), false, Long.MIN_VALUE};

      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      /**
       * Extension element. Its properties are stored as plain fields plus one packed flag byte,
       * and exportProperties and importProperties convert them to and from string maps keyed by
       * property name.
       */
      static final class LightExtension extends LightBaseRegularElement implements PgExtension {
        private int myHashCode;

        @Override
        public @NotNull ObjectKind getKind() {
          return ObjectKind.EXTENSION;
        }

        @Override
        public @Nullable Database getParent() {
          return null;
        }

        @Override
        public @Nullable ModNamingIdentifyingFamily<PgExtension> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
          return null;
        }

        /**
         * An extension holds no child families. This matches hasChildren returning false.
         */
        @Override
        public @NotNull List<ObjectKind> getFamilyKinds() {
          return Collections.emptyList();
        }

        @Override
        public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
          return Collections.emptyList();
        }

        /**
         * Stores a hash code supplied by the caller. Nothing in this class computes it.
         */
        protected void setStoredHashCode(int hashCode) {
          myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return myHashCode;
        }

        @Override
        public @Nullable String getRealName() {
          return PgGeneratedModelUtil.getRealName(this);
        }

        @Override
        public @Nullable String getNaturalName() {
          return PgGeneratedModelUtil.getNaturalName(this);
        }

        /**
         * Same as identity(true), so surrogate parts are included.
         */
        @Override
        public @NotNull String identity() {
          return identity(true);
        }

        @Override
        public @NotNull Iterable<? extends BasicElement> getPredecessors() {
          return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @Override
        public @NotNull boolean isElementSurrogate() {
          return PgGeneratedModelUtil.isElementSurrogate(this);
        }

        public @NotNull String calculateDisplayOrder() {
          return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        public @NotNull String identity(boolean includingSurrogate) {
          return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        public @NotNull String getDisplayName() {
          return PgGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isAutoCreated() {
          return PgGeneratedModelUtil.getAutoCreated(this);
        }

        /**
         * Each boolean takes one bit of this byte, given as a bit index and its mask (mask = 1 <<
         * index): nameSurrogate at 3/8, nameScripted at 2/4, nameQuoted at 1/2, outdated at 0/1.
         * All four start false, so the byte starts at 0. A getter and setter must use the same
         * index/mask pair.
         */
        private byte _compact0 = (byte)(prepareCompact(compactBoolean(false), 3, 8) | prepareCompact(compactBoolean(false), 2, 4) | prepareCompact(compactBoolean(false), 1, 2) | prepareCompact(
          compactBoolean(false), 0, 1));

        /**
         * Long.MIN_VALUE means no object id. exportProperties leaves the id out while it holds
         * this value.
         */
        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          // Every setter calls checkFrozen before it changes a field.
          checkFrozen();
          myObjectId = objectId;
        }

        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);

        @Override
        public @NotNull String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          checkFrozen();
          myName = deduplicate(name);
        }

        @Override
        public boolean isNameSurrogate() {
          return extractBoolean(extractCompact(_compact0, 3, 8));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameSurrogate), 3, 8);
        }

        @Override
        public boolean isNameScripted() {
          return extractBoolean(extractCompact(_compact0, 2, 4));
        }

        @Override
        public void setNameScripted(boolean nameScripted) {
          checkFrozen();
          _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameScripted), 2, 4);
        }

        @Override
        public boolean isNameQuoted() {
          return extractBoolean(extractCompact(_compact0, 1, 2));
        }

        @Override
        public void setNameQuoted(boolean nameQuoted) {
          checkFrozen();
          _compact0 = (byte)applyCompact(_compact0, compactBoolean(nameQuoted), 1, 2);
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
          myComment = deduplicateNullable(comment);
        }

        @Override
        public boolean isOutdated() {
          return extractBoolean(extractCompact(_compact0, 0, 1));
        }

        @Override
        public void setOutdated(boolean outdated) {
          checkFrozen();
          _compact0 = (byte)applyCompact(_compact0, compactBoolean(outdated), 0, 1);
        }

        /**
         * 0 is the default state number and is not exported.
         */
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
        private String myVersion = null;

        @Override
        public @Nullable String getVersion() {
          return myVersion;
        }

        @Override
        public void setVersion(@Nullable String version) {
          checkFrozen();
          myVersion = deduplicateNullable(version);
        }

        @Nullable
        private String mySchemaName = null;

        @Override
        public @Nullable String getSchemaName() {
          return mySchemaName;
        }

        @Override
        public void setSchemaName(@Nullable String schemaName) {
          checkFrozen();
          mySchemaName = deduplicateNullable(schemaName);
        }

        /**
         * Uses the same Long.MIN_VALUE marker for no id as myObjectId.
         */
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

        @NotNull
        private List<String> myAvailableUpdates = immutable(Collections.emptyList());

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
         * Calling this with no arguments stores an empty list. A null array makes Arrays.asList
         * throw a NullPointerException before anything is stored.
         */
        @Override
        public void setAvailableUpdates(String... availableUpdates) {
          setAvailableUpdates(Arrays.asList(availableUpdates));
        }

        // ----------------------------
        // Reference 'schemaRef'

        @Override
        public @Nullable PgSchema getSchemaRef() {
          return null;
        }

        public boolean hasChildren() {
          return false;
        }

        /**
         * Writes only the values that differ from their defaults: Long.MIN_VALUE ids, NO_NAME,
         * false flags, null strings, a zero state number and an empty update list are all left
         * out. importProperties puts those defaults back for absent keys, so an export followed by
         * an import restores the same state.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          long objectId = getObjectId();
          if (objectId != Long.MIN_VALUE) {
            consumer.accept("ObjectId", export(objectId));
          }
          String name = getName();
          // NO_NAME is the unset name and is never written out.
          if (name != null && !eq(name, ModelConsts.NO_NAME)) {
            consumer.accept("Name", export(name));
          }
          boolean nameSurrogate = isNameSurrogate();
          if (nameSurrogate) {
            consumer.accept("NameSurrogate", export(nameSurrogate));
          }
          boolean nameScripted = isNameScripted();
          if (nameScripted) {
            consumer.accept("NameScripted", export(nameScripted));
          }
          boolean nameQuoted = isNameQuoted();
          if (nameQuoted) {
            consumer.accept("NameQuoted", export(nameQuoted));
          }
          String comment = getComment();
          if (comment != null) {
            consumer.accept("Comment", export(comment));
          }
          boolean outdated = isOutdated();
          if (outdated) {
            consumer.accept("Outdated", export(outdated));
          }
          long stateNumber = getStateNumber();
          if (stateNumber != 0L) {
            consumer.accept("StateNumber", export(stateNumber));
          }
          String version = getVersion();
          if (version != null) {
            consumer.accept("Version", export(version));
          }
          String schemaName = getSchemaName();
          if (schemaName != null) {
            consumer.accept("SchemaName", export(schemaName));
          }
          long schemaId = getSchemaId();
          if (schemaId != Long.MIN_VALUE) {
            consumer.accept("SchemaId", export(schemaId));
          }
          List<String> availableUpdates = getAvailableUpdates();
          if (!availableUpdates.isEmpty()) {
            consumer.accept("AvailableUpdates", exportListOfString(availableUpdates));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          // Delegates to the static form, which is also the importer registered in META.
          importProperties(this, _properties);
        }

        /**
         * All keys are read first, and then every setter is called. A key missing from the map
         * resets that property to its default instead of leaving the previous value. Each setter
         * passes through checkFrozen before it writes.
         */
        static void importProperties(@NotNull PgExtension _obj, @NotNull Map<String, String> _properties) {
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
          _obj.setObjectId(objectId != null ? importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? importString(comment) : null);
          _obj.setOutdated(outdated != null ? importBoolean(outdated) : false);
          _obj.setStateNumber(stateNumber != null ? importLong(stateNumber) : 0L);
          _obj.setVersion(version != null ? importString(version) : null);
          _obj.setSchemaName(schemaName != null ? importString(schemaName) : null);
          _obj.setSchemaId(schemaId != null ? importLong(schemaId) : Long.MIN_VALUE);
          _obj.setAvailableUpdates(availableUpdates != null ? importListOfString(availableUpdates) : Collections.emptyList());
        }

        /**
         * Kept in the same order as _DEFAULTS and handed to META together with it. Inserting an
         * entry means inserting its default at the same index.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{AVAILABLE_UPDATES, COMMENT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, SCHEMA_ID, SCHEMA_NAME, STATE_NUMBER, VERSION};

        /**
         * Read by position against _PROPERTIES: AVAILABLE_UPDATES is an empty list, NAME is
         * NO_NAME, OBJECT_ID and SCHEMA_ID are Long.MIN_VALUE, STATE_NUMBER is 0. Changing a
         * default also means changing the field initializer, the skip test in exportProperties and
         * the fallback in importProperties.
         */
        static final Object[] _DEFAULTS = new Object[]{Collections.emptyList(), null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, Long.MIN_VALUE, null, 0l, null};

        static final long _INTERNAL = 50L;

        static final BasicMetaReference<PgExtension, ?>[] _REFERENCES = new BasicMetaReference[]{SCHEMA_REF_REF};

        /**
         * Ties the constructor, the static importer and the index-aligned property, reference and
         * default arrays to ObjectKind.EXTENSION.
         */
        static BasicMetaObject<PgExtension> META = new BasicMetaObject<>(ObjectKind.EXTENSION, PgExtension.class, PgImplModel.LightRoot.LightDatabase.LightExtension::new, PgImplModel.LightRoot.LightDatabase.LightExtension::importProperties, PgImplModel.LightRoot.LightDatabase.LightExtension._PROPERTIES, PgImplModel.LightRoot.LightDatabase.LightExtension._REFERENCES, PgImplModel.LightRoot.LightDatabase.LightExtension._DEFAULTS, PgImplModel.LightRoot.LightDatabase.LightExtension._INTERNAL, null);

        @Override
        public @NotNull BasicMetaObject<PgExtension> getMetaObject() {
          return META;
        }
      }

      /**
       * Language element. It answers the same structural and naming calls as LightExtension, but
       * declares no stored properties of its own.
       */
      static final class LightLanguage extends LightBaseRegularElement implements PgLanguage {
        private int myHashCode;

        @Override
        public @NotNull ObjectKind getKind() {
          return ObjectKind.LANGUAGE;
        }

        @Override
        public @Nullable Database getParent() {
          return null;
        }

        @Override
        public @Nullable ModNamingIdentifyingFamily<PgLanguage> getParentFamily() {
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

        protected void setStoredHashCode(int hashCode) {
          myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return myHashCode;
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
          return identity(true);
        }

        @Override
        public @NotNull Iterable<? extends BasicElement> getPredecessors() {
          return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
        }

        @Override
        public @NotNull boolean isElementSurrogate() {
          return PgGeneratedModelUtil.isElementSurrogate(this);
        }

        public @NotNull String calculateDisplayOrder() {
          return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
        }

        public @NotNull String identity(boolean includingSurrogate) {
          return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        public @NotNull String getDisplayName() {
          return PgGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isAutoCreated() {
          return PgGeneratedModelUtil.getAutoCreated(this);
        }
      }
    }
  }
}
