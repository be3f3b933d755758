/*
 * Parses XML with SAX into a flat table where each element is filed under an upper-cased dotted
 * path of its ancestors' names, with "[n]" after any ancestor that was not the first with its
 * path. The reader and its single DataHandler are built together, and the handler writes into
 * whichever Doc the latest readXML call put in mDoc. When a file-backed parse fails, the file is
 * reread line by line, stray "<", "&" and "]]>" in one-line text nodes are masked with "?", and
 * the result is parsed once more. Callers query the Doc by path or step from an Element to its
 * children by name.
 */
package com.obletec.bplusc.presenter.util;

import com.obletec.bplusc.util.NLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** XML解析器 */
public class XML
{
    /**
     * Built in the constructor and rebuilt by restartXML after a parse error; if construction
     * fails it stays null, and readXML then returns null because the resulting exception is
     * caught.
     */
    private XMLReader mXMLReader = null;

    /**
     * Target of the handler's callbacks; each readXML call replaces it before parsing, and it
     * becomes null on failure.
     */
    private Doc mDoc             = null;
    
	/**
	 * Entity prefixes that replaceCoreChar leaves intact; any other "&" in text is masked.
	 */
	private String[] mCatemp = { "&lt;", "&gt;", "&amp;", "&apos;", "&quot;", "&#xd;"};
	
	/**
	 * One-shot switch for the file repair pass: cleared on the first repair and never set again,
	 * so later parse failures on the same XML object are not repaired.
	 */
	private boolean isCheckXml = true;

    public XML()
    {
        // One handler instance receives content, DTD, entity and error callbacks; restartXML
        // repeats this same setup.
        DataHandler handler = new DataHandler();

        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // startElement reads localName, which a parser fills only with namespaces on (Android's
            // default; other parsers need it asked for).
            factory.setNamespaceAware(true);

            SAXParser saxParser = factory.newSAXParser();

            mXMLReader = saxParser.getXMLReader();

            mXMLReader.setDTDHandler(handler);
            
            mXMLReader.setContentHandler(handler);
            mXMLReader.setEntityResolver(handler);
            mXMLReader.setErrorHandler(handler);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    // 替换节点内容中的非法字符，CDATA段保持不变，结果长度与原内容一致
	private String checkCoreNode(String coreContent) {

		// Splits the text at each "]]>" and rebuilds it: a segment holding "<![CDATA[" is masked
		// only before that marker, other segments are masked whole, and a "]]>" following a
		// segment without a CDATA start becomes "???". Example: "a]]>b" splits into "a" and "b";
		// the prefix "a]]>" ends with the marker, so "a???b" results after trimming.
		StringBuffer newCoreContent = new StringBuffer();
		String temp[] = coreContent.split("]]>");
		String temp2 = "]]>";
		int index = 0;
		for (int i = 0; i < temp.length; i++) {
			temp2 = "]]>";
			// Tracks where the "]]>" after the current segment would end in the original text,
			// clamped so the prefix taken below stays in range.
			index += temp[i].length() + 3;
			if (index > coreContent.length())
				index = coreContent.length() - 1;
			if (temp[i].indexOf("<![CDATA[") == -1) {
				if (index > 0) {
					String tempstr = coreContent.substring(0, index);
					if (tempstr.endsWith("]]>"))
						temp2 = "???";
				}
				temp[i] = replaceCoreChar(temp[i]);
			} else {
				String temp3 = temp[i].substring(0, temp[i].indexOf("<![CDATA["));
				temp3 = replaceCoreChar(temp3);
				temp[i] = temp3
						+ temp[i].substring(temp[i].indexOf("<![CDATA["),
								temp[i].length());
			}
			newCoreContent.append(temp[i]);
			newCoreContent.append(temp2);
		}
		// The last segment always gets a trailing marker the original may lack, and split drops
		// trailing empty segments, so the result is cut or padded with "?" to exactly the original
		// length; checkXml depends on that length to splice it back. Example: "a<b" becomes
		// "a?b]]>" and is cut to "a?b".
		if (newCoreContent.toString().length() <= coreContent.length()) {
			int num = coreContent.length() - newCoreContent.toString().length();
			for (int i = 0; i < num; i++) {
				newCoreContent.append("?");
			}
			return newCoreContent.toString();
		} else {
			return newCoreContent.toString().substring(0, coreContent.length());
		}
	}
	//	 修复xml
		private InputStream checkXml(String path) {
			// Rereads the file as UTF-8, repairs lines, and returns the repaired text as an
			// in-memory UTF-8 stream, or null if anything throws.
			InputStream inputStream = null;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(new File(path));
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fileInputStream, "UTF-8"));
				int i = 0;
				StringBuffer stringBuffer = new StringBuffer();
				while (true) {
					String line = br.readLine();
					if (line == null) {
						break;
					}
					// Only lines with something after the first ">" are touched, so lines holding
					// just a tag, such as "<root>" or "</a>", pass through unchanged.
					if (line.trim().length() > 0 && line.length() > line.indexOf(">") + 1) {

						// The text is taken to run from the first ">" up to a closing tag assumed
						// one character longer than the opening tag. Example: in "<a>x<y</a>" the
						// first ">" is at 2 and "<" at 0, so the text spans 3 to 10-2-2=6, giving
						// "x<y", rewritten as "x?y". An opening tag with attributes can give
						// out-of-range offsets, and the exception makes the method return null.
						String coreContent = line.substring(line.indexOf(">") + 1, line.length() - (line.indexOf(">") - line.indexOf("<")) - 2);
						String checkedContent = checkCoreNode(coreContent);
						// Because checkCoreNode keeps the length, the rest of the line resumes at
						// the same offset it had.
						line = line.substring(0, line.indexOf(">") + 1) + checkedContent
								+ line.substring(line.indexOf(">") + 1 + checkedContent.length(), line.length());
					}
					i++;
					stringBuffer.append(line + "\n");
				}
				inputStream = new ByteArrayInputStream(stringBuffer.toString()
						.getBytes("UTF-8"));
				br.close();
				return inputStream;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

