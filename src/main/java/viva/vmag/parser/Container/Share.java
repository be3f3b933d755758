/*
 * Rewrites the shared style.css and catalog.css into the cache scaled to the screen, using a
 * factor equal to the converted screen width divided by the 480 design width.
 */
package viva.vmag.parser.Container;

import com.huawei.ireader.utils.CssGenerater;
import com.solnorix.mag.Vmag;

import viva.vmag.enter.Vmag2;
import viva.vmag.parser.VMagReader;

/**
 * @brief 共享部分
 */
public class Share extends Container {

	/**
	 * TAG
	 */
	private static final String TAG = Share.class.getName();
	
	/**
	 * css初始宽
	 */
	private final static int CSSINITWIDTH = 480;
	/**
	 * css初始高
	 */
	private final static int CSSINITHEIGHT = 640;
	
	public Share(String id, VMagReader reader, int offset) {
		super(id, reader, offset);
	
	}
	
	/**
	 * 更新css文件
	 */
	public void UpdateCssfile(String cachePath) {
		for (Index index : mIndexs) {
			// Each entry is read before its id is checked, so every entry is fetched even though
			// only the two CSS files are used.
			byte[] data = readObject(index.id);
			if (data != null) {
				if (index.id.equals("css/style.css")
						|| index.id.equals("css/catalog.css")) {
					try {
						int screenw = CssGenerater.dip2px(Vmag2.context,
								Vmag2.screenWidth);
						int screenh = CssGenerater.dip2px(Vmag2.context,
								Vmag2.scrrenHeight);
						// A screen width that converts to 960 gives 960 / 480 = 2.0.
						float md = (float) (screenw * 1.0 / CSSINITWIDTH);
						CssGenerater.start(md, data,
								cachePath + index.id);
					} catch (Exception e) {
						/**
						 * 如果有异常，得到错误信息
						 */
						Vmag2.mObserver.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
					}
				}
			}
		}
	}
}
