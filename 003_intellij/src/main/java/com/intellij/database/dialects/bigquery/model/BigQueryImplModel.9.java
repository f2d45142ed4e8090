package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * BigQuery model whose element classes are nested by containment: root, database, schema, then its
 * objects.
 */
final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  /**
   * Root element with fixed defaults: the DBMS is BigQuery, not outdated, and no server version.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {
    private int myHashCode;

    /**
     * _PROPERTIES and _DEFAULTS are parallel arrays: the default at index i belongs to the
     * property at index i. Keep both in the same order when adding or removing a property.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = {LightRoot.DBMS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION};
    static final Object[] _DEFAULTS = {Dbms.BIGQUERY, false, null};
    /**
     * Null here rather than an empty array; this element kind declares no references.
     */
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {
      private int myHashCode;
      /**
       * Starts as NO_NAME, the same value listed in _DEFAULTS. Export treats that value as
       * "unset".
       */
      @NotNull
      private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Seven properties, matched one to one by the seven entries of _DEFAULTS below.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = {LightDatabase.CURRENT, LightDatabase.NAME,
        LightDatabase.NAME_QUOTED, LightDatabase.NAME_SCRIPTED, LightDatabase.NAME_SURROGATE,
        LightDatabase.OUTDATED, LightDatabase.SUBSTITUTED};
      static final Object[] _DEFAULTS = {false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {
        private int myHashCode;
        @NotNull
        private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = {false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends BaseModel.LightBaseRegularElement implements BigQueryMatView {

          private static void $$$reportNull$$$0(int i) {
            String s;
            // Indices 14 and 16 to 20 name a parameter, so they get the three-slot "Argument"
            // message. Every other index names a method whose result was null.
            switch (i) {
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
              default:
                s = "@NotNull method %s.%s must not return null";
                break;
            }
            // The slot count must match the placeholders in the chosen format: three for parameter
            // messages (name, class, method) and two for return messages (class, method).
            int i1;
            switch (i) {
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                i1 = 3;
                break;
              default:
                i1 = 2;
                break;
            }
            Object[] os = new Object[i1];
            switch (i) {
              case 14:
                os[0] = "errors";
                break;
              case 16:
                os[0] = "name";
                break;
              case 17:
                os[0] = "consumer";
                break;
              case 18:
              case 20:
                os[0] = "_properties";
                break;
              case 19:
                os[0] = "_obj";
                break;
              default:
                os[0] = "com/intellij/database/dialects/bigquery/model/BigQueryImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
                break;
            }
            // For return messages the second slot is the method name. For parameter messages the
            // class name goes here and the method name goes into the third slot.
            switch (i) {
              case 1:
                os[1] = "getFamilyKinds";
                break;
              case 2:
                os[1] = "getFamilies";
                break;
              case 3:
                os[1] = "getIndices";
                break;
              case 4:
                os[1] = "getKeys";
                break;
              case 5:
                os[1] = "getForeignKeys";
                break;
              case 6:
                os[1] = "getChecks";
                break;
              case 7:
                os[1] = "getColumns";
                break;
              case 8:
              case 11:
                os[1] = "identity";
                break;
              case 9:
                os[1] = "getPredecessors";
                break;
              case 10:
                os[1] = "calculateDisplayOrder";
                break;
              case 12:
                os[1] = "getDisplayName";
                break;
              case 13:
                os[1] = "getErrors";
                break;
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                os[1] = "com/intellij/database/dialects/bigquery/model/BigQueryImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
                break;
              case 15:
                os[1] = "getName";
                break;
              case 21:
                os[1] = "getMetaObject";
                break;
              default:
                os[1] = "getKind";
                break;
            }
            switch (i) {
              case 14:
                os[2] = "setErrors";
                break;
              case 16:
                os[2] = "setName";
                break;
              case 17:
                os[2] = "exportProperties";
                break;
              case 18:
              case 19:
              case 20:
                os[2] = "importProperties";
                break;
              default:
                break;
            }
            String s1 = String.format(s, os);
            RuntimeException e;
            // A null argument is the caller's error, so it becomes IllegalArgumentException. A
            // null result is reported as IllegalStateException.
            switch (i) {
              case 14:
              case 16:
              case 17:
              case 18:
              case 19:
              case 20:
                e = new IllegalArgumentException(s1);
                break;
              default:
                e = new IllegalStateException(s1);
                break;
            }
            throw e;
          }
        }

        /**
         * Routine element. It keeps no link to its schema or database, so getParent,
         * getParentFamily, getDatabase and getSchema all return null, and callers must handle
         * that.
         */
        static final class LightRoutine extends BaseModel.LightBaseRegularElement implements BigQueryRoutine {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind kind = ObjectKind.ROUTINE;
            if (kind == null) {
              $$$reportNull$$$0(0);
            }
            return kind;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingFamily<BigQueryRoutine> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public BigQuerySchema getSchema() {
            return null;
          }

          /**
           * Declares ARGUMENT as the only child kind. Yet getFamilies is empty and getArguments
           * returns the shared NullFamily, so a light routine never holds arguments.
           */
          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            List<ObjectKind> list = Collections.singletonList(ObjectKind.ARGUMENT);
            if (list == null) {
              $$$reportNull$$$0(1);
            }
            return list;
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            List<? extends ModFamily<? extends BasicModElement>> list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(2);
            }
            return list;
          }

          /**
           * Cached hash value. It stays 0 until something stores one.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          /**
           * Raw cast of the shared NullFamily singleton. Every light routine returns the same
           * instance.
           */
          @Override
          @NotNull
          public ModPositioningNamingFamily<BigQueryArgument> getArguments() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(3);
            }
            return (ModPositioningNamingFamily) family;
          }

          @Override
          @Nullable
          public String getRealName() {
            return BigQueryGeneratedModelUtil.getRealName(this);
          }

          @Override
          @Nullable
          public String getNaturalName() {
            return BigQueryGeneratedModelUtil.getNaturalName(this);
          }

          /**
           * The no-argument form is identity with surrogate names included.
           */
          @Override
          @NotNull
          public String identity() {
            String s = identity(true);
            if (s == null) {
              $$$reportNull$$$0(4);
            }
            return s;
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            JBIterable predecessors = BigQueryGeneratedModelUtil.getPredecessors((BasicElement) this);
            if (predecessors == null) {
              $$$reportNull$$$0(5);
            }
            return predecessors;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return BigQueryGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String s = BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement) this);
            if (s == null) {
              $$$reportNull$$$0(6);
            }
            return s;
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            String s = BigQueryGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
            if (s == null) {
              $$$reportNull$$$0(7);
            }
            return s;
          }

          @NotNull
          public String getDisplayName() {
            String displayName = BigQueryGeneratedModelUtil.getDisplayName(this);
            if (displayName == null) {
              $$$reportNull$$$0(8);
            }
            return displayName;
          }

          @Override
          public boolean isInvalid() {
            return BigQueryGeneratedModelUtil.isInvalid(this);
          }

          @Override
          public void setInvalid(boolean invalid) {
            BigQueryGeneratedModelUtil.setInvalid(this, invalid);
          }

          @Override
          public boolean isObfuscated() {
            return BigQueryGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean obfuscated) {
            BigQueryGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return BigQueryGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            BigQueryGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          @Override
          @NotNull
          public List<SourceError> getErrors() {
            List errors = BigQueryGeneratedModelUtil.getErrors(this);
            if (errors == null) {
              $$$reportNull$$$0(9);
            }
            return errors;
          }

          /**
           * Passes the list on to BigQueryGeneratedModelUtil without copying it here.
           */
          @Override
          public void setErrors(@NotNull List<SourceError> errors) {
            if (errors == null) {
              $$$reportNull$$$0(10);
            }
            BigQueryGeneratedModelUtil.setErrors(this, errors);
          }

          /**
           * Arrays.asList wraps the array in a fixed-size list, so later add or remove calls on
           * the stored list would throw. A null array throws NullPointerException before any error
           * is stored.
           */
          public void setErrors(SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }

          @Override
          public boolean isAutoCreated() {
            return BigQueryGeneratedModelUtil.getAutoCreated(this);
          }

          // Packed flags: name surrogate (bit 6), name scripted (5), name quoted (4), outdated (3),
          // deterministic (2) and the routine kind in bits 0-1
          private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                           PropertyConverter.prepareCompact(PropertyConverter.compactEnum(DasRoutine.Kind.NONE), 0, 3));
          /**
           * Every name goes through deduplicate, both at construction and in setName, so stored
           * names are always the deduplicated form.
           */
          @NotNull
          private String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

          /**
           * Reads the field once into a local, so the null check and the return see the same
           * value.
           */
          @Override
          @NotNull
          public String getName() {
            String myName = this.myName;
            if (myName == null) {
              $$$reportNull$$$0(11);
            }
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            if (name == null) {
              $$$reportNull$$$0(12);
            }
            // Checked after the null check and before any write, on every setter. A frozen element
            // is never partly changed.
            checkFrozen();
            myName = BigQueryImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          /**
           * Only the bit under mask 64 changes; the other flags and the routine kind keep their
           * bits.
           */
          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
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
            myComment = BigQueryImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
          }

          /**
           * Zero is both the default and the "not set" value: export skips 0 and import restores 0
           * when the key is missing.
           */
          private int mySourceTextLength = 0;

          @Override
          public int getSourceTextLength() {
            return mySourceTextLength;
          }

          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            mySourceTextLength = sourceTextLength;
          }

          @Override
          @NotNull
          public DasRoutine.Kind getRoutineKind() {
            DasRoutine.Kind kind = (DasRoutine.Kind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3),
                                                                                   DasRoutine.Kind.class);
            if (kind == null) {
              $$$reportNull$$$0(13);
            }
            return kind;
          }

          /**
           * The kind occupies mask 3 (bits 0 and 1), so only four compact kind values fit without
           * widening the field and moving the flag bits.
           */
          @Override
          public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
            if (routineKind == null) {
              $$$reportNull$$$0(14);
            }
            checkFrozen();
            // Writes only bits 0 and 1 of _compact0; the five flags above them are preserved.
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(routineKind), 0, 3);
          }

          @Nullable
          private String myLanguage = null;

          @Override
          @Nullable
          public String getLanguage() {
            return myLanguage;
          }

          @Override
          public void setLanguage(@Nullable String language) {
            checkFrozen();
            myLanguage = BigQueryImplModel.deduplicateNullable(language);
          }

          @Override
          public boolean isDeterministic() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setDeterministic(boolean deterministic) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(deterministic), 2, 4);
          }

          @Nullable
          private String myLibrary = null;

          @Override
          @Nullable
          public String getLibrary() {
            return myLibrary;
          }

          @Override
          public void setLibrary(@Nullable String library) {
            checkFrozen();
            myLibrary = BigQueryImplModel.deduplicateNullable(library);
          }

          /**
           * Always false, which matches the empty getFamilies.
           */
          public boolean hasChildren() {
            return false;
          }

          /**
           * Emits only values that differ from _DEFAULTS, in the fixed order Name through Library.
           * A freshly created routine exports nothing.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) {
              $$$reportNull$$$0(15);
            }
            String name = getName();
            // NO_NAME is the default, so it is not written. Import turns a missing "Name" back
            // into NO_NAME.
            if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) {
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
            DasRoutine.Kind routineKind = getRoutineKind();
            // NONE is the default kind and is left out like every other default.
            if (routineKind != null && !BigQueryImplModel.eq(routineKind, DasRoutine.Kind.NONE)) {
              consumer.accept("RoutineKind", PropertyConverter.export(routineKind));
            }
            String language = getLanguage();
            if (language != null) {
              consumer.accept("Language", PropertyConverter.export(language));
            }
            boolean deterministic = isDeterministic();
            if (deterministic) {
              consumer.accept("Deterministic", PropertyConverter.export(deterministic));
            }
            String library = getLibrary();
            if (library != null) {
              consumer.accept("Library", PropertyConverter.export(library));
            }
          }

          /**
           * Delegates to the static form, which also serves any BigQueryRoutine, not just this
           * class.
           */
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(16);
            }
            importProperties(this, _properties);
          }

          /**
           * Sets every property, not only the keys present. A key missing from the map resets that
           * property to its default, so importing replaces the whole state rather than merging
           * into it. The export keys and the defaults used here must stay in step with
           * exportProperties and _DEFAULTS, or a round trip changes values.
           */
          static void importProperties(@NotNull BigQueryRoutine _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(17);
            }
            if (_properties == null) {
              $$$reportNull$$$0(18);
            }
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String sourceTextLength = _properties.get("SourceTextLength");
            String routineKind = _properties.get("RoutineKind");
            String language = _properties.get("Language");
            String deterministic = _properties.get("Deterministic");
            String library = _properties.get("Library");
            // All writes go through the public setters, so each value gets the same checkFrozen
            // and deduplicate handling as a direct call.
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            // Parsed by importInt. A non-numeric value fails here, after the earlier properties
            // have already been set.
            _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
            _obj.setRoutineKind(routineKind != null ? PropertyConverter.importDasRoutineKind(routineKind) : DasRoutine.Kind.NONE);
            _obj.setLanguage(language != null ? PropertyConverter.importString(language) : null);
            _obj.setDeterministic(deterministic != null ? PropertyConverter.importBoolean(deterministic) : false);
            _obj.setLibrary(library != null ? PropertyConverter.importString(library) : null);
          }

          /**
           * Sorted by property name. _DEFAULTS below follows the same order: COMMENT→null,
           * DETERMINISTIC→false, … ROUTINE_KIND→NONE, SOURCE_TEXT_LENGTH→0.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = {
            LightRoutine.COMMENT,
            LightRoutine.DETERMINISTIC,
            LightRoutine.LANGUAGE,
            LightRoutine.LIBRARY,
            LightRoutine.NAME,
            LightRoutine.NAME_QUOTED,
            LightRoutine.NAME_SCRIPTED,
            LightRoutine.NAME_SURROGATE,
            LightRoutine.OUTDATED,
            LightRoutine.ROUTINE_KIND,
            LightRoutine.SOURCE_TEXT_LENGTH
          };
          /**
           * Eleven entries, one per entry of _PROPERTIES. They must match the fallbacks used in
           * importProperties and the skip checks in exportProperties.
           */
          static final Object[] _DEFAULTS = {
            null,
            false,
            null,
            null,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            false,
            DasRoutine.Kind.NONE,
            0
          };
          static final long _INTERNAL = 5L;
          /**
           * Null; a routine declares no references.
           */
          static final BasicMetaReference<BigQueryRoutine, ?>[] _REFERENCES = null;
        }
      }
    }
  }
}
