/*
 * Sends the app's book-listing, category, user-profile and cart requests to the server. Most
 * methods create a fresh NetService and pass their arguments straight through with the caller's
 * NetCallback, so the caller gets the raw response string. Four methods (updateUserInfo,
 * getShenFenList, getYuanXiXueKeList, getXueKeList) work differently. They build a form map keyed
 * by the current reader's id from Reader.getInstance and hand it to NetBaseService, then call
 * post(). They read the JSON "returnflag" themselves and answer the typed callback with 0 when it
 * is 0, and with -1 in every other case. getFBList answers at once with a fixed list. The class
 * keeps no state besides its log tag, so its methods can be called in any order.
 */
package com.md.yunread.app.service;

import android.content.Context;

import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.Reader;
import com.md.yunread.app.model.ShenFenInfo;
import com.md.yunread.app.model.XueKeInfo;
import com.md.yunread.app.model.YuanXiXueKeInfo;
import com.md.yunread.app.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和用户操作相关的业务类
 */

public class UserService{

    /**
     * Used only as the log tag for the unknown-return-code and JSONException messages in the
     * JSON-parsing methods.
     */
    private final String TAG = "UserService";

    /**
     * There is nothing to set up, because each request method creates its own NetService or
     * NetBaseService; one instance can be reused for any number of calls.
     */
    public UserService() {

    }

    /**
     * 取数字图书馆图书
     * @param start 起始页
     * @param indexsize 总页数
     * @param callback 回调接口
     * */
    public void getNewEbook(int start, int indexsize, NetCallback callback){
        // A new NetService is created per call and nothing is cached here, so two calls with the
        // same paging values send two separate requests.
        new NetService().getNewEbook(start, indexsize, callback);
    }

    /**
     * 取对应图书馆数字图书
     * @param start 起始页
     * @param indexsize 总页数
     * @param libid 图书馆ID
     * @param callback 回调接口
     * */
    public void getLibEbook(int start, int indexsize, int libid, NetCallback callback){
        // Same as getNewEbook, but the library id is forwarded after the two paging values.
        new NetService().getLibEbook(start, indexsize, libid, callback);
    }


    /**
     * 获取新书推荐
     * @param context 上下文
     * @param start 起始位置
     * @param indexsize 获取个数
     * @param callback 回调接口
     * */
    public void getNewweekbook(Context context, int start, int indexsize, NetCallback callback){
        // Forwards to NetService.getNewbook, whose name differs from this wrapper's, keeping the
        // order context, start, indexsize.
        new NetService().getNewbook(context, start, indexsize, callback);
    }

    /**
     * 获取yunGo图书资源相关接口
     * @param context 上下文
     * @param LibraryID 图书馆ID
     * @param CurrentPage 当前页
     * @param PageSize 页面大小
     * @param callback 回调接口
     */
    public void getYTGbook(Context context, int LibraryID, int CurrentPage, int PageSize, NetCallback callback){
        // Arguments keep their order: library id, then current page, then page size.
        new NetService().getYTGbook(context, LibraryID, CurrentPage, PageSize, callback);
    }

    /**
     * 获取yunGo图书资源相关接口
     * @param context 上下文
     * @param libraryid 图书馆ID
     * @param pageindex 当前页
     * @param pagesize 页面大小
     * @param createtimescope 添加起始时间
     * @param searchword 搜索词
     * @param typeword 搜索类型
     * @param callback 回调接口
     */
    public void getYtgNewBookList(Context context, int libraryid, int pageindex, int pagesize, String createtimescope, String searchword, String typeword,NetCallback callback){
        // createtimescope is passed before searchword here, while getYtgSearchList passes
        // searchword first, so check the order when changing either call.
        new NetService().getYtgnewBook(context,  libraryid,  pageindex, pagesize,  createtimescope, searchword,  typeword, callback);
    }

