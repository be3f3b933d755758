/*
 * Checks the Tools helpers that read JSON fields and build cover URLs, and that a login reply
 * parsed by saveReaderInfo fills the Reader singleton and the preferences. Reader's clear methods
 * then reset those values.
 */
package com.md.yunread.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.model.Reader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void jsonAndUrlRules() throws Exception {
		JSONObject o = new JSONObject("{\"a\":null,\"list\":[1,2],\"n\":\"7\"}");
		// A missing key yields the very "" literal (assertSame). A JSON null also gives an equal
		// empty string, and an array gives its JSON text.
		assertSame("", Tools.findValue(o, "missing"));
		assertEquals("", Tools.findValue(o, "a"));
		assertEquals("[1,2]", Tools.findValue(o, "list"));
		// A numeric string is parsed. The three-argument form returns the given default when the
		// key is missing.
		assertEquals(7, Tools.findValueOfInt(o, "n"));
		assertEquals(-1, Tools.findValueOfInt(o, "missing", -1));
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("url", "http://127.0.0.1:9").commit();
		// The text "null" maps to a placeholder image under the stored base. Otherwise quotes are
		// stripped and a backslash becomes a slash before the base is put in front.
		assertEquals("http://127.0.0.1:9/newimages/noimg.gif", Tools.parseBookPicURL("null"));
		assertEquals("http://127.0.0.1:9/covers/a.jpg", Tools.parseBookPicURL("\"covers\\a.jpg\""));
	}

	@Test
	public void loginReplyIsSavedIntoReader() throws Exception {
		// The userid is kept both on Reader and under "readerid" in PrefUtil, along with the
		// username.
		Tools.saveReaderInfo(context, "{\"returnflag\":0,\"userid\":77,\"username\":\"u1\",\"token\":\"t\","
				+ "\"libraryid\":12,\"librarycode\":\"L12\",\"libraryname\":\"Lib\",\"currentRoleName\":\"student\"}");
		Reader reader = Reader.getInstance(context);
		assertEquals(77L, reader.getReaderid());
		assertEquals(77L, PrefUtil.getInstance(context).getLong("readerid", 0L));
		assertEquals("u1", PrefUtil.getInstance(context).getString("username", ""));
		assertTrue(reader.checkToken() && reader.checkBind());
		// clearLibraryDate falls back to the Constants default library code and name and unbinds.
		// clearDate also drops the role name and the token.
		reader.clearLibraryDate();
		assertEquals(Constants.AppConfig.bolanlbrarycode, reader.getLibrarycode());
		assertEquals(Constants.AppConfig.bolanlibraryname, reader.getLibraryname());
		assertFalse(reader.checkBind());
		reader.clearDate();
		assertEquals("", reader.getCurrentRoleName());
		assertFalse(reader.checkToken());
	}
}
