/*
 * Drives Vmag on books built in memory by MagBooks and served through a MagBooks.Host, which
 * records its callbacks as strings that are checked with called(). Each engine test opens a book,
 * then polls with waitFor until the Vmag1 engine found in the view tree has built its page or
 * catalog views, and steps pages or catalog entries from there. The MagText tests build that
 * activity and drive its gallery with synthetic touch events. The last test checks MusicPlayer's
 * volume scaling on Robolectric's MediaPlayer shadow. The class hooks turn on MagBooks' real
 * spinner selection for this class and turn it off again afterwards.
 */
package com.solnorix.mag;

import static com.solnorix.mag.MagBooks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.Zengine.MusicPlayer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The 2002 engine (Vmag1) behind Vmag, on a book served by a host. */
@RunWith(RobolectricTestRunner.class)
public class VmagTest {

	@BeforeClass
	public static void deviceSelection() { MagBooks.realSpinnerSelection(true); }

	@AfterClass
	public static void robolectricSelection() { MagBooks.realSpinnerSelection(false); }

	/**
	 * JUnit makes a new instance for each test, so each test gets its own set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Null until Vmag has put its engine into the view tree, which is why the waits check it
	 * first.
	 */
	static Vmag1 engine(View v) {
		return MagBooks.find(v, Vmag1.class);
	}

	/**
	 * Returns null while the page is not being shown, so a waitFor on the text keeps polling.
	 */
	static String text(Vmag1 v, int page) {
		PageScrollView ps = v.pa.getSV(page);
		return ps.isShowPage ? ps.textView.getText().toString() : null;
	}

	@Test
	public void opensPageWithTextAndTurnsToTheEnd() throws Exception {
		MagBooks.Host host = new MagBooks.Host(MagBooks.book2002());
		Vmag vmag = host.open(activity, 1);
		assertTrue(waitFor(() -> engine(vmag) != null && engine(vmag).pa != null && "Article one".equals(text(engine(vmag), 0))));
		Vmag1 v = engine(vmag);
		assertEquals(1, vmag.contentVersion());
		assertEquals(2, vmag.getPageCount());
		// The host must have heard that the load succeeded.
		assertTrue(host.called("loaded true"));
		assertTrue(v.pa.getSV(0).ziI.getBitmap() != null);

		vmag.nextPage();
		assertTrue(waitFor(() -> "Article two".equals(text(v, 1)) && vmag.getCurPageNum() == 2));
		// Cleared so that "end true" can only come from the nextPage on the last of the 2 pages.
		host.calls.clear();
		vmag.nextPage();
		assertTrue(host.called("end true"));
		vmag.prevPage();
		assertTrue(waitFor(() -> vmag.getCurPageNum() == 1));
	}

	@Test
	public void catalogListsChaptersAndJumpsOnlyToOrderedPages() throws Exception {
		MagBooks.Host host = new MagBooks.Host(MagBooks.book2002());
		// Constructed directly instead of through host.open, so the catalog title style is set
		// before the view is attached; host.vmag is therefore set by hand.
		Vmag vmag = new Vmag(activity, host, -1, false, activity.getCacheDir().getPath());
		vmag.setCatalogSecondTitleText(22, Color.RED);
		host.vmag = vmag;
		activity.setContentView(vmag);
		assertTrue(waitFor(() -> engine(vmag) != null && engine(vmag).pa1 != null));
		Vmag1 v = engine(vmag);
		assertTrue(vmag.isHasCatalog() && vmag.isCatalog());
		assertEquals(2, v.pa1.adapter.getCount());
		assertEquals("Chapter Two", v.pa1.chapterNameArray[1]);
		// Size 22 is compared with a tolerance of 0.5.
		assertEquals(22f, v.pa1.textViewSecond.getTextSize(), 0.5f);
		assertEquals(Color.RED, v.pa1.textViewSecond.getCurrentTextColor());

		host.ordered = 0;
		host.calls.clear();
		// Position 2 and id 2 of the catalog list, passed with a null item view.
		v.itemListener.onItemClick(v.pa1.listView, null, 2, 2);
		assertTrue(host.called("loading true"));
		// With ordered 0 the host reports loading, page data 104 is never asked for, and the
		// catalog stays open.
		assertFalse(host.called("pageData 104"));
		assertTrue(vmag.isCatalog());

		host.ordered = 1;
		// With ordered 1 the same tap opens page 2 and closes the catalog.
		v.itemListener.onItemClick(v.pa1.listView, null, 2, 2);
		assertTrue(waitFor(() -> "Article two".equals(text(v, 1))));
		assertFalse(vmag.isCatalog());
		assertEquals(2, vmag.getCurPageNum());
	}

