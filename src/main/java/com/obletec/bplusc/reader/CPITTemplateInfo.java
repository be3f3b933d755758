/*
 * Loads a template from an XML file into plain fields: the template name and version, a title,
 * bind text, a block display order and up to five BlockInfo records. getTemplateInfo walks the
 * pull-parser events. On each block start tag it hands the parser to handleBlockInfo, which reads
 * that block's children up to its end tag and calls handlelogoInfo for a logo child in the same
 * way. Because the helpers consume a block's events before returning, the outer loop never sees
 * tags inside an accepted block. Failures are logged, and the info parsed so far, or null if
 * parsing never started, is returned.
 */
package com.obletec.bplusc.reader;

import android.text.TextUtils;

import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CPITTemplateInfo {
    
    /**
     * Values for one block. Fields keep these defaults when the block omits the matching element,
     * and btnAttrHashMap maps each button id to its class attribute.
     */
    static class BlockInfo {
        boolean hasBorder = true;
        String type = "'";
        String title = "";
        boolean hasLogo;
        String logoImage = "";
        String logoText = "";
        String outLinkText = "";
        String outLinkUrl = "";
        HashMap btnAttrHashMap = new HashMap();
    }

    /** 模板名称  */
    public String mTemplateName;
    /** 模板版本号  */
    public String mTemplateVersion;
    /** 标题  */
    public String title;
    /** 绑定内容 */
    public String bindText;
    /** 区块展示顺序 */
    public String mBlockOrder;   
    /** 各区块信息 */
    public BlockInfo[] mBlockInfos;
    
    /**
     * Defaults used when the file lacks an element. The block order lists all five types, and
     * mBlockInfos has one slot per block type 1 to 5, each left null until a block of that type is
     * parsed.
     */
    public CPITTemplateInfo() {
        mTemplateName = "";
        mTemplateVersion = "";
        title = "资费";
        bindText = "";
        mBlockOrder = "1|2|3|4|5";
        mBlockInfos = new BlockInfo[5];
    }
    

    /**
     * Returns null when the file cannot be opened or the parser cannot be created, since retInfo
     * is made only after that. Any later exception returns the partly filled info. The stream is
     * closed in finally on every path.
     */
    public static CPITTemplateInfo getTemplateInfo(String filePath) {
        CPITTemplateInfo retInfo = null;

        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(filePath);

            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the parser work out the file's encoding itself.
            parser.setInput(inputStream, null);

            int eventType = parser.getEventType();

            retInfo = new CPITTemplateInfo();

            String curTagName = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                // 判断当前事件是否为文档开始事件
                case XmlPullParser.START_DOCUMENT:
                    break;
                // 判断当前事件是否为标签元素开始事件
                case XmlPullParser.START_TAG:
                    curTagName = parser.getName(); // 获取解析器当前指向的元素的名称

                    // Top-level tag names are matched exactly; getAttributeValue yields null for a
                    // missing name or version attribute.
                    if (curTagName.equals("template")) {
                        retInfo.mTemplateName = parser.getAttributeValue(null, "name");
                        retInfo.mTemplateVersion = parser.getAttributeValue(null, "version");
                    } else if ("title".equals(curTagName)) {
                        retInfo.title = parser.nextText();
                    } else if (curTagName.equals("blockDisplayOrder")) {
                        retInfo.mBlockOrder = parser.nextText();
                    } else if ("bindText".equals(curTagName)) {
                        retInfo.bindText = parser.nextText();
                        
                        NLog.d("xr", "[CPITTemplateInfo] retInfo.bindText = " + retInfo.bindText);
                    } else if (curTagName.equals("block")) {
                        String type = parser.getAttributeValue(null, "type");
                        
                        if (!TextUtils.isEmpty(type)) {
                            // Block type is 1-based, so type "3" lands in slot 2. A type outside 1
                            // to 5 is ignored, and its children are then seen by this loop, so a
                            // title inside such a block replaces the template title.
                            int typeIndex = StringUtil.parseInt(type) - 1;
                            
                            if (typeIndex >= 0 && typeIndex <= 4) {
                                // A later block with the same type replaces the earlier one.
                                retInfo.mBlockInfos[typeIndex] = new BlockInfo();
                                retInfo.mBlockInfos[typeIndex].type = type;
                                
                                handleBlockInfo(parser, retInfo.mBlockInfos[typeIndex]);
                            }
                        }
                    }
                    break;
                // 判断当前事件是否为标签元素结束事件
                case XmlPullParser.END_TAG:
                    break;
                }

                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        } catch (Exception e) {
            NLog.d("xr", "[CPITTemplateInfo] getTemplateInfo Exception = " + e);
            
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return retInfo;
    }

    
    /**
     * Entered on the block start tag. nextTag moves to the first child tag, or to the end tag of
     * an empty block, and throws if non-whitespace text comes first. Child names are matched
     * ignoring case, and the method returns on the block end tag, leaving the outer loop to step
     * past it.
     */
    private static void handleBlockInfo(XmlPullParser parser, BlockInfo blockInfo) throws IOException, XmlPullParserException
    {
        parser.nextTag();
        
        int type = parser.getEventType();
        
        while (type != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            
            switch (type) {
            case XmlPullParser.START_DOCUMENT:
                break;
                
            case XmlPullParser.START_TAG:
                
                if (name.equalsIgnoreCase("border")) {
                    String hasBorder = parser.getAttributeValue(null, "value");
                    // Only the value "1" turns the border on; a missing attribute or any other
                    // value turns it off, replacing the true default.
                    blockInfo.hasBorder = "1".equalsIgnoreCase(hasBorder);
                } else if (name.equalsIgnoreCase("title")) {
                    blockInfo.title = parser.nextText();
                }
                else if (name.equalsIgnoreCase("logo")) {
                    handlelogoInfo(parser, blockInfo);
                }
                else if (name.equalsIgnoreCase("outLink")) {
                    blockInfo.outLinkUrl = parser.getAttributeValue(null, "href");
                    // href is read before nextText, because nextText moves the parser past the
                    // element's end tag.
                    blockInfo.outLinkText = parser.nextText();
                }
                else if (name.equalsIgnoreCase("button")) {
                    String buttonID = parser.getAttributeValue(null, "id");
                    String buttonClass = parser.getAttributeValue(null, "class");
                    
                    // Buttons without an id are skipped; a repeated id overwrites the class stored
                    // for it.
                    if (!TextUtils.isEmpty(buttonID)) {
                        blockInfo.btnAttrHashMap.put(buttonID, buttonClass);
                    }
                }
                
                break;
                
            case XmlPullParser.END_TAG: {
                if (name.equals("block")) {
                    return;
                }
                break;
            }
            }
            
            type = parser.next();
        }
    }
    
 
    /**
     * Works like handleBlockInfo for a logo element. The logo text comes from a text child and the
     * image from an img child's src. It returns on the logo end tag so handleBlockInfo goes on
     * with the next sibling.
     */
    private static void handlelogoInfo(XmlPullParser parser, BlockInfo blockInfo) throws IOException, XmlPullParserException
    {
        parser.nextTag();
        
        int type = parser.getEventType();
        
        while (type != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();
            
            switch (type) {
            case XmlPullParser.START_DOCUMENT:
                break;
                
            case XmlPullParser.START_TAG:
                
                if (name.equalsIgnoreCase("text")) {                
                    blockInfo.logoText = parser.nextText();
                }
                else if (name.equalsIgnoreCase("img")) {
                    blockInfo.logoImage = parser.getAttributeValue(null, "src");
                }
                
                break;
                
            case XmlPullParser.END_TAG: {
                if (name.equals("logo")) {
                    return;
                }
                break;
            }
            }
            
            type = parser.next();
        }
    }
}
