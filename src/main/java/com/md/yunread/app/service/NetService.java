/*
 * Builds and sends the app's book, shelf-category, address, version and cart requests. Each method
 * picks an endpoint: either a fixed URLConstants address, or the prefix from
 * URLConstants.getUrl(context) joined with a path constant. It fills a fresh HashMap of string
 * parameters and hands the URL, the map and the caller's NetCallback to a new NetBaseService. Most
 * methods then call post(); the two category lookups getEBookSort and getbookZTFSort call get().
 * The class holds no state, so calls do not depend on each other, and the response reaches the
 * caller only through the NetCallback.
 */
package com.md.yunread.app.service;

import android.content.Context;

import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;

import java.util.HashMap;
import java.util.Map;

/**
 * 访问网络的接口
 *
 */
public class NetService {

    /**
     * 获取热门电子书
     *
     * @param firstResult 记录开始条数
     * @param maxResults 总共获取的条数
     * @param callback 网络访问的回调函数
     */
    public void getHotEbook(int firstResult, int maxResults, NetCallback callback) {
        // Fixed address that needs no context; numbers become strings by concatenation, so
        // firstResult 20 and maxResults 10 are sent as "20" and "10".
        String url = URLConstants.EBOOK_HOT_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        // A new NetBaseService is built for every call and not kept, so the callback is the only
        // route back for the response.
        new NetBaseService(url, map, callback)
                .post();
    }

    /**
     * 获取最新电子书
     *
     * @param firstResult 记录开始条数
     * @param maxResults 总共获取的条数
     * @param callback 网络访问的回调函数
     */
    public void getNewEbook(int firstResult, int maxResults, NetCallback callback) {
        String url = URLConstants.EBOOK_NEW_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        new NetBaseService(url, map, callback)
                .post();
    }

    /**
     * Uses the same endpoint as getNewEbook and adds a library filter, so libid 5 is sent as
     * libraryid "5".
     */
    public void getLibEbook(int firstResult, int maxResults, int libid, NetCallback callback) {
        String url = URLConstants.EBOOK_NEW_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        map.put("libraryid", libid + "");
        new NetBaseService(url, map, callback)
                .post();
    }

    public void getNewbook(Context context, int firstResult, int maxResults, NetCallback callback) {

        // The base address is resolved from the context on every call, and the path constant is
        // appended to it.
        String url = URLConstants.getUrl(context) + URLConstants.GET_NEWBOOKLIST;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        new NetBaseService(url, map, callback)
                .post();


    }

    /**
     * Sends the same paging pair as getNewbook plus libraryid; the order of the puts does not
     * matter because HashMap keeps no order.
     */
    public void getYTGbook(Context context, int firstResult, int maxResults, int libid, NetCallback callback) {

        String url = URLConstants.getUrl(context) + URLConstants.GET_YTGBOOKLIST;
        Map<String, String> map = new HashMap<String, String>();
        map.put("libraryid", libid + "");

        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        new NetBaseService(url, map, callback)
                .post();
    }

    public void getYtgSearchList(Context context, int libraryid, int curpage,
                                 int pagesize, String keyword, String sortfields,
                                 NetCallback callback) {
        // Stays null unless the islibyunbook flag below is 0 or 1, and it is passed to
        // NetBaseService as is.
        String url = null;
        Map<String, String> map = new HashMap<String, String>();
        // The flag is read from Reader on every call, so a change to it takes effect on the next
        // request.
        int flag = Reader.getInstance(context).getIslibyunbook();
        //根据 islibyunbook 标志选择接口地址
        if (flag == 1) {
            url = URLConstants.getUrl(context) + URLConstants.YBOOKLIST;
        } else if (flag == 0) {
            url = URLConstants.getUrl(context) + URLConstants.YUNBOOKLIST;
            // Only the YUNBOOKLIST branch sends yunsearch, always set to "false".
            map.put("yunsearch", "false");
        }
        map.put("libraryid", libraryid + "");
        map.put("curpage", curpage + "");
        map.put("pagesize", pagesize + "");
        // Concatenating with "" turns a null keyword or sortfields into the literal text "null"
        // instead of leaving the parameter out.
        map.put("keyword", keyword + "");
        map.put("sortfields", sortfields + "");
        new NetBaseService(url, map, callback).post();
    }

