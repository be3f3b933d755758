/*
 * A settings panel of four seek bars (line, paragraph, vertical and horizontal spacing) that snaps
 * each released bar to the nearest multiple of ten and reports that progress together with the
 * spacing value it maps to. Progress becomes a level from 0 to 10, interpolated linearly between a
 * per-type minimum and maximum. Those bounds are fixed floats for line and paragraph spacing and
 * pixel dimension resources for vertical and horizontal spacing. The static helpers convertToValue
 * and getDefaultPercent need no instance. The constructor inflates the layout and wires the
 * listeners, and clear() drops every reference.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.app.ResourceConfig;

public class ReaderUserDefinedFormatView extends RelativeLayout {

    /**
     * Type indexes passed to convertToValue and getDefaultPercent to pick a min/max pair; any
     * other value leaves both bounds at 0, so the result is 0.
     */
    public static final int USER_DEFINED_LINE = 0;
    public static final int USER_DEFINED_PARAGRAPH = USER_DEFINED_LINE + 1;
    public static final int USER_DEFINED_VERTICAL = USER_DEFINED_PARAGRAPH + 1;
    public static final int USER_DEFINED_HORIZONTAL = USER_DEFINED_VERTICAL + 1;

    public static final float STANDARD_LINE_SPACE = 1.34f;

    /**
     * The paragraph presets fall exactly on levels 2, 4 and 6, since each paragraph step is 0.1.
     */
    public static final float STANDARD_PARAGRAPH_SPACE = 0.4f;

    public static final float COMPACT_LINE_SPACE = 1.14f;

    public static final float COMPACT_PARAGRAPH_SPACE = 0.2f;

    public static final float LOOSE_LINE_SPACE = 1.54f;

    public static final float LOOSE_PARAGRAPH_SPACE = 0.6f;

    /**
     * Bounds of the linear mapping; with ten steps, one line-space level is worth (1.94 - 1.0) /
     * 10 = 0.094 and one paragraph level is worth 0.1.
     */
    private static final float MAX_LINE_SPACE = 1.94f;
    private static final float MAX_PARAGRAPH_SPACE = 1.0f;
    private static final float MIN_LINE_SPACE = 1.0f;
    private static final float MIN_PARAGRAPH_SPACE = 0.0f;

    public interface ReaderUserDefinedFormatObserver {
        public void onLineSpaceChanged(int level, float value);
        public void onParagraphSpaceChanged(int level, float value);
        public void onVerticalSpaceChanged(int level, float value);
        public void onHorizontalSpaceChanged(int level, float value);
    }

    /**
     * Single receiver of snapped changes; while null, a release only moves the bar.
     */
    ReaderUserDefinedFormatObserver mObserver;
    
    SeekBar mLineSeekBar;
    SeekBar mParagraphSeekBar;
    SeekBar mVerticalSeekBar;
    SeekBar mHorizontalSeekBar;
    
    /**
     * Used to read the vertical and horizontal bounds from resources.
     */
    Context mContext;
    
    /**
     * Acts only when the user lets go: progress is snapped, written back, converted and reported.
     * The first observer argument is the snapped progress (0–100), not the 0–10 level. Example:
     * releasing at 33 gives 30, level 3 and 1.0 + 0.094 × 3 = 1.282.
     */
    private SeekBar.OnSeekBarChangeListener mLineListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress % 10 != 0) {
                progress = convertToTenLevel(progress);
                // setProgress reaches only onProgressChanged, which is empty, so writing back does
                // not re-enter this method.
                mLineSeekBar.setProgress(progress);
            }

            float value = convertToValue(mContext, USER_DEFINED_LINE, progress);

            if (mObserver != null) {
                mObserver.onLineSpaceChanged(progress, value);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    
    /**
     * Same snap-and-report sequence as the line listener, over the 0.0–1.0 paragraph range.
     */
    private SeekBar.OnSeekBarChangeListener mParagraphListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress % 10 != 0) {
                progress = convertToTenLevel(progress);

                mParagraphSeekBar.setProgress(progress);
            }

            float value = convertToValue(mContext, USER_DEFINED_PARAGRAPH, progress);

            if (mObserver != null) {
                mObserver.onParagraphSpaceChanged(progress, value);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    
    /**
     * Same sequence; the value is in pixels between the vertical dimension resources.
     */
    private SeekBar.OnSeekBarChangeListener mVerticalListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress % 10 != 0) {
                progress = convertToTenLevel(progress);

                mVerticalSeekBar.setProgress(progress);
            }

            float value = convertToValue(mContext, USER_DEFINED_VERTICAL, progress);

            if (mObserver != null) {
                mObserver.onVerticalSpaceChanged(progress, value);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    
    /**
     * Same sequence, using the horizontal dimension resources.
     */
    private SeekBar.OnSeekBarChangeListener mHorizontalListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (progress % 10 != 0) {
                progress = convertToTenLevel(progress);

                mHorizontalSeekBar.setProgress(progress);
            }

            float value = convertToValue(mContext, USER_DEFINED_HORIZONTAL, progress);

            if (mObserver != null) {
                mObserver.onHorizontalSpaceChanged(progress, value);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Only a Context constructor exists, so the view is built in code rather than inflated from
     * XML with attributes.
     */
    public ReaderUserDefinedFormatView(Context context) {
        super(context);

        mContext = context;

        init();
    }
    
    /**
     * Rounds to the nearest multiple of ten, with halves going up: 4 gives 0, 5 gives 10, 94 gives
     * 90, anything from 95 up gives 100, and negative input gives 0.
     */
    final int convertToTenLevel(int progress) {
        if (progress < 5)
            return 0;

        if (progress < 15)
            return 10;

        if (progress < 25)
            return 20;

        if (progress < 35)
            return 30;

        if (progress < 45)
            return 40;

        if (progress < 55)
            return 50;

        if (progress < 65)
            return 60;

        if (progress < 75)
            return 70;

        if (progress < 85)
            return 80;

        if (progress < 95)
            return 90;

        return 100;
    }

    /**
     * Integer division drops the units digit and the result is clamped to 0–10, so 37 gives 3 and
     * 120 gives 10.
     */
    private static int convertToLevel(int progress) {
        int level = progress / 10;

        if (level > 10)
            return 10;

        if (level < 0)
            return 0;

        return level;
    }
    
    /**
     * Interpolates linearly over eleven levels, with min at level 0 and max at level 10. Only the
     * vertical and horizontal types touch the context, and they read their pixel bounds on every
     * call.
     */
    public static float convertToValue(Context context, int type, int progress) {
        int level = convertToLevel(progress);

        float min = 0f;
        float max = 0f;

        switch (type) {
            case USER_DEFINED_LINE:
                max = MAX_LINE_SPACE;
                min = MIN_LINE_SPACE;
                break;

            case USER_DEFINED_PARAGRAPH:
                max = MAX_PARAGRAPH_SPACE;
                min = MIN_PARAGRAPH_SPACE;
                break;

            case USER_DEFINED_VERTICAL:
                max = context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_max_vertical_space"));
                min = context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_min_vertical_space"));
                break;

            case USER_DEFINED_HORIZONTAL:
                max = context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_max_horizontal_space"));
                min = context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_min_horizontal_space"));
                break;

            default:
                break;

        }

        // Paragraph example: progress 60 gives level 6, and 0 + (1.0 - 0) / 10 × 6 is about 0.6,
        // the loose preset.
        return min + ((max - min) / 10) * level;
    }
    
    /**
     * Inverse of convertToValue on the 0–100 scale, truncated rather than rounded: (1.34 - 1.0) /
     * 0.094 × 10 is about 36.2 and is returned as 36.
     */
    private static int getPercent(float max, float min, float value) {

        float step = (max - min) / 10;

        float percent = (value - min) / step * 10;

        return (int)percent;

    }

    /**
     * Progress, on the 0–100 scale that setDefaultSpaceValues takes, for each type's standard
     * spacing; the paragraph standard 0.4 gives exactly 40, and an unknown type gives 0.
     */
    public static int getDefaultPercent(Context context, int type) {
        int percent = 0;

        switch (type) {
            case USER_DEFINED_LINE:
                percent = getPercent(MAX_LINE_SPACE, MIN_LINE_SPACE, ReaderUserDefinedFormatView.STANDARD_LINE_SPACE);
                break;

            case USER_DEFINED_PARAGRAPH:
                percent = getPercent(MAX_PARAGRAPH_SPACE, MIN_PARAGRAPH_SPACE,
                        ReaderUserDefinedFormatView.STANDARD_PARAGRAPH_SPACE);
                break;

            case USER_DEFINED_VERTICAL:
                percent = getPercent(context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_max_vertical_space")), context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_min_vertical_space")), context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_common_vertical_space")));
                break;

            case USER_DEFINED_HORIZONTAL:
                percent = getPercent(context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_max_horizontal_space")), context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_min_horizontal_space")), context.getResources().getDimension(
                        ResourceConfig.getDimenResource("reader_common_horizontal_space")));
                break;
            default:
                
                break;
        }

        return percent;
    }



    /**
     * Inflates the panel into this view and attaches one listener per bar; all four bar ids must
     * exist in that layout, or the listener calls throw.
     */
    private void init() {
        LayoutInflater mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mlayoutInflater.inflate(ResourceConfig.getLayoutResource("reader_user_defined_format_layout"), this);
        
        mLineSeekBar = (SeekBar)findViewById(ResourceConfig.getIdResource("line_space_seekbar"));
        mParagraphSeekBar = (SeekBar)findViewById(ResourceConfig.getIdResource("paragraph_space_seekbar"));
        mVerticalSeekBar = (SeekBar)findViewById(ResourceConfig.getIdResource("vertical_space_seekbar"));
        mHorizontalSeekBar = (SeekBar)findViewById(ResourceConfig.getIdResource("horizontal_space_seekbar"));
        
        mLineSeekBar.setOnSeekBarChangeListener(mLineListener);
        mParagraphSeekBar.setOnSeekBarChangeListener(mParagraphListener);
        mVerticalSeekBar.setOnSeekBarChangeListener(mVerticalListener);
        mHorizontalSeekBar.setOnSeekBarChangeListener(mHorizontalListener);
    }
    
    /**
     * Empties the view and nulls the bars, so setDefaultSpaceValues has to run before this.
     */
    public void clear() {
        mObserver = null;
        mContext = null;
        mLineSeekBar = null;
        mParagraphSeekBar = null;
        mVerticalSeekBar = null;
        mHorizontalSeekBar = null;
        removeAllViews();
    }

    /**
     * Each argument is a 0–100 progress, snapped to ten before it is set; the observer is not
     * notified, because the listeners act only on touch release.
     */
    public void setDefaultSpaceValues(int defaultLineSpace, int defaultParaSpace, int defaultVerSpace, int defaultHorizontalSpace) {
        mLineSeekBar.setProgress(convertToTenLevel(defaultLineSpace));
        mParagraphSeekBar.setProgress(convertToTenLevel(defaultParaSpace));
        mVerticalSeekBar.setProgress(convertToTenLevel(defaultVerSpace));
        mHorizontalSeekBar.setProgress(convertToTenLevel(defaultHorizontalSpace));
    }
    
    public void setReaderUserDefinedFormatObserver(ReaderUserDefinedFormatObserver observer) {
        mObserver = observer;
    }
}