    /**
     * Passes searchword before createtimescope, the reverse of getYtgNewBookList; this method and
     * the two after it have no doc comment of their own.
     */
    public void getYtgSearchList(Context context, int libraryid, int currentpage, int pagesize, String searchword, String createtimescope, NetCallback callback){
        new NetService().getYtgSearchList(context,  libraryid,  currentpage, pagesize, searchword, createtimescope, callback);
    }
    /**
     * This wrapper takes page index and size before the library id, the reverse of the other Ytg
     * wrappers, and forwards them in that same order to getYtghotBook.
     */
    public void getYtgHotBookList(Context context, int pageindex, int pagesize, int libraryid, NetCallback callback){
        new NetService().getYtghotBook(context, pageindex, pagesize, libraryid, callback);
    }

    /**
     * 获取yunGo图书资源相关接口
     * @param context 上下文
     * @param libraryid 图书馆ID
     * @param CurrentPage 当前页
     * @param PageSize 页面大小
     * @param createtimescope 添加起始时间
     * @param searchword 搜索词
     * @param typeword 搜索类型
     * @param callback 回调接口
     */
    public void getYtgYunBookList(Context context, int libraryid, int CurrentPage, int PageSize, String createtimescope, String searchword, String typeword,NetCallback callback){
        // Forwards to getYtgYunBookList in the same order as getYtgNewBookList: createtimescope,
        // then searchword, then typeword.
        new NetService().getYtgYunBookList(context,  libraryid,  CurrentPage, PageSize,  createtimescope, searchword,  typeword, callback);
    }
    public void getYtgYSearchList(Context context, int libraryid, int currentpage, int pagesize, String searchword, String createtimescope, NetCallback callback){
        // Calls getYtgYunBook rather than a search-specific method, with the type word fixed to
        // "BOOKTITLE" and placed between the search word and the time scope, so this search always
        // uses that type.
        new NetService().getYtgYunBook(context,  libraryid,  currentpage, pagesize, searchword, "BOOKTITLE", createtimescope, callback);
    }
    /**
     * 获取热门数字图书
     * @param start 起始页
     * @param indexsize 总页数
     * @param callback 回调接口
     * */
    public void getHotEbook(int start, int indexsize, NetCallback callback){
        new NetService().getHotEbook(start, indexsize, callback);
    }

    /**
     * 搜索图书
     * @param context 当前上下文
     * @param currentPage 取第几页
     * @param pagesize 一次取几个
     * @param booktype 图书类型 0纸质图书 1数字图书
     * @param keyWord 检索关键词
     * @param callback 回调接口
     */
    public void getSearchbook(Context context,int searchfiled, int libraryid,  int currentPage, int pagesize, int booktype, String keyWord, NetCallback callback) {
        // searchfiled and libraryid, which the doc comment above does not cover, are forwarded
        // right after the context and before the paging values.
        new NetService().getSearchbook(context,searchfiled,libraryid,currentPage,pagesize,booktype,keyWord,callback);
    }

    /**
     *
     * 获取书城类目
     * @param sortid 如果不输入则获取到图书大类 如果输入 则获取指定类
     * @param context 当前上下文
     * @param callback 回调接口
     */
    public void getBookSort(Context context, int sortid, NetCallback callback) { new NetService().getBookSort(context, sortid, callback); }

    /**
     * 编辑新的分类名称
     * @param context 上下文环境
     * @param SortName 分类新名称
     * @param SortID 分类id
     * @param callback 回调
     */
    public void getUpdateSort(Context context,String SortName,int SortID ,int userid,NetCallback callback){
        // The user id is forwarded after the new name and the sort id, just before the callback.
        new NetService().getUpdateSort(context,SortName, SortID,userid,callback);
    }

    /**
     * 新增自定义分类名称
     * @param context 上下文环境
     * @param SortName 分类新名称
     * @param callback 回调
     */
    public void getAddSort(Context context,String SortName,int userid,NetCallback callback){
        // The user id follows the sort name, matching the order in getUpdateSort without the sort
        // id.
        new NetService().getAddSort(context,SortName,userid,callback);
    }

    /**
     * 删除自定义分类名称
     * @param context 上下文环境
     * @param SortID 分类id
     * @param callback 回调
     */
    public void getDeleteSort(Context context,int SortID,int userid, NetCallback callback){
        // Sort id comes before user id, the same relative order as in getUpdateSort.
        new NetService().getDeleteSort(context, SortID,userid,callback);
    }

