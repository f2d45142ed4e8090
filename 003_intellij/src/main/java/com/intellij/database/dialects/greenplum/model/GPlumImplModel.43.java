package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAccessMethodType;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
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
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts the given storage to ModelTextStorage. Any other storage type fails with a
   * ClassCastException when the model is built.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, (storage) -> new GPlumImplModel((ModelTextStorage) storage)
  );

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;

    /**
     * Matched by position with _DEFAULTS below: DATE_STYLE null, DBMS GREENPLUM, GRANTS no grants,
     * OUTDATED false, SERVER_VERSION null, STARTUP_TIME 0L, TIME_ZONES empty map.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES,
    };

    static final Object[] _DEFAULTS = {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap(),
    };

    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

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
        Long.MIN_VALUE,
      };

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = {
        TABLESPACE_REF,
      };

      static final class LightAccessMethod extends LightBaseRegularElement implements GPlumAccessMethod {
        @NotNull
        @Override
        public ObjectKind getKind() {
          return ObjectKind.ACCESS_METHOD;
        }

        @Nullable
        @Override
        public Database getParent() {
          return null;
        }

        @Nullable
        @Override
        public ModNamingIdentifyingFamily<GPlumAccessMethod> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
          return null;
        }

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

        private int myHashCode;

        protected void setStoredHashCode(int hashCode) {
          this.myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return this.myHashCode;
        }

        @Nullable
        @Override
        public String getRealName() {
          return GPlumGeneratedModelUtil.getRealName(this);
        }

        @Nullable
        @Override
        public String getNaturalName() {
          return GPlumGeneratedModelUtil.getNaturalName(this);
        }

        @NotNull
        @Override
        public String identity() {
          // The plain identity includes the surrogate part.
          String id = identity(true);
          return id;
        }

        @NotNull
        @Override
        public Iterable<? extends BasicElement> getPredecessors() {
          JBIterable<? extends BasicElement> predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
          return predecessors;
        }

        @Override
        public boolean isElementSurrogate() {
          return GPlumGeneratedModelUtil.isElementSurrogate(this);
        }

        @NotNull
        public String calculateDisplayOrder() {
          return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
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
         * Long.MIN_VALUE marks an object id that was never set, and exportProperties skips it.
         */
        private long myObjectId = Long.MIN_VALUE;;
        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          checkFrozen();
          this.myObjectId = objectId;
        }

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);;
        @Override
        @NotNull
        public String getName() {
          return myName;
        }

        @Override
        public void setName(@NotNull String name) {
          checkFrozen();
          this.myName = GPlumImplModel.deduplicate(name);
        }

        // packs the name flags, the outdated flag and the access method type
        private byte _compact0 = (byte) (
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 0x10) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 0x8) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4) |
          PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 0x2) |
          PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgAccessMethodType.UNKNOWN), 0, 0x1)
        );
        /**
         * The five flags and the type share one byte. Name surrogate uses mask 0x10, name scripted
         * 0x8, name quoted 0x4, outdated 0x2 and the access method type 0x1. Together they fill
         * the low five bits and leave 0xE0 free, so any new packed property needs a shift and mask
         * that overlap none of these.
         */
        @Override
        public boolean isNameSurrogate() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          // applyCompact rewrites only the bits under the given mask. The shift and mask here must
          // match the getter and the field initializer, or the flag is read back from a different
          // bit.
          this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 0x10);
        }

        @Override
        public boolean isNameScripted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
        }

        @Override
        public void setNameScripted(boolean nameScripted) {
          checkFrozen();
          this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(nameScripted), 3, 0x8);
        }

        @Override
        public boolean isNameQuoted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
        }

        @Override
        public void setNameQuoted(boolean nameQuoted) {
          checkFrozen();
          this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 0x4);
        }

        @Nullable
        private String myComment = null;;
        @Override
        @Nullable
        public String getComment() {
          return myComment;
        }

        @Override
        public void setComment(@Nullable String comment) {
          checkFrozen();
          this.myComment = GPlumImplModel.deduplicateNullable(comment);
        }

        @Override
        public boolean isOutdated() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
        }

        @Override
        public void setOutdated(boolean outdated) {
          checkFrozen();
          this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactBoolean(outdated), 1, 0x2);
        }

        private long myStateNumber = 0L;;
        @Override
        public long getStateNumber() {
          return myStateNumber;
        }

        @Override
        public void setStateNumber(long stateNumber) {
          checkFrozen();
          this.myStateNumber = stateNumber;
        }

        /** @see GPlumAccessMethod#getHandler() */
        @Nullable
        private String myHandler = null;;
        @Override
        @Nullable
        public String getHandler() {
          return myHandler;
        }

        @Override
        public void setHandler(@Nullable String handler) {
          checkFrozen();
          this.myHandler = GPlumImplModel.deduplicateNullable(handler);
        }

        /** @see GPlumAccessMethod#getHandlerId() */
        private long myHandlerId = 0L;;
        @Override
        public long getHandlerId() {
          return myHandlerId;
        }

        @Override
        public void setHandlerId(long handlerId) {
          checkFrozen();
          this.myHandlerId = handlerId;
        }

        /** @see GPlumAccessMethod#getType() */
        @NotNull
        @Override
        public PgAccessMethodType getType() {
          // The type sits under mask 0x1 at shift 0 and is decoded through PgAccessMethodType. The
          // getter, the setter and the initializer must all use the same shift, mask and enum
          // class.
          PgAccessMethodType type = (PgAccessMethodType) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 0x1), PgAccessMethodType.class);
          return type;
        }

        @Override
        public void setType(@NotNull PgAccessMethodType type) {
          checkFrozen();
          this._compact0 = (byte) PropertyConverter.applyCompact(this._compact0, PropertyConverter.compactEnum(type), 0, 0x1);
        }

        /** @see GPlumAccessMethod#getHandlerRef() */
        @Nullable
        @Override
        public GPlumRoutine getHandlerRef() {
          return null;
        }

        /**
         * An access method never has children here, and getFamilies is empty as well.
         */
        public boolean hasChildren() {
          return false;
        }

        @Override
        public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
          // A property is written only when it differs from its default. importProperties puts
          // that same default back for any missing key, so an export followed by an import
          // restores every value.
          long objectId = getObjectId();
          if (objectId != Long.MIN_VALUE) {
            consumer.accept("ObjectId", PropertyConverter.export(objectId));
          }

          String name = getName();
          // NO_NAME is the default name and is left out of the export. A name equal to NO_NAME
          // round-trips by being absent.
          if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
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

          String handler = getHandler();
          if (handler != null) {
            consumer.accept("Handler", PropertyConverter.export(handler));
          }
          long handlerId = getHandlerId();
          if (handlerId != 0L) {
            consumer.accept("HandlerId", PropertyConverter.export(handlerId));
          }

          PgAccessMethodType type = getType();
          // UNKNOWN is the default type and is never exported.
          if (type != null &&  !GPlumImplModel.eq(type, PgAccessMethodType.UNKNOWN)) {
            consumer.accept("Type", PropertyConverter.export(type));
          }
        }

        @Override
        public void importProperties(@NotNull Map<String, String> _properties) {
          importProperties(this, _properties);
        }

        /**
         * The keys read here must match the ones written by exportProperties exactly. A renamed
         * key is treated as absent, and the default is used without any error.
         */
        static void importProperties(@NotNull GPlumAccessMethod _obj, @NotNull Map<String, String> _properties) {
          String objectId = _properties.get("ObjectId");
          String name = _properties.get("Name");
          String nameSurrogate = _properties.get("NameSurrogate");
          String nameScripted = _properties.get("NameScripted");
          String nameQuoted = _properties.get("NameQuoted");
          String comment = _properties.get("Comment");
          String outdated = _properties.get("Outdated");
          String stateNumber = _properties.get("StateNumber");
          String handler = _properties.get("Handler");
          String handlerId = _properties.get("HandlerId");
          String type = _properties.get("Type");

          // Each fallback must equal the field's initial value and its entry in _DEFAULTS.
          // Otherwise an element exported with a default value would import as something else.
          _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
          _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
          _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
          _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
          _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
          _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
          _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
          _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
          _obj.setHandler(handler != null ? PropertyConverter.importString(handler) : null);
          _obj.setHandlerId(handlerId != null ? PropertyConverter.importLong(handlerId) : 0L);
          _obj.setType(type != null ? PgGPlumBasePropertyConverter.importPgAccessMethodType(type) : PgAccessMethodType.UNKNOWN);
        }

        /**
         * The entries are kept in name order, and _DEFAULTS is matched by position. Adding or
         * moving a property here means the same change there.
         */
        static final BasicMetaProperty<?>[] _PROPERTIES = {
          COMMENT,
          HANDLER,
          HANDLER_ID,
          NAME,
          NAME_QUOTED,
          NAME_SCRIPTED,
          NAME_SURROGATE,
          OBJECT_ID,
          OUTDATED,
          STATE_NUMBER,
          TYPE,
        };

        /**
         * There is one default per _PROPERTIES entry, matched by index. For example, index 2 is
         * HANDLER_ID with 0L, index 7 is OBJECT_ID with Long.MIN_VALUE and index 10 is TYPE with
         * UNKNOWN.
         */
        static final Object[] _DEFAULTS = {
          null,
          null,
          0L,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          0L,
          PgAccessMethodType.UNKNOWN,
        };

        /**
         * META passes the same literal 14L, so keep the two values equal.
         */
        static final long _INTERNAL = 14L;

        static final BasicMetaReference<GPlumAccessMethod, ?>[] _REFERENCES = {
          HANDLER_REF_REF,
        };

        @NotNull
        @Override
        public BasicMetaObject<GPlumAccessMethod> getMetaObject() {
          return META;
        }

        /**
         * The meta object creates elements with the no-argument constructor and fills them through
         * the static importProperties. An imported element therefore starts from the field
         * initializers before any setter runs.
         */
        static BasicMetaObject<GPlumAccessMethod> META = new BasicMetaObject(
          ObjectKind.ACCESS_METHOD,
          GPlumAccessMethod.class,
          GPlumImplModel.LightRoot.LightDatabase.LightAccessMethod::new,
          GPlumImplModel.LightRoot.LightDatabase.LightAccessMethod::importProperties,
          (BasicMetaProperty[]) _PROPERTIES,
          (BasicMetaReference[]) _REFERENCES,
          _DEFAULTS,
          14L,
          (BasicMetaObject[]) null
        );
        @Override
        public boolean isAutoCreated() {
          return GPlumGeneratedModelUtil.getAutoCreated(this);
        }
      }

      static final class LightForeignDataWrapper extends LightBaseRegularElement implements GPlumForeignDataWrapper {
        @NotNull
        @Override
        public ObjectKind getKind() {
          return ObjectKind.FOREIGN_DATA_WRAPPER;
        }

        @Nullable
        @Override
        public Database getParent() {
          return null;
        }

        @Nullable
        @Override
        public ModNamingIdentifyingFamily<GPlumForeignDataWrapper> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
          return null;
        }

        @NotNull
        @Override
        public List<ObjectKind> getFamilyKinds() {
          return Collections.singletonList(ObjectKind.SERVER);
        }

        @NotNull
        @Override
        public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
          return Collections.emptyList();
        }

        private int myHashCode;

        protected void setStoredHashCode(int hashCode) {
          this.myHashCode = hashCode;
        }

        public int getStoredHashCode() {
          return this.myHashCode;
        }

        @SuppressWarnings("unchecked")
        @NotNull
        @Override
        public ModNamingIdentifyingFamily<GPlumForeignServer> getForeignServers() {
          // Foreign servers always come back as the shared NullFamily cast to this type. No
          // wrapper holds a family of its own.
          ModNamingIdentifyingFamily<GPlumForeignServer> foreignServers = (ModNamingIdentifyingFamily) NullFamily.INSTANCE;
          return foreignServers;
        }

        @Nullable
        @Override
        public String getRealName() {
          return GPlumGeneratedModelUtil.getRealName(this);
        }

        @Nullable
        @Override
        public String getNaturalName() {
          return GPlumGeneratedModelUtil.getNaturalName(this);
        }

        @NotNull
        @Override
        public String identity() {
          String id = identity(true);
          return id;
        }

        @NotNull
        @Override
        public Iterable<? extends BasicElement> getPredecessors() {
          JBIterable<? extends BasicElement> predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
          return predecessors;
        }

        @Override
        public boolean isElementSurrogate() {
          return GPlumGeneratedModelUtil.isElementSurrogate(this);
        }

        @NotNull
        public String calculateDisplayOrder() {
          return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
        }
      }
    }
  }
}
