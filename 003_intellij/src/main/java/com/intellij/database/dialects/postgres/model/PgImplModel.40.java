package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The light element classes nest lexically as root, database, foreign data wrapper, foreign
 * server. This nesting is not the parent link, since LightForeignServer.getParent() returns null.
 */
final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * Two properties share this byte. Bits 0–1 (shift 0, mask 3) hold a nullable enum that starts
     * as null. Bit 2 (shift 2, mask 4) holds a boolean that starts false. The masks must stay
     * disjoint, so an enum needing more than two bits would collide with the boolean.
     */
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
      | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
      LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    /**
     * Each entry pairs by index with _PROPERTIES: DATE_STYLE → null, DBMS → Dbms.POSTGRES, GRANTS
     * → no grants, OUTDATED → false, SERVER_VERSION → null, STARTUP_TIME → 0L, TIME_ZONES → empty
     * map. A new property goes into both arrays at the same position.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false,
      null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE marks an object id that has not been set. Export skips it, and import
       * restores it when the key is absent.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
        ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(),
        false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        LightDatabase.TABLESPACE_REF,
      };

      static final class LightForeignDataWrapper extends BaseModel.LightBaseRegularElement implements PgForeignDataWrapper {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0L;

        @Nullable
        private String myOwner = null;

        @NotNull
        private List<String> myOptions = PgImplModel.immutable(Collections.emptyList());

        /**
         * Only values that differ from their defaults are written. A key left out here is restored
         * by importProperties from the same default, so the two methods must change together.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          long objectId = getObjectId();
          if (objectId != Long.MIN_VALUE) {
            consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }
          String name = getName();
          // NO_NAME counts as having no name and is not written; import maps a missing Name back
          // to NO_NAME.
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
          String handler = getHandler();
          if (handler != null) {
            consumer.accept("Handler", PropertyConverter.export(handler));
          }
          String handlerSchema = getHandlerSchema();
          if (handlerSchema != null) {
            consumer.accept("HandlerSchema", PropertyConverter.export(handlerSchema));
          }
          String validator = getValidator();
          if (validator != null) {
            consumer.accept("Validator", PropertyConverter.export(validator));
          }
          String validatorSchema = getValidatorSchema();
          if (validatorSchema != null) {
            consumer.accept("ValidatorSchema", PropertyConverter.export(validatorSchema));
          }
          List<String> options = getOptions();
          // An empty options list is omitted; import turns a missing Options key back into an
          // empty list.
          if (!options.isEmpty()) {
            consumer.accept("Options", PropertyConverter.exportListOfString(options));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          // Delegates to the static overload, so the same import logic applies to any
          // PgForeignDataWrapper and not only to this light class.
          importProperties(this, _properties);
        }

        /**
         * Every property is set, not only the ones present in the map. A missing key resets its
         * property to the default (null, false, 0L, Long.MIN_VALUE, NO_NAME or an empty list), so
         * importing a partial map onto a populated object clears the other values. The fallbacks
         * mirror the skip tests in exportProperties, which makes an export followed by an import
         * give back the same values.
         */
        static void importProperties(@NotNull PgForeignDataWrapper _obj, @NotNull Map<String, String> _properties) {
          String objectId = _properties.get("ObjectId");
          String name = _properties.get("Name");
          String nameSurrogate = _properties.get("NameSurrogate");
          String nameScripted = _properties.get("NameScripted");
          String nameQuoted = _properties.get("NameQuoted");
          String comment = _properties.get("Comment");
          String outdated = _properties.get("Outdated");
          String stateNumber = _properties.get("StateNumber");
          String owner = _properties.get("Owner");
          String faceless = _properties.get("Faceless");
          String handler = _properties.get("Handler");
          String handlerSchema = _properties.get("HandlerSchema");
          String validator = _properties.get("Validator");
          String validatorSchema = _properties.get("ValidatorSchema");
          String options = _properties.get("Options");
          _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
          _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
          _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
          _obj.setHandler(handler != null ? PropertyConverter.importString(handler) : null);
          _obj.setHandlerSchema(handlerSchema != null ? PropertyConverter.importString(handlerSchema) : null);
          _obj.setValidator(validator != null ? PropertyConverter.importString(validator) : null);
          _obj.setValidatorSchema(validatorSchema != null ? PropertyConverter.importString(validatorSchema) : null);
          _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
        }

        /**
         * Kept in alphabetical order of the constant names, because _DEFAULTS below relies on the
         * same order.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = {
          LightForeignDataWrapper.COMMENT,
          LightForeignDataWrapper.FACELESS,
          LightForeignDataWrapper.HANDLER,
          LightForeignDataWrapper.HANDLER_SCHEMA,
          LightForeignDataWrapper.NAME,
          LightForeignDataWrapper.NAME_QUOTED,
          LightForeignDataWrapper.NAME_SCRIPTED,
          LightForeignDataWrapper.NAME_SURROGATE,
          LightForeignDataWrapper.OBJECT_ID,
          LightForeignDataWrapper.OPTIONS,
          LightForeignDataWrapper.OUTDATED,
          LightForeignDataWrapper.OWNER,
          LightForeignDataWrapper.STATE_NUMBER,
          LightForeignDataWrapper.VALIDATOR,
          LightForeignDataWrapper.VALIDATOR_SCHEMA,
        };

        /**
         * Entry i is the default of _PROPERTIES[i], so both arrays hold 15 entries in the same
         * alphabetical order. For example, index 4 pairs NAME with ModelConsts.NO_NAME and index 8
         * pairs OBJECT_ID with Long.MIN_VALUE. These values must match the fallbacks in
         * importProperties and the skip tests in exportProperties.
         */
        static final Object[] _DEFAULTS = new Object[]{null,false,null,null,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,Collections.emptyList(),false,null,0L,null,null};

        static final long _INTERNAL = 8276L;

        static final BasicMetaReference<PgForeignDataWrapper, ?>[] _REFERENCES = new BasicMetaReference[]{
          LightForeignDataWrapper.HANDLER_REF_REF,
          LightForeignDataWrapper.VALIDATOR_REF_REF,
        };

        /**
         * A foreign server reports ObjectKind.SERVER, but its parent, parent family, database and
         * schema getters all return null. USER_MAPPING is listed as a family kind, yet
         * getFamilies() is empty and getUserMappings() returns the shared BaseModel.NullFamily
         * instance, so no per-server family object is kept.
         */
        static final class LightForeignServer extends BaseModel.LightBaseRegularElement implements PgForeignServer {
          private int myHashCode;

          @NotNull
          @Override
          public ObjectKind getKind() {
            return ObjectKind.SERVER;
          }

          @Override
          @Nullable
          public ForeignDataWrapper getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgForeignServer> getParentFamily() {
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

          @NotNull
          @Override
          public List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.USER_MAPPING);
          }

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          /**
           * Only this setter writes the stored hash. The class never computes a hash itself and
           * only hands the stored value back.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @NotNull
          @Override
          public ModNamingIdentifyingFamily<PgUserMapping> getUserMappings() {
            // The shared null family is not typed for PgUserMapping, so it goes through a raw,
            // unchecked cast.
            return (ModNamingIdentifyingFamily) BaseModel.NullFamily.INSTANCE;
          }

          @Override
          @Nullable
          public String getRealName() {
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          @NotNull
          @Override
          public String identity() {
            // Includes the surrogate part, the same result as identity(true).
            return identity(true);
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            return PgGeneratedModelUtil.getPredecessors((BasicElement) this);
          }

          @NotNull
          @Override
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // Packed boolean flags: bit 4 NameSurrogate, 3 NameScripted, 2 NameQuoted, 1 Outdated, 0 Faceless
          private byte _compact0 = (byte) (
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1)
          );

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter calls checkFrozen() before changing a field, and a new setter needs the
            // same first step.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @NotNull
          @Override
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Names are stored through deduplicate(), the same path the field's initial NO_NAME
            // takes.
            myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // This setter and isNameSurrogate() must use the same shift and mask (4, 16). If they
            // differ, one of them reads or writes a neighbouring flag in _compact0.
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 16);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 8);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 4);
          }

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
            // Nullable text goes through deduplicateNullable(), which receives null when the
            // comment is cleared.
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 2);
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

          @Nullable
          @Override
          public String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 0, 1);
          }

          @Nullable
          private String myType = null;

          @Nullable
          @Override
          public String getType() {
            return myType;
          }

          @Override
          public void setType(@Nullable String type) {
            checkFrozen();
            myType = PgImplModel.deduplicateNullable(type);
          }

          @Nullable
          private String myVersion = null;

          @Nullable
          @Override
          public String getVersion() {
            return myVersion;
          }

          @Override
          public void setVersion(@Nullable String version) {
            checkFrozen();
            myVersion = PgImplModel.deduplicateNullable(version);
          }

          @NotNull
          private List<String> myOptions = PgImplModel.immutable(Collections.emptyList());

          @NotNull
          @Override
          public List<String> getOptions() {
            return myOptions;
          }

          @Override
          public void setOptions(@Nullable List<String> options) {
            checkFrozen();
            myOptions = PgImplModel.immutable(options);
          }

          @Override
          public void setOptions(String... options) {
            // Arrays.asList wraps the caller's array without copying it here; the list overload's
            // immutable() call decides the stored form.
            setOptions(Arrays.asList(options));
          }

          /**
           * Matches getFamilies() returning an empty list.
           */
          public boolean hasChildren() {
            return false;
          }

          /**
           * Uses the same default-skipping scheme as the wrapper's export, with Type and Version
           * in place of the handler and validator properties.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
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
            String type = getType();
            if (type != null) {
              consumer.accept("Type", PropertyConverter.export(type));
            }
            String version = getVersion();
            if (version != null) {
              consumer.accept("Version", PropertyConverter.export(version));
            }
            List<String> options = getOptions();
            if (!options.isEmpty()) {
              consumer.accept("Options", PropertyConverter.exportListOfString(options));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }
        }
      }
    }
  }
}
