package com.md.yunread.app.activity;

import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.database.BookNoteDao;
import com.md.yunread.app.encryption.EncryptManager;
import com.md.yunread.app.model.BookNoteInfo;
import com.md.yunread.app.util.DataUtils;
import com.md.yunread.app.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 * 电子书阅读: opened by OpenBookManager with the decoded .epub (bookpath), the book's recordid,
 * rackid and userid, its notes and bookmarks (note, mark) and the IsHoldState / IsBorrow /
 * IsRecomState flags. A chapter a page, in spine order; closing clears the decoded copy.
 */
public class EpubReaderActivity extends BaseNoteActivity {
	private WebView chapterView;
	private TextView titleView;
	private EditText noteEdit;
	private ZipFile book;
	private List<String> chapters = new ArrayList<String>();
	private int chapter;
	private String title;
	private String recordid;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_reader);
		chapterView = (WebView) findViewById(R.id.chapterView);
		titleView = (TextView) findViewById(R.id.titleView);
		noteEdit = (EditText) findViewById(R.id.noteEdit);
		recordid = getIntent().getStringExtra("recordid");
		userid = getIntent().getStringExtra("userid");
		((TextView) findViewById(R.id.notesView)).setText(list(getIntent().getStringExtra("note"))
				+ list(getIntent().getStringExtra("mark")));
		try {
			// bookpath is the decoded copy; any failure from here to the first page closes the
			// reader.
			book = new ZipFile(getIntent().getStringExtra("bookpath"));
			readSpine();
			show(0);
		} catch (Exception e) {
			Tools.showToast(this, getString(R.string.bookOpenFail));
			finish();
		}
	}

	/** META-INF/container.xml names the OPF; the OPF's spine lists the chapters by manifest id. */
	private void readSpine() throws Exception {
		// The last rootfile wins if container.xml lists several.
		String opf = null;
		XmlPullParser p = parser("META-INF/container.xml");
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG && p.getName().equals("rootfile")) {
				opf = p.getAttributeValue(null, "full-path");
			}
		}
		Map<String, String> hrefs = new HashMap<String, String>();
		// The manifest must come before the spine, since each itemref is looked up in hrefs as it
		// is met.
		p = parser(opf);
		for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG && p.getName().equals("item")) {
				hrefs.put(p.getAttributeValue(null, "id"), p.getAttributeValue(null, "href"));
			} else if (e == XmlPullParser.START_TAG && p.getName().equals("itemref")) {
				// hrefs are relative to the OPF's folder
				chapters.add(opf.substring(0, opf.lastIndexOf('/') + 1) + hrefs.get(p.getAttributeValue(null, "idref")));
			}
		}
	}

	private XmlPullParser parser(String entry) throws Exception {
		XmlPullParser p = Xml.newPullParser();
		p.setInput(book.getInputStream(book.getEntry(entry)), "UTF-8");
		return p;
	}

	private String read(String entry) throws IOException {
		InputStream in = book.getInputStream(book.getEntry(entry));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Reads the whole entry into memory before decoding it as UTF-8.
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private void show(int index) throws IOException {
		String html = read(chapters.get(index));
		// Case-sensitive, and does not match a title that spans lines; in that case the title is
		// "".
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
		title = m.find() ? m.group(1) : "";
		chapterView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// Set only after the page loads, so a failed read keeps the current chapter.
		chapter = index;
		titleView.setText(title + " " + (index + 1) + "/" + chapters.size());
	}

	/** The notes or bookmarks as OpenBookManager builds them ("笔记==position==text position==..."), one a line. */
	private String list(String entries) {
		StringBuilder s = new StringBuilder();
		if (entries != null) {
			// the built text ends with "null"
			for (String entry : entries.replaceAll("null$", "").split("(?=笔记==|书签==)")) {
				s.append(entry.replace("==position==", "：").replace("position==", " ")).append('\n');
			}
		}
		return s.toString();
	}

	public void previous(View v) throws IOException {
		if (chapter > 0) {
			show(chapter - 1);
		}
	}

	public void next(View v) throws IOException {
		if (chapter < chapters.size() - 1) {
			show(chapter + 1);
		}
	}

	/** The note written in the box is a note on the current chapter: its place in the spine and its title. */
	public void note(View v) {
		// The first 10 characters are used as the date and everything after the 11th as the time.
		String time = DataUtils.getStrSystemTime("2");
		completeNote(chapters.get(chapter), title, null, noteEdit.getText().toString(),
				time.substring(0, 10), time.substring(11));
	}

	/** Stored with upload 1, so the next sync (SyncManager) uploads it. */
	@Override
	public void completeNote(String noteCFI, String noteText, String noteMidea, String noteContent, String andDate,
			String andTime) {
		BookNoteInfo info = new BookNoteInfo();
		// The id is the current millisecond, so two notes saved in the same millisecond share an
		// id.
		info.noteId = String.valueOf(System.currentTimeMillis());
		info.userId = userid;
		info.recordId = recordid;
		info.position = noteCFI;
		info.articleContent = noteText;
		info.noteContent = noteContent;
		// One-based, matching the "n/total" title.
		info.curpageNum = String.valueOf(chapter + 1);
		info.cursection = noteText;
		info.addTime = andDate + " " + andTime;
		info.upload = 1;
		if (new BookNoteDao(this).insert(info)) {
			noteEdit.setText("");
			Tools.showToast(this, getString(R.string.noteSaved));
		}
	}

	// 返回
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// book is null when opening failed; the catch also absorbs that.
			book.close();
		} catch (Exception e) {
		}
		// 加密管理的第三步: the decoded copy goes when the reader closes (a turned screen opens it again)
		if (isFinishing()) {
			EncryptManager.getInstance().clear();
		}
	}
}
