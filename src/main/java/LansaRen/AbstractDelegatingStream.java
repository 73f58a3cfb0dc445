/*
 * Wraps a delegate cursor and adds field metadata, per-field handlers and a configurable set of
 * SQL type codes whose type errors are ignored. The constructor reads its settings from the
 * CursorFactory. reset() clears fields, handlers and ignored types, so they stay null until a
 * subclass assigns fields and calls buildFieldHandlers() again. Position and scrolling queries
 * pass straight to the delegate when it implements PositionedCursor or ScrollableCursor, and
 * otherwise return 0 or false.
 */
package LansaRen;

import java.sql.Types;
import java.util.Arrays;

abstract class AbstractDelegatingStream extends AbstractCursor implements PositionedCursor, ScrollableCursor {
    /**
     * Starts false and is set to true only by reset() in this class.
     */
    protected boolean dirty = false;
    protected CursorFactory config;
    protected MetadataSource sourceContext;
    protected PropertyDefinition[] fields;
    protected FieldHandler[] fieldHandlers;
    protected int[] ignoredTypes;
    protected boolean hideCustomerData;

    protected AbstractDelegatingStream(CursorFactory config, CursorOptions options) {
        super(options);
        this.config = config;
        this.sourceContext = this.config.getSourceContext();
        this.hideCustomerData = this.config.getBoolean("HideCustomerDataInExceptions", false);

        // Any failure while reading or parsing the ignoretypeerrors setting is swallowed and
        // leaves ignoredTypes null, so no type is ignored.
        try {
            this.setIgnoredTypes(config.getString("ignoretypeerrors"));
        } catch (Exception ignored) {
        }

    }

    @Override
    public void reset() throws Exception {
        // Clearing ignoredTypes also drops what the constructor read from the configuration, so
        // after reset isIgnoredType returns false for every type until setIgnoredTypes is called
        // again.
        this.dirty = true;
        this.fields = null;
        this.fieldHandlers = null;
        this.ignoredTypes = null;
        super.reset();
    }

    @Override
    public PropertyDefinition[] getFields() throws Exception {
        return this.fields;
    }

    @Override
    public int getFieldCount() {
        // Before fields are set, or after reset(), the count comes from the base cursor instead.
        return this.fields != null ? this.fields.length : super.getFieldCount();
    }

    @Override
    public int getPosition() {
        // Each pass-through checks the delegate's type on every call. A delegate without the
        // interface yields the neutral value: 0 for numbers and false for flags, and setCursor
        // does nothing.
        return this.delegate instanceof PositionedCursor ? ((PositionedCursor)this.delegate).getPosition() : 0;
    }

    @Override
    public int getMaxPosition() throws Exception {
        return this.delegate instanceof PositionedCursor ? ((PositionedCursor)this.delegate).getMaxPosition() : 0;
    }

    @Override
    public boolean isSelected(int action) throws Exception {
        return this.delegate instanceof ScrollableCursor ? ((ScrollableCursor)this.delegate).isSelected(action) : false;
    }

    @Override
    public int getCursor() throws Exception {
        return this.delegate instanceof ScrollableCursor ? ((ScrollableCursor)this.delegate).getCursor() : 0;
    }

    @Override
    public void setCursor(int cursor) throws Exception {
        if (this.delegate instanceof ScrollableCursor) {
            ((ScrollableCursor)this.delegate).setCursor(cursor);
        }

    }

    @Override
    public int getCount() throws Exception {
        return this.delegate instanceof ScrollableCursor ? ((ScrollableCursor)this.delegate).getCount() : 0;
    }

    @Override
    public boolean isEnd() throws Exception {
        return this.delegate instanceof ScrollableCursor ? ((ScrollableCursor)this.delegate).isEnd() : false;
    }

    @Override
    public boolean isEmpty() throws Exception {
        return this.delegate instanceof ScrollableCursor ? ((ScrollableCursor)this.delegate).isEmpty() : false;
    }

    @Override
    public boolean isOpen() {
        return this.delegate instanceof ScrollableCursor ? ((ScrollableCursor)this.delegate).isOpen() : false;
    }

    /**
     * null means no type is ignored and an empty array means every type is ignored. A "*" anywhere
     * wins over codes parsed before it. For example, "12,*" gives an empty array. A blank value
     * gives null, and a code that names no type is skipped.
     */
    public void setIgnoredTypes(String value) {
        this.ignoredTypes = null;
        if (!StringUtils.isBlank(value)) {
            String[] parts = StringUtils.split(value, ',');
            // The array is sized for every part and trimmed at the end; with three parts of which
            // two parse, the three slots shrink to a two-element array.
            int[] types = new int[parts.length];
            int count = 0;

            for(int i = 0; i < parts.length; ++i) {
                String part = parts[i];
                if (part.equals("*")) {
                    // an empty list means every type is ignored
                    this.ignoredTypes = new int[0];
                    return;
                }

                try {
                    types[count] = TypeCodes.parseCode(part);
                    ++count;
                } catch (IllegalArgumentException e) {
                    // skipped: the code names no type
                }
            }
            // If no part parsed, the result is null rather than empty, since an empty array would
            // mean every type is ignored.
            this.ignoredTypes = count == 0 ? null : Arrays.copyOf(types, count);
        }

    }

    protected boolean isIgnoredType(int type) {
        // For example, with ignoredTypes [12, 4], type 4 matches and type 1 does not; the scan is
        // linear over the list.
        if (this.ignoredTypes == null) {
            return false;
        } else if (this.ignoredTypes.length == 0) {
            return true;
        } else {
            for(int ignoredType : this.ignoredTypes) {
                if (ignoredType == type) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Requires fields to be set. Each handler sits at the same index as its field. DATE, TIME and
     * TIMESTAMP use the special handlers and all others the default ones.
     */
    protected void buildFieldHandlers() throws Exception {
        int length = this.fields.length;
        this.fieldHandlers = new FieldHandler[length];

        for(int i = 0; i < length; ++i) {
            PropertyDefinition field = this.fields[i];
            // getType() is compared with java.sql.Types constants, so the field type must be a
            // JDBC type code.
            switch(field.getType()) {
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    this.fieldHandlers[i] = SpecialFieldHandlers.create(this.config, field);
                    break;
                default:
                    this.fieldHandlers[i] = DefaultFieldHandlers.create(this.config, field);
            }
        }

    }
}
