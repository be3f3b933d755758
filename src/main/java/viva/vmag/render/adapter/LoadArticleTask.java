/*
 * Background task that makes sure one article page is cached under Vmag.VMAG_PATH and then loads
 * it into its PageView. doInBackground first checks that the view is still one of the adapter's
 * web views and that the file is not already cached. It then asks the observer whether the
 * article's content is ordered, and if so reads the article from the VMag and caches it. bContinue
 * carries the outcome to onPostExecute, which loads the file URL after a short delay.
 */
package viva.vmag.render.adapter;

import android.os.Handler;

import com.solnorix.mag.Vmag;

import java.io.File;

import viva.vmag.enter.Vmag2;
import viva.vmag.parser.ByteArrayReader;
import viva.vmag.parser.Container.Page;
import viva.vmag.parser.Container.VMag;
import viva.vmag.parser.ParserTask;

/**
 * load the news or article to the view in task
 * 
 * 
 */
public class LoadArticleTask extends ParserTask<Void, Void, Void> {
	private final Handler handler = new Handler();

	protected String mPageId;

	protected PageView mView;

	protected Boolean bContinue;

	VMag mVmag;

	Vmag2 mVmag2;

	public LoadArticleTask(String pageId, PageView view, VMag mVmag, Vmag2 mVmag2) {
		mPageId = pageId;
		mView = view;
		bContinue = true;
		this.mVmag = mVmag;
		this.mVmag2 = mVmag2;
	}

	protected Void doInBackground(Void... params) {
		// check parse file
		try {
			// bContinue becomes true again only if mView is still in adapter.webViews; otherwise
			// nothing is loaded.
			if (bContinue) {
				bContinue = false;
				PageView pv = null;
				for (int i = 0; i < mVmag2.adapter.webViews.length; i++) {
					pv = mVmag2.adapter.webViews[i];
					if (pv != null && mView == pv) {
						bContinue = true;
						break;
					}
				}

				if (!bContinue) {
					return null;
				}

				// check file exists?
				File file = new File(Vmag.VMAG_PATH + mPageId);
				// A cached page needs no parsing, but bContinue stays true, so onPostExecute still
				// loads it.
				if (file.exists()) {
					return null;
				}

				// The article id is the part before the first "/"; an id without "/" makes
				// substring throw, and the catch reports a parse failure.
				String articleId = mPageId
						.substring(0, mPageId.indexOf("/"));

				if (Vmag.isContentOrdered == 0 && Vmag2.mObserver != null)
				{
					// Catalog pages ask with -1; other positions are shifted by one when the list
					// has no "catalog" entry, e.g. "b" in ["a","b"] gives 2.
					int articlePositon = -1;
					if (!articleId.equals("catalog")) {

						articlePositon = Vmag2.mArticleIdList
								.indexOf(articleId);

						boolean hasCatalog = false;
						for (String s : Vmag2.mArticleIdList) {
							if (s.equals("catalog")) {
								hasCatalog = true;
								break;
							}
						}

						if (!hasCatalog)
							articlePositon++;
					}

					if (Vmag2.mObserver.isContentOrdered(articlePositon) == 0) {
						bContinue = false;
						return null;
					}
				}

				byte[] data = mVmag.readObject(articleId);
				if (data == null) {
					Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
					return null;
				}
				Page page;
				page = new Page(articleId, new ByteArrayReader(data), 0);
				page.readAllInCacheFile(Vmag.VMAG_PATH);

			}
		} catch (Exception e) {
			Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
			bContinue = false;
			return null;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (bContinue) {
			final StringBuffer url = new StringBuffer("file://"
					+ Vmag.VMAG_PATH + mPageId + "?");

			url.append("fontsize=" + Vmag.textViewTextSize);
			
			Runnable r = new Runnable() {
			
			      @Override
			      public void run() {
			    	  mView.loadUrl(url.toString());
			      }
			};
		
			// The Handler was created with the task, so the runnable runs on that thread's looper
			// 200 ms later.
			handler.postDelayed(r, 200);
			
		}
	}

	@Override
	protected void onCancelled() {
		bContinue = false;
		super.onCancelled();
	}
}
