package com.intellij.database.dialects.bigquery.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  static final class LightRoot extends BaseModel.LightBaseRoot implements BigQueryRoot {

    /**
     * Each entry pairs with the _DEFAULTS value at the same index, so DBMS defaults to BIGQUERY,
     * OUTDATED to false and SERVER_VERSION to null; the two arrays must be reordered together.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightRoot.DBMS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION};
    static final Object[] _DEFAULTS = new Object[]{Dbms.BIGQUERY, false, null};
    static final BasicMetaReference<BigQueryRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements BigQueryDatabase {

      private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);

      /**
       * Lines up index by index with the seven _DEFAULTS below: CURRENT false, NAME NO_NAME, and
       * the remaining flags false.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{LightDatabase.CURRENT, LightDatabase.NAME,
        LightDatabase.NAME_QUOTED, LightDatabase.NAME_SCRIPTED, LightDatabase.NAME_SURROGATE,
        LightDatabase.OUTDATED, LightDatabase.SUBSTITUTED};
      static final Object[] _DEFAULTS = new Object[]{false, ModelConsts.NO_NAME, false, false, false, false, false};
      static final BasicMetaReference<BigQueryDatabase, ?>[] _REFERENCES = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements BigQuerySchema {

        private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
        static final Object[] _DEFAULTS = new Object[]{false, null, ModelConsts.NO_NAME, false, false, false, false, false};
        static final BasicMetaReference<BigQuerySchema, ?>[] _REFERENCES = null;

        static final class LightView extends BaseModel.LightBaseRegularElement implements BigQueryView {

          private @NotNull String myName = BigQueryImplModel.deduplicate(ModelConsts.NO_NAME);
          @Override
          public @NotNull String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            this.myName = BigQueryImplModel.deduplicate(name);
          }

          // Boolean flags are packed into _compact0: bit 0 outdated, 1 name quoted, 2 name scripted, 3 name surrogate.
          @Override
          public boolean isNameSurrogate() {
            // Every call here pairs bit position n with the mask 1 << n (3 with 8, 2 with 4, 1
            // with 2, 0 with 1); changing only one of the two reads or overwrites a neighbouring
            // flag.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // The cast is needed because _compact0 is a byte; the four flags use bits 0 to 3, so
            // with quoted and outdated set and the rest clear the field holds 3.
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

          private @Nullable String myComment = null;
          @Override
          public @Nullable String getComment() {
            return this.myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            this.myComment = BigQueryImplModel.deduplicateNullable(comment);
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

          private int mySourceTextLength = 0;
          @Override
          public int getSourceTextLength() {
            return this.mySourceTextLength;
          }

          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            this.mySourceTextLength = sourceTextLength;
          }

          private @Nullable String myExpirationTimestamp = null;
          @Override
          public @Nullable String getExpirationTimestamp() {
            return this.myExpirationTimestamp;
          }

          @Override
          public void setExpirationTimestamp(@Nullable String expirationTimestamp) {
            checkFrozen();
            this.myExpirationTimestamp = BigQueryImplModel.deduplicateNullable(expirationTimestamp);
          }

          private @Nullable String myFriendlyName = null;
          @Override
          public @Nullable String getFriendlyName() {
            return this.myFriendlyName;
          }

          @Override
          public void setFriendlyName(@Nullable String friendlyName) {
            checkFrozen();
            this.myFriendlyName = BigQueryImplModel.deduplicateNullable(friendlyName);
          }

          private @Nullable String myLabels = null;
          @Override
          public @Nullable String getLabels() {
            return this.myLabels;
          }

          @Override
          public void setLabels(@Nullable String labels) {
            checkFrozen();
            this.myLabels = BigQueryImplModel.deduplicateNullable(labels);
          }

          /**
           * A view is a leaf in this model and never reports children.
           */
          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            String name = getName();
            // The name is compared against NO_NAME with eq, so a view that was never named
            // produces no "Name" entry at all.
            if (name != null && !BigQueryImplModel.eq(name, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(name));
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
            int sourceTextLength = getSourceTextLength();
            // A length of zero is treated as unset and left out. Negative values are written as
            // they are, because the setter does not check the range.
            if (sourceTextLength != 0) consumer.accept("SourceTextLength", PropertyConverter.export(sourceTextLength));
            String expirationTimestamp = getExpirationTimestamp();
            if (expirationTimestamp != null) consumer.accept("ExpirationTimestamp", PropertyConverter.export(expirationTimestamp));
            String friendlyName = getFriendlyName();
            if (friendlyName != null) consumer.accept("FriendlyName", PropertyConverter.export(friendlyName));
            String labels = getLabels();
            if (labels != null) consumer.accept("Labels", PropertyConverter.export(labels));
          }
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            importProperties(this, _properties);
          }
          static void importProperties(@NotNull BigQueryView _obj, @NotNull Map<String, String> _properties) {
                  // All keys are read before any setter runs. Every property is then assigned, so
                  // a key that is absent resets that property to its default rather than keeping
                  // the current value.
                  String name = _properties.get("Name");
                  String nameSurrogate = _properties.get("NameSurrogate");
                  String nameScripted = _properties.get("NameScripted");
                  String nameQuoted = _properties.get("NameQuoted");
                  String comment = _properties.get("Comment");
                  String outdated = _properties.get("Outdated");
                  String sourceTextLength = _properties.get("SourceTextLength");
                  String expirationTimestamp = _properties.get("ExpirationTimestamp");
                  String friendlyName = _properties.get("FriendlyName");
                  String labels = _properties.get("Labels");
                  // Each setter calls checkFrozen before it changes anything, so importing into a
                  // frozen view goes through the same check as a single property change.
                  _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
                  _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
                  _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
                  _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
                  _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
                  _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
                  _obj.setSourceTextLength(sourceTextLength != null ? PropertyConverter.importInt(sourceTextLength) : 0);
                  _obj.setExpirationTimestamp(expirationTimestamp != null ? PropertyConverter.importString(expirationTimestamp) : null);
                  _obj.setFriendlyName(friendlyName != null ? PropertyConverter.importString(friendlyName) : null);
                  _obj.setLabels(labels != null ? PropertyConverter.importString(labels) : null);
          }
          /**
           * The properties are listed alphabetically, and _DEFAULTS must follow the same order:
           * COMMENT, EXPIRATION_TIMESTAMP, FRIENDLY_NAME and LABELS are null, NAME is NO_NAME, the
           * four flags are false and SOURCE_TEXT_LENGTH is 0.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.COMMENT,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.EXPIRATION_TIMESTAMP,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.FRIENDLY_NAME,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.LABELS,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME_QUOTED,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME_SCRIPTED,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.NAME_SURROGATE,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.OUTDATED,
            BigQueryImplModel.LightRoot.LightDatabase.LightSchema.LightView.SOURCE_TEXT_LENGTH};
          /**
           * These defaults must match the skip conditions in exportProperties and the fallbacks in
           * importProperties, or round trips will drop or invent values.
           */
          static final Object[] _DEFAULTS = new Object[]{null, null, null, null, ModelConsts.NO_NAME, false, false, false, false, 0};
          static final long _INTERNAL = 3L;
          static final BasicMetaReference<BigQueryView, ?>[] _REFERENCES = null;
        }
      }
    }
  }
}
