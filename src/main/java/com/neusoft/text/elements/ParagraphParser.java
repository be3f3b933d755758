/*
 * Splits a paragraph's text into layout elements. With images enabled, each match of the image
 * pattern becomes an ImageBlock, and the text between matches becomes TextBlocks; each element
 * gets a running offset and a content length. processImageBlock copies the tag's name=value pairs
 * onto the ImageBlock and, when width or height is missing, reads the image file's size. The
 * matchers are static fields reassigned on each call.
 */
package com.neusoft.text.elements;

import android.graphics.BitmapFactory;

import com.obletec.bplusc.reader.compose.PatternReg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParagraphParser {
	/**
	 * Captures each attribute's name and unquoted value: src='a.png' gives src and a.png.
	 */
	private static final String ATTRIBUTE = "(\\S+)\\s*=['\"\\s]*(\\S*?)['\"\\s]+?";
	
	public static Matcher ATTRIBUTE_MATCHER;
	private static Matcher mMetaMatcher;
    public static Pattern ATTRIBUTE_PATTERN = Pattern.compile(ATTRIBUTE);
	private static Pattern mMetaPattern = Pattern.compile(PatternReg.IMAGE, Pattern.CASE_INSENSITIVE);
	
    public static boolean isStringContainAngleBrackets(String textString) {
        return textString.contains("<") && textString.contains(">");
    }

    /**
     * Returns the text between the last '>' and the first '</': for <b>hi</b> that is hi. The text
     * must contain '</'; otherwise indexOf returns -1 and substring throws.
     */
    public static String parseDisplayString(String text) {
        int lStartPos = 0;
        int lEndPos = text.indexOf("</", lStartPos);
        String lCheckString = text.substring(lStartPos, lEndPos);
        int lLastEndPos = lCheckString.length();
        int lPosToStart = lCheckString.lastIndexOf(">", lLastEndPos) + 1;

        return lCheckString.substring(lPosToStart, lLastEndPos);
    }

    public static List parserParagraph(TextParagraph para,
    		int startOffset, boolean withImage) {
        int lOffset = startOffset;
        List mComponentList = new ArrayList();
        String lParaString  = para.getContent();
        boolean mIsFromParaHead = para.getIsFromParaHead();
        boolean mIsToParaEnd = para.getIsToParaEnd();
        
        if(withImage) {
	        int lPrevMetaEndPos = 0;
	        boolean lIsPureMetaString = false;
	        mMetaMatcher = mMetaPattern.matcher(lParaString);
	        String tmp = lParaString.trim();
	        while(mMetaMatcher.find()) {
	            int lStartPos = mMetaMatcher.start();
	            int lEndPos = mMetaMatcher.end();
	            String lMetaString = mMetaMatcher.group();
	            // A paragraph that is only an image tag, apart from surrounding whitespace,
	            // becomes a single ImageBlock holding the whole paragraph text.
	            if(lMetaString.equals(tmp)) {
	                ImageBlock lImageText = new ImageBlock(lParaString);
	                processImageBlock(lImageText, lMetaString);
	                lImageText.setOffset(lOffset);
	                int lImageOffset = 1;
	                lImageText.setContentLength(lImageOffset);
	                mComponentList.add(lImageText);
	                lIsPureMetaString = true;
	                break;
	            } else {
	                // Handles the text before this match. Only the first text block gets the
	                // paragraph-head flag.
	                if(lPrevMetaEndPos != lStartPos) {
	                    String lNormalText = lParaString.substring(lPrevMetaEndPos, lStartPos);
	                    TextBlock lTextBlock = new TextBlock(lNormalText);
	                    if(mIsFromParaHead) {
                            lTextBlock.setIsParaHeadBlock(true);
                            mIsFromParaHead = false;
                        } else {
                            lTextBlock.setIsParaHeadBlock(false);
                        }
	                    int lNormArrayLength = lNormalText.length();
	                    lTextBlock.setOffset(lOffset);
                        lTextBlock.setContentLength(lNormArrayLength);
	                    lOffset += lNormArrayLength;
	                    mComponentList.add(lTextBlock);
	                }
	                // The image counts as one content unit, but the running offset moves past the
	                // whole tag. With ab at offset 10 and a 14-character tag, the text takes 10 to
	                // 11, the image takes 12, and following text starts at 26.
	                int lImageArrayLength = lMetaString.length();
	                ImageBlock lImageText = new ImageBlock(lMetaString);
	                processImageBlock(lImageText, lMetaString);
	                lImageText.setOffset(lOffset);
                    lImageText.setContentLength(1);
	                mComponentList.add(lImageText);
	                lPrevMetaEndPos = lEndPos;
	                lOffset += lImageArrayLength;
	            }
	        }
	        // Trailing text gets the paragraph-end flag, and it gets the head flag only when no
	        // image came before it. Image blocks carry neither flag, so when a paragraph ends in
	        // an image, no block carries the end flag.
	        if(lPrevMetaEndPos < lParaString.length() && !lIsPureMetaString) {
	            String lRemainingText = lParaString.substring(lPrevMetaEndPos);
	            int lRemainingTextLength = lRemainingText.length();
	            TextBlock lTextBlock = new TextBlock(lRemainingText);
	            lTextBlock.setOffset(lOffset);
                lTextBlock.setContentLength(lRemainingTextLength);
                lOffset += lRemainingTextLength;
                if(mIsFromParaHead && lPrevMetaEndPos == 0) {
                    lTextBlock.setIsParaHeadBlock(true);
                } else {
                    lTextBlock.setIsParaHeadBlock(false);
                }
                lTextBlock.setIsParaEndBlock(mIsToParaEnd);
	            mComponentList.add(lTextBlock);
	        }
	        
			return mComponentList;
        
        }else {
        	// Without images the whole paragraph becomes one TextBlock carrying both flags.
        	TextBlock lTextBlock =
                new TextBlock(lParaString, mIsFromParaHead, mIsToParaEnd);
            lTextBlock.setOffset(lOffset);
            lTextBlock.setContentLength(lParaString.length());
            mComponentList.add(lTextBlock);
            return mComponentList;
        }
    }
    
    private static ImageBlock processImageBlock(
            ImageBlock image,
            String metaData) {
        if (image == null || metaData == null)
            return image;
        
        // parse the attributes and set it to the image text
        ATTRIBUTE_MATCHER = ATTRIBUTE_PATTERN.matcher(metaData);
        while (ATTRIBUTE_MATCHER.find()) {
        	image.attr(ATTRIBUTE_MATCHER.group(1), ATTRIBUTE_MATCHER.group(2));
        }
        
        // if it has no width or height attribute
        // set it to the true width and height
        String imgWidth = image.attr("width");
        String imgHeight = image.attr("height");
        String imgSrc = image.attr("src");
        // Only the bounds are decoded. A missing width or height is filled with the file's size as
        // text.
        if (imgSrc != null && (imgWidth == null || imgHeight == null)) {
            // decode the bitmap info with no bitmap data created
            // than read the bitmap width and height
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgSrc, opts);
            if (null == imgWidth)
            	image.attr("width", opts.outWidth+"");
            if (null == imgHeight)
            	image.attr("height", opts.outHeight+"");
        }
        return image;
    }
}