    private String replaceCoreChar(String oldStr)
    {

		StringBuffer sb = new StringBuffer();
		// "<" is masked wherever it appears, since unescaped it cannot occur in a text node.
		if (oldStr != null && oldStr.indexOf("<") != -1)
			oldStr = oldStr.replaceAll("<", "?");
		if (oldStr == null || oldStr.indexOf("&") == -1)
			return oldStr;
		char[] ta = oldStr.toCharArray();
		int len = ta.length;
		boolean flag = true;

		// Each "&" not starting one of the mCatemp entities becomes "?", one character for one.
		// Example: "a&b&amp;" becomes "a?b&amp;".
		for (int i = 0; i < len; i++) {
			if ('&' == ta[i]) {
				String temp = oldStr.substring(i, len);
				for (int j = 0; j < mCatemp.length; j++) {
					if (temp.startsWith(mCatemp[j])) {
						flag = false;
						break;
					}
				}
				if (flag) {
					ta[i] = '?';
				}
				flag = true;
			}
			sb.append(ta[i]);

		}
		return sb.toString();
	}
    private void restartXML(InputStream inputStream)
    {
    	// Closes the stream that failed and builds a fresh reader and handler with the
    	// constructor's settings, so the retry does not reuse the reader from the aborted parse.
    	mXMLReader = null;
    	 DataHandler handler = new DataHandler();
         try
         {

         	inputStream.close();
             SAXParserFactory factory = SAXParserFactory.newInstance();
             factory.setNamespaceAware(true);

             SAXParser saxParser = factory.newSAXParser();

             mXMLReader = saxParser.getXMLReader();

             mXMLReader.setDTDHandler(handler);
             
             mXMLReader.setContentHandler(handler);
             mXMLReader.setEntityResolver(handler);
             mXMLReader.setErrorHandler(handler);
         }
         catch (Exception e)
         {
             e.printStackTrace();
         }


    }
    
    public Doc readXML(InputStream inputStream)
    {
    	return readXML(inputStream, null);
    }
    

    public Doc readXML(InputStream inputStream, String filePath)
    {
        // A new Doc must be in place before parsing because the handler fills mDoc directly.
        mDoc = new Doc();
        InputSource inputSource = null;

        try
        {
            inputSource = new InputSource(inputStream);
            inputSource.setEncoding("UTF-8");
            mXMLReader.parse(inputSource);
        }
        catch(SAXParseException e)
        {
            NLog.i("checkXml", "SAXParseException");
            e.printStackTrace();
            mDoc = null;
            restartXML(inputStream);
            // Repair runs only with a file path and while the one-shot flag is set, so the
            // recursive call cannot repair again; its result, possibly null, becomes the return
            // value.
            if(isCheckXml &&  filePath != null && filePath.length()>0 ){
            	isCheckXml = false;
                	InputStream finCheck = checkXml(filePath);
                	if(finCheck != null){
                		mDoc = readXML(finCheck,filePath);
                	}else
                		NLog.i("checkXml", "finCheck is null");
            }

        }
        catch (Exception e)
        {
            // Any other exception, such as an I/O error, yields null with no repair attempt.
            NLog.i("checkXml", "Exception");
            e.printStackTrace();

            mDoc = null;

        }
        return mDoc;
    }

