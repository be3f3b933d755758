/*
 * Wraps one ALDHttpRequest in synchronous calls that reach the reading server: the version check,
 * reading-rate updates, sync of reading data, and adding or deleting notes and bookmarks. Each
 * endpoint method builds a parameter map, sends it through the three-argument execute, and then
 * reads fields from the parsed JSON reply. Most of them treat a returnflag of 0 as success. The
 * execute family folds every outcome into one code: 1 for a usable body, -5000 for status 401, 508
 * or 509, and -500 for an empty or unusable body or an exception. Other statuses keep their raw
 * value, except in executeWithFiles, which turns them into -400. The calling thread waits until
 * the request returns.
 */
package com.md.yunread.app.net;

import android.content.Context;

import com.dalroro.android.common.entity.MediaBean;
import com.dalroro.android.common.net.ResponseInfo;
import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.md.yunread.app.constant.URLConstants;
import com.md.yunread.app.model.BookInfor;
import com.md.yunread.app.model.VersionBean;
import com.md.yunread.app.util.Tools;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http客户端，提供同步http请求逻辑
 */
public class HttpClient {
    private static final String URLENCODING = "UTF-8";
    private static final String TAG = "HttpClient";
    public static boolean IS_NET_AVAILABLE = true;
    /**
     * Transport that every request goes through; the constructors create it and stop() cancels it.
     */
    private ALDHttpRequest request;
    /**
     * Used to resolve the server base address through URLConstants.getUrl. setContext can swap it,
     * which changes where later calls go, while request keeps the Context it was built with.
     */
    private Context context;

    public void setContext(Context c) {
        this.context = c;
    }
    /**
     * 默认超时能链接时间和数据返回时间
     * @param c
     */
    public HttpClient(Context c) {
        this.context = c;
        request = new ALDHttpRequest(c);
    }

    /**
     *
     * @param connectTimeOutTime 链接超时时间，毫秒
     * @param socketReadDataTimeOutTime scoket读取数据超时时间
     */
    public HttpClient(Context c, int connectTimeOutTime, int socketReadDataTimeOutTime) {
        this.context = c;
        // The two timeouts are handed to ALDHttpRequest as given.
        request = new ALDHttpRequest(c, connectTimeOutTime, socketReadDataTimeOutTime);
    }
    