    /**
     * 删除地址
     * @param context 上下文环境
     * @param ID 用户或者分类id
     * @param callback 回调
     */
    public void getDeleteAddress(Context context,String ID,NetCallback callback){
        // Forwards to NetService.getDeleteAddres, whose spelling differs from this wrapper's; the
        // id is passed as a String, not an int.
        new NetService().getDeleteAddres(context,ID,callback);
    }

    /**
     * 获取图书封面
     * @param ISBN
     * @param callback
     * @param mcontext
     */
    public void getBookInfo(String ISBN, NetCallback callback, Context mcontext){
        // The context comes last here, after the callback, unlike most wrappers in this class,
        // which take it first.
        new NetService().getBookInfo(ISBN,callback,mcontext);
    }
    /**
     * 获取电子书大类
     * @param callback
     */
    public void getEbookSort(NetCallback callback){
        // No context or paging is sent; only the callback is passed.
        new NetService().getEBookSort(callback);
    }
    /**
     * 获取图书分类列表
     * @param currentPage 取第几页
     * @param pagesize 页面大小
     * @param SortID 如果不输入则获取到图书大类 如果输入 则获取指定类
     * @param booktype 图书类型 0纸质，1电子
     * @param keyWord 检索词
     * @param callback 回调接口
     */
    public void getBookSortList(Context context,int currentPage,
                                int pagesize,
                                int booktype,
                                int SortID,
                                String keyWord,
                                NetCallback callback) {
        // Forwarded in the same order as the parameters: page, size, book type, sort id, keyword.
        new NetService().getBookSortList(context, currentPage,pagesize,booktype,SortID,keyWord,callback);
    }
    /**
     * 获取电子书分类列表
     * @param currentPage 取第几页
     * @param pagesize 页面大小
     * @param SortID 如果不输入则获取到图书大类 如果输入 则获取指定类
     * @param booktype 图书类型 0纸质，1电子
     * @param keyWord 检索词
     * @param callback 回调接口
     */
    public void getEBookSortList(int currentPage,int pagesize,int booktype,int SortID,String keyWord,NetCallback callback) {
        // Same argument order as getBookSortList but without a context.
        new NetService().getEBookSortList(currentPage,pagesize,booktype,SortID,keyWord,callback);
    }

    /**
     * 二级页面 -检索关键词
     * @param currentPage 取第几页
     * @param pagesize 页面大小
     * @param booktype 图书类型 0纸质，1电子
     * @param keyWord 检索词
     * @param callback 代理回调函数
     */
    public void getSecBookSortList(Context context, int currentPage,
                                   int pagesize,
                                   int booktype,
                                   String keyWord,
                                   NetCallback callback) {
        // Like getBookSortList without the sort id, so only the keyword narrows the results.
        new NetService().getSecBookSortList(context, currentPage,pagesize,booktype,keyWord,callback);
    }

    /**
     * 获取图书列表的学科分类接口
     * @param context 上下文
     * @param packagetargetId 包或目标图书馆的ID
     * @param callback 回调接口
     */
    public void getbookXKSort(Context context,
                              int packagetargetId,
                              NetCallback callback){
        new NetService().getbookXKSort(context,packagetargetId,callback);
    }

    /**
     * 获取学科分类数据的列表引用接口
     * @param context 上下文
     * @param start_index 起始页
     * @param index_size 显示个数
     * @param booktype 电子书纸质书区分值
     * @param package_target_id 学科ID值
     * @param callback 回调接口
     */
    public void getbookXKSortList(Context context,int start_index,int index_size,int booktype,String package_target_id, NetCallback callback){
        // The target id is a String here, while getbookXKSort takes it as an int; callers that
        // hold an int must convert it.
        new NetService().getbookXKSortList(context,start_index,index_size,booktype,package_target_id,callback);
    }

    /**
     * 获取图书列表的主题分类接口
     * @param context 上下文
     * @param callback 回调接口
     */
    public void getbookZTFSort(Context context,
                               NetCallback callback){
        new NetService().getbookZTFSort(context,callback);
    }

    /**
     * 获取图书列表的主题分类接口
     * @param context 上下文
     * @param callback 回调接口
     */
    public void getBookZTFSortList(Context context,int start_index,
                                   int index_size,
                                   int booktype,
                                   String parentid,
                                   String classno,
                                   NetCallback callback){
        // Paging and book type come first, then the parent id and class number, all forwarded in
        // that order.
        new NetService().getBookZTFSortList(context,start_index,index_size,booktype,parentid,classno,callback);
    }

