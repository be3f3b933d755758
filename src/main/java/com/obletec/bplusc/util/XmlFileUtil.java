/*
 * Appends text to a file, and builds a string from a template file by reading it whole and
 * replacing each map key's text with that key's value. getXmlStream calls readXML first and
 * substitutes only if the read succeeded. On a read error it returns null.
 */
package com.obletec.bplusc.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

public class XmlFileUtil {
    
    /**
     * 追加内容到文件
     */
    public static void appendData(String path, String data)
    {
        FileWriter writer = null;
        try {
            // Passing true opens the file for appending instead of truncating it; text is encoded
            // with the platform default charset.
            writer = new FileWriter(path, true);
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    public static String getXmlStream(String template, Map paraMap)
    {
        String tempStr = null;

        { // 读取处理字符串模板
            try {
                tempStr = readXML(template);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        { // 替换其中参数
            if (tempStr != null) {
                // Replacements run in the map's iteration order, each on the previous result: with
                // "$a" to "$b" then "$b" to "x", "$a" ends as "x"; in the other order it ends as
                // "$b".
                final Set<String> keys = (Set<String>) paraMap.keySet();
                for (String key : keys) {
                    // replace treats both the key and the value as literal text. A null value
                    // throws NullPointerException.
                    tempStr = tempStr.replace(key, (String) paraMap.get(key));
                }
            }
        }
        return tempStr;
    }
    
    // 读取xml文件
    public static String readXML(String fileName) throws IOException {

        InputStream input = new FileInputStream(fileName);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = input.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        input.close();
        // Decodes the collected bytes with the platform default charset.
        return bos.toString();
    }
}
