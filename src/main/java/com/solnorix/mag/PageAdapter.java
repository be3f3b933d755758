/*
 * Presents one prebuilt layout per magazine page to the Vmag1 view and loads each page's content
 * when it is selected. Selecting a page updates the turn direction and current page, releases
 * pages more than one step away, and calls requestPage1. requestPage1 reads the page's bytes from
 * the cache folder, from the temp file or through vmag.dataO, and the bytes arrive in setPageData.
 * setPageData parses the page description with getZineV, then chains to the page image and, for
 * text pages, to the text, caching each part under filePath. Once the selected page is shown,
 * n_p_Page preloads its neighbour in the current direction; the static showPage, currentPage and
 * isL_R tie these steps together.
 */
package com.solnorix.mag;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.ireader.utils.FileEngine;
import com.solnorix.mag.ui.ZineButton;
import com.solnorix.mag.ui.ZineInfo;
import com.solnorix.mag.ui.ZinePageImage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class PageAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares it; the constructor and the selection listener set it, and
     * getItem() and n_p_Page read it as the page on screen.
     */
    public static int showPage = 0;//当前的page
    /**
     * Host view that owns the page count, the index tables (pageHt, htIndex), the loaded-page map
     * and the dataO loader that every method here goes through.
     */
    Vmag1 vmag = null;


    // 记录文章信息
    private ZineInfo zineInfo = null;


    private AsyncTask taskLoader;
    // 翻页相关的参数
    public int iPrevPage = -1, iNoncePage = -1, iNextPage = -1;
    // 用来存储所有Page的页面属性，Page的内容
    private ArrayList<RelativeLayout> pageLayouts = null;

    /**
     * Holds the most recent wrapper built in setAdapter1; each loop pass overwrites it, so after
     * construction it refers to the last page's wrapper.
     */
    RelativeLayout pageWrapper;

    private final int RELOAD_BUFFER = 2;
    /**
     * pageNum is a one-shot start page: the constructor sets it and the first selection that sees
     * it non-zero loads it and then resets it to 0; currentPage is the last selected position.
     */
    public int pageNum = 0, currentPage = 0;
    int contentViewTop = 0;
    int placeholderCount = 0;

    public boolean isFileRight = true;
    //翻页动画的方向，默认从左到右l->r
    boolean isL_R = true;
    /**
     * Set by getZineV from the image record it parses and read when image bytes arrive, so it
     * reflects the most recently parsed page description, not a per-page flag.
     */
    boolean isWebP = false;//判断图片类型

    Vector<Integer> veWaiting = null;
    /**
     * Cache folder path returned by getSDPath, ending in "vivaMag/"; cache names are appended
     * directly as "page-104-n", "img-105-n" and "text-106-n".
     */
    String filePath = null;

    /**
     * Public so setPageData can register it again after switching the host back to the vmag.pa
     * adapter.
     */
    public AdapterView.OnItemSelectedListener itemSL = null;

    public float maxScrollY = -20.0F;
    boolean isok = true;

    /**
     * Order matters: pageLayouts must exist before setAdapter1 fills it, and getSDPath empties the
     * cache folder, so no cached page survives a new adapter. Example: pageCount 10 and pageNum 12
     * give this.pageNum 0, while currentPage and showPage still take 12.
     */
    public PageAdapter(Vmag1 vmag, int pageNum) {
        this.vmag = vmag;
        currentPage = pageNum;
        showPage = pageNum;
        pageLayouts = new ArrayList<RelativeLayout>();
        F.println("pageCount==" + vmag.pageCount);
        if (pageNum < vmag.pageCount) {
            this.pageNum = pageNum;
        } else {
            this.pageNum = 0;
        }
        veWaiting = new Vector<Integer>();
        setAdapter1();
        filePath = getSDPath();
    }

    /**
     * pageNum indexes pageLayouts directly, so it must lie in 0..size-1, and the wrapper's child
     * at index 1 must be a ProgressBar for the cast to succeed.
     */
    public ProgressBar getProBar(int pageNum) {
        RelativeLayout pagewrapper = pageLayouts.get(pageNum);
        return (ProgressBar) pagewrapper.getChildAt(1);
    }

    /**
     * Builds one wrapper per page in page order, each holding a black RelativeLayout whose first
     * child is a PageScrollView; getSV finds the page view through exactly this nesting (child 0
     * of child 0).
     */
    public void setAdapter1() {
        for (int i = 0; i < vmag.pageCount; i++) {
            pageWrapper = new RelativeLayout(vmag.getContext());
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            //新建pb进度条属性
            RelativeLayout.LayoutParams paramsPB = new RelativeLayout.LayoutParams(
                    50, 50);
            RelativeLayout rl2 = new RelativeLayout(vmag.getContext());
            rl2.setBackgroundColor(Color.rgb(0, 0, 0));

            // The PageScrollView is told its own index i, matching its position in pageLayouts.
            PageScrollView p = new PageScrollView(vmag, i);
            rl2.addView(p);
            pageWrapper.addView(rl2, params1);

            pageLayouts.add(pageWrapper);
        }
        vmag.setLongClickable(false);
        // Fires when the host selects a position, whether from a swipe, a tap or setSelection
        // called here or in setPageData.
        itemSL = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {// 停止加载图片线程
                // In catalog mode the whole selection is ignored, and the catalog adapter handles
                // its own pages.
                if (!vmag.isCatalog) {
                    // Any loading for the page being left is stopped before the new position is
                    // taken.
                    vmag.dataO.isloading(false);
                    vmag.isLoading = false;

                    // An out-of-range position wraps to the first page.
                    if (position >= vmag.pageCount) {
                        position = 0;
                    }
                    //根据手动点击或翻页动作，自动判断翻页的方向
                    if (currentPage > position) {
                        isL_R = false;
                    } else {
                        isL_R = true;
                    }
                    //第一页默认左->右
                    if (position == 0) {
                        isL_R = true;
                    }
                    //最后一页默认右->左
                    if (position == vmag.pageCount - 1) {
                        isL_R = false;
                    }

                    currentPage = position;
                    vmag.pageNumTemp = position;

                    // pageNum 0 is the normal case; a non-zero pageNum means the constructor's
                    // start page has not yet been shown.
                    if (pageNum == 0) {
                        // pageNumTemp was just set to position, so this re-selection always runs.
                        if (position == vmag.pageNumTemp) {
                            vmag.setSelection(position);
                        }

                        // Keeps only the window of one page on each side: with position 5, pages
                        // 4, 5 and 6 keep their content and every other page is cleared; a null
                        // page view stops the listener before anything is requested.
                        for (int i = 0; i < vmag.pageCount; i++) {
                            PageScrollView pview = getSV(i);
                            if (pview == null) {
                                return;
                            }
                            if (i < position - 1 || i > position + 1) {
                                pview.clearPage();
                            }

                            if (i != position) {
                                // Resets every other page's vertical scroll so it opens at the top
                                // when turned to.
                                pview.scrollTo(pview.getScrollX(), 0);
                            }

                        }

                        // showPage is updated before requestPage1 so that n_p_Page, reached from
                        // it, counts neighbours from the new page.
                        if (vmag.pageCount != 0) {
                            showPage = position;
                            requestPage1(position);
                            F.println("-------------position==" + position);
                            System.gc();
                        }

                    } else {
                        // Loads the pending start page instead of the selected position, clears
                        // pageNum so later selections take the normal branch, then selects the
                        // start page, which calls this listener again.
                        vmag.pageNumTemp = pageNum;
                        requestPage1(pageNum);
                        int num2 = pageNum;
                        pageNum = 0;
                        if (num2 == vmag.pageNumTemp) {
                            vmag.setSelection(num2);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        vmag.setOnItemSelectedListener(itemSL);
    }

    /**
     * An index past the end is pulled back to the last page (3 pages, i = 7 gives 2); an empty
     * list or a negative index throws inside the try and yields null, as does a null pageLayouts.
     */
    PageScrollView getSV(int i) {
        PageScrollView ps = null;
        if (pageLayouts == null) {
            F.println("getSV(int i)= ps ==null");
            return ps;
        } else {
            if (i >= pageLayouts.size()) {
                i = pageLayouts.size() - 1;
            }
            try {
                RelativeLayout rl = pageLayouts.get(i);
                ps = (PageScrollView) ((RelativeLayout) rl.getChildAt(0))
                        .getChildAt(0);
            } catch (Exception e) {
                e.printStackTrace();
                F.println("getSV(int i)= Exception ==null");
                return ps;
            }
        }
        return ps;
    }

    /**
     * Scroll offset of the last shown text page touched by setTextView.
     */
    int scrollY = 0;

    /**
     * 文字的相关属性设置
     */
    public void setTextView(int Text_Size, int Text_Color,
                            int Background_Color, float Text_multiple) {
        // The values are stored on vmag and applied at once only to pages that are currently shown
        // and already have a textView; the line spacing call adds nothing and multiplies by
        // Text_multiple.
        vmag.Text_Size = Text_Size;
        vmag.Text_Color = Text_Color;
        vmag.Background_Color = Background_Color;
        vmag.Text_multiple = Text_multiple;
        for (int i = 0; i < vmag.pageCount; i++) {
            PageScrollView pview = getSV(i);
            if (pview.isShowPage) {
                if (pview.textView != null) {
                    scrollY = pview.getScrollY();
                    pview.textView.setTextColor(vmag.Text_Color);
                    pview.textView.setTextSize(vmag.Text_Size);
                    pview.textView.setLineSpacing(0, vmag.Text_multiple);
                    pview.ll3.setBackgroundColor(vmag.Background_Color);
                }
            }
        }
    }

    /**
     * 文章的布局设置
     */
    public void setTextViewMargin(int left_Margin, int top_Margin,
                                  int right_Margin, int bottom_Margin) {
        // Margins are stored on vmag and applied as text padding only to shown pages that already
        // have a textView.
        vmag.textViewLeftMargin = left_Margin;
        vmag.textViewTopMargin = top_Margin;
        vmag.textViewRightMargin = right_Margin;
        vmag.textViewBottomMargin = bottom_Margin;
        for (int i = 0; i < vmag.pageCount; i++) {
            PageScrollView pview = getSV(i);
            if (pview.isShowPage) {
                if (pview.textView != null) {
                    pview.textView.setPadding(left_Margin, top_Margin,
                            right_Margin, bottom_Margin);
                }
            }
        }
    }

    /**
     * viewLayout布局的设置viewLayout scrollView
     */
    public void setViewLayout() {
        // Fits each page view between the top and bottom bars. Example: height 800, t_Height 60
        // and b_Height 80 give a top margin of 60 and a height of 660.
        for (int i = 0; i < vmag.pageCount; i++) {
            PageScrollView pview = getSV(i);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.topMargin = (int) Vmag1.t_Height;
            params1.height = (int) (Vmag1.height - Vmag1.t_Height - vmag.b_Height);
            pview.setLayoutParams(params1);
        }
    }

    /**
     * 获取当前page的view
     */
    public PageScrollView getItem() {
        // Returns the page view at showPage rather than at an argument position.
        return getSV(showPage);
    }

    @Override
    public int getCount() {
        // Counts the prebuilt wrappers, so it drops to 0 after clearPageAdapter.
        return pageLayouts.size();
    }

    @Override
    public Object getItem(int position) {
        return getSV(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored because each position has one permanent wrapper built in
        // setAdapter1; an index outside the list returns null.
        View view = null;
        try {
            view = pageLayouts.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return view;
        }
        return view;
    }

    /**
     * Each page is cleared before the list is emptied, because getItem(i) reads through
     * pageLayouts and fails once it is empty.
     */
    public void clearPageAdapter() {
        for (int i = 0; i < vmag.pageCount; i++) {
            PageScrollView item = (PageScrollView) getItem(i);
            item.clearPage();
        }
        pageLayouts.clear();
    }

    //从临时文件读取数据
    private void readDataFromTempFile(String path, int type, int page, int POS, int DLen) {
        if (!vmag.isCatalog) {
            byte[] data = FileEngine.readDataFromFile(path, POS, DLen);
            setPageData(type, page, data);
        }
    }

    /**
     * @param pageNum 请求的page
     */
    public void requestPage1(int pageNum) {

        // Entries in htIndex are int arrays whose element 0 is the entry type, element 2 the byte
        // offset and element 3 the length, as passed to the read and fetch calls below.
        PageScrollView ps = getSV(pageNum);
        if (ps == null) {
            return;
        }
        if (!vmag.isCatalog) {
            // Only a page that is neither loaded nor shown is fetched; a shown page skips straight
            // to the neighbour check below.
            if (!ps.isLoaded) {
                if (!ps.isShowPage) {
                    // In continuous online mode the page's length comes from the gap to the next
                    // page's offset: offsets 1000 and 1800 give 800, and the last page uses
                    // vmagSize minus its offset, so 5000 and 1000 give 4000; the first page takes
                    // the other branch.
                    if (vmag.zInfo.iContinuous && vmag.isOnline && pageNum != vmag.firstPageNumber) {
                        int zID = Integer.parseInt(vmag.pageHt.get(new Integer(pageNum)).toString());
                        int[] curEntry = (int[]) vmag.htIndex.get(new Integer(zID));

                        int dataLen = 0;
                        if (pageNum < vmag.pageCount - 1) {
                            zID = Integer.parseInt(vmag.pageHt.get(new Integer(pageNum + 1)).toString());
                            int[] nextOne = (int[]) vmag.htIndex.get(new Integer(zID));
                            dataLen = nextOne[2] - curEntry[2];
                        } else {
                            dataLen = vmag.vmagSize - curEntry[2];
                        }
                        F.log2("page_LX==" + vmag.loadedPages.get("page" + pageNum));
                        // A cached copy of the page description from an earlier visit takes
                        // priority over any fetch.
                        byte[] data = readFile(filePath + "page-" + 104 + "-" + pageNum);
                        if (data != null) {
                            setPageData(104, pageNum, data);
                        } else {
                            // A loadedPages entry means the bytes are already in the temp file;
                            // otherwise dataO is asked for the offset and computed length.
                            if (vmag.loadedPages.get("page" + pageNum) != null) {
                                readDataFromTempFile(vmag.tempVamgFilePath, 104, pageNum, curEntry[2], curEntry[3]);
                            } else {
                                vmag.dataO.pageData(104, pageNum + ",0", curEntry[2], dataLen);
                            }
                        }
                    } else {
                        int zID = Integer.parseInt(vmag.pageHt.get(
                                new Integer(pageNum)).toString());
                        byte[] data = readFile(filePath + "page-" + 104 + "-" + pageNum);
                        int[] curEntry = (int[]) vmag.htIndex.get(new Integer(
                                zID));
                        // The parse-start message goes out before the cache check, so it is sent
                        // whether the data comes from cache or from dataO.
                        vmag.dataO.vmagParseMessage(Vmag.PARSE_START);
                        F.log2("page_FLX==" + data);
                        if (data != null) {
                            setPageData(104, pageNum, data);
                        } else {
                            // An entry whose type is 0 is requested with type 0 instead of 104.
                            if (curEntry[0] != 0) {
                                vmag.dataO.pageData(104, pageNum + ",0", curEntry[2], curEntry[3]);
                            } else {
                                vmag.dataO.pageData(0, pageNum + ",0", curEntry[2], curEntry[3]);
                            }
                        }
                    }
                }
            }
            //滑动后显示的状态
            if (pageNum == vmag.pageNumTemp) {
                // Requesting a page before the current one turns the direction to right-to-left.
                if (pageNum < currentPage) {
                    isL_R = false;
                }
                if (ps.isShowPage) {
                    if (pageNum == currentPage) {
                        vmag.dataO.isJump(true);
                        n_p_Page();
                    }
                }
            }
        }

    }

    /**
     * Data arrives here typed as 104 for the page description, 105 for the image and 106 for the
     * text, and each type triggers the next one for the same page.
     */
    public void setPageData(int type, int page, byte[] data) {

        // In catalog mode the data is not used; the host switches to the catalog adapter at its
        // first entry.
        if (vmag.isCatalog) {
            vmag.setAdapter(vmag.pa1);
            vmag.setSelection(0);
        } else {
            if (vmag.isOnline) {
                // Marks the page as read ahead in online mode when that array exists.
                if (vmag.readAheadArrayForPage != null) {
                    if (!vmag.readAheadArrayForPage[page]) {
                        vmag.readAheadArrayForPage[page] = true;
                    }
                }
            }
            try {
                switch (type) {
                    case 104:
                        try {
                            // The page description is cached before parsing, so a later
                            // requestPage1 reads it from the folder.
                            writeFile(filePath + "page-" + type + "-" + page, data);
                        } catch (Exception e) {
                            vmag.dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
                        }
                        try {
                            //解析page页面
                            getZineV(page, data);

                            //读取图片，用原来的id，即PageScrollView中的imgId
                            byte[] imgData = readFile(filePath + "img-" + 105 + "-" + page);
                            F.log2("image==" + imgData);
                            if (imgData != null) {
                                setPageData(105, page, imgData);
                            } else {
                                PageScrollView ps = getSV(page);
                                if (ps != null) {
                                    int[] imgId = ps.imgId;
                                    if (vmag.zInfo.iContinuous && vmag.isOnline) {
                                        readDataFromTempFile(vmag.tempVamgFilePath, 105, page, ps.imgId[2], ps.imgId[3]);
                                    } else {
                                        vmag.dataO.pageData(105, page + ",0", ps.imgId[2], ps.imgId[3]);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
                        }
                        break;
                    // Decodes the image (WebP or regular by isWebP), caches it, then either shows
                    // an image-only page or fetches the text for a text page.
                    case 105:
                        try {
                            PageScrollView ps = getSV(page);
                            if (ps != null) {
                                if (ps.ziI == null) {
                                    ps.ziI = new ZinePageImage();
                                }
                                if (isWebP) {
                                    ps.ziI.setwebpToBitmap(data);
                                } else {
                                    try {
                                        ps.ziI.setImg(data);
                                    } catch (OutOfMemoryError e) {//内存不够的异常
                                        vmag.dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
                                        return;
                                    }
                                }
                                try {
                                    writeFile(filePath + "img-" + type + "-" + page, data);
                                } catch (Exception e) {
                                    vmag.dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
                                }
                                if (!ps.isText) {
                                    vmag.vmag.isFullScreen();
                                    ps.setPage(page);
                                    // Only the awaited page is made visible: the host is pointed
                                    // back at vmag.pa with its listener and selected at this page,
                                    // which ends loading; other pages are left unshown and
                                    // unloaded.
                                    if (page == vmag.pageNumTemp) {
                                        ps.isShowPage = true;
                                        ps.isLoaded = false;
                                        vmag.setAdapter(vmag.pa);
                                        vmag.setOnItemSelectedListener(vmag.pa.itemSL);
                                        vmag.setSelection(page);
                                        vmag.isLoading = false;
                                        vmag.dataO.isloading(false);
                                    } else {
                                        ps.isShowPage = false;
                                        ps.isLoaded = false;
                                    }
                                } else {
                                    // Text pages chain to the cached text, otherwise to the temp
                                    // file or dataO, using the range in textInfo.
                                    byte[] textData = readFile(filePath + "text-" + 106 + "-" + page);
                                    F.log2("Text==" + textData);
                                    if (textData != null) {
                                        setPageData(106, page, textData);
                                    } else {
                                        if (vmag.zInfo.iContinuous && vmag.isOnline) {
                                            readDataFromTempFile(vmag.tempVamgFilePath, 106, page, ps.textInfo[2], ps.textInfo[3]);
                                        } else {
                                            vmag.dataO.pageData(106, page + ",0", ps.textInfo[2], ps.textInfo[3]);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
                        }
                        break;
                    case 106:
                        try {
                            vmag.vmag.isFullScreen();

                            PageScrollView ps = getSV(page);
                            if (ps != null) {
                                // Decodes the bytes with the platform default charset.
                                ps.str = new String(data);
                                ps.setPage(page);
                                if (page == vmag.pageNumTemp) {
                                    ps.isLoaded = false;
                                    ps.isShowPage = true;
                                    vmag.setAdapter(vmag.pa);
                                    vmag.setOnItemSelectedListener(vmag.pa.itemSL);
                                    vmag.setSelection(page);
                                    vmag.isLoading = false;
                                    vmag.dataO.isloading(false);
                                } else {
                                    ps.isShowPage = false;
                                    ps.isLoaded = false;
                                }

                                // The text is cached after the page has been set up, so a failed
                                // write does not stop the page from showing.
                                try {
                                    writeFile(filePath + "text-" + type + "-" + page, data);
                                } catch (Exception e) {
                                    vmag.dataO.vmagParseMessage(Vmag.ERROR_NOT_ENOUGH_SPACE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
                vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
            }
        }
    }

    /**
     * Preloads the neighbour in the current direction. Example: showPage 4 going left-to-right
     * targets 5; online with isContentOrdered 0 and page 5 not in loadedPages, nothing happens.
     */
    public void n_p_Page() {
        int next;
        if (isL_R) {
            next = showPage + 1;
        } else {
            next = showPage - 1;
        }

        if (vmag.isOnline && Vmag.isContentOrdered == 0 && vmag.loadedPages.get("page" + next) == null) {
            return;
        }
        if (isL_R) {
            next = showPage + 1;
            // Bounds keep the neighbour inside 0..getCount()-1: no forward preload from the last
            // page and no backward one from page 0.
            if (showPage < vmag.getCount() - 1) {
                // Online, with content not yet settled as ordered and the page not loaded, the
                // loader is told next + 1 (6 for page 5) instead of the page being requested.
                if (vmag.isOnline && Vmag.isContentOrdered != 1
                        && vmag.loadedPages.get("page" + next) == null) {
                    vmag.dataO.isContentOrdered(next + 1);
                } else {
                    requestPage1(showPage + 1);
                }
            }
        } else {
            next = showPage - 1;
            if (showPage > 0) {
                if (vmag.isOnline && Vmag.isContentOrdered != 1
                        && vmag.loadedPages.get("page" + next) == null) {
                    vmag.dataO.isContentOrdered(next + 1);
                } else {
                    requestPage1(showPage - 1);
                }
            }

        }
    }

    /**
     * Reads records of one command byte and a two-byte id, and when the command is 2, a two-byte
     * length and that many payload bytes. The loop stops at end of data (readByte throws) or at an
     * id missing from htIndex, and the record type comes from element 0 of the id's htIndex entry.
     */
    public void getZineV(int page, byte[] data) {
        DataInputStream dataIn = null;
        byte[] buf = null;
        int[] curEntry = null;
        try {
            ByteArrayInputStream byteAI = new ByteArrayInputStream(data);
            dataIn = new DataInputStream(byteAI);
            while (true) {
                byte cmd = 0;
                int id;
                byte[] tempBuf = new byte[2];
                ByteArrayInputStream bai = null;
                try {
                    cmd = dataIn.readByte();
                } catch (Exception e) {
                    break;
                }
                dataIn.read(tempBuf);
                id = vmag.zine.getInt2(tempBuf);
                curEntry = (int[]) vmag.htIndex.get(new Integer(id));
                if (cmd == 2) {
                    dataIn.read(tempBuf);
                    buf = new byte[vmag.zine.getInt2(tempBuf)];
                    dataIn.read(buf);
                    bai = new ByteArrayInputStream(buf);
                }
                // The cases below read from bai, which exists only for command-2 records, so they
                // expect a payload.
                if (curEntry == null)
                    break;
                switch (curEntry[0]) {
                    // Only handled when the entry's length is 0 or less; six two-byte values
                    // follow: the two corners, the action command and the action resource id. The
                    // resource's htIndex entry becomes the page's textInfo, and an entry type from
                    // 1000 to 1999 marks the page as text.
                    case 6011:
                        if (curEntry[3] <= 0) {
                            ZineButton zb = new ZineButton();
                            zb.setId(curEntry[1]);
                            zb.setType(curEntry[0]);
                            bai.read(tempBuf);
                            zb.setX1(vmag.zine.getInt2(tempBuf));
                            bai.read(tempBuf);
                            zb.setY1(vmag.zine.getInt2(tempBuf));
                            bai.read(tempBuf);
                            zb.setX2(vmag.zine.getInt2(tempBuf));
                            bai.read(tempBuf);
                            zb.setY2(vmag.zine.getInt2(tempBuf));
                            bai.read(tempBuf);
                            zb.setActionCmd(vmag.zine.getInt2(tempBuf));
                            bai.read(tempBuf);
                            zb.setActionResId(vmag.zine.getInt2(tempBuf));
                            //索引到相应的文字
                            int i = zb.getActionResId();
                            PageScrollView ps = getSV(page);
                            if (ps == null) {
                                return;
                            }
                            ps.textInfo = (int[]) vmag.htIndex.get(new Integer(
                                    i));
                            if (ps.textInfo[0] >= 1000
                                    && ps.textInfo[0] <= 1999) {
                                ps.isText = true;
                            } else {
                                int type = ps.textInfo[0];
                            }
                        }
                        break;
                    // Skips a two-byte value in the payload.
                    case 7000:
                        bai.read(tempBuf);
                        break;
                    // The two-byte payload is the id of the page image entry; the page is flagged
                    // non-WebP and its htIndex entry is stored as imgId.
                    case 9001:
                        isWebP = false;
                        bai.read(tempBuf);
                        PageScrollView ps1 = getSV(page);
                        if (ps1 == null) {
                            return;
                        }
                        ps1.imgId = (int[]) vmag.htIndex.get(new Integer(vmag.zine
                                .getInt2(tempBuf)));
                        F.println(tempBuf[1] + "--------------Zine.TYPE_PageImage-----------id=========="
                                + tempBuf[0]);
                        break;
                    // Same as the case above but flags WebP decoding for the image step.
                    case 9012:
                        isWebP = true;
                        bai.read(tempBuf);
                        PageScrollView ps2 = getSV(page);
                        if (ps2 == null) {
                            return;
                        }
                        ps2.imgId = (int[]) vmag.htIndex.get(new Integer(vmag.zine
                                .getInt2(tempBuf)));
                        F.log2(ps2.imgId[0] + "==" + ps2.imgId[1] + "==" + ps2.imgId[2] + "==" + ps2.imgId[3]);
                        F.println(tempBuf[1] + "--------------Zine.TYPE_PageImage-----------id=========="
                                + tempBuf[0]);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
        }
    }

    /**
     * 删除缓存文件夹下的所有文件
     */
    public void cleanData() {
        // Deletes all files in the cache folder, the same folder getSDPath returns.
        String foldername = Vmag.VMAG_PATH + "vivaMag/";
        File folder = new File(foldername);
        if (folder != null || folder.exists()) {
            FileEngine.delAllFile(foldername);
        }
    }

    /**
     * An existing folder has its files deleted and a missing one is created, so each call starts
     * from an empty cache; the returned path ends in a slash so file names can be appended.
     */
    public String getSDPath() {
        String foldername = Vmag.VMAG_PATH + "vivaMag/";
        File folder = new File(foldername);
        if (folder != null && folder.exists()) {// 如果文件夹存在,则删除文件夹下
            // 的所有文件
            FileEngine.delAllFile(foldername);
        } else {// 如果文件夹不存在,则建立新文件夹
            folder.mkdirs();
        }
        return foldername;
    }

    /**
     * Creates the file if needed and overwrites it only when writable; exceptions are logged here
     * and not rethrown, so the callers' catch blocks around it receive none of them.
     */
    public static void writeFile(String filePath, byte[] data) {

        File f = new File(filePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {
                Log.e("PageAdapter_writeFile", "Exception");
                e.printStackTrace();
            }
        }
        if (f.canWrite()) { // 写文件
            try {
                FileOutputStream fo = new FileOutputStream(f); // 写入文件
                fo.write(data);
                fo.close();

            } catch (IOException e) { // 捕捉写入时可能产生的IO异常
                Log.e("PageAdapter_writeFile", "IOException");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("PageAdapter_writeFile", "Exception");
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns null for a missing, empty, unreadable or failing file, so a zero-length cache entry
     * counts as absent and the caller falls back to fetching; read failures also send a
     * parse-failed message.
     */
    public byte[] readFile(String filePath) {
        F.println("readFilepath====" + filePath);
        byte[] data = null;
        File f = new File(filePath);
        if (!f.exists()) {

            return data;
        }

        // The file length is cast to int and a single read fills the buffer.
        int flen = (int) f.length();
        if (flen == 0) {
            return data;
        }
        data = new byte[flen];

        if (f.canRead()) { // 读文件
            try {
                FileInputStream fi = new FileInputStream(f); // 读出文件
                fi.read(data);
                fi.close();


            } catch (IOException e) { // 捕捉可能产生的IO异常
                Log.e("PageAdapter_readFile", "IOException");
                vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
                e.printStackTrace();
                data = null;
            } catch (Exception e) {
                Log.e("PageAdapter_readFile", "Exception");
                vmag.dataO.vmagParseMessage(Vmag.ERROR_PARSE_FAILED);
                e.printStackTrace();
                data = null;
            }
        } else {
            data = null;
        }

        return data;
    }

}