	@Test
	public void brokenIndexAndMissingAssetsAreReported() throws Exception {
		byte[] book = MagBooks.book2002();
		book[520 + 2] = 99; // the meta entry's id no longer matches beginID
		MagBooks.Host host = new MagBooks.Host(book);
		host.open(activity, 1);
		assertTrue(waitFor(() -> host.called("parse 1")));
		// A broken index is reported through "parse 1", and page data 10001 is never requested.
		assertFalse(host.called("pageData 10001"));

		Activity noAssets = Robolectric.buildActivity(EmptyAssetsActivity.class).setup().get();
		MagBooks.Host host2 = new MagBooks.Host(MagBooks.book2002());
		// EmptyAssetsActivity supplies no assets; the engine still reports "parse 1" but never
		// asks for page data 101.
		Vmag vmag = host2.open(noAssets, 1);
		assertTrue(waitFor(() -> engine(vmag) != null && host2.called("parse 1")));
		assertFalse(host2.called("pageData 101"));
	}

	@Test
	public void magTextOpensWithItsText() {
		Intent intent = new Intent(activity, MagText.class).putExtra("textC", "Note one");
		MagText text = Robolectric.buildActivity(MagText.class, intent).setup().get();
		// The note text is the second child of the page layout inside the scroll view.
		LinearLayout page = (LinearLayout) text.scrollView.getChildAt(0);
		assertEquals("Note one", ((TextView) page.getChildAt(1)).getText().toString());
	}

	@Test
	public void magTextIsDeclaredAndShowsItsTextOnTheScreen() {
		Intent intent = new Intent(activity, MagText.class).putExtra("textC", "Note one");
		// A non-null result means the manifest declares MagText.
		assertTrue(activity.getPackageManager().resolveActivity(intent, 0) != null);
		MagText text = Robolectric.buildActivity(MagText.class, intent).setup().get();
		View note = ((LinearLayout) text.scrollView.getChildAt(0)).getChildAt(1);
		Rect shown = new Rect();
		// The visible rectangle must span the note's full width, so it is really on screen and not
		// clipped.
		assertTrue(note.getGlobalVisibleRect(shown) && shown.width() == note.getWidth());
	}

	@Test
	public void magTextFlingTurnsThePage() {
		Intent intent = new Intent(activity, MagText.class).putExtra("textC", "Note one");
		MagText text = Robolectric.buildActivity(MagText.class, intent).setup().get();
		Gallery gallery = (Gallery) text.scrollView.getParent();
		// A leftward drag from x 300 to x 100 selects item 1, and the reverse drag returns to 0.
		fling(gallery, 300, 100);
		assertEquals(1, gallery.getSelectedItemPosition());
		fling(gallery, 100, 300);
		assertEquals(0, gallery.getSelectedItemPosition());
	}

	/** A finger drawn across the gallery above the page, from x {@code from} to x {@code to}. */
	static void fling(View v, float from, float to) {
		// Down, move to the midpoint and up, 20 ms apart at y 10; the gallery treats this as a
		// drag across it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 10, 0));
	}

	@Test
	public void musicVolumeIsTakenOutOfAHundred() {
		// Any source is reported as lasting 1000 ms with no preparation delay, so the player can
		// be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		MusicPlayer.playSound1(new DataInputStream(new ByteArrayInputStream(new byte[] {1})), 0, "audio/mpeg");
		// 50 out of 100 must give a left volume of 0.5.
		MusicPlayer.setVolume(50);
		// Reads MusicPlayer's private static player field so its shadow can be checked.
		MediaPlayer player = ReflectionHelpers.getStaticField(MusicPlayer.class, "player");
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		MusicPlayer.stop();
	}

	/**
	 * Its getAssets hands out a new AssetManager with no asset paths on each call, so asset
	 * lookups find nothing.
	 */
	public static class EmptyAssetsActivity extends Activity {
		@Override
		public AssetManager getAssets() {
			return new AssetManager();
		}
	}
}
