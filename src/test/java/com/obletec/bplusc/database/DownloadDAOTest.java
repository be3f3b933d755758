/*
 * Inserts a download row through DownloadDAO, reads it back by content id, then deletes it. After
 * the insert HttpUtils must report a download in progress, and after the delete it must report
 * none.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obletec.bplusc.database.form.DownloadData;
import com.obletec.bplusc.httpservice.http.HttpUtils;
import com.obletec.bplusc.httpservice.util.RequestInfoUtil;
import com.obletec.bplusc.util.BPlusCApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDAOTest {

	@Test
	public void aDownloadedBookIsListedUntilDeleted() {
		// The application context is set before DownloadDAO.Instance() so the DAO has a context
		// when it is created.
		BPlusCApp.setAppContext(RuntimeEnvironment.getApplication());
		DownloadDAO dao = DownloadDAO.Instance();
		DownloadData data = new DownloadData();
		data.name = "\u4e09\u4f53";
		data.contentID = "b7";
		data.contentType = "1";
		// The status is stored as the ordinal of DOWNLOAD_STARTING, and the row read back must
		// carry the same number.
		data.status = RequestInfoUtil.REQUEST_DOWNLOAD_STATUS.DOWNLOAD_STARTING.ordinal();
		dao.insertDownloadData(data);

		DownloadData row = dao.getBookList("b7");
		assertEquals(data.status, row.status);
		assertEquals("S", row.initial);
		// A row in the starting state is enough for HttpUtils to see a download in progress.
		assertTrue(HttpUtils.isExistDownloading());

		dao.deleteDownLoadDataByContentId("b7");
		assertNull(dao.getBookList("b7"));
		assertFalse(HttpUtils.isExistDownloading());
	}
}
