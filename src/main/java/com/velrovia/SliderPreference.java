/*
 * Preference row that shows a seek bar from 0 to 100 with optional min and max labels, and stores
 * the position as an int. The starting value comes through onGetDefaultValue and
 * onSetInitialValue, and onBindView moves the bar to that progress. Each drag by the user writes
 * the new value straight to storage.
 */
package com.velrovia;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import astro.geo.MathUtil;

public class SliderPreference extends Preference implements OnSeekBarChangeListener {
    public String minText, maxText;
    /**
     * Last known position, which onBindView uses to place the thumb.
     */
    public int progress = 0;

    public SliderPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.slider_preference);
    }

    public SliderPreference(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor with the platform preference style, which is
        // where the labels are read.
        this(context, attrs, android.R.attr.preferenceStyle);
        setWidgetLayoutResource(R.layout.slider_preference);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.slider_preference);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderPreference, defStyle, 0);
        // Index 1 holds the min label and index 0 the max label, matching the order in
        // R.styleable.SliderPreference.
        minText = a.getString(1);
        maxText = a.getString(0);
        a.recycle();
    }

    @Override
    public void onBindView(View view) {
       super.onBindView(view);
       if (minText != null) ((TextView)view.findViewById(R.id.min)).setText(minText);
       if (maxText != null) ((TextView)view.findViewById(R.id.max)).setText(maxText);
       SeekBar bar = (SeekBar)view.findViewById(R.id.slider);
       bar.setMax(100);
       bar.setProgress(progress);
       bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // Out-of-range XML defaults are clamped, so a default of 150 becomes 100.
        return MathUtil.clamp(a.getInt(index, 0), 0, 100);
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue false, the default is written out; otherwise a stored int wins and the
        // default only covers a missing value.
        progress = defaultValue == null ? 0 : (Integer)defaultValue;
        if (!restoreValue) {
            persistInt(progress);
        } else {
            progress = getPersistedInt(progress);
        }
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
       // Only user moves are stored; the setProgress call in onBindView reports fromUser as false
       // and writes nothing back.
       if (fromUser) {
          this.progress = progress;
          persistInt(progress);
       }       
    }
    public void onStartTrackingTouch(SeekBar bar) { /* no-op */ }
    public void onStopTrackingTouch(SeekBar bar) { /* no-op */ }
}
