package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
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

@SuppressWarnings("UnusedDeclaration")
final class GPlumImplModel extends BaseModel implements GPlumModel {
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(
    Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, (textStorage) -> new GPlumImplModel(textStorage)
  );


  static final class LightRoot extends LightBaseRoot implements GPlumRoot {

    private int myHashCode;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {

      static final class LightLanguage extends LightBaseRegularElement implements GPlumLanguage {

        /**
         * A key missing from the map leaves the property at the same value listed for it in
         * _DEFAULTS. Only keys that are present go through PropertyConverter.
         */
        static void importProperties(@NotNull GPlumLanguage _obj, @NotNull Map<String, String> _properties) {
          String _objectId = _properties.get("ObjectId");
          String _name = _properties.get("Name");
          String _nameSurrogate = _properties.get("NameSurrogate");
          String _nameScripted = _properties.get("NameScripted");
          String _nameQuoted = _properties.get("NameQuoted");
          String _comment = _properties.get("Comment");
          String _outdated = _properties.get("Outdated");
          String _stateNumber = _properties.get("StateNumber");
          String _trusted = _properties.get("Trusted");
          String _handlerName = _properties.get("HandlerName");
          String _handlerSchema = _properties.get("HandlerSchema");
          String _inlineHandlerName = _properties.get("InlineHandlerName");
          String _inlineHandlerSchema = _properties.get("InlineHandlerSchema");
          String _validatorName = _properties.get("ValidatorName");
          String _validatorSchema = _properties.get("ValidatorSchema");
          _obj.setObjectId((_objectId != null ? PropertyConverter.importLong(_objectId) : Long.MIN_VALUE));
          _obj.setName((_name != null ? PropertyConverter.importString(_name) : ModelConsts.NO_NAME));
          _obj.setNameSurrogate((_nameSurrogate != null ? PropertyConverter.importBoolean(_nameSurrogate) : false));
          _obj.setNameScripted((_nameScripted != null ? PropertyConverter.importBoolean(_nameScripted) : false));
          _obj.setNameQuoted((_nameQuoted != null ? PropertyConverter.importBoolean(_nameQuoted) : false));
          _obj.setComment((_comment != null ? PropertyConverter.importString(_comment) : null));
          _obj.setOutdated((_outdated != null ? PropertyConverter.importBoolean(_outdated) : false));
          // The int literal 0 widens to the long 0L that _DEFAULTS holds for STATE_NUMBER.
          _obj.setStateNumber((_stateNumber != null ? PropertyConverter.importLong(_stateNumber) : 0));
          _obj.setTrusted((_trusted != null ? PropertyConverter.importBoolean(_trusted) : false));
          _obj.setHandlerName((_handlerName != null ? PropertyConverter.importString(_handlerName) : null));
          _obj.setHandlerSchema((_handlerSchema != null ? PropertyConverter.importString(_handlerSchema) : null));
          _obj.setInlineHandlerName((_inlineHandlerName != null ? PropertyConverter.importString(_inlineHandlerName) : null));
          _obj.setInlineHandlerSchema((_inlineHandlerSchema != null ? PropertyConverter.importString(_inlineHandlerSchema) : null));
          _obj.setValidatorName((_validatorName != null ? PropertyConverter.importString(_validatorName) : null));
          _obj.setValidatorSchema((_validatorSchema != null ? PropertyConverter.importString(_validatorSchema) : null));
        }

        /**
         * _PROPERTIES and _DEFAULTS are parallel arrays, so entry i of _DEFAULTS is the default
         * for property i. For example, NAME at index 5 pairs with NO_NAME, OBJECT_ID at 9 with
         * Long.MIN_VALUE and STATE_NUMBER at 11 with 0L. A new property must go in at the same
         * index in both arrays.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = {
          COMMENT, HANDLER_NAME, HANDLER_SCHEMA, INLINE_HANDLER_NAME, INLINE_HANDLER_SCHEMA, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OUTDATED, STATE_NUMBER, TRUSTED, VALIDATOR_NAME, VALIDATOR_SCHEMA
        };
        static final Object[] _DEFAULTS = {null, null, null, null, null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, 0L, false, null, null};
        static final long _INTERNAL = 56L;
        static final BasicMetaReference<GPlumLanguage, ?>[] _REFERENCES = null;

        /**
         * The cast passes a null array itself rather than an array holding one null element, so
         * this meta is built with no child metas.
         */
        static BasicMetaObject<GPlumLanguage> META = new BasicMetaObject<>(
          ObjectKind.LANGUAGE, GPlumLanguage.class, LightDatabase.LightLanguage::new, LightDatabase.LightLanguage::importProperties,
          _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject<?>[])null
        );

        @Override
        public @NotNull BasicMetaObject<GPlumLanguage> getMetaObject() {
          return META;
        }

      }


      /**
       * These are positional against LightDatabase._PROPERTIES, 15 entries in the same order.
       * Reordering either array pairs properties with the wrong defaults.
       */
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      /**
       * The trailing metas are the child kinds this database meta is built with. A new kind under
       * a database must be added here as well as declared.
       */
      static BasicMetaObject<GPlumDatabase> META = new BasicMetaObject<>(
        ObjectKind.DATABASE, GPlumDatabase.class, LightRoot.LightDatabase::new, LightRoot.LightDatabase::importProperties,
        LightDatabase._PROPERTIES, _REFERENCES, _DEFAULTS, 15414L,
        LightSchema.META, LightExtension.META, LightAccessMethod.META, LightForeignDataWrapper.META, LightLanguage.META
      );

