/*
 * Reads a chapter-list XML file from disk into a ChapterListRsp model using an Android pull
 * parser. Each public method walks the top-level events and passes each known container tag to a
 * private handler. Each handler consumes events up to its own closing tag and then attaches what
 * it built to its parent. The handlers nest as volume list, volume, chapter list and chapter, so
 * tags inside a container never reach the outer loop. The two public methods differ only in how
 * they treat the download record count.
 */
package com.obletec.bplusc.presenter.xmlparser;

import android.util.Xml;

import com.obletec.bplusc.presenter.model.ChapterListRsp;
import com.obletec.bplusc.presenter.model.ChapterListRsp_Bookmark;
import com.obletec.bplusc.presenter.model.ChapterListRsp_ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterListRsp_LastestChapter;
import com.obletec.bplusc.presenter.model.ChapterListRsp_VolumnInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each parse creates its own pull parser and streams, so no parse state carries from one call to
 * the next.
 */
public class ChapterListRsp_XMLDataParser {

    /**
     * Created on the first getInstance call; the constructor is private, so this is the only
     * instance the class makes.
     */
    private static ChapterListRsp_XMLDataParser mSelf = null;

    private ChapterListRsp_XMLDataParser() {

    }

    public static ChapterListRsp_XMLDataParser getInstance() {
        if (mSelf == null) {
            mSelf = new ChapterListRsp_XMLDataParser();
        }
        return mSelf;
    }

