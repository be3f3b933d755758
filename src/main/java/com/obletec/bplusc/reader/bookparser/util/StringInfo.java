/*
 * Splits search text into keywords: each separator string is first replaced by one common
 * separator, then StringTokenizer breaks the text on it.
 */
package com.obletec.bplusc.reader.bookparser.util;

import com.obletec.bplusc.util.NLog;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringInfo {
	private static final String TAG = "StringInfo";

	public static List devideString(String str, String separator) {
		List tokens = new ArrayList();

		// StringTokenizer treats separator as a set of single characters and skips runs of them,
		// so no empty tokens come back: "a  b" gives [a, b].
		StringTokenizer tokenizer = new StringTokenizer(str, separator);
		int tokenLength = tokenizer.countTokens();
		for (int i = 0; i < tokenLength; i++) {

			tokens.add(tokenizer.nextToken());
			NLog.i("StringInfo.devideString1", (String) tokens.get(i));
		}

		return tokens;
	}

	public static List devideString(String str, String[] separator, String newSeparator) {
		String tmpStr = str;
		// Replacement follows array order, so "——" is replaced whole before "—"; "a,b！c" becomes
		// "a b c" and then [a, b, c].
		for(int i = 0; i < separator.length; i++){
			if(tmpStr.contains(separator[i])){
				tmpStr = tmpStr.replace(separator[i], newSeparator);
				NLog.i("StringInfo.devideString2", tmpStr);
			}
		}
		
		return devideString(tmpStr, newSeparator);
	}
	/**
	 * 将字符添加给出本地过滤字符,分本地关键字
	 */
	public static List devideStringDefault(String str){
		return devideString(str, new String[]{"!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "_", "+", "-", "=", "|", "\\",
				"\"", "\'", ":", ";", "?", "/", "<", ",", ">", ".", "~", "`", 
				"！","——","—","，","《","。","》","？","、","“","‘","；","：","【","】"}, " ");
	}

}