    /** 检查云阅读App是否有版本更新需求
     * @param callback 回调接口
     * @param context 上下文
     */
    public void versionUpdate(Context context, NetCallback callback) {
        // Only the context and the callback are forwarded; whether an update exists is left to the
        // callback's handling of the response.
        new NetService().versionUpdate(context, callback);
    }

    /** 更新用户个人信息
     * @param context 上下文
     * @param field 字段
     * @param value 值
     * @param valueplus1 值2
     * @param callback 回调接口
     */
    public void updateUserInfo(final Context context, String field, String value, String valueplus1, ResultCallback callback) {
        // The request URL is the context-dependent base address followed by the update path, both
        // taken from URLConstants.
        final String url = URLConstants.getUrl(context) + URLConstants.UPDATE_USERINFO_URL;
        Map<String, String> map = new HashMap<>();
        // The user id comes from the Reader singleton for this context, so the update always
        // applies to the currently loaded reader and not to an id passed in.
        final Reader reader = Reader.getInstance(context);
        map.put("userID", String.valueOf(reader.getReaderid()));
        map.put("field", field);
        map.put("value", value);
        map.put("valueplus1", valueplus1);
        // The anonymous NetCallback below handles the response, and post() at the end sends the
        // request only after that handler is attached.
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                // An empty response is treated as a failure and reported as -1 without any
                // parsing.
                if (result.isEmpty()) {
                    callback.onCallback(-1);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when returnflag is missing or not numeric,
                        // which moves control to the catch block and yields -1.
                        int code = jsonObject.getInt("returnflag");
                        // Only returnflag 0 maps to 0. Codes 1 to 4 and any other value all map to
                        // -1, and only the unlisted codes are logged; for example, returnflag 3
                        // leads to callback.onCallback(-1).
                        if(code == 0){
                            callback.onCallback(0);
                        }else if(code == 1){
                            callback.onCallback(-1);
                        }else if(code == 2){
                            callback.onCallback(-1);
                        }else if(code == 3){
                            callback.onCallback(-1);
                        }else if(code == 4){
                            callback.onCallback(-1);
                        }else{
                            MyLog.d(TAG, "返回结果码不能识别！code=" + code);
                            callback.onCallback(-1);
                        }
                    } catch (JSONException e) {
                        // A parse failure is logged and still answered with -1, so the caller is
                        // not left waiting without a result.
                        MyLog.d(TAG, "应用出现异常！JSONException！");
                        e.printStackTrace();
                        callback.onCallback(-1);
                    }
                }
            }
        }).post();
    }

    /** 获取全部身份信息列表
     * @param context 上下文
     * @param callback 回调接口
     */
    public void getShenFenList(Context context, GetShenFenResultCallback callback) {
        // The list is created before the request and captured by the handler, so every outcome
        // hands back this same list. On a failure it is either empty or holds the entries parsed
        // before the error.
        final List<ShenFenInfo> shenFenList = new ArrayList<>();
        final String url = URLConstants.getUrl(context) + URLConstants.GET_SHENFENG_LIST_URL;
        Map<String, String> map = new HashMap<>();
        final Reader reader = Reader.getInstance(context);
        // Only the reader id is sent; the server decides which identities to return.
        map.put("userID", String.valueOf(reader.getReaderid()));
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    callback.onCallback(-1, shenFenList);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("returnflag");
                        if(code == 0){
                            // The array is read as text and then parsed. Android's org.json
                            // getString returns the text of a nested array too, so this works
                            // whether the server embeds the array or sends it as a JSON-encoded
                            // string.
                            String identityArrayString = jsonObject.getString("identityArray");
                            JSONArray identityArray = new JSONArray(identityArrayString);
                            for(int i=0; i<identityArray.length(); i++){
                                JSONObject identityJSONObject = identityArray.getJSONObject(i);
                                // The id arrives as a string and is converted to an int; for
                                // example, "5" becomes 5.
                                int id = Integer.parseInt(identityJSONObject.getString("id"));
                                String name = identityJSONObject.getString("name");
                                ShenFenInfo shenFenInfo = new ShenFenInfo(id, name);
                                shenFenList.add(shenFenInfo);
                            }
                            // Code 0 is reported only after every entry has parsed, so a
                            // successful callback carries the full list in server order.
                            callback.onCallback(0, shenFenList);
                        }else if(code == 1){
                            // For codes 1 and 2 the list has not been filled, so the caller gets
                            // -1 with an empty list.
                            callback.onCallback(-1, shenFenList);
                        }else if(code == 2){
                            callback.onCallback(-1, shenFenList);
                        }else{
                            MyLog.d(TAG, "返回结果码不能识别！code=" + code);
                            callback.onCallback(-1, shenFenList);
                        }
                    } catch (JSONException e) {
                        MyLog.d(TAG, "应用出现异常！JSONException！");
                        e.printStackTrace();
                        callback.onCallback(-1, shenFenList);
                    }
                }
            }
        }).post();
    }

    /** 获取二级短信邮箱列表
     * @param context 上下文
     * @param callback 回调接口
     */
    public void getFBList(Context context, GetShenFenResultCallback callback) {
        final List<ShenFenInfo> shenFenList = new ArrayList<>();
        // Builds a fixed two-entry list with id 0 for SMS and id 1 for email, and calls back with
        // code 0 before this method returns; no request is sent.
        shenFenList.add(new ShenFenInfo(0, "短信"));
        shenFenList.add(new ShenFenInfo(1, "邮箱"));
        callback.onCallback(0, shenFenList);
    }

    /** 获取院系学科列表引用接口
     * @param context 上下文
     * @param callback 回调接口
     */
    public void getYuanXiXueKeList(Context context, GetYuanXiXueKeResultCallback callback) {
        // The two lists run in parallel: the i-th academy in yuanXiList owns the i-th inner list
        // of subjects in xueKeList, and both are appended in the same loop pass.
        final List<YuanXiXueKeInfo> yuanXiList = new ArrayList<>();
        final List<List<YuanXiXueKeInfo>> xueKeList = new ArrayList<>();
        final String url = URLConstants.getUrl(context) + URLConstants.GET_YUANXIXUEKE_LIST_URL;
        Map<String, String> map = new HashMap<>();
        final Reader reader = Reader.getInstance(context);
        map.put("userID", String.valueOf(reader.getReaderid()));
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    // On any failure both selection arrays are null rather than empty, so callers
                    // must check the code before reading them.
                    callback.onCallback(-1, yuanXiList, xueKeList, null, null);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("returnflag");
                        if(code == 0){
                            String academyArrayString = jsonObject.getString("academyArray");
                            JSONArray academyArray = new JSONArray(academyArrayString);
                            for(int i=0; i<academyArray.length(); i++){
                                JSONObject parentJSONObject = academyArray.getJSONObject(i);
                                // Each array element wraps the academy in a "parent" field whose
                                // JSON is parsed again; the "children" list is read from inside
                                // that parent object, not from the outer element.
                                String parentJsonString = parentJSONObject.getString("parent");
                                JSONObject academyJSONObject = new JSONObject(parentJsonString);
                                int yuanXiId = Integer.parseInt(academyJSONObject.getString("id"));
                                String yuanXiName = academyJSONObject.getString("name");
                                yuanXiList.add(new YuanXiXueKeInfo(yuanXiId, yuanXiName));
                                // A new inner list is added for each academy even when it has no
                                // children, which keeps the indexes of the two lists aligned.
                                List<YuanXiXueKeInfo> yuanXiXueYuanList = new ArrayList<>();
                                String childrenString = academyJSONObject.getString("children");
                                JSONArray childrenArray = new JSONArray(childrenString);
                                for(int j=0; j<childrenArray.length(); j++){
                                    JSONObject childrenJSONObject = childrenArray.getJSONObject(j);
                                    int xueKeId = Integer.parseInt(childrenJSONObject.getString("id"));
                                    String xueKeName = childrenJSONObject.getString("name");
                                    YuanXiXueKeInfo yuanXiXueKeInfo = new YuanXiXueKeInfo(xueKeId, xueKeName);
                                    yuanXiXueYuanList.add(yuanXiXueKeInfo);
                                }
                                xueKeList.add(yuanXiXueYuanList);
                            }
                            // currentAcademyid and currentDepartmentid are comma-separated id
                            // strings split into arrays; for example, "3,7" becomes {"3","7"}. The
                            // ids stay as strings and are not checked against the parsed lists
                            // here.
                            String selectYuanXiIds = jsonObject.getString("currentAcademyid");
                            String[] selectYuanXiIdArr = selectYuanXiIds.split(",");
                            String selectXueKeIds = jsonObject.getString("currentDepartmentid");
                            String[] selectXueKeIdArr = selectXueKeIds.split(",");
                            // Success is reported only after the whole academy tree has parsed; a
                            // JSONException partway through leaves partly filled lists, which the
                            // catch block still passes along with -1.
                            callback.onCallback(0, yuanXiList, xueKeList, selectYuanXiIdArr, selectXueKeIdArr);
                        }else if(code == 1){
                            callback.onCallback(-1, yuanXiList, xueKeList, null, null);
                        }else if(code == 2){
                            callback.onCallback(-1, yuanXiList, xueKeList, null, null);
                        }else{
                            MyLog.d(TAG, "返回结果码不能识别！code=" + code);
                            callback.onCallback(-1, yuanXiList, xueKeList, null, null);
                        }
                    } catch (JSONException e) {
                        MyLog.d(TAG, "应用出现异常！JSONException！");
                        e.printStackTrace();
                        callback.onCallback(-1, yuanXiList, xueKeList, null, null);
                    }
                }
            }
        }).post();
    }

    /** 获取学科列表引用接口
     * @param context 上下文
     * @param callback 回调接口
     */
    public void getXueKeList(Context context, GetXueKeResultCallback callback) {
        // As in getShenFenList, the list captured by the handler is the one returned on every
        // path, whether it is filled, empty or partly filled.
        final List<XueKeInfo> xueKeList = new ArrayList<>();
        final String url = URLConstants.getUrl(context) + URLConstants.GET_XUEKE_LIST_URL;
        Map<String, String> map = new HashMap<>();
        final Reader reader = Reader.getInstance(context);
        map.put("userID", String.valueOf(reader.getReaderid()));
        new NetBaseService(url, map, new NetCallback() {
            @Override
            public void onCallback(String result) {
                if (result.isEmpty()) {
                    callback.onCallback(-1, xueKeList, null);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("returnflag");
                        if(code == 0){
                            String departmentArrayString = jsonObject.getString("departmentArray");
                            JSONArray departmentArray = new JSONArray(departmentArrayString);
                            for(int i=0; i<departmentArray.length(); i++){
                                JSONObject departmentJSONObject = departmentArray.getJSONObject(i);
                                int id = Integer.parseInt(departmentJSONObject.getString("id"));
                                String name = departmentJSONObject.getString("name");
                                XueKeInfo xueKeInfo = new XueKeInfo(id, name);
                                xueKeList.add(xueKeInfo);
                            }
                            // currentDepartmentid is split on commas; for example, "12,15" gives
                            // {"12","15"}. On every non-success path this third callback argument
                            // is null.
                            String[] selectIdArr = jsonObject.getString("currentDepartmentid").split(",");
                            callback.onCallback(0, xueKeList, selectIdArr);
                        }else if(code == 1){
                            callback.onCallback(-1, xueKeList, null);
                        }else if(code == 2){
                            callback.onCallback(-1, xueKeList, null);
                        }else{
                            MyLog.d(TAG, "返回结果码不能识别！code=" + code);
                            callback.onCallback(-1, xueKeList, null);
                        }
                    } catch (JSONException e) {
                        MyLog.d(TAG, "应用出现异常！JSONException！");
                        e.printStackTrace();
                        callback.onCallback(-1, xueKeList, null);
                    }
                }
            }
        }).post();
    }

    /**
     * 获取购物车列表
     * @param mcontext
     * @param userid
     * @param callback
     */
    public void getShopcarlist(Context mcontext,String userid,NetCallback callback){
        // The user id is a String here, while the sort methods above take an int user id.
        new NetService().getShopcarList(mcontext,userid,callback);
    }
}
