package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* package */ final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage, so any other storage type fails
   * with ClassCastException.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, storage -> new PgImplModel((ModelTextStorage)storage));

  /* package */ static final class LightRoot extends LightBaseRoot implements PgRoot {
    /**
     * Two values share this byte. The nullable enum sits in bits 0 to 1 (mask 3) and the boolean
     * in bit 2 (mask 4). The masks don't overlap, so OR-ing the prepared parts loses nothing.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                   | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
      LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    /**
     * Positional with _PROPERTIES above, 7 entries each. For example, DBMS -> Dbms.POSTGRES and
     * STARTUP_TIME -> 0.
     */
    static final Object[] _DEFAULTS = {null,Dbms.POSTGRES,PgObjectGrantController.INSTANCE.getNoGrants(),false,null,0l,Collections.emptyMap()};
    /**
     * The root declares no references.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    /* package */ static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      /**
       * Long.MIN_VALUE stands for no object id, the same marker used by LightLanguage.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      static final Object[] _DEFAULTS = {null,false,false,PgObjectGrantController.INSTANCE.getNoGrants(),0l,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,false,null,Collections.emptySet(),false,Long.MIN_VALUE};
      /**
       * A database's only reference is its tablespace.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      /* package */ static final class LightLanguage extends LightBaseRegularElement implements PgLanguage {
        // Bit-packed flags: trusted (bit 0), outdated, nameQuoted, nameScripted, nameSurrogate (bit 4)
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1)
                                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                   | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16));
        /**
         * Long.MIN_VALUE means no object id. Export skips it and import falls back to it.
         */
        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          // Every setter calls checkFrozen before writing, so a frozen element is checked before
          // any field changes. New setters should keep this order.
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
        public boolean isTrusted() {
          // Reads bit 0 (mask 1). Each accessor must use the same index and mask pair as its
          // setter and the initializer.
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
        }

        @Override
        public void setTrusted(boolean trusted) {
          checkFrozen();
          // Only the masked bit is replaced, and the other four flags keep their values. The cast
          // narrows back to the byte field; every mask here fits in the low five bits.
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(trusted), 0, 1);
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

        @Override
        public boolean isNameQuoted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
        }

        @Override
        public void setNameQuoted(boolean nameQuoted) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 4);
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
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 16);
        }

        /**
         * Zero is the default here, and both export and import treat it as unset.
         */
        private long myStateNumber = 0l;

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

        @Nullable
        private String myHandlerName = null;

        @Override
        @Nullable
        public String getHandlerName() {
          return myHandlerName;
        }

        @Override
        public void setHandlerName(@Nullable String handlerName) {
          checkFrozen();
          myHandlerName = deduplicateNullable(handlerName);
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
        private String myInlineHandlerName = null;

        @Override
        @Nullable
        public String getInlineHandlerName() {
          return myInlineHandlerName;
        }

        @Override
        public void setInlineHandlerName(@Nullable String inlineHandlerName) {
          checkFrozen();
          myInlineHandlerName = deduplicateNullable(inlineHandlerName);
        }

        @Nullable
        private String myInlineHandlerSchema = null;

        @Override
        @Nullable
        public String getInlineHandlerSchema() {
          return myInlineHandlerSchema;
        }

        @Override
        public void setInlineHandlerSchema(@Nullable String inlineHandlerSchema) {
          checkFrozen();
          myInlineHandlerSchema = deduplicateNullable(inlineHandlerSchema);
        }

        @Nullable
        private String myValidatorName = null;

        @Override
        @Nullable
        public String getValidatorName() {
          return myValidatorName;
        }

        @Override
        public void setValidatorName(@Nullable String validatorName) {
          checkFrozen();
          myValidatorName = deduplicateNullable(validatorName);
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

        /**
         * A language is a leaf. This agrees with META below, which registers no child kinds.
         */
        public boolean hasChildren() {
          return false;
        }

        /**
         * Only non-default values are written. A property still at its default produces no entry,
         * and import restores it from the fallback.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          long objectId = getObjectId();
          // Long.MIN_VALUE marks an unset object id, so it is never exported.
          if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
          String name = getName();
          // NO_NAME marks an unnamed language and is left out like any other default.
          if (name != null && !eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
          boolean nameSurrogate = isNameSurrogate();
          if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
          boolean nameScripted = isNameScripted();
          if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
          boolean nameQuoted = isNameQuoted();
          if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
          String comment = getComment();
          if (comment != null) consumer.accept("Comment", PropertyConverter.export(comment));
          boolean outdated = isOutdated();
          if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
          long stateNumber = getStateNumber();
          // Zero is the default state number and is skipped.
          if (stateNumber != 0l) consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          boolean trusted = isTrusted();
          if (trusted) consumer.accept("Trusted", PropertyConverter.export(trusted));
          String handlerName = getHandlerName();
          if (handlerName != null) consumer.accept("HandlerName", PropertyConverter.export(handlerName));
          String handlerSchema = getHandlerSchema();
          if (handlerSchema != null) consumer.accept("HandlerSchema", PropertyConverter.export(handlerSchema));
          String inlineHandlerName = getInlineHandlerName();
          if (inlineHandlerName != null) consumer.accept("InlineHandlerName", PropertyConverter.export(inlineHandlerName));
          String inlineHandlerSchema = getInlineHandlerSchema();
          if (inlineHandlerSchema != null) consumer.accept("InlineHandlerSchema", PropertyConverter.export(inlineHandlerSchema));
          String validatorName = getValidatorName();
          if (validatorName != null) consumer.accept("ValidatorName", PropertyConverter.export(validatorName));
          String validatorSchema = getValidatorSchema();
          if (validatorSchema != null) consumer.accept("ValidatorSchema", PropertyConverter.export(validatorSchema));
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }

        /**
         * All keys are read first, then every setter runs. A key missing from the map resets its
         * property to the default instead of keeping the old value. Keys not listed here are
         * ignored.
         */
        static void importProperties(@NotNull PgLanguage _obj, @NotNull Map<String, String> _properties) {
          String objectId = _properties.get("ObjectId");
          String name = _properties.get("Name");
          String nameSurrogate = _properties.get("NameSurrogate");
          String nameScripted = _properties.get("NameScripted");
          String nameQuoted = _properties.get("NameQuoted");
          String comment = _properties.get("Comment");
          String outdated = _properties.get("Outdated");
          String stateNumber = _properties.get("StateNumber");
          String trusted = _properties.get("Trusted");
          String handlerName = _properties.get("HandlerName");
          String handlerSchema = _properties.get("HandlerSchema");
          String inlineHandlerName = _properties.get("InlineHandlerName");
          String inlineHandlerSchema = _properties.get("InlineHandlerSchema");
          String validatorName = _properties.get("ValidatorName");
          String validatorSchema = _properties.get("ValidatorSchema");
          // Each fallback equals the matching _DEFAULTS entry, so exporting and then importing
          // gives back the same object even though export omits defaults.
          _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0l);
          _obj.setTrusted(trusted != null ? PropertyConverter.importBoolean(trusted) : false);
          _obj.setHandlerName(handlerName != null ? PropertyConverter.importString(handlerName) : null);
          _obj.setHandlerSchema(handlerSchema != null ? PropertyConverter.importString(handlerSchema) : null);
          _obj.setInlineHandlerName(inlineHandlerName != null ? PropertyConverter.importString(inlineHandlerName) : null);
          _obj.setInlineHandlerSchema(inlineHandlerSchema != null ? PropertyConverter.importString(inlineHandlerSchema) : null);
          _obj.setValidatorName(validatorName != null ? PropertyConverter.importString(validatorName) : null);
          _obj.setValidatorSchema(validatorSchema != null ? PropertyConverter.importString(validatorSchema) : null);
        }

        static final BasicMetaProperty<?>[] _PROPERTIES = {
                LightLanguage.COMMENT,
                LightLanguage.HANDLER_NAME,
                LightLanguage.HANDLER_SCHEMA,
                LightLanguage.INLINE_HANDLER_NAME,
                LightLanguage.INLINE_HANDLER_SCHEMA,
                LightLanguage.NAME,
                LightLanguage.NAME_QUOTED,
                LightLanguage.NAME_SCRIPTED,
                LightLanguage.NAME_SURROGATE,
                LightLanguage.OBJECT_ID,
                LightLanguage.OUTDATED,
                LightLanguage.STATE_NUMBER,
                LightLanguage.TRUSTED,
                LightLanguage.VALIDATOR_NAME,
                LightLanguage.VALIDATOR_SCHEMA,
        };
        /**
         * Positional, one entry per _PROPERTIES slot, so both arrays must keep the same order and
         * length of 15. For example, index 5 is NAME -> NO_NAME and index 9 is OBJECT_ID ->
         * Long.MIN_VALUE. These values must also match the field initializers, the export skip
         * tests and the import fallbacks.
         */
        static final Object[] _DEFAULTS = {null,null,null,null,null,ModelConsts.NO_NAME,false,false,false,Long.MIN_VALUE,false,0l,false,null,null};
        /**
         * 56 is binary 111000, so bits 3 to 5 of this mask are set. It is handed to META
         * unchanged.
         */
        static final long _INTERNAL = 56l;

        static final BasicMetaReference<PgLanguage, ?>[] _REFERENCES = null;

        /**
         * The null child array and null _REFERENCES mean a language has no children and no
         * references. LightLanguage::importProperties is the static overload, so the meta can fill
         * any PgLanguage, not only this class.
         */
        static BasicMetaObject<PgLanguage> META = new BasicMetaObject<>(ObjectKind.LANGUAGE, PgLanguage.class, LightLanguage::new, LightLanguage::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

        @Override
        @NotNull
        public BasicMetaObject<PgLanguage> getMetaObject() {
          return META;
        }

      }
    }
  }
}