    public void getYtgYunBookList(Context context, int libraryid, int curpage,
                                  int pagesize, String keyword, String sfield,
                                  String sortfields, NetCallback callback) {
        // Posts libraryid, curpage and pagesize to YBOOKLIST without reading the islibyunbook
        // flag.
        String url = URLConstants.getUrl(context) + URLConstants.YBOOKLIST;
        Map<String, String> map = new HashMap<String, String>();
        map.put("libraryid", libraryid + "");
        map.put("curpage", curpage + "");
        map.put("pagesize", pagesize + "");
        new NetBaseService(url, map, callback).post();
    }

    public void getYtgYunBook(Context context, int libraryid, int curpage,
                              int pagesize, String keyword, String sfield,
                              String sortfields, NetCallback callback) {
        // Same YBOOKLIST endpoint with no flag check; keyword and sortfields pass through + "", so
        // null becomes "null".
        String url = URLConstants.getUrl(context) + URLConstants.YBOOKLIST;
        Map<String, String> map = new HashMap<String, String>();
        map.put("libraryid", libraryid + "");
        map.put("curpage", curpage + "");
        map.put("pagesize", pagesize + "");
        map.put("keyword", keyword + "");
        map.put("sortfields", sortfields + "");
        new NetBaseService(url, map, callback).post();
    }

    public void getYtgnewBook(Context context, int libraryid, int curpage,
                              int pagesize, String keyword, String sfield,
                              String sortfields, NetCallback callback) {
        // Stays null for any islibyunbook value other than 0 or 1.
        String url = null;
        Map<String, String> map = new HashMap<String, String>();
        int flag = Reader.getInstance(context).getIslibyunbook();
        if (flag == 1) {
            url = URLConstants.getUrl(context) + URLConstants.YBOOKLIST;
        } else if (flag == 0) {
            // Same flag switch as getYtgSearchList, but this YUNBOOKLIST branch adds no yunsearch
            // parameter.
            url = URLConstants.getUrl(context) + URLConstants.YUNBOOKLIST;
        }

        map.put("libraryid", libraryid + "");
        map.put("curpage", curpage + "");
        map.put("pagesize", pagesize + "");
        map.put("keyword", keyword + "");
        // sfield is sent here next to the sort fields; as with the other + "" values, null becomes
        // "null".
        map.put("sfield", sfield + "");
        map.put("sortfields", sortfields + "");
        new NetBaseService(url, map, callback).post();
    }

    public void getYtghotBook(Context context, int libraryid, int curpage,
                              int pagesize, NetCallback callback) {
        // The map holds only the paging pair, so curpage 2 and pagesize 15 go out as "2" and "15".
        String url = URLConstants.getUrl(context) + URLConstants.HOTYBOOK;
        Map<String, String> map = new HashMap<String, String>();
        map.put("curpage", curpage + "");
        map.put("pagesize", pagesize + "");
        new NetBaseService(url, map, callback).post();
    }

    /**
     * 图书检索
     *
     * @param index      搜索类型
     * @param firstResult 记录开始条数
     * @param maxResults 总共获取的条数
     * @param keyWord    搜索关键词
     * @param booktype   图书类型
     * @param libid      图书馆id
     * @param callback   网络访问的回调函数
     */
    public void getSearchbook(Context context, int index, int libid,
                              int firstResult, int maxResults, int booktype, String keyWord,
                              NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.SEARCH_BOOK_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        // keyWord is put as is, so a null keyword goes into the map as a null value, not the text
        // "null".
        map.put("keyword", keyWord);
        map.put("booktype", booktype + "");
        // Search type 3 adds a library filter: index 3 with libid 12 sends libraryid "12" and
        // yunreadflag "1"; any other index sends neither field.
        if (index == 3) {
            String libraryid = libid + "";
            map.put("libraryid", libraryid);
            map.put("yunreadflag", "1");
        }
        new NetBaseService(url, map, callback)
                .post();
    }