    /**
     * 获取应用版本
     */
    public String GetAppVersion() {
    	 String resultString = null;
         // The address is the base from the current context plus the version path, and no
         // parameters are sent.
         String url = URLConstants.getUrl(context) + URLConstants.YYDVERSION_UPDATA;
         Result<VersionBean> result = new Result<VersionBean>(false);
  		 Result<JSONObject> res = execute(url, "GET", null);
              
	 int code = res.getCode();
         result.setCode(code);
         // Code 1 from execute means status 200 with a body that parsed as JSON; any other code
         // leaves the return value null.
         if (code == 1) {
             try {   
                 JSONObject jobj = res.getRecord();
                 // getInt throws if returnflag is missing or cannot be read as a number; the catch
                 // logs it and the method returns null.
                 int returnCode = jobj.getInt("returnflag");
                 if (returnCode == 0) {
                	 // Hands back the whole reply as text, so the caller parses it again to get
                	 // the version fields.
                	 resultString = jobj.toString();
				 }
             } catch (Exception e) {
                 LogCat.e(TAG, e.getMessage(), e);
             }
         }
	 return resultString;
    }

    
    /**
     * 提交部分同步数据
     * @param strDate
     * @return
     */
    public String LoadPartDatas(String strDate) {
        String leadPartDatasString = null;
    	String url = null;
        Result<BookInfor> result = new Result<BookInfor>(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("metadate", strDate);
        // Same sync address as SynAllDatas; this call sends only metadate.
        url = URLConstants.getUrl(context) + URLConstants.SYN_ALL_DATAS_URL;
        Result<JSONObject> res = execute(url, "GET", params);
        int code = res.getCode();
        result.setCode(code);
        if (code == 1) {
            JSONObject jobj = res.getRecord();
            try {
                 // Only the string 0 counts as success: returnflag 0 returns the reply text, while
                 // returnflag 1 returns null.
                 String flag = Tools.findValue(jobj, "returnflag");
                 if (flag.equals("0")) {
                     leadPartDatasString = jobj.toString();
                 } 
            } catch (JSONException e) {
                e.printStackTrace();
            }  
        }
	    return leadPartDatasString;
    }
    
    
    
    /**
     * 同步所有数据
     * @param userID
     * @param loadPartsDataString
     * @param loadBookNotesString
     * @param loadBookMarkString
     * @return
     */
    public String SynAllDatas(String userID, String loadPartsDataString, String loadBookNotesString, String loadBookMarkString) {
    	String leadPartDatasString = null;
    	String url = null;
        Result<BookInfor> result = new Result<BookInfor>(false);
        HashMap<String, String> params = new HashMap<String, String>();
        // Unlike LoadPartDatas, this request also carries the user id and the note and bookmark
        // metadata in the same GET.
        params.put("userID", userID);
        params.put("metadate", loadPartsDataString);
        params.put("notemetadate", loadBookNotesString);
        params.put("markmetadate", loadBookMarkString);
        url = URLConstants.getUrl(context) + URLConstants.SYN_ALL_DATAS_URL;
        Result<JSONObject> res = execute(url, "GET", params);
        int code = res.getCode();
        result.setCode(code);
        if (code == 1) {
            JSONObject jobj = res.getRecord();
            try {
                 String flag = Tools.findValue(jobj, "returnflag");
                 if (flag.equals("0")) {
                     leadPartDatasString = jobj.toString();
                 } 
            } catch (JSONException e) {
                e.printStackTrace();
            }  
        }
	 return leadPartDatasString;
     }
  
	
     	/**
     	 * 修改阅读率
     	 */
	  public String UpReadRate(String userid, String recordid, String rate, String opentime) {
	      	 String returnString = null;
          	 Result result = new Result(false);
          	 HashMap<String, String> params = new HashMap<String, String>();
          	 params.put("userID", userid);
          	 params.put("bookID", recordid);
          	 params.put("rate", rate);
          	 params.put("opentime", opentime);
          	 // booktype is fixed at 1 for every rate update.
          	 params.put("booktype", "1");
          	 // Built from NAMESPACE2 rather than the context base address, so setContext does not
          	 // change where this call goes.
          	 String url = URLConstants.NAMESPACE2+"/handleEpubRate.action?";
          	 Result<JSONObject> res = execute(url, "POST", params);
          	 int code = res.getCode();
          	 result.setCode(code);
          	 if (code == 1) {
          	 	try {
          	 	     JSONObject jobj = res.getRecord();
          	 	     // getString throws when returnflag is missing; the catch turns that into a
          	 	     // null return, the same as a non-zero flag.
          	 	     String flag = jobj.getString("returnflag");
                   	 if (flag.equals("0")) {
                   		 returnString = jobj.toString();
                	 }
          	 	} catch (Exception e) {
          	 		e.printStackTrace();
          	 	}
          	 }
      	 return returnString;
	  }
	  
	  /**
	   * 添加笔记
	   * @param recordid
	   * @param pagenum
	   * @param sectiontitle
	   * @param articalString
	   * @param content
	   * @param userid
	   * @return
	   */
   	public String AddBookNote(String recordid, String pagenum, String sectiontitle, String articalString, String content, String userid) {
     	 String returnString = null;
      	 Result result = new Result(false);
      	 HashMap<String, String> params = new HashMap<String, String>();
      	 // The note text, its page, section title and surrounding article text are posted together
      	 // with the book record id and user id.
      	 params.put("content", content);
      	 params.put("pagenum", pagenum);
      	 params.put("sectiontitle", sectiontitle);
      	 params.put("recordid", recordid);
      	 params.put("articalContent", articalString);
      	 params.put("userid", userid);
      	 String url = URLConstants.getUrl(context) + URLConstants.ADD_BOOKNOTE_URL;
      	 Result<JSONObject> res = execute(url, "POST", params);
      	 int code = res.getCode();
      	 result.setCode(code);
      	 if (code == 1) {
      		 try {
      			 JSONObject jobj = res.getRecord();
      			 String flag = jobj.getString("returnflag");
      			 if (flag.equals("0")) {
      				 // On success only the noteid field is returned, not the whole reply; a reply
      				 // without noteid throws into the catch and also yields null.
      				 returnString = jobj.getString("noteid");
      			 }
      		 } catch (Exception e) {
      			 e.printStackTrace();
      		 }
      	 }
  		 return returnString;
	}	
   	
   	
   	/**
   	 * 删除笔记
   	 * @param noteID
   	 * @return
   	 */
   	public boolean DeleteBookNote(String noteID) {
     	 // False covers every failure alike: a network or status error, an unparseable body, a
     	 // missing flag or a non-zero flag.
     	 boolean returnFlag = false;
      	 Result result = new Result(false);
      	 HashMap<String, String> params = new HashMap<String, String>();
      	 // The note is identified by its id alone; no user id is sent.
      	 params.put("noteid", noteID);
      	 String url = URLConstants.getUrl(context) + URLConstants.DELETE_BOOKNOTE_URL;
      	 Result<JSONObject> res = execute(url, "POST", params);
      	 int code = res.getCode();
      	 result.setCode(code);
      	 if (code == 1) {
      		 try {
      			 JSONObject jobj = res.getRecord();
      			 String flag = jobj.getString("returnflag");
      			 if (flag.equals("0")) {
      				 returnFlag = true;
      			 }
      		 } catch (Exception e) {
      			 e.printStackTrace();
      		 }
      	 }
		 return returnFlag;
	}
   	
   	
   	
   	/**
   	 * 删除书签
   	 * @param markID
   	 * @return
   	 */
   	public boolean DeleteBookMark(String markID) {
     	 // Same pattern as DeleteBookNote; true only for code 1 with returnflag 0.
     	 boolean returnFlag = false;
      	 Result result = new Result(false);
      	 HashMap<String, String> params = new HashMap<String, String>();
      	 // The bookmark is identified by its id alone; no user id is sent.
      	 params.put("bookmarkid", markID);
      	 String url = URLConstants.getUrl(context) + URLConstants.DELETE_BOOKMARK_URL;
      	 Result<JSONObject> res = execute(url, "POST", params);
      	 int code = res.getCode();
      	 result.setCode(code);
      	 if (code == 1) {
      		 try {
      			 JSONObject jobj = res.getRecord();
      			 String flag = jobj.getString("returnflag");
      			 if (flag.equals("0")) {
      				 returnFlag = true;
      			 }
      		 } catch (Exception e) {
      			 e.printStackTrace();
      		 }
      	 }
		 return returnFlag;
	}
	
	   
     	/**
     	 * 书签
     	 * @param recordid
     	 * @param position
     	 * @param articalString
     	 * @param userid
     	 * @return
     	 */
	  	public String AddBookMark(String recordid, String position, String articalString, String userid) {
     	 String returnString = null;
      	 Result result = new Result(false);
      	 HashMap<String, String> params = new HashMap<String, String>();
      	 // The same articalString is sent under both "content" and "articalString".
      	 params.put("content", articalString);
      	 params.put("position", position);
      	 params.put("recordid", recordid);
      	 params.put("articalString", articalString);
      	 params.put("userid", userid);
      	 String url = URLConstants.getUrl(context) + URLConstants.ADD_BOOKMARK_URL;
      	 Result<JSONObject> res = execute(url, "POST", params);
      	 int code = res.getCode();
      	 result.setCode(code);
      	 if (code == 1) {
      		 try {
      			 JSONObject jobj = res.getRecord();
      			 String flag = jobj.getString("returnflag");
      			 if (flag.equals("0")) {
      				 // Returns the bookmarkid field; a reply without it throws into the catch and
      				 // the method returns null.
      				 returnString = jobj.getString("bookmarkid");
      			 }
      		 } catch (Exception e) {
      			 e.printStackTrace();
      		 }
      	 }
        return returnString;
	}
	  
	  
     /**
      * 获取书籍阅读百分比
      * @param userid
      * @param recordid
      * @param rate
      * @return
      */
     public Result<String> GetReadRate(String userid, String recordid, String rate) {
         // Returned whole so the caller sees the code as well as the rate; the record is set only
         // when the code is 1.
         Result<String> result = new Result<String>(false);
         HashMap<String, String> params = new HashMap<String, String>();
         params.put("userID", userid);
         params.put("bookID", recordid);
         params.put("rate", rate);
         // Posts to handleEpubRate.action under NAMESPACE2, without opentime or booktype.
         String url = URLConstants.NAMESPACE2 + "handleEpubRate.action";
         Result<JSONObject> res = execute(url, "POST", params);
	 int code = res.getCode();
         result.setCode(code);
         if (code == 1) {
             try {
                 // Reads rate directly, with no returnflag check.
                 result.setRecord(JSONOpUtils.getString(res.getRecord(), "rate"));
             } catch (Exception e) {
                 LogCat.e(TAG, e.getMessage(), e);
             }
         }
         return result;
     }



    /**
     *
     * @param url
     * @param httpMethod
     * @param params
     * @return
     */
    public Result<String> execute(String url, String httpMethod, HashMap<String, String> params, ResponseInfo encoding) {
        // Raw-text variant: the body comes back as a trimmed string and is not parsed as JSON.
        Result<String> result = new Result<String>(false);
        String res = null;
        LogCat.d("url:" + url);
        try {
            res = this.request.request(url, httpMethod, params, null, encoding);
            LogCat.i(TAG, " execute  Res=" + res);
            // The request writes the HTTP status into encoding. A null encoding throws inside the
            // try, and the call ends as -500.
            int code = encoding.code;
            result.setCode(code);
            // Statuses 401, 508 and 509 become -5000, which no other path in this method produces.
            if (code == 401 || code == 508 || code == 509) {
                result.setCode(-5000);
                return result;
        	}
            // A 200 whose body is blank after trimming, such as a few spaces, gives -500 rather
            // than 1. Any status other than 200 falls through and keeps its raw value, for example
            // 404.
            if (code == 200) {
                if (res != null) {
                    res = res.trim();
                    if (!res.equals("")) {
                        result.setCode(1);
                        result.setRecord(res);
                        result.setSuccess(true);
                        return result;
                    }
                }
                result.setCode(-500);
                return result;
            }
        } catch (Exception e) {
            result.setCode(-500);
            LogCat.e(TAG, " execute request error", e);
        }finally {
            // Runs on every exit, including the early returns, so the shared request is cancelled
            // once this call is done.
            stop();
        }
        return result;
    }
        
   /**
    * The HTTP status set on the next lines is always overwritten. A non-200 reply gives no body
    * (httpPost returns null), so it ends as -500; otherwise the outcome depends on whether the
    * body parses as JSON.
    */
   public Result<JSONObject> executePostJson(String url, String jsonContent) {
	    LogCat.d("executePostJson url:" + url);
	    LogCat.d("executePostJson json content:" + jsonContent);
        Result<JSONObject> result = new Result<JSONObject>(false);
        ResponseInfo responseInfo = new ResponseInfo();
        // jsonContent is passed whole as the body. No try block surrounds the call, so anything
        // httpPost throws reaches the caller.
        String res=request.httpPost(url, jsonContent, responseInfo);
        LogCat.d("executePostJson response:" + res);
        int code = responseInfo.code;
        result.setCode(code);
        JSONObject jres = JSONOpUtils.getJSONObject(res);
        if (jres == null) {
            result.setCode(-500);
        } else {
            result.setCode(1);
            result.setSuccess(true);
            result.setRecord(jres);
        }
        return result;
   }

    /**
     * 根据参数params，以httpMethod为请求方式同步请求url
     * @param url 请求链接
     * @param httpMethod http的请求方式(GET/POST)
     * @param params 请求参数
     * @return 请求结果对象
     */
    public Result<JSONObject> execute(String url, String httpMethod,
                                      HashMap<String, String> params) {
        // A fresh ResponseInfo per call gives the request a place to write the status; no file is
        // attached.
        ResponseInfo responseInfo = new ResponseInfo();
        return execute(url, httpMethod, params, null, responseInfo);
    }
    
    /**
     * 根据参数params,imagefile 以httpMethod为请求方式同步请求url
     * @param url 请求链接
     * @param httpMethod http的请求方式(GET/POST)
     * @param params 请求参数
     * @param imagefile 图片文件
     * @return 请求结果对象
     */
    public Result<JSONObject> execute(String url, String httpMethod,
                                      HashMap<String, String> params, String imagefile, ResponseInfo encoding) {
        Result<JSONObject> result = new Result<JSONObject>(false);
        String res = null;
        LogCat.i(TAG, " execute url: " + url);

        try {
            res = this.request.request(url, httpMethod, params, imagefile, encoding);
            LogCat.i(TAG, " execute  Res=" + res);
            int code = encoding.code;
            result.setCode(code);
            // Status 401 here, and 508 or 509 below, all become -5000 and are logged.
            if (code == 401)
        	{
        			LogCat.e(TAG, "返回http状态码code:" + code);
        			result.setCode(-5000);
        			return result;
        	}
            //http状态码508和509也不认为是正确的返回结果
            if (code == 508 || code == 509) {
                LogCat.e(TAG, "返回http状态码code:" + code);
                result.setCode(-5000);
                return result;
            }
            if (code == 200) {
                if (res != null) {
                    res = res.trim();
                    if (!res.equals("")) {
                        // A body that parses gives code 1 with the JSON object as the record; text
                        // that does not parse gives -500 and no record.
                        JSONObject jobj = JSONOpUtils.getJSONObject(res);
                        if (jobj == null) {
                            result.setCode(-500);
                        } else {
                        	result.setCode(1);                        	                    
                            result.setRecord(jobj);
                        }
                        result.setSuccess(true);
                        return result;
                    }
                }
                // Reached on a 200 with a null or blank body. Any other status skips this block
                // and keeps its raw value; for example 500 stays 500.
                result.setCode(-500);
            }
        } catch (Exception e) {
            // Any exception, including one from the request call itself, maps to -500 and is
            // logged.
            result.setCode(-500);
            LogCat.e(TAG, " execute request error", e);
        }
        return result;
    }


    /**
     * 根据参数params,imagefiles 以httpMethod为请求方式同步请求url
     * @param url 请求链接
     * @param httpMethod http的请求方式(POST)
     * @param params 请求参数
     * @param fileDatas 图片文件
     * @return 请求结果对象
     */
    public Result<JSONObject> executeWithFiles(String url, HashMap<String, String> params, HashMap<String, MediaBean> fileDatas, ResponseInfo encoding) {
        Result<JSONObject> result = new Result<JSONObject>(false);
        String res = null;
        LogCat.i(TAG, " executeWithFiles url: " + url);
        try {
            // Always sends a POST through requestCanBinary, which takes the file map alongside the
            // text parameters.
            res = this.request.requestCanBinary(url, "POST", params, fileDatas, encoding);
            LogCat.i(TAG, " executeWithFiles Res=" + res);
            int code = encoding.code;
            result.setCode(code);
            if (code == 401 || code == 508 || code == 509) {
                result.setCode(-5000);
                return result;
            }
            // Checked after the -5000 statuses, so 401 still gives -5000 while 404 or 500 gives
            // -400.
            if (code != 200) {
                result.setCode(-400);
                return result;
            }
            if (res != null) {
                res = res.trim();
                if (!res.equals("")) {
                    JSONObject jobj = JSONOpUtils.getJSONObject(res);
                    // A body that is not JSON counts as a failure with -500; only a parsed object
                    // gives code 1 and success.
                    if (jobj == null) {
                        result.setCode(-500);
                    } else {
                        result.setCode(1);

                        result.setSuccess(true);
                        result.setRecord(jobj);
                    }
                    return result;
                }
            }
            result.setCode(-500);
        } catch (Exception e) {
            result.setCode(-500);
            LogCat.e(TAG, " executeWithFiles request error", e);
        }
        return result;
    }


 

    /**
     * Delegates to cancel on the shared request; the string execute calls this on every exit.
     */
    public void stop() {
        this.request.cancel();
    }





}