      @Override
      public @NotNull BasicMetaObject<GPlumDatabase> getMetaObject() {
        return META;
      }

    }


    /**
     * A role sits outside any database or schema and has no child families. Parent, database and
     * schema are therefore null and the family lists are empty.
     */
    static final class LightRole extends LightBaseRegularElement implements GPlumRole {

      private int myHashCode;

      @Override
      public @NotNull ObjectKind getKind() {
        return ObjectKind.ROLE;
      }

      @Override
      public @Nullable Root getParent() {
        return null;
      }

      @Override
      public @Nullable ModNamingIdentifyingFamily<GPlumRole> getParentFamily() {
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
        return GPlumGeneratedModelUtil.getRealName(this);
      }

      @Override
      public @Nullable String getNaturalName() {
        return GPlumGeneratedModelUtil.getNaturalName(this);
      }

      /**
       * The no-argument form always includes the surrogate part.
       */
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

      // boolean flags packed into one field: bit 8 name surrogate, 7 name scripted, 6 name quoted,
      // 5 outdated, 4 super role, 3 create db
      private short _compact0 = (short) (
              PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(true), 2, 4)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
            | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1)
      );

      private long myObjectId = Long.MIN_VALUE;

      @Override
      public long getObjectId() {
        return myObjectId;
      }

      @Override
      public void setObjectId(long objectId) {
        // In every setter checkFrozen comes first, ahead of the write, so the field is untouched
        // until the check has run.
        checkFrozen();
        myObjectId = objectId;
      }

      private @NotNull String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      @Override
      public @NotNull String getName() {
        return myName;
      }

      @Override
      public void setName(@NotNull String name) {
        checkFrozen();
        // Names go through deduplicate on every write, and the initial NO_NAME does too, so equal
        // name strings can share one instance.
        myName = GPlumImplModel.deduplicate(name);
      }

      /**
       * Each flag passes its bit index together with a mask of 1 shifted by that index, here 8 and
       * 256. A getter and its setter must use the same pair, or they read or overwrite a
       * neighbouring flag.
       */
      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
      }

      @Override
      public void setNameSurrogate(boolean nameSurrogate) {
        checkFrozen();
        // The narrowing cast keeps the result in a short. It loses nothing because the highest bit
        // used is 8, well inside 16 bits.
        _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 8, 256);
      }

      @Override
      public boolean isNameScripted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
      }

      @Override
      public void setNameScripted(boolean nameScripted) {
        checkFrozen();
        _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 7, 128);
      }

      @Override
      public boolean isNameQuoted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
      }

      @Override
      public void setNameQuoted(boolean nameQuoted) {
        checkFrozen();
        _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 6, 64);
      }

      private @Nullable String myComment = null;

      @Override
      public @Nullable String getComment() {
        return myComment;
      }

      @Override
      public void setComment(@Nullable String comment) {
        checkFrozen();
        // The nullable variant is used for fields that may hold null, such as comment and
        // valid-until.
        myComment = GPlumImplModel.deduplicateNullable(comment);
      }

      @Override
      public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
      }

      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 5, 32);
      }

      @Override
      public boolean isSuperRole() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
      }

      @Override
      public void setSuperRole(boolean superRole) {
        checkFrozen();
        _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(superRole), 4, 16);
      }

      @Override
      public boolean isCreateDb() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
      }

      @Override
      public void setCreateDb(boolean createDb) {
        checkFrozen();
        _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(createDb), 3, 8);
      }

      /**
       * The connection limit starts at -1 rather than 0.
       */
      private long myConnectionLimit = -1L;

      @Override
      public long getConnectionLimit() {
        return myConnectionLimit;
      }

      @Override
      public void setConnectionLimit(long connectionLimit) {
        checkFrozen();
        myConnectionLimit = connectionLimit;
      }

      private @Nullable String myValidUntil = null;

      @Override
      public @Nullable String getValidUntil() {
        return myValidUntil;
      }

      @Override
      public void setValidUntil(@Nullable String validUntil) {
        checkFrozen();
        myValidUntil = GPlumImplModel.deduplicateNullable(validUntil);
      }

      private @NotNull List<String> myConfig = GPlumImplModel.immutable(Collections.emptyList());

      @Override
      public @NotNull List<String> getConfig() {
        return myConfig;
      }

      @Override
      public void setConfig(@Nullable List<String> config) {
        checkFrozen();
        myConfig = GPlumImplModel.immutable(config);
      }

      /**
       * Arrays.asList throws NullPointerException for a null array, so setConfig((String[]) null)
       * fails here rather than reaching the List overload. No arguments at all give an empty list.
       */
      @Override
      public void setConfig(String... config) {
        setConfig(Arrays.asList(config));
      }

    }


    /**
     * Root defaults are positional against this array: DATE_STYLE→null, DBMS→GREENPLUM, GRANTS→no
     * grants, OUTDATED→false, SERVER_VERSION→null, STARTUP_TIME→0L, TIME_ZONES→empty map. Both
     * arrays hold 7 entries and must stay aligned.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES
    };
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    // packed flags: bits 0-1 nullable enum, bit 2 boolean
    private byte _compact0 = (byte) (
            PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3)
          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
    );

  }


}