    public Doc readXML(String data)
    {
        mDoc = new Doc();
        InputSource inputSource = null;
        try
        {

            // Same as the stream variant but with no repair retry, since there is no file to
            // reread.
            inputSource = new InputSource(new ByteArrayInputStream(data.getBytes()));
            inputSource.setEncoding("UTF-8");
            mXMLReader.parse(inputSource);
        }
        catch(SAXParseException e)
        {
            NLog.i("checkXml", "SAXParseException");
            e.printStackTrace();
            mDoc = null;

        }
        catch (Exception e)
        {
            NLog.i("checkXml", "Exception");
            e.printStackTrace();
            mDoc = null;

        }
        return mDoc;
    }

    /**
     * Holds the element being built plus a stack of its open ancestors; each element is filed into
     * the Doc only when it closes.
     */
    private class DataHandler extends DefaultHandler
    {
        private Stack   mElements       = null;

        private Doc.Element mCurrentElement = null;

        @Override
        public void characters(char[] ch, int start, int length)
        {
            // Text can arrive in several chunks, which setValue appends; text between child tags,
            // indentation included, also joins the parent's value, because the parent is current
            // again after each child closes.
            mCurrentElement.setValue(String.valueOf(ch, start, length));
        }

        @Override
        public void endDocument() throws SAXException
        {
            super.endDocument();
            mElements = null;
            mCurrentElement = null;
        }

        @Override
        public void endElement(String uri, String localName, String qName)
        {
            String key = mCurrentElement.getExtendKey();

            // Index 0 means no list existed under this key when the element opened, so a new list
            // starts; later elements with the same key append to it in closing order.
            if (mCurrentElement.getIndex() == 0)
            {
                ArrayList<Doc.Element> array = new ArrayList<Doc.Element>();

                array.add(mCurrentElement);

                mDoc.getHashMap().put(key, array);
            }
            else
            {
                ((ArrayList) mDoc.getHashMap().get(key)).add(mCurrentElement);
            }

            // The root closes with an empty stack, so it stays current until endDocument clears
            // it.
            if (!mElements.isEmpty())
            {
                mCurrentElement = (Doc.Element) mElements.pop();
            }
        }

        @Override
        public void error(SAXParseException e) throws SAXException
        {
            // DefaultHandler ignores recoverable errors, so they are only printed and parsing
            // continues; fatal errors still stop it through the inherited fatalError.
            super.error(e);
            e.printStackTrace();
        }

        @Override
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // 不加载外部实体
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startDocument() throws SAXException
        {
            super.startDocument();
            mElements = new Stack();
            mCurrentElement = null;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
        {

            String key = "";

            if (mCurrentElement != null)
            {
                key = mCurrentElement.getExtendKey();

                // Child prefix is the parent's key plus "[n]" when the parent is not first with
                // its key. Example: in <r><a/><a><b/></a></r> the second a has key "R.A" and index
                // 1, so its child b is filed under "R.A[1].B".
                key = mCurrentElement.getIndex() == 0 ? (key + ".") : (key + "[" + String.valueOf(mCurrentElement.getIndex()) + "]" + ".");

                mElements.push(mCurrentElement);
            }

            mCurrentElement = mDoc.newElement();
            mCurrentElement.setName(localName);
            mCurrentElement.setExtendKey(key + localName.toUpperCase());

            // The index equals how many same-key elements have already closed, which for siblings
            // is their position.
            ArrayList<Doc.Element> list = (ArrayList<Doc.Element>) mDoc.getHashMap().get(mCurrentElement.getExtendKey());

            if (list != null)
            {
                mCurrentElement.setIndex(list.size());
            }

            for (int i = 0; i < attributes.getLength(); i++)
            {
                // The map is created only when an attribute exists, so elements without attributes
                // keep null and getAttribute returns null for them.
                if (i == 0)
                {
                    mCurrentElement.setAttributes(new HashMap<String, String>());
                }

                // Names are stored upper-cased so getAttribute lookups ignore case.
                mCurrentElement.getAttributes().put(attributes.getLocalName(i).toUpperCase(), attributes.getValue(i));
            }
        }
    }

