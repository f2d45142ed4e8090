package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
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

/**
 * The meta model and reference arrays are built from raw generic types, so the casts into typed
 * fields are unchecked.
 */
@SuppressWarnings("unchecked")
final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The storage passed to the factory is cast to ModelTextStorage, so this meta model works only
   * with that storage type.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES, LightRoot.META, PgModel.class,
    storage -> new PgImplModel((ModelTextStorage)storage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    static final BasicMetaProperty<?>[] _PROPERTIES = {
      DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION, STARTUP_TIME, TIME_ZONES
    };
    /**
     * Matches the seven root properties in order. STARTUP_TIME defaults to 0L and TIME_ZONES to an
     * empty map.
     */
    static final Object[] _DEFAULTS = {
      null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()
    };
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      /**
       * Starts at the shared NO_NAME placeholder, which export treats as no name.
       */
      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
      static final Object[] _DEFAULTS = {
        null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false,
        Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE
      };
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{TABLESPACE_REF};

      static final class LightForeignDataWrapper extends BaseModel.LightBaseRegularElement implements PgForeignDataWrapper {
        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
        private @NotNull List<String> myOptions = (List<String>)immutable(Collections.emptyList());
        static final Object[] _DEFAULTS = {
          null, false, null, null, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0L, null, null
        };
        static final BasicMetaReference<PgForeignDataWrapper, ?>[] _REFERENCES = new BasicMetaReference[]{HANDLER_REF_REF, VALIDATOR_REF_REF};

        static final class LightForeignServer extends BaseModel.LightBaseRegularElement implements PgForeignServer {
          private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
          private @NotNull List<String> myOptions = (List<String>)immutable(Collections.emptyList());
          /**
           * Like the user mapping import, each missing key falls back to the default listed in
           * _DEFAULTS. For example, no "StateNumber" gives 0L and no "Options" gives an empty
           * list.
           */
          static void importProperties(@NotNull PgForeignServer _obj, @NotNull Map<String, String> _properties) {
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
            String type = _properties.get("Type");
            String version = _properties.get("Version");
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
            _obj.setType(type != null ? PropertyConverter.importString(type) : null);
            _obj.setVersion(version != null ? PropertyConverter.importString(version) : null);
            _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
          }
          static final BasicMetaProperty<?>[] _PROPERTIES = {
            COMMENT, FACELESS, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, OWNER, STATE_NUMBER, TYPE, VERSION
          };
          /**
           * Lines up one to one with the 13 entries of _PROPERTIES above. COMMENT maps to null,
           * STATE_NUMBER to 0L and OPTIONS to an empty list.
           */
          static final Object[] _DEFAULTS = {
            null, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0L, null, null
          };
          static final long _INTERNAL = 2132;
          static final BasicMetaReference<PgForeignServer, ?>[] _REFERENCES = null;

          static final class LightUserMapping extends BaseModel.LightBaseRegularElement implements PgUserMapping {
            @Override
            public @NotNull ObjectKind getKind() {
              return ObjectKind.USER_MAPPING;
            }

            @Override
            public @Nullable ForeignServer getParent() {
              return null;
            }

            @Override
            public @Nullable ModNamingIdentifyingFamily<PgUserMapping> getParentFamily() {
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

            /* Stored HashCode */

            private int myHashCode;

            /**
             * Holds a hash code that is set from outside. This class never computes it.
             */
            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            /* Properties */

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
            @NotNull
            public boolean isElementSurrogate() {
              return PgGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            }
            @NotNull
            public String identity(boolean includingSurrogate) {
              return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }
            @NotNull
            public String getDisplayName() {
              return PgGeneratedModelUtil.getDisplayName(this);
            }

            @Override
            public @Nullable String getComment() {
              return PgGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              PgGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            public boolean isAutoCreated() {
              return PgGeneratedModelUtil.getAutoCreated(this);
            }

            /**
             * Four boolean flags share this byte, each given as a bit index and its mask:
             * NameSurrogate is bit 3 (8), NameScripted bit 2 (4), NameQuoted bit 1 (2) and
             * Outdated bit 0 (1). All start false, so the byte starts at 0. A new flag needs an
             * unused bit, and its getter and setter must use the same index and mask.
             */
            private byte _compact0 = (byte)(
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
              // The frozen check comes before the write, so a frozen element is left unchanged
              // when the check rejects the call.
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
              // Names are deduplicated on every set, so equal names across many elements can share
              // one instance.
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
            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }
            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 0, 1);
            }
            private @Nullable String myUser = null;
            @Override
            public @Nullable String getUser() {
              return myUser;
            }
            @Override
            public void setUser(@Nullable String user) {
              checkFrozen();
              // The user may be null, meaning no user is set. Null is also what import falls back
              // to and what export skips.
              myUser = deduplicateNullable(user);
            }
            private @NotNull List<String> myOptions = (List<String>)immutable(Collections.emptyList());
            @Override
            public @NotNull List<String> getOptions() {
              return myOptions;
            }
            @Override
            public void setOptions(@Nullable List<String> options) {
              checkFrozen();
              // The stored list is wrapped by immutable, so the getter hands back a list that
              // callers cannot use to change this element.
              myOptions = (List<String>)immutable(options);
            }
            @Override
            public void setOptions(String... options) {
              // The varargs form goes through the list setter, so it gets the same frozen check
              // and wrapping.
              setOptions(Arrays.asList(options));
            }
            public boolean hasChildren() {
              return false;
            }
            /**
             * Only values that differ from their defaults are exported. This works only because
             * importProperties puts the same defaults back for missing keys, so both sides must
             * agree on keys and defaults.
             */
            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
              long objectId = getObjectId();
              // Long.MIN_VALUE marks an unset object id. It is the default here and in
              // importProperties, so an unset id is never written.
              if (objectId != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(objectId));
              String name = getName();
              // The null test is kept even though the name is marked not null. The NO_NAME
              // placeholder counts as the default and is not exported.
              if (name != null && !eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
              boolean nameSurrogate = isNameSurrogate();
              if (nameSurrogate) consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
              boolean nameScripted = isNameScripted();
              if (nameScripted) consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
              boolean nameQuoted = isNameQuoted();
              if (nameQuoted) consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
              boolean outdated = isOutdated();
              if (outdated) consumer.accept("Outdated", PropertyConverter.export(outdated));
              String user = getUser();
              if (user != null) consumer.accept("User", PropertyConverter.export(user));
              List<String> options = getOptions();
              // An empty option list is the default, so it is left out. Import turns a missing key
              // back into an empty list.
              if (!options.isEmpty()) consumer.accept("Options", PropertyConverter.exportListOfString(options));
            }
            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              // Calls the static form, which the META object also uses as its import function, so
              // both paths behave the same.
              importProperties(this, _properties);
            }
            /**
             * Every property is set. A key missing from the map resets that property to its
             * default rather than keeping the old value. The key strings must match the ones in
             * exportProperties, or stored values are lost on the round trip.
             */
            static void importProperties(@NotNull PgUserMapping _obj, @NotNull Map<String, String> _properties) {
              String objectId = _properties.get("ObjectId");
              String name = _properties.get("Name");
              String nameSurrogate = _properties.get("NameSurrogate");
              String nameScripted = _properties.get("NameScripted");
              String nameQuoted = _properties.get("NameQuoted");
              String outdated = _properties.get("Outdated");
              String user = _properties.get("User");
              String options = _properties.get("Options");
              _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
              _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
              _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
              _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
              _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
              _obj.setUser(user != null ? PropertyConverter.importString(user) : null);
              _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
            }
            static final BasicMetaProperty<?>[] _PROPERTIES = {
              NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, USER
            };
            /**
             * Matched to _PROPERTIES by position, not by name. For example, index 4 pairs
             * OBJECT_ID with Long.MIN_VALUE. Reordering or adding a property means changing both
             * arrays the same way.
             */
            static final Object[] _DEFAULTS = {ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null};
            static final long _INTERNAL = 10;
            static final BasicMetaReference<PgUserMapping, ?>[] _REFERENCES = null;
            /**
             * The user mapping lists no child kinds, which agrees with hasChildren always
             * returning false.
             */
            static BasicMetaObject<PgUserMapping> META = new BasicMetaObject<>(ObjectKind.USER_MAPPING, PgUserMapping.class,
              LightUserMapping::new, LightUserMapping::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);
            @Override
            public @NotNull BasicMetaObject<PgUserMapping> getMetaObject() {
              return META;
            }
          }

          /**
           * User mappings are the only child kind listed for a server. Reading
           * LightUserMapping.META here runs that class's static setup first, so the reference is
           * already set.
           */
          static BasicMetaObject<PgForeignServer> META = new BasicMetaObject<>(ObjectKind.SERVER, PgForeignServer.class,
            LightForeignServer::new, LightForeignServer::importProperties, _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL,
            new BasicMetaObject[]{LightUserMapping.META});
        }
      }
    }
  }
}
