/*
 * Reversibly scrambles strings: format URL-encodes the text as UTF-8 and replaces every encoded
 * character except '%' and '+' with its partner in a fixed character sequence. parse undoes this
 * by swapping the same characters back and URL-decoding. A static table built at class load maps
 * each sequence character to its index, and swapCharacter pairs index i with i+33 or i-33. The
 * varargs format joins several encoded values with commas, and parse splits them apart again,
 * returning one decoded string per value.
 */
package com.belratix.mandroid.tools;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加密工具类
 * 
 */

@SuppressLint("DefaultLocale")
public class FormatTool {
	/**
	 * Every character that swapCharacter receives must appear here. The pairing below also needs
	 * each index below characterOffset to have a partner characterOffset places later.
	 */
	private static final String characterSequence = "-wuiIOasdjerDfghyptETomYU8PJ_KHklzFGcv.bnW2Q6ZV37AqxSBL4NM*1X5C9R0";  //传入的字符序列
	private static Map<String, CharacterOffset> characterMap =new ConcurrentHashMap<String, CharacterOffset>();
	/**
	 * Swapping twice returns the original index: index 5 becomes 38 and 38 becomes 5 again, which
	 * is why parse can reuse the same swap that format applies.
	 */
	private static final int characterOffset=33;  //字符偏移量
	private static final char[] characterArray=characterSequence.toCharArray();
	static{
		initialize();
	}
	/**
	 * 初始化
	 */
	private static void initialize(){
		// Maps each one-character string to its position in the sequence; this map is the only
		// lookup swapCharacter uses.
		for(int i=0; i<characterArray.length; i++)
		{
			String c = String.valueOf(characterArray[i]);
			characterMap.put(c, new CharacterOffset(c, i));
		}
	}
	/**
	 * 格式化任意的文本、url、乱码、数字(int、float等类型)为指定的格式
	 * 
	 * @param toBeFormated
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@SuppressLint("DefaultLocale") 
	public static String format(String toBeFormated) throws UnsupportedEncodingException 
	{
		if(toBeFormated == null)
		{
			throw new NullPointerException();
		}
		if(toBeFormated.equals(""))
		{
			return "";
		}
		// URL-encoding first reduces arbitrary text, including Chinese characters, to ASCII
		// letters, digits, a few symbols, '%' escapes and '+' for spaces; commas inside a value
		// become escapes here.
		String argEncoded = URLEncoder.encode(toBeFormated, "UTF-8");
		StringBuilder sb = new StringBuilder();
		
		Iterator<String> subStringSequence = getSubStringSequenceFromArgEncoded(argEncoded);
		while(subStringSequence.hasNext())
		{
			String subString = subStringSequence.next();
			// '%' and '+' are kept unchanged so parse can recognise them, while the two hex digits
			// after '%' are swapped like any other character.
			if(subString.equals("%"))
			{
				sb.append(subString);
				continue;
			}
			if(subString.equals("+"))
			{
				sb.append(subString);
				continue;
			}
			sb.append(swapCharacter(subString));
		}
		
		return sb.toString();
	}
	
	/**
	 * 从转码后的字符串中获取url编码后的子字符序列
	 * 
	 * @param argEncoded
	 * @return
	 */
	private static Iterator<String> getSubStringSequenceFromArgEncoded(String argEncoded)
	{
		// Yields each character of the string as a one-character String, in order.
		final char[] charArray = argEncoded.toCharArray();
		final int length = charArray.length;
		return new Iterator<String>() {
			private int index = 0;
			@Override
			public boolean hasNext() {
				return index < length;
			}

			@Override
			public String next() {
				char nextChar = charArray[index++];
				return String.valueOf(nextChar);
			}

			@Override
			public void remove() 
			{
				throw new UnsupportedOperationException();
			}
		};
	}
	
	/**
	 * 将转码后的字符串编码为新的字符串
	 * 
	 * @param c
	 * @return
	 */
	private static char swapCharacter(String c)
	{
		// A character missing from the sequence makes get return null, and the field access below
		// then throws NullPointerException.
		CharacterOffset charOffset = characterMap.get(c);
		int offset;
		// The lower half moves up by characterOffset and the upper half moves down, e.g. index 40
		// gives 7.
		if(charOffset.offset >= characterOffset)
		{
			offset = charOffset.offset-characterOffset; 
		}
		else 
		{
			offset = charOffset.offset + characterOffset;
		}
		return characterArray[offset];
	}
	/**
	 * 解码格式化后的字符串,返回原文、url、乱码、数字(int、float类型)字符串
	 * 
	 * @param formated
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public static String[] parse(String formated) throws UnsupportedEncodingException
	{
		// Null or empty input yields null rather than an empty array.
		if(formated == null || formated.length() == 0)
		{
			return null;
		}
		// Limit -1 keeps trailing empty pieces, so an empty value at the end of the list still
		// gets its own slot; commas inside a value were URL-encoded by format and do not split
		// here.
		String[] strings = formated.split(",", -1);
		String[] backcodes = new String[strings.length];
		
		for(int i=0; i<strings.length; i++)
		{
			
			StringBuilder sb = new StringBuilder();
			Iterator<String> subStringSequence = getSubStringSequenceFromArgEncoded(strings[i]);
			while(subStringSequence.hasNext())
			{
				String subString = subStringSequence.next();
				// Each piece is one character, so this matches a single '%', mirroring the check
				// in format.
				if(subString.startsWith("%"))
				{
					sb.append(subString);
					continue;
				}
				if(subString.equals("+"))
				{
					sb.append(subString);
					continue;
				}
				sb.append(swapCharacter(subString));
			}
			// Decoding after the swap turns the restored '%XX' escapes and '+' back into the
			// original text.
			String backcode = URLDecoder.decode(sb.toString(), "UTF-8");
			backcodes[i] = backcode;
		}
		
		
		return backcodes;
	}
	/**
	 * 字符偏移量对象
	 */
	private static class CharacterOffset{
		private String c=null;
		private int ascii=-1;
		private int offset=-1;
		private CharacterOffset(String c, int offset){
			this.c= c;
			ascii = this.c.toCharArray()[0];
			this.offset = offset;
		}
		private CharacterOffset(String c, int ascii, int offset){
			this.c = c;
			this.ascii = ascii;
			this.offset = offset;
		}
		@Override
		public String toString(){
			return "("+c+", "+ascii+", "+offset+")";
		}
	}
	/**
	 * Encodes each value and joins them with commas. A null element is encoded as an empty string,
	 * so it still occupies a position that parse turns back into an empty string.
	 */
	public static String format(String... formats) throws UnsupportedEncodingException
	{
		if(formats == null || formats.length == 0)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(String str: formats)
		{
			if(str == null)
			{
				str = "";
			}
			sb.append(",");
			sb.append(format(str));
		}
		// Every value is preceded by a comma, so the first character is dropped.
		return sb.toString().substring(1);
	}
	/**
	 * Round-trips sample values, including a comma inside one argument, and prints the joined
	 * encoding followed by the decoded values.
	 */
	public static void main(String[] args) {
		try {
			String formated = format("呵呵","abcd,245", "1289- .",  "$%*&", "\u53fd\u5495", "fg35423dfgrd");
			String[] parsed = parse(formated);
			System.out.println(formated);
			for(int i=0; i<parsed.length; i++)
			{
				System.out.print(parsed[i]);
				System.out.print("\t");
			}
			System.out.println();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
