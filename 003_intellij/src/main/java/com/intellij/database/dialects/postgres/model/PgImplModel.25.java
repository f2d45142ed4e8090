package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  static final class LightRoot extends LightBaseRoot implements PgRoot {
    // packed flags: a boolean in bits 2..4 and a nullable enum in bits 0..3
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                     | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS,
                                                       LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME,
                                                       LightRoot.TIME_ZONES};
    /**
     * Entries match _PROPERTIES by position: DATE_STYLE is null, DBMS is Dbms.POSTGRES, GRANTS has
     * no grants, OUTDATED is false, SERVER_VERSION is null, STARTUP_TIME is 0L and TIME_ZONES is
     * an empty map. Reordering either array without the other pairs properties with the wrong
     * defaults.
     */
    static final Object[] _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false,
                                       null, 0L, Collections.emptyMap()};
    /**
     * No references are declared for the root, so this is null instead of an array.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L,
                                         ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null,
                                         Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private long myStateNumber = 0L;
        static final Object[] _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(),
                                           0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE,
                                           false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends LightBaseRegularElement implements PgMatView {
          // faceless is kept in bit 1 of _compact0
          @Override
          public void setFaceless(boolean faceless) {
            // The check runs before the write, so if it throws, the stored flags stay unchanged.
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 2);
          }

          // system is kept in bit 0 of _compact0
          @Override
          public boolean isSystem() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setSystem(boolean system) {
            checkFrozen();
            // System uses the range (0, 1) and faceless uses (1, 2). These ranges must stay
            // disjoint, or setting one flag would overwrite the other.
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 0, 1);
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
          @Override
          public PgTablespace getTablespace() {
            return null;
          }

          public boolean hasChildren() {
            return false;
          }

          // only values differing from the defaults are exported
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            // Long.MIN_VALUE marks an unset id, so an id of 0 is still exported. Import maps a
            // missing key back to Long.MIN_VALUE, and TablespaceId follows the same rule.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // Both null and NO_NAME are left out. On import a missing Name becomes NO_NAME, so a
            // null name does not come back as null.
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
            int sourceTextLength = getSourceTextLength();
            if (sourceTextLength != 0) {
              consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            }
            List<SourceError> errors = getErrors();
            // Empty lists are omitted and restored on import as Collections.emptyList(). This
            // relies on getErrors and getOptions never returning null.
            if (!errors.isEmpty()) {
              consumer.accept("Errors", PropertyConverter.exportListOfSourceError(errors));
            }
            boolean invalid = isInvalid();
            if (invalid) {
              consumer.accept("Invalid", PropertyConverter.export(invalid));
            }
            List<String> options = getOptions();
            if (!options.isEmpty()) {
              consumer.accept("Options", PropertyConverter.exportListOfString(options));
            }
            long tablespaceId = getTablespaceId();
            if (tablespaceId != Long.MIN_VALUE) {
              consumer.accept("TablespaceId", PropertyConverter.export(tablespaceId));
            }
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            boolean system = isSystem();
            if (system) {
              consumer.accept("System", PropertyConverter.export(system));
            }
            long stateNumber = getStateNumber();
            // A state number of 0 is treated as unset, matching the field initializer and the 0L
            // fallback on import.
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Delegates to the static form so the same mapping applies to any PgMatView, not only
            // this light implementation.
            importProperties(this, _properties);
          }

          // missing properties are reset to their defaults
          static void importProperties(@NotNull PgMatView _obj, @NotNull Map<String, String> _properties) {
            // All keys are read before any setter runs. Every setter is then called, including for
            // keys that are absent, so the import replaces the whole state instead of merging into
            // it.
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String sourceTextLength = _properties.get("SourceTextLength");
            String errors = _properties.get("Errors");
            String invalid = _properties.get("Invalid");
            String options = _properties.get("Options");
            String tablespaceId = _properties.get("TablespaceId");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String system = _properties.get("System");
            String stateNumber = _properties.get("StateNumber");
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
            _obj.setErrors(errors != null ? PropertyConverter.importListOfSourceError(errors) : Collections.emptyList());
            _obj.setInvalid(invalid != null ? PropertyConverter.importBoolean(invalid) : false);
            _obj.setOptions(options != null ? PropertyConverter.importListOfString(options) : Collections.emptyList());
            _obj.setTablespaceId(tablespaceId != null ? PropertyConverter.importLong(tablespaceId) : Long.MIN_VALUE);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setSystem(system != null ? PropertyConverter.importBoolean(system) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
          }

          /**
           * Properties are listed in alphabetical order of name, and _DEFAULTS follows the same
           * order.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {LightMatView.COMMENT, LightMatView.ERRORS, LightMatView.FACELESS,
                                                             LightMatView.INVALID, LightMatView.NAME, LightMatView.NAME_QUOTED,
                                                             LightMatView.NAME_SCRIPTED, LightMatView.NAME_SURROGATE, LightMatView.OBJECT_ID,
                                                             LightMatView.OPTIONS, LightMatView.OUTDATED, LightMatView.OWNER,
                                                             LightMatView.SOURCE_TEXT_LENGTH, LightMatView.STATE_NUMBER, LightMatView.SYSTEM,
                                                             LightMatView.TABLESPACE_ID};
          /**
           * Each default pairs by index with the property at the same position in _PROPERTIES. For
           * example, OBJECT_ID and TABLESPACE_ID both default to Long.MIN_VALUE, and
           * SOURCE_TEXT_LENGTH defaults to 0. Keep these in step with the skip checks in
           * exportProperties and the fallbacks in importProperties, so that a default value is
           * never written and comes back unchanged when read.
           */
          static final Object[] _DEFAULTS = {null, Collections.emptyList(), false, false, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Collections.emptyList(), false, null, 0, 0L, false, Long.MIN_VALUE};
          static final long _INTERNAL = 28846L;
          static final BasicMetaReference<PgMatView, ?>[] _REFERENCES = {LightMatView.TABLESPACE_REF};
        }
      }
    }
  }
}
