package com.intellij.database.dialects.greenplum.model;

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
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory builds a fresh model over the given storage, and LightRoot.META describes its
   * root.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                             (storage) -> new GPlumImplModel(storage));

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    /**
     * One byte holds two root properties: a boolean in bit 2 (mask 4) and a nullable enum in bits
     * 0 and 1 (mask 3). Both start at their defaults, false and null.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * This order is the index order that _DEFAULTS follows.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES
    };

    /**
     * Each default sits at the same index as its property in _PROPERTIES, so DBMS defaults to
     * GREENPLUM and STARTUP_TIME to 0L. Reordering or inserting in one array without the other
     * pairs every later property with the wrong default.
     */
    static final Object[] _DEFAULTS = {null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * The root has no references, so this is null rather than an empty array.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE marks an object id that has not been assigned, and export skips it.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      /**
       * These defaults are positional like the root's. Each entry must stay aligned with its
       * property's index, and the values must match the field initializers.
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
        Long.MIN_VALUE
      };
      /**
       * A database carries a single reference, to its tablespace.
       */
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {TABLESPACE_REF};

      static final class LightForeignDataWrapper extends LightBaseRegularElement implements GPlumForeignDataWrapper {
        static final Object[] _DEFAULTS = {
          null,
          false,
          null,
          null,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          Collections.emptyList(),
          false,
          null,
          0L,
          null,
          null
        };
        /**
         * The handler and validator references match the HandlerName/HandlerSchema and
         * ValidatorName/ValidatorSchema string pairs.
         */
        static final BasicMetaReference<GPlumForeignDataWrapper, ?>[] _REFERENCES = {HANDLER_REF_REF, VALIDATOR_REF_REF};

        static final class LightForeignServer extends LightBaseRegularElement implements GPlumForeignServer {
        }

        /**
         * The meta object ties the kind, the factory, the import function, the properties, the
         * references and the defaults together. The child array lists the meta objects of kinds
         * nested under a foreign data wrapper, here only the foreign server.
         */
        static BasicMetaObject<GPlumForeignDataWrapper> META = new BasicMetaObject<>(
          ObjectKind.FOREIGN_DATA_WRAPPER, GPlumForeignDataWrapper.class, LightForeignDataWrapper::new, LightForeignDataWrapper::importProperties, LightForeignDataWrapper._PROPERTIES, _REFERENCES, _DEFAULTS, 8276L,
          new BasicMetaObject<?>[]{
            LightForeignServer.META
          }
        );

        @Override
        public @NotNull BasicMetaObject<GPlumForeignDataWrapper> getMetaObject() {
          return META;
        }
      }

      /**
       * A language reports no parent, parent family or schema, and it owns no child families. This
       * matches hasChildren returning false.
       */
      static final class LightLanguage extends LightBaseRegularElement implements GPlumLanguage {
        private int myHashCode;

        @Override
        @NotNull
        public ObjectKind getKind() {
          return ObjectKind.LANGUAGE;
        }

        @Override
        @Nullable
        public Database getParent() {
          return null;
        }

        @Nullable
        @Override
        public ModNamingIdentifyingFamily<GPlumLanguage> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
          return null;
        }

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
         * This only caches a hash value for the element. Nothing here recomputes it when a
         * property changes.
         */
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

        @Override
        @NotNull
        public String identity() {
          // The no-argument identity always includes the surrogate part.
          return this.identity(true);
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

        // Flag bits: 4 NameSurrogate, 3 NameScripted, 2 NameQuoted, 1 Outdated, 0 Trusted
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

        /**
         * Long.MIN_VALUE marks an id that has not been assigned; 0 and negative ids are still
         * valid values.
         */
        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          // The frozen check comes before the assignment, so the field is never written when the
          // check fails. Every setter below keeps this order.
          checkFrozen();
          myObjectId = objectId;
        }

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        @Override
        @NotNull
        public String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          checkFrozen();
          // Equal names are stored as one shared instance. Null is not accepted here, unlike the
          // nullable string setters that use deduplicateNullable.
          myName = GPlumImplModel.deduplicate(name);
        }

        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          // Each flag setter rewrites only its own mask, and the getter reads it back with the
          // same shift and mask. For example, with Outdated and Trusted set the byte is 3, and
          // setting NameQuoted makes it 7.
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
          myComment = GPlumImplModel.deduplicateNullable(comment);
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

        /**
         * 0 is the initial state number, and export skips it.
         */
        private long myStateNumber = 0;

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
        public boolean isTrusted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
        }

        @Override
        public void setTrusted(boolean trusted) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(trusted), 0, 1);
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
          myHandlerName = GPlumImplModel.deduplicateNullable(handlerName);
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
          myHandlerSchema = GPlumImplModel.deduplicateNullable(handlerSchema);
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
          myInlineHandlerName = GPlumImplModel.deduplicateNullable(inlineHandlerName);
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
          myInlineHandlerSchema = GPlumImplModel.deduplicateNullable(inlineHandlerSchema);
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
          myValidatorName = GPlumImplModel.deduplicateNullable(validatorName);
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
          myValidatorSchema = GPlumImplModel.deduplicateNullable(validatorSchema);
        }

        public boolean hasChildren() {
          return false;
        }

        /**
         * Only values that differ from their defaults are emitted, so an element in its initial
         * state exports nothing. A reader that fills absent keys from the defaults gets back the
         * same state, which holds only while the skip conditions below match the field
         * initializers.
         */
        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          long objectId = this.getObjectId();
          // This literal is Long.MIN_VALUE, the same sentinel the field starts with, so an unset
          // object id is never written out.
          if (objectId != -9223372036854775808L) {
            consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }

          String name = this.getName();
          // NO_NAME is the initial name, so it is left out like any other default.
          if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
            consumer.accept("Name", PropertyConverter.export(name));
          }

          boolean nameSurrogate = this.isNameSurrogate();
          if (nameSurrogate) {
            consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
          }

          boolean nameScripted = this.isNameScripted();
          if (nameScripted) {
            consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
          }

          boolean nameQuoted = this.isNameQuoted();
          if (nameQuoted) {
            consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
          }

          String comment = this.getComment();
          if (comment != null) {
            consumer.accept("Comment", PropertyConverter.export(comment));
          }

          boolean outdated = this.isOutdated();
          if (outdated) {
            consumer.accept("Outdated", PropertyConverter.export(outdated));
          }

          long stateNumber = this.getStateNumber();
          // 0 is the initial state number, so zero is not exported.
          if (stateNumber != 0L) {
            consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
          }

          boolean trusted = this.isTrusted();
          if (trusted) {
            consumer.accept("Trusted", PropertyConverter.export(trusted));
          }

          String handlerName = this.getHandlerName();
          if (handlerName != null) {
            consumer.accept("HandlerName", PropertyConverter.export(handlerName));
          }

          String handlerSchema = this.getHandlerSchema();
          if (handlerSchema != null) {
            consumer.accept("HandlerSchema", PropertyConverter.export(handlerSchema));
          }

          String inlineHandlerName = this.getInlineHandlerName();
          if (inlineHandlerName != null) {
            consumer.accept("InlineHandlerName", PropertyConverter.export(inlineHandlerName));
          }

          String inlineHandlerSchema = this.getInlineHandlerSchema();
          if (inlineHandlerSchema != null) {
            consumer.accept("InlineHandlerSchema", PropertyConverter.export(inlineHandlerSchema));
          }

          String validatorName = this.getValidatorName();
          if (validatorName != null) {
            consumer.accept("ValidatorName", PropertyConverter.export(validatorName));
          }

          String validatorSchema = this.getValidatorSchema();
          if (validatorSchema != null) {
            consumer.accept("ValidatorSchema", PropertyConverter.export(validatorSchema));
          }

        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          // This delegates to the static overload with this element as the target.
          importProperties(this, _properties);
        }
      }
    }
  }
}