    /**
     * Returns null when the file cannot be opened or the parser cannot be set up. A failure later
     * in the parse returns the model with only the fields read up to that point.
     */
    public ChapterListRsp getChapterListRsp(String path) {
        XmlPullParser mParse = Xml.newPullParser();
        InputStream mText = null;
        InputStreamReader reader = null;
        String mName = "";
        ChapterListRsp mRsp = null;

        try {
            mText = new FileInputStream(path);
            // No charset is given, so bytes are decoded with the platform default, and an encoding
            // named in the XML declaration has no effect on a Reader input.
            reader = new InputStreamReader(mText);
            mParse.setInput(reader);
            // The first event is START_DOCUMENT, which falls through to the default branch.
            int mType = mParse.getEventType();

            // The model exists only after setup has succeeded, so a null return always means the
            // file was never read.
            mRsp = new ChapterListRsp();

            while (mType != XmlPullParser.END_DOCUMENT) {
                switch (mType) {
                    case XmlPullParser.START_TAG:

                        // Tags are matched by exact, case-sensitive name. A name such as
                        // chapterName inside Bookmark is never seen here because the handler has
                        // already consumed it.
                        mName = mParse.getName();
                        if (mName.equals("Bookmark")) {
                            // The handler returns with the parser on </Bookmark>, and the next()
                            // call at the end of the loop steps past it.
                            handleBookmarkInfo(mParse, mRsp);
                        } else if (mName.equals("LastestChapter")) {
                            handleLastestChapterInfo(mParse, mRsp);
                        } else if (mName.equals("totalRecordCount")) {
                            // nextText leaves the parser on this element's end tag. Empty or
                            // non-numeric text makes Integer.valueOf throw NumberFormatException,
                            // which ends the whole parse through the catch below.
                            String cutRecordCount = mParse.nextText();
                            if (cutRecordCount != null)
                                mRsp.setTotalRecordCount(Integer.valueOf(cutRecordCount));
                        } else if (mName.equals("VolumnInfoList")) {
                            handleVolumnInfoList(mParse, mRsp);
                        } else if (mName.equals("authorID")) {
                            String authorID = mParse.nextText();
                            mRsp.setAuthorID(authorID);
                        } else if (mName.equals("speakerID")) {
                            String speakerID = mParse.nextText();
                            mRsp.setSpeakerID(speakerID);
                        } else if (mName.equals("authorName")) {
                            String authorName = mParse.nextText();
                            mRsp.setAuthorName(authorName);
                        } else if (mName.equals("smallLogo")) {
                            String smallLogo = mParse.nextText();
                            mRsp.setSmallLogo(smallLogo);
                        } else if (mName.equals("bigLogo")) {
                            String bigLogo = mParse.nextText();
                            mRsp.setBigLogo(bigLogo);
                        } else if (mName.equals("description")) {
                            String description = mParse.nextText();
                            mRsp.setDescription(description);
                        }
                        break;
                    // Closing tags at this level carry no data; container closings are consumed by
                    // the handlers.
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                mType = mParse.next();
            }
        } catch (Exception e) {
            // Any exception, whether I/O, XML or number format, is only printed; the partly filled
            // mRsp is still returned.
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (mText != null) {
                try {
                    mText.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return mRsp;
    }

    /**
     * Same walk as getChapterListRsp, but it also reads downloadRecordCount and fills in a default
     * for it after parsing.
     */
    public ChapterListRsp getChapterListRspCache(String path) {
        XmlPullParser mParse = Xml.newPullParser();
        InputStream mText = null;
        InputStreamReader reader = null;
        String mName = "";
        ChapterListRsp mRsp = null;
        // Set only when a downloadRecordCount element was parsed as a number; it drives the
        // fallback after the finally block.
        boolean downLoadRecordCountFlag = false;

        try {
            mText = new FileInputStream(path);
            reader = new InputStreamReader(mText);
            mParse.setInput(reader);
            int mType = mParse.getEventType();

            mRsp = new ChapterListRsp();

            while (mType != XmlPullParser.END_DOCUMENT) {
                switch (mType) {
                    case XmlPullParser.START_TAG:

                        mName = mParse.getName();
                        if (mName.equals("Bookmark")) {
                            handleBookmarkInfo(mParse, mRsp);
                        } else if (mName.equals("LastestChapter")) {
                            handleLastestChapterInfo(mParse, mRsp);
                        } else if (mName.equals("totalRecordCount")) {
                            String cutRecordCount = mParse.nextText();
                            if (cutRecordCount != null) {
                                mRsp.setTotalRecordCount(Integer.valueOf(cutRecordCount));
                            }
                        } else if (mName.equals("downloadRecordCount")) {
                            // A non-numeric value throws before the flag is set. The fallback then
                            // copies the total count into the download count, overwriting nothing.
                            String downLoadRecordCount = mParse.nextText();
                            if (downLoadRecordCount != null) {
                                mRsp.setDownloadRecordCount(Integer.valueOf(downLoadRecordCount));
                                downLoadRecordCountFlag = true;
                            }
                        } else if (mName.equals("VolumnInfoList")) {
                            handleVolumnInfoList(mParse, mRsp);
                        } else if (mName.equals("authorID")) {
                            String authorID = mParse.nextText();
                            mRsp.setAuthorID(authorID);
                        } else if (mName.equals("speakerID")) {
                            String speakerID = mParse.nextText();
                            mRsp.setSpeakerID(speakerID);
                        } else if (mName.equals("authorName")) {
                            String authorName = mParse.nextText();
                            mRsp.setAuthorName(authorName);
                        } else if (mName.equals("smallLogo")) {
                            String smallLogo = mParse.nextText();
                            mRsp.setSmallLogo(smallLogo);
                        } else if (mName.equals("bigLogo")) {
                            String bigLogo = mParse.nextText();
                            mRsp.setBigLogo(bigLogo);
                        } else if (mName.equals("description")) {
                            String description = mParse.nextText();
                            mRsp.setDescription(description);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                mType = mParse.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mText != null) {
                try {
                    mText.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Without an explicit download count, treat every record as downloaded
        if (!downLoadRecordCountFlag && mRsp != null) {
            // For example, a file with totalRecordCount 120 and no downloadRecordCount gives a
            // downloadRecordCount of 120. The null check covers the case where the file could not
            // be opened.
            mRsp.setDownloadRecordCount(mRsp.getTotalRecordCount());
        }

        return mRsp;
    }

    /**
     * Must be called with the parser on the <Bookmark> start tag. It reads chapterID, chapterName,
     * position and chapterSize, and ignores any other child elements, though their own children
     * are still matched by name.
     */
    private void handleBookmarkInfo(XmlPullParser mParse, ChapterListRsp rsp) throws IOException,
            XmlPullParserException {
        ChapterListRsp_Bookmark mBookmark = new ChapterListRsp_Bookmark();
        // nextTag moves to the first child start tag, or to </Bookmark> when the element is empty.
        // It throws if non-whitespace text comes before that tag. For an empty
        // <Bookmark></Bookmark> the loop sees the end tag at once and attaches a bookmark with no
        // fields set.
        mParse.nextTag();
        int mTyp = mParse.getEventType();
        String mName = "";
        while (mTyp != XmlPullParser.END_DOCUMENT) {
            switch (mTyp) {
                case XmlPullParser.START_TAG:
                    mName = mParse.getName();
                    if (mName.equals("chapterID")) {
                        String entry = mParse.nextText();
                        mBookmark.setCatalogID(entry);
                    } else if (mName.equals("chapterName")) {
                        String entry = mParse.nextText();
                        mBookmark.setCatalogName(entry);
                    } else if (mName.equals("position")) {
                        String entry = mParse.nextText();
                        // nextText returns an empty string rather than null for an empty element,
                        // so an empty position element still reaches Integer.valueOf and throws.
                        if (entry != null)
                            mBookmark.setPosition(Integer.valueOf(entry));
                    } else if (mName.equals("chapterSize")) {
                        String entry = mParse.nextText();
                        mBookmark.setChapterSize(entry);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    mName = mParse.getName();
                    if (mName.equals("Bookmark")) {
                        // The bookmark is attached only on its own closing tag. If the document
                        // ends first, the loop exits and rsp gets no bookmark.
                        rsp.setBookmark(mBookmark);
                        return;
                    }
                    break;
                default:
                    break;
            }
            mTyp = mParse.next();
        }
    }

    /**
     * Same pattern as handleBookmarkInfo for the <LastestChapter> element. It writes the model's
     * public fields directly and does no number parsing, so no child value can throw a
     * NumberFormatException here.
     */
    private void handleLastestChapterInfo(XmlPullParser mParse, ChapterListRsp rsp)
            throws IOException, XmlPullParserException {
        ChapterListRsp_LastestChapter mLastestChapter = new ChapterListRsp_LastestChapter();
        mParse.nextTag();
        int mTyp = mParse.getEventType();
        String mName = "";
        while (mTyp != XmlPullParser.END_DOCUMENT) {
            switch (mTyp) {
                case XmlPullParser.START_TAG:
                    mName = mParse.getName();
                    // This handler matches chapterId with a lower-case d, while the bookmark and
                    // chapter handlers match chapterID, so each spelling is read only in its own
                    // element.
                    if (mName.equals("chapterId")) {
                        mLastestChapter.chapterId = mParse.nextText();
                    } else if (mName.equals("volumnName")) {
                        mLastestChapter.volumnName = mParse.nextText();
                    } else if (mName.equals("chapterName")) {
                        mLastestChapter.chapterName = mParse.nextText();
                    } else if (mName.equals("updateTime")) {
                        mLastestChapter.updateTime = mParse.nextText();
                    } else if (mName.equals("chapterSize")) {
                        mLastestChapter.chapterSize = mParse.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    mName = mParse.getName();
                    if (mName.equals("LastestChapter")) {
                        rsp.setLastestChapter(mLastestChapter);
                        return;
                    }
                    break;
                default:
                    break;
            }
            mTyp = mParse.next();
        }
    }

    /**
     * Must be called on the <VolumnInfoList> start tag. It collects one entry per VolumnInfo child
     * in document order and sets the list on rsp only at </VolumnInfoList>. An empty list element
     * therefore sets an empty list rather than leaving the field unset.
     */
    private void handleVolumnInfoList(XmlPullParser mParse, ChapterListRsp rsp) throws IOException,
            XmlPullParserException {
        ArrayList<ChapterListRsp_VolumnInfo> mVolumnInfoList = new ArrayList<ChapterListRsp_VolumnInfo>();
        mParse.nextTag();
        int mTyp = mParse.getEventType();
        String mName = "";
        while (mTyp != XmlPullParser.END_DOCUMENT) {
            switch (mTyp) {
                case XmlPullParser.START_TAG:
                    mName = mParse.getName();
                    if (mName.equals("VolumnInfo")) {
                        // The child handler adds to the shared list and returns on </VolumnInfo>,
                        // so the next() below continues with the next sibling.
                        handleVolumnInfo(mParse, mVolumnInfoList);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    mName = mParse.getName();
                    if (mName.equals("VolumnInfoList")) {
                        rsp.setVolumnInfoList(mVolumnInfoList);
                        return;
                    }
                    break;
                default:
                    break;
            }
            mTyp = mParse.next();
        }
    }

    /**
     * Must be called on a <VolumnInfo> start tag. It fills the volume name and chapter list, then
     * appends the volume to the caller's list when </VolumnInfo> arrives. For example,
     * <VolumnInfo><volumnName>V1</volumnName><ChapterInfoList/></VolumnInfo> adds one volume named
     * V1 with an empty chapter list.
     */
    private void handleVolumnInfo(XmlPullParser mParse, ArrayList volumnInfoList)
            throws IOException, XmlPullParserException {
        ChapterListRsp_VolumnInfo mVolumnInfo = new ChapterListRsp_VolumnInfo();
        mParse.nextTag();
        int mTyp = mParse.getEventType();
        String mName = "";
        while (mTyp != XmlPullParser.END_DOCUMENT) {
            switch (mTyp) {
                case XmlPullParser.START_TAG:
                    mName = mParse.getName();
                    if (mName.equals("volumnName")) {
                        String entry = mParse.nextText();
                        mVolumnInfo.setVolumnName(entry);
                    } else if (mName.equals("ChapterInfoList")) {
                        // If a volume holds more than one ChapterInfoList, each one replaces the
                        // previous list on the volume.
                        handleChapterInfoList(mParse, mVolumnInfo);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    mName = mParse.getName();
                    if (mName.equals("VolumnInfo")) {
                        volumnInfoList.add(mVolumnInfo);
                        return;
                    }
                    break;
                default:
                    break;
            }
            mTyp = mParse.next();
        }
    }

    /**
     * Must be called on a <ChapterInfoList> start tag. It gathers the ChapterInfo children into a
     * new list and sets that list on the volume at </ChapterInfoList>.
     */
    private void handleChapterInfoList(XmlPullParser mParse, ChapterListRsp_VolumnInfo rsp)
            throws IOException, XmlPullParserException {
        ArrayList<ChapterListRsp_ChapterInfo> mChapterInfoList = new ArrayList<ChapterListRsp_ChapterInfo>();
        mParse.nextTag();
        int mTyp = mParse.getEventType();
        String mName = "";
        while (mTyp != XmlPullParser.END_DOCUMENT) {
            switch (mTyp) {
                case XmlPullParser.START_TAG:
                    mName = mParse.getName();
                    if (mName.equals("ChapterInfo")) {
                        handleChapterInfo(mParse, mChapterInfoList);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    mName = mParse.getName();
                    if (mName.equals("ChapterInfoList")) {
                        rsp.setChapterInfoList(mChapterInfoList);
                        return;
                    }
                    break;
                default:
                    break;
            }
            mTyp = mParse.next();
        }
    }

    /**
     * Must be called on a <ChapterInfo> start tag. It reads chapterID, chapterName, type and
     * chapterSize, and appends the chapter to the caller's list only when </ChapterInfo> is
     * reached.
     */
    private void handleChapterInfo(XmlPullParser mParse, ArrayList chapterInfoList)
            throws IOException, XmlPullParserException {
        ChapterListRsp_ChapterInfo mChapterInfo = new ChapterListRsp_ChapterInfo();
        mParse.nextTag();
        int mTyp = mParse.getEventType();
        String mName = "";
        while (mTyp != XmlPullParser.END_DOCUMENT) {
            switch (mTyp) {
                case XmlPullParser.START_TAG:
                    mName = mParse.getName();
                    if (mName.equals("chapterID")) {
                        String entry = mParse.nextText();
                        mChapterInfo.setChapterID(entry);
                    } else if (mName.equals("chapterName")) {
                        String entry = mParse.nextText();
                        mChapterInfo.setChapterName(entry);
                    } else if (mName.equals("type")) {
                        String entry = mParse.nextText();
                        // type is the only number in a chapter. Empty or non-numeric text throws,
                        // which stops every nested handler and the whole file parse.
                        if (entry != null)
                            mChapterInfo.setType(Integer.valueOf(entry));
                    } else if (mName.equals("chapterSize")) {
                        String entry = mParse.nextText();
                        mChapterInfo.setChapterSize(entry);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    mName = mParse.getName();
                    if (mName.equals("ChapterInfo")) {
                        // Chapters are appended in document order, so list index matches their
                        // order within the volume.
                        chapterInfoList.add(mChapterInfo);
                        return;
                    }
                    break;
                default:
                    break;
            }
            mTyp = mParse.next();
        }
    }
}
