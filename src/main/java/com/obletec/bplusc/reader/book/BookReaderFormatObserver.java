/*
 * Receives slider changes from the custom-format view. Every callback follows the same order: it
 * stores the percent and converted value on the reader, applies the value through the reader's
 * setter, then saves the percent to the preferences. Each change is persisted immediately,
 * independently of the others.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.preferences.ReaderPreferences;

class BookReaderFormatObserver implements ReaderUserDefinedFormatView.ReaderUserDefinedFormatObserver
{
    final BookReader reader;

    BookReaderFormatObserver(BookReader reader)
    {
        this.reader = reader;
    }

    public void onLineSpaceChanged(int percent, float value)
    {
        reader.mLinePercent = percent;
        reader.mLineSpace = value;
        reader.setLineSpace(value);

        // Only the percent is written to the preferences; save() runs after every change.
        ReaderPreferences.setLinePercent(percent);
        ReaderPreferences.save();
    }

    public void onParagraphSpaceChanged(int percent, float value)
    {
        reader.mParagraphPercent = percent;
        reader.mParaSpace = value;
        reader.setParagraphSpace(value);

        ReaderPreferences.setParagraphPercent(percent);
        ReaderPreferences.save();
    }

    public void onVerticalSpaceChanged(int percent, float value)
    {
        reader.mVerticalPercent = percent;
        reader.mVerticalSpace = value;
        reader.setVerticalSpace(value);

        ReaderPreferences.setVerticalPercent(percent);
        ReaderPreferences.save();
    }

    public void onHorizontalSpaceChanged(int percent, float value)
    {
        reader.mHorizontalPercent = percent;
        reader.mHorizontalSpace = value;
        reader.setHorizontalSpace(value);

        ReaderPreferences.setHorizontalPercent(percent);
        ReaderPreferences.save();
    }
	
}
