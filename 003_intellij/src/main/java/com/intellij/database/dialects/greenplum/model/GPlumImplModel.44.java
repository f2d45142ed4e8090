package com.intellij.database.dialects.greenplum.model;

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
 * GPlumModel built on BaseModel. The light element classes for the root, databases, foreign data
 * wrappers and foreign servers are nested inside one another.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {

    private int myHashCode;

    // packed property bits: a boolean at bit 2 and a nullable enum in bits 0-1
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    /**
     * Lines up with _PROPERTIES position by position: DATE_STYLE defaults to null, DBMS to
     * Dbms.GREENPLUM, OUTDATED to false, STARTUP_TIME to 0L and TIME_ZONES to an empty map.
     * Reordering one array without the other pairs properties with the wrong defaults.
     */
    static final Object[] _DEFAULTS = new Object[]{null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root declares no references; the array is null rather than empty.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {

      private int myHashCode;
      /**
       * Long.MIN_VALUE is the unset object id here as well, the same sentinel the last entry of
       * _DEFAULTS holds.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final Object[] _DEFAULTS = new Object[]{null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      //noinspection unchecked
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{LightDatabase.TABLESPACE_REF};

      /**
       * Light foreign data wrapper: properties are plain fields, and its five boolean flags share
       * the single byte _compact0.
       */
      static final class LightForeignDataWrapper extends BaseModel.LightBaseRegularElement implements GPlumForeignDataWrapper {

        private int myHashCode;

        @NotNull
        public String identity(boolean includingSurrogate) {
          return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
        }

        @NotNull
        public String getDisplayName() {
          return GPlumGeneratedModelUtil.getDisplayName(this);
        }

        @Override
        public boolean isAutoCreated() {
          return GPlumGeneratedModelUtil.getAutoCreated(this);
        }


        // packed boolean bits: 4 name surrogate, 3 name scripted, 2 name quoted, 1 outdated, 0 faceless
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
        private long myObjectId = Long.MIN_VALUE;
        @Override
        public long getObjectId() {
          return myObjectId;
        }
        @Override
        public void setObjectId(long objectId) {
          // checkFrozen runs before the assignment, so if it throws, the field keeps its old
          // value. The other setters follow the same order.
          checkFrozen();
          myObjectId = objectId;
        }


        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);
        @Override
        @NotNull
        public String getName() {
          return myName;
        }
        @Override
        public void setName(@NotNull String name) {
          checkFrozen();
          // Names go through deduplicate, as the initial NO_NAME does; the nullable string setters
          // use deduplicateNullable instead.
          myName = deduplicate(name);
        }
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }
        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          // Each flag owns one bit of _compact0, given as a shift and a mask (shift 4, mask 16 = 1
          // << 4 here), so writing one flag leaves the other four bits as they were.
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
          myComment = deduplicateNullable(comment);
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
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
        }
        @Override
        public void setFaceless(boolean faceless) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 0, 1);
        }


        @Nullable
        private String myHandler = null;
        @Override
        @Nullable
        public String getHandler() {
          return myHandler;
        }
        @Override
        public void setHandler(@Nullable String handler) {
          checkFrozen();
          myHandler = deduplicateNullable(handler);
        }


        @Nullable
        private String myHandlerSchema = null;
        @Override
        @Nullable
        public String getHandlerSchema() {
          return myHandlerSchema;
        }
        @Override
        public void setHandlerSchema(@Nullable String handlerSchema) {
          checkFrozen();
          myHandlerSchema = deduplicateNullable(handlerSchema);
        }


        @Nullable
        private String myValidator = null;
        @Override
        @Nullable
        public String getValidator() {
          return myValidator;
        }
        @Override
        public void setValidator(@Nullable String validator) {
          checkFrozen();
          myValidator = deduplicateNullable(validator);
        }


        @Nullable
        private String myValidatorSchema = null;
        @Override
        @Nullable
        public String getValidatorSchema() {
          return myValidatorSchema;
        }
        @Override
        public void setValidatorSchema(@Nullable String validatorSchema) {
          checkFrozen();
          myValidatorSchema = deduplicateNullable(validatorSchema);
        }


        @NotNull
        private List<String> myOptions = immutable(Collections.<String>emptyList());
        @Override
        @NotNull
        public List<String> getOptions() {
          return myOptions;
        }
        @Override
        public void setOptions(@Nullable List<String> options) {
          checkFrozen();
          // Stored through immutable whether the value came from a List or from the varargs
          // overload.
          myOptions = immutable(options);
        }

        @Override
        public void setOptions(String... options) {
          setOptions(Arrays.asList(options));
        }
        /**
         * This light element resolves neither reference: both getters always return null, whatever
         * handler or validator name is stored.
         */
        @Nullable
        @Override
        public GPlumRoutine getHandlerRef() {
          return null;
        }
        @Nullable
        @Override
        public GPlumRoutine getValidatorRef() {
          return null;
        }
        /**
         * Always false: this light element holds no child families.
         */
        public boolean hasChildren() {
          return false;
        }

        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> _$consumer) {
          long objectId = getObjectId();
          if (objectId != Long.MIN_VALUE) {
            _$consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }

          String name = getName();
          // The placeholder ModelConsts.NO_NAME is not exported; importProperties puts it back
          // when Name is missing.
          if (name != null && !eq(name, ModelConsts.NO_NAME)) {
            _$consumer.accept("Name", PropertyConverter.export(name));
          }

          boolean nameSurrogate = isNameSurrogate();
          if (nameSurrogate) {
            _$consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
          }

          boolean nameScripted = isNameScripted();
          if (nameScripted) {
            _$consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
          }

          boolean nameQuoted = isNameQuoted();
          if (nameQuoted) {
            _$consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
          }

          String comment = getComment();
          if (comment != null) {
            _$consumer.accept("Comment", PropertyConverter.export(comment));
          }

          boolean outdated = isOutdated();
          if (outdated) {
            _$consumer.accept("Outdated", PropertyConverter.export(outdated));
          }

          long stateNumber = getStateNumber();
          if (stateNumber != 0L) {
            _$consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          }

          String owner = getOwner();
          if (owner != null) {
            _$consumer.accept("Owner", PropertyConverter.export(owner));
          }

          boolean faceless = isFaceless();
          if (faceless) {
            _$consumer.accept("Faceless", PropertyConverter.export(faceless));
          }

          String handler = getHandler();
          if (handler != null) {
            _$consumer.accept("Handler", PropertyConverter.export(handler));
          }

          String handlerSchema = getHandlerSchema();
          if (handlerSchema != null) {
            _$consumer.accept("HandlerSchema", PropertyConverter.export(handlerSchema));
          }

          String validator = getValidator();
          if (validator != null) {
            _$consumer.accept("Validator", PropertyConverter.export(validator));
          }

          String validatorSchema = getValidatorSchema();
          if (validatorSchema != null) {
            _$consumer.accept("ValidatorSchema", PropertyConverter.export(validatorSchema));
          }

          List<String> options = getOptions();
          if (!options.isEmpty()) {
            _$consumer.accept("Options", PropertyConverter.exportListOfString(options));
          }
        }
        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }
        /**
         * Fills any GPlumForeignDataWrapper, not just this class, and sets every property. A key
         * missing from the map resets that property to its default instead of keeping the current
         * value. Each fallback must equal the value that exportProperties leaves out, or a round
         * trip changes the element.
         */
        static void importProperties(@NotNull GPlumForeignDataWrapper _obj, @NotNull Map<String, String> _properties) {
          final String objectId=_properties.get("ObjectId");
          final String name=_properties.get("Name");
          final String nameSurrogate=_properties.get("NameSurrogate");
          final String nameScripted=_properties.get("NameScripted");
          final String nameQuoted=_properties.get("NameQuoted");
          final String comment=_properties.get("Comment");
          final String outdated=_properties.get("Outdated");
          final String stateNumber=_properties.get("StateNumber");
          final String owner=_properties.get("Owner");
          final String faceless=_properties.get("Faceless");
          final String handler=_properties.get("Handler");
          final String handlerSchema=_properties.get("HandlerSchema");
          final String validator=_properties.get("Validator");
          final String validatorSchema=_properties.get("ValidatorSchema");
          final String options=_properties.get("Options");
          // Long.MIN_VALUE marks an unset object id. An element whose id really is Long.MIN_VALUE
          // exports no ObjectId entry and reads back the same way as one that has none.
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
          // A missing Options key gives an empty list, matching the export, which skips an empty
          // list.
          _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
        }

        static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightForeignDataWrapper.COMMENT, LightForeignDataWrapper.FACELESS, LightForeignDataWrapper.HANDLER, LightForeignDataWrapper.HANDLER_SCHEMA, LightForeignDataWrapper.NAME, LightForeignDataWrapper.NAME_QUOTED, LightForeignDataWrapper.NAME_SCRIPTED, LightForeignDataWrapper.NAME_SURROGATE, LightForeignDataWrapper.OBJECT_ID, LightForeignDataWrapper.OPTIONS, LightForeignDataWrapper.OUTDATED, LightForeignDataWrapper.OWNER, LightForeignDataWrapper.STATE_NUMBER, LightForeignDataWrapper.VALIDATOR, LightForeignDataWrapper.VALIDATOR_SCHEMA};
        /**
         * Matches _PROPERTIES index by index, so both arrays must be edited together. For example,
         * index 8 is OBJECT_ID with Long.MIN_VALUE and index 12 is STATE_NUMBER with 0L, the same
         * values exportProperties skips and importProperties falls back to.
         */
        static final Object[] _DEFAULTS = new Object[]{null, false, null, null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0L, null, null};
        static final long _INTERNAL = 8276L;
        //noinspection unchecked
        static final BasicMetaReference<GPlumForeignDataWrapper, ?>[] _REFERENCES = new BasicMetaReference[]{LightForeignDataWrapper.HANDLER_REF_REF, LightForeignDataWrapper.VALIDATOR_REF_REF};

        /**
         * Light foreign server: plain property fields plus five boolean flags packed into
         * _compact0, the same bit layout as the wrapper above.
         */
        static final class LightForeignServer extends BaseModel.LightBaseRegularElement implements GPlumForeignServer {

          private int myHashCode;
          @NotNull
          @Override
          public ObjectKind getKind() {
            return ObjectKind.SERVER;
          }

          /**
           * Has no parent, database or schema in this light form; these getters always return
           * null.
           */
          @Nullable
          @Override
          public ForeignDataWrapper getParent() {
            return null;
          }

          @Nullable
          @Override
          public ModNamingIdentifyingFamily<GPlumForeignServer> getParentFamily() {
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
            // Declares user mappings as the only child kind. However, getFamilies returns an empty
            // list and getUserMappings returns the shared NullFamily, so no user mapping is ever
            // held here.
            return Collections.singletonList(ObjectKind.USER_MAPPING);
          }

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            //noinspection unchecked
            return (List<? extends ModFamily<? extends BasicModElement>>)Collections.emptyList();
          }

          /**
           * Only stores and returns the value it is given; nothing here computes a hash.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @NotNull
          @Override
          public ModNamingIdentifyingFamily<GPlumUserMapping> getUserMappings() {
            //noinspection unchecked,rawtypes
            return (ModNamingIdentifyingFamily)BaseModel.NullFamily.INSTANCE;
          }

          @Override
          public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }

          @NotNull
          @Override
          public String identity() {
            // Same as identity(true), so the surrogate part is included.
            return identity(true);
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @NotNull
          @Override
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }


          // packed boolean bits: 4 name surrogate, 3 name scripted, 2 name quoted, 1 outdated, 0 faceless
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          private long myObjectId = Long.MIN_VALUE;
          @Override
          public long getObjectId() {
            return myObjectId;
          }
          @Override
          public void setObjectId(long objectId) {
            checkFrozen();
            myObjectId = objectId;
          }


          @NotNull
          private String myName = deduplicate(ModelConsts.NO_NAME);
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
        }
      }
    }
  }
}