    /**
     * Maps each upper-cased path key to the list of elements filed under it, in the order they
     * closed.
     */
    public static class Doc implements Serializable
    {
        private HashMap mHashMap = null;

        public Doc()
        {
            mHashMap = new HashMap();
        }

        public void clear()
        {
            if (mHashMap != null)
            {
                // Emptying each list first also empties lists already handed out by get.
                Collection<ArrayList> collection = mHashMap.values();

                for (ArrayList<Element> list : collection)
                {
                    if (list != null)
                    {
                        list.clear();
                    }
                }

                mHashMap.clear();
            }
        }

        private HashMap getHashMap()
        {
            return mHashMap;
        }

        private Element newElement()
        {
            return new Element();
        }

        /**
         * Return Elements
         * 
         * @param extendKey
         * @return Return ArrayList of Element. Return null if no match.
         */
        public ArrayList get(String extendKey)
        {
            // Upper-cases the query, so "r.a" and "R.A" find the same list.
            return (ArrayList) mHashMap.get(extendKey.toUpperCase());
        }

        /**
         * Non-static, so get reads the map of the Doc that created this element.
         */
        public class Element implements Serializable
        {
            private final String mTag          = "XMLElement";

            private String       mName         = null;

            private HashMap      mAttributes   = null;

            private String       mValue        = null;

            /**
             * Path key without this element's own "[n]"; get appends it when building child keys,
             * matching startElement.
             */
            private String       mExtendKey    = null;

            /**
             * Position among elements sharing the same key, 0 for the first.
             */
            private int          mIndex        = 0;

            public Element()
            {
            }

            private HashMap getAttributes()
            {
                return mAttributes;
            }

            private String getExtendKey()
            {
                return mExtendKey;
            }

            private int getIndex()
            {
                return mIndex;
            }

            private void setAttributes(HashMap value)
            {
                mAttributes = value;
            }

            private void setExtendKey(String value)
            {
                mExtendKey = value;
            }

            private void setIndex(int value)
            {
                mIndex = value;
            }

            private void setName(String value)
            {
                mName = value;
            }

            private void setValue(String value)
            {
                // The first chunk creates the value, so an element that never receives text keeps
                // null.
                if (mValue == null)
                {
                    mValue = "";
                }

                mValue = mValue + value;
            }

            /** Print Debug Informations */
            public void debugInfo()
            {
                NLog.i(mTag, "-----------------------------------------------------");

                NLog.i(mTag, "Element name: " + (mName == null ? "[null]" : mName));

                NLog.i(mTag, "Element attributes list: ");

                if (mAttributes == null)
                {
                    NLog.i(mTag, "    [null]");
                }
                else
                {
                    Set<String> set = mAttributes.keySet();

                    for (String key : set)
                    {
                        String value = (String)(mAttributes.get(key));

                        if (value == null)
                        {
                            value = "[null]";
                        }

                        NLog.i(mTag, "    " + key + ": " + value);
                    }
                }

                NLog.i(mTag, "Element value: " + (mValue == null ? "[null]" : mValue));

                NLog.i(mTag, "Element extendKey: " + (mExtendKey == null ? "[null]" : mExtendKey));

                NLog.i(mTag, "Element index: " + String.valueOf(mIndex));

                NLog.i(mTag, "-----------------------------------------------------");
            }

            /**
             * Return Elements
             * 
             * @param name
             * @return Return ArrayList of Element. Return null if no match.
             */
            public ArrayList get(String name)
            {
                // Rebuilds the child key as startElement does, so on the second a above, get("b")
                // looks up "R.A[1].B".
                String key = mExtendKey;

                key = mIndex > 0 ? (key + "[" + String.valueOf(mIndex) + "]") : key;

                key = key + "." + name.toUpperCase();

                return (ArrayList) mHashMap.get(key);
            }

            /*
             * @return Return null if no match.
             */
            public String getAttribute(String attrName)
            {
                return attrName != null && mAttributes != null ? (String)mAttributes.get(attrName.toUpperCase()) : null;
            }

            public String getName()
            {
                return mName;
            }

            public String getValue()
            {
                return mValue;
            }
        }
    }
}