    /**
     * 获取书架分类
     *
     * @param userid 用户id
     * @param callback 网络访问的回调函数
     */
    public void getBookSort(Context context, int userid, NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.SORT_NAME_URL;

        Map<String, String> params = new HashMap<String, String>();
        // Map keys are case-sensitive: the shelf-category calls use userID and sortID, while
        // getShopcarList uses userid.
        params.put("userID", userid + "");
        new NetBaseService(url, params, callback).post();

    }

    /**
     * 修改书架分类
     *
     * @param sortid        要修改的书架id
     * @param userid        用户id
     * @param newSortName   新的书架名称
     * @param callback      网络访问的回调函数
     */
    public void getUpdateSort(Context context, String newSortName,
                              int sortid, int userid,
                              NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.UPDATE_SORT_NAME_URL;

        // The arguments come in the order name, sortid, userid, so a caller must pass the new name
        // first.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userid + "");
        // sortname is put without concatenation, so a null name stays a null map value.
        params.put("sortname", newSortName);
        params.put("sortID", sortid + "");
        new NetBaseService(url, params, callback).post();
    }

    /**
     * 添加新的书架分类
     *
     * @param userid        用户id
     * @param newSortName   新的分类名称
     * @param callback      网络访问的回调函数
     */
    public void getAddSort(Context context, String newSortName, int userid,
                           NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.ADD_SORT_NAME_URL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userid + "");
        // As in getUpdateSort, the name goes in unchanged and userid goes in as text.
        params.put("sortname", newSortName);
        new NetBaseService(url, params, callback).post();
    }

    /**
     * 删除书架分类
     *
     * @param sortid 要删除的书架id
     * @param userid 用户id
     * @param callback 网络访问的回调函数
     */
    public void getDeleteSort(Context context, int sortid, int userid, NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.DELETE_SORT_NAME_URL;

        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userid + "");
        // Both ids are ints sent as text, so sortid 3 and userid 40 go out as "3" and "40".
        params.put("sortID", sortid + "");
        new NetBaseService(url, params, callback).post();
    }

    /**
     * 删除地址
     *
     * @param id 地址id
     * @param callback 网络访问的回调函数
     */
    public void getDeleteAddres(Context context, String id, NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.CY_Address_Delete;

        Map<String, String> params = new HashMap<String, String>();
        // The address id is already a String and goes into the map unchanged.
        params.put("id", id);
        new NetBaseService(url, params, callback).post();
    }

    /**
     * 获取图书信息
     * @param ISBN 图书ISBN编号
     * @param callback 网络访问的回调函数
     */
    public void getBookInfo(String ISBN, NetCallback callback, Context context) {
        // Unlike the other context-based methods, this one takes the context as its last argument.
        String url = URLConstants.getUrl(context) + URLConstants.BOOKINFO_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("isbn", ISBN);
        new NetBaseService(url, params, callback).post();
    }

    /**
     * 获取电子书分类
     * @param callback 网络访问的回调函数
     */
    public void getEBookSort(NetCallback callback) {
        String url = URLConstants.GET_EBOOKSORT_URL;
        Map<String, String> map = new HashMap<String, String>();
        // Fixed address fetched with get() and an empty parameter map.
        new NetBaseService(url, map, callback).get();


    }

    /**
     * 获取图书大类下的所有分类
     * @param firstResult 记录开始条数
     * @param maxResults 总共获取的条数
     * @param booktype 图书类型
     * @param SortID 图书大类分类ID
     * @param keyWord 关键字
     * @param callback 网络访问的回调函数
     */
    public void getBookSortList(Context context, int firstResult, int maxResults,
                                int booktype, int SortID, String keyWord, NetCallback callback) {

        String url = URLConstants.getUrl(context) + URLConstants.GET_BOOKLIST_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", keyWord);
        // The request carries keyword and booktype; booktype 2 is sent as "2".
        map.put("booktype", booktype + "");
        new NetBaseService(url, map, callback).post();

    }

    /**
     * 获取电子书单个类别下图书
     * @param firstResult 记录开始条数
     * @param maxResults 总共获取的条数
     * @param booktype 图书类型
     * @param SortID 图书小类分类ID
     * @param keyWord 关键字
     * @param callback 网络访问的回调函数
     */
    public void getEBookSortList(int firstResult, int maxResults,
                                 int booktype, int SortID, String keyWord,
                                 NetCallback callback) {
        // Fixed address, not built from a context; it sends paging, keyword, SortID under the key
        // tagid, and booktype, so SortID 31 goes out as tagid "31".
        String url = URLConstants.GET_EBOOKLIST_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResult", maxResults + "");
        map.put("keyword", keyWord);
        map.put("tagid", SortID + "");
        map.put("booktype", booktype + "");
        new NetBaseService(url, map, callback).post();

    }

    /**
     * 获取图书大类下的所有分类
     * @param firstResult 记录开始条数
     * @param maxResults 总共获取的条数
     * @param booktype 图书类型
     * @param keyWord 关键字
     * @param callback 网络访问的回调函数
     */
    public void getSecBookSortList(Context context, int firstResult, int maxResults,
                                   int booktype, String keyWord, NetCallback callback) {

        String url = URLConstants.getUrl(context) + URLConstants.GET_BOOKLIST_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("keyword", keyWord);
        // String.valueOf gives the same text as booktype + "", so booktype 1 is sent as "1".
        map.put("booktype", String.valueOf(booktype));
        new NetBaseService(url, map, callback).post();

    }

    /**
     * 获得学科分类
     * @param libraryID 图书馆ID
     * @param callback 网络访问的回调函数
     */
    public void getbookXKSort(Context context, int libraryID,
                              NetCallback callback) {

        String url = URLConstants.getUrl(context) + URLConstants.GET_XK_SORT_URL;
        Map<String, String> map = new HashMap<String, String>();
        // The key here is libraryID with a capital D, which differs from libraryid in the other
        // methods.
        map.put("libraryID", libraryID + "");
        new NetBaseService(url, map, callback).post();
    }

    /**
     * 获得学科分类下的图书列表
     *
     * @param firstResult 开始记录数
     * @param maxResults 每页最大记录数
     * @param booktype 图书类型
     * @param SortID 分类ID
     * @param callback 网络访问的回调函数
     */
    public void getbookXKSortList(Context context, int firstResult, int maxResults,
                                  int booktype, String SortID, NetCallback callback) {

        String url = URLConstants.getUrl(context) + URLConstants.GET_BOOKLIST_BYXKSORT_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        // SortID is already a String and is sent under the key deparsortids.
        map.put("deparsortids", SortID);
        map.put("booktype", booktype + "");
        new NetBaseService(url, map, callback).post();

    }

    /**
     * 获得分类法下的所有分类
     * @param callback 网络访问的回调函数
     */
    public void getbookZTFSort(Context context, NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.GET_ZTSORT_URL;
        Map<String, String> map = new HashMap<String, String>();
        // Uses get() with an empty map, like getEBookSort, but on the context-based address.
        new NetBaseService(url, map, callback).get();
    }


    /**
     * 获得分类法分类下的图书列表
     * @param firstResult 开始记录数
     * @param maxResults 每页最大记录数
     * @param keyword 分类值
     * @param callback 网络访问的回调函数
     */
    public void getBookZTFSortList(Context context, int firstResult,
                                   int maxResults, int booktype, String node,
                                   String keyword, NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.GET_BOOKLIST_BYZTFSORT_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("firstResult", firstResult + "");
        map.put("maxResults", maxResults + "");
        // The keyword argument is sent under the key sortvalue.
        map.put("sortvalue", keyword);
        new NetBaseService(url, map, callback).post();


    }

    /**
     * 升级版本接口
     */
    public void versionUpdate(Context context, NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.YYDVERSION_UPDATA;
        Map<String, String> params = new HashMap<String, String>();
        // Posts an empty parameter map to the version endpoint.
        new NetBaseService(url, params, callback).post();

    }

    /**
     * 获取购物车列表
     * @param userid 用户id
     * @param callback 网络访问的回调函数
     */
    public void getShopcarList(Context context, String userid,
                               NetCallback callback) {
        String url = URLConstants.getUrl(context) + URLConstants.CARLIST;
        Map<String, String> params = new HashMap<String, String>();
        // The cart call takes userid as a String and sends it under the lowercase key userid.
        params.put("userid", userid);
        new NetBaseService(url, params, callback).post();
    }


}
