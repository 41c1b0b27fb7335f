/*
 * Stand-in for biz.kasual MaterialNumberPicker: a platform NumberPicker set up by a Builder (range,
 * starting value, labels from a formatter, text colour and size, separator colour).
 */
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    /**
     * Colours the selection separator lines. The platform has no public setter for them, so the
     * divider drawable field is replaced; where the platform denies that access, the lines keep
     * the theme's colour.
     */
    private void setSeparatorColor(int color) {
        try {
            Field divider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(this, new ColorDrawable(color));
            invalidate();
        } catch (NoSuchFieldException | IllegalAccessException | SecurityException e) {
            // left as the theme draws it
        }
    }

    public static class Builder {

        private final Context context;
        private int minValue;
        private int maxValue;
        private Integer defaultValue;
        private Integer separatorColor;
        private Integer textColor;
        private Float textSize;
        private Formatter formatter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        public Builder maxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public Builder defaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public Builder separatorColor(int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        /** Colour of the numbers; applied on API 29 and later, where NumberPicker can set it. */
        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /** Size of the numbers in sp; applied on API 29 and later, where NumberPicker can set it. */
        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder formatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public MaterialNumberPicker build() {
            MaterialNumberPicker picker = new MaterialNumberPicker(context);
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            if (defaultValue != null)
                picker.setValue(defaultValue);
            if (formatter != null) {
                // As displayed values, so that the editable middle slot shows the label too.
                String[] labels = new String[maxValue - minValue + 1];
                for (int i = minValue; i <= maxValue; i++)
                    labels[i - minValue] = formatter.format(i);
                picker.setDisplayedValues(labels);
            }
            if (separatorColor != null)
                picker.setSeparatorColor(separatorColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (textColor != null)
                    picker.setTextColor(textColor);
                if (textSize != null)
                    picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                            context.getResources().getDisplayMetrics()));
            }
            return picker;
        }
    }
}
