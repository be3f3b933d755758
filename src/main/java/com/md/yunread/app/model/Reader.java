/*
 * Keeps the signed-in reader's profile and selected library in one process-wide instance mirrored
 * in preferences. getInstance builds it once. The constructor saves the context, and initDate then
 * fills every instance field except customIndex from PrefUtil, with a default per key when nothing
 * is stored. Each setter changes the field and then writes the value through PrefUtil, so memory
 * and storage are updated together with no separate save step. clearDate and clearLibraryDate
 * reset groups of fields through those same setters, and checkToken and checkBind derive login and
 * library-binding state from the current values.
 */
package com.md.yunread.app.model;

import android.annotation.SuppressLint;
import android.content.Context;

import com.md.yunread.app.constant.Constants;
import com.md.yunread.app.util.PrefUtil;

import java.io.Serializable;

@SuppressLint("NewApi")
public class Reader implements Serializable {

	/**
	 * Monitor used only by getInstance, so two threads cannot both run the constructor.
	 */
	private static Object lock = new Object();
	/**
	 * The single instance; null until the first getInstance call creates it.
	 */
	private static Reader reader;
	/**
	 * Static, set from the context passed to the first getInstance call; initDate and every setter
	 * reach preferences through it, and contexts passed to later getInstance calls are ignored.
	 */
	private static Context CONTEXT;// 上下文成员

	/**
	 * The -1 default is replaced by initDate before any caller sees it. A missing preference
	 * also yields -1.
	 */
	private int libraryid=-1;// 图书馆ID
	private String librarycode;// 图书馆代码
	private String libraryname;// 图书馆名
	private String libraryImg;// 大学logo对应的Logo
	private String localLibraryImg;// 大学logo对应的Logo
	
	private String yydflag;// 预约送书标示
	/**
	 * These flags load with default 0 in initDate but are set to -1 by clearDate, so code reading
	 * them sees 0 for never-stored and -1 for cleared.
	 */
	private int isyunread;// 是否云阅读用户
	private int islocaleborrow;//是否为本地借阅用户
	private int islibyunbook;// 是否设置云阅读的图书馆

	private String username;// 用户名
	private String password;// 密码

	private String nickname;// 昵称
	private String token;// 登录令牌
	private String telphone;// 手机号
	private String email;// 邮箱地址
	private String cardid;// 读者证
	private int cardtype;// 读者证类型
	private String headimg;//读者头像
	private String localheadimg;//本地读者头像
	private int sex;//性别
	/**
	 * 0L is the field default, the load default in initDate and the value clearDate writes.
	 */
	private long readerid=0L;//读者id
	/**
	 * 2 is the default here, in initDate and in clearDate, so a fresh reader and a cleared reader
	 * both report 2.
	 */
	private int ebookautobuy=2;//电子图书自动购买
	private int customIndex=0;//自定义接口是否配置
	private String addtime;//创建时间
	private String qq;//qq号
	private int sendfbtype=0;//设备类型
	private int isrecommend=0;//是否推荐
	private String acceptchemail;//接收回复的中文邮箱
	private String acceptenemail;//接收回复的英文邮箱
	private String currentRoleid;// 当前角色id 
	private String currentRoleName;// 当前角色名
	private String currentAcademyid;// 当前院系id 
	private String currentAcademyName;// 当前院系名
	private String currentDepartmentid;// 当前专业id 
	private String currentDepartmentName;//当前专业名
	private String customDepartmentid;// 自定义专业id 
	private String customDepartmentName;//自定义专业名
	
	/**
	 * Construct of Reader
	 */
	private Reader(Context mCONTEXT) {
		// Must come before initDate, which reads preferences through this static field; on first
		// construction the field is still null until this line runs.
		this.CONTEXT = mCONTEXT;
		initDate();
	}

	/**
	 * 单例模式返回 Reader
	 */
	public static Reader getInstance(Context context) {
		// The outer check skips the lock once the instance exists; the inner check stops a thread
		// that waited on the lock from building a second instance.
		if (reader == null) {
			synchronized (lock) {
				if (reader == null) {
					reader = new Reader(context);
				}
			}
		}
		return reader;
	}

	/**
	 * 初始化首选项中保存的用户数据
	 */
	private void initDate() {
		// Each read supplies its own default, so with nothing stored strings come back empty, most
		// ints 0, ebookautobuy 2, libraryid -1 and readerid 0L.
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		username = pref.getString("username", "");
		password = pref.getString("password", "");
		yydflag = pref.getString("yydflag", "");
		isyunread = pref.getInt("isyunread", 0);
		islibyunbook = pref.getInt(
				"islibyunbook", 0);
		islocaleborrow = pref.getInt(
				"islocaleborrow", 0);
		nickname = pref.getString("nickname",
				"");
		token = pref.getString("token", "");
		telphone = pref.getString("telphone",
				"");
		email = pref.getString("email", "");
		cardid = pref.getString("cardid", "");
		// A missing key gives -1 here, which checkBind treats as not bound.
		libraryid = pref.getInt("libraryid", -1);
		librarycode = pref.getString(
				"librarycode", "");
		libraryname = pref.getString(
				"libraryname", "");
		libraryImg = pref.getString(
				"libraryImg", "");
		localLibraryImg = pref.getString(
				"localLibraryImg", "");
		cardtype = pref.getInt("cardtype", 0);
		headimg = pref.getString("headimg", "");
		localheadimg = pref.getString("localheadimg", "");
		sex = pref.getInt("sex", 0);
		readerid = pref.getLong("readerid",0L);
		ebookautobuy = pref.getInt("ebookautobuy", 2);
		addtime = pref.getString("addtime","");
		qq = pref.getString("qq","");
		sendfbtype = pref.getInt("sendfbtype", 0);
		isrecommend = pref.getInt("isrecommend", 0);
		acceptchemail = pref.getString("acceptchemail", "");
		acceptenemail = pref.getString("acceptenemail", "");
		currentRoleid = pref.getString("currentRoleid", "");
		currentAcademyid = pref.getString("currentAcademyid", "");
		currentDepartmentid = pref.getString("currentDepartmentid", "");
		customDepartmentid = pref.getString("customDepartmentid", "");
		currentRoleName = pref.getString("currentRoleName", "");
		currentAcademyName = pref.getString("currentAcademyName", "");
		currentDepartmentName = pref.getString("currentDepartmentName", "");
		customDepartmentName = pref.getString("customDepartmentName", "");
	}

	/**
	 * Points the reader back at the library given by the bolan constants and blanks the library
	 * images and yydflag, leaving account fields such as token and username untouched; because the
	 * setters persist, the same values are read back by initDate on the next load.
	 */
	public void clearLibraryDate(){
		// Id, code and name take the bolan constants rather than -1 and empty strings, so
		// checkBind still reads false while getLibrarycode and getLibraryname return non-empty
		// values.
		setLibraryid(Constants.AppConfig.bolanlibraryid);

		setLibrarycode(Constants.AppConfig.bolanlbrarycode);

		setLibraryname(Constants.AppConfig.bolanlibraryname);
		//清空云阅读，用户设置标识
		setLibraryImg("");
		setLocalLibraryImg("");
		setYydflag("");
	}
	/**
	 * 滞空用户信息
	 */
	public void clearDate() {
		// Each setter below writes its value to preferences as well as the field; afterwards the
		// empty token makes checkToken false and libraryid -1 makes checkBind false.
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		setUsername("");
		setPassword("");
		setIslibyunbook(-1);
		setYydflag("");
		setIsyunread(-1);
		setIslocaleborrow(-1);
		setNickname("");
		setToken("");
		setTelphone("");
		setEmail("");
		setCardid("");
		// -1 here, unlike the bolan id set by clearLibraryDate; checkBind treats both as not
		// bound.
		setLibraryid(-1);
		setLibrarycode("");
		setLibraryname("");
		setLibraryImg("");
		setLocalLibraryImg("");
		setCardtype(0);
		setHeadimg("");
		setLocalheadimg("");
		setSex(0);
		setReaderid(0L);
		setEbookautobuy(2);
		setCustomIndex(0);
		setAddtime("");
		setQq("");
		setIsrecommend(0);
		setAcceptchemail("");
		setAcceptenemail("");
		setCurrentRoleid("");
		setCurrentAcademyid("");
		setCurrentDepartmentid("");
		setCustomDepartmentid("");
		setCurrentRoleName("");
		setCurrentAcademyName("");
		setCurrentDepartmentName("");
		setCustomDepartmentName("");
	}

	/**
	 * 检查 token 状态
	 * 
	 * @return 真则合法
	 */
	public boolean checkToken() {
		// Login state here means only a non-empty token: the empty string from a missing
		// preference or from clearDate gives false, any other string gives true, with no further
		// check.
		return !token.isEmpty();
	}

	/**
	 * 检查绑定 状态
	 * 
	 * @return 真则已绑定
	 */
	public boolean checkBind() {
		// False for -1 (nothing stored, or after clearDate) and for the bolan library id (after
		// clearLibraryDate); true for any other id. Example: libraryid 12 gives true unless 12
		// equals Constants.AppConfig.bolanlibraryid.
		return !(libraryid==-1 || libraryid ==Constants.AppConfig.bolanlibraryid);
	}

	/**
	 * 返回用户数据
	 */

	public int getEbookautobuy() {
		return this.ebookautobuy;
	}
	
	/**
	 * 0L when no reader id has been stored or after clearDate.
	 */
	public long getReaderid() {
		return this.readerid;
	}
	
	public String getUsername() {
		return username;
	}

	public int getIslibyunbook() {
		return islibyunbook;
	}

	public String getPassword() {
		return password;
	}

	public String getNickname() {
		return nickname;
	}

	public String getToken() {
		return token;
	}
	
	public String getHeadimg() {
		return this.headimg;
	}
	
	public String getLocalheadimg() {
		return this.localheadimg;
	}
	
	public int getSex() {
		return this.sex;
	}

	public String getTelphone() {
		return telphone;
	}

	public String getEmail() {
		return email;
	}

	public String getCardid() {
		return cardid;
	}
	public int getLibraryid() {
		return this.libraryid;
	}
	public String getLibrarycode() {
		return this.librarycode;
	}
	public int getCardtype() {
		return this.cardtype;
	}
	public String getAddtime() {
		return this.addtime;
	}
	
	public String getQq() {
		return this.qq;
	}
	
	public int getSendfbtype() {
		return this.sendfbtype;
	}
	
	public String getAcceptchemail() {
		return this.acceptchemail;
	}
	
	public String getAcceptenemail() {
		return this.acceptenemail;
	}

	public String getCurrentRoleid() {
		return currentRoleid;
	}

	public String getCurrentAcademyid() {
		return currentAcademyid;
	}

	public String getCurrentDepartmentid() {
		return currentDepartmentid;
	}

	public String getCustomDepartmentid() {
		return customDepartmentid;
	}

	public String getCurrentRoleName() {
		return currentRoleName;
	}

	public String getCurrentAcademyName() {
		return currentAcademyName;
	}

	public String getCurrentDepartmentName() {
		return currentDepartmentName;
	}

	public String getCustomDepartmentName() {
		return customDepartmentName;
	}

	public String getYydflag() {
		return this.yydflag;
	}
	public int getIslocaleborrow() {
		return islocaleborrow;
	}
	public int getCustomIndex() {
		return this.customIndex;
	}
	public int getIsrecommend() {
		return this.isrecommend;
	}
	/**
	 * Persists under the key "index"; initDate loads no value into customIndex, so on a fresh load
	 * the field starts at 0.
	 */
	public void setCustomIndex(int index){
		this.customIndex = index;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("index", index);
	}
	public void setEbookautobuy(int ebookautobuy) {
		this.ebookautobuy = ebookautobuy;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("ebookautobuy", ebookautobuy);
	}

	public void setReaderid(long readerid){
		this.readerid = readerid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putLong("readerid", readerid);		
	}
	
	public void setUsername(String username) {
		this.username = username;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("username", username);
	}

	public void setIslibyunbook(int islibyunbook) {
		this.islibyunbook = islibyunbook;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("islibyunbook", islibyunbook);
	}

	public void setPassword(String password) {
		this.password = password;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("password", password);
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("nickname", nickname);
	}
	
	public  void  setToken(String token){
		// Stored under "token", which initDate reads back; passing an empty string makes
		// checkToken return false.
		this.token = token;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("token",token);
	}
	
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("headimg", headimg);
	}
	
	public void setLocalheadimg(String localheadimg) {
		this.localheadimg = localheadimg;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("localheadimg", localheadimg);
	}
	
	public void setSex(int sex) {
		this.sex = sex;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("sex", sex);
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("telphone", telphone);
	}

	public void setEmail(String email) {
		this.email = email;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("email", email);
	}

	public void setCardid(String cardid) {
		this.cardid = cardid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("cardid", cardid);
	}
	
	/**
	 * 设置云阅读图书馆ID
	 * @param lbid
	 */
	public void setLibraryid(int lbid){
		// Setting -1 or the bolan library id makes checkBind report not bound; any other id makes
		// it report bound.
		this.libraryid = lbid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("libraryid", lbid);
	}
	
	/**
	 * 设置云阅读预约流转标识
	 * @param flag
	 */
	public void setYydflag(String flag){
		// Both clearDate and clearLibraryDate set this to an empty string.
		this.yydflag = flag;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("yydflag", flag);
	}
	
	/**
	 * 设置图书馆代码
	 * @param lbcode
	 */
	public void setLibrarycode(String lbcode){
		// clearLibraryDate writes the bolan code here, while clearDate writes an empty string.
		this.librarycode = lbcode;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("librarycode", lbcode);
	}
	
	public String getLibraryname() {
		return libraryname;
	}
	public String getLibraryImg(){
		return libraryImg;
	}
	public void setLibraryImg(String libraryImg) {
		this.libraryImg = libraryImg;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("libraryImg", libraryImg);
	}
	public String getLocalLibraryImg(){
		return localLibraryImg;
	}
	public void setLocalLibraryImg(String localLibraryImg) {
		this.localLibraryImg = localLibraryImg;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("localLibraryImg", localLibraryImg);
	}
	public void setLibraryname(String libraryname) {
		this.libraryname = libraryname;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("libraryname", libraryname);
	}

	public void setCardtype(int cardtype) {
		this.cardtype = cardtype;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("cardtype", cardtype);
	}
	public void setAddtime(String addtime){
		this.addtime = addtime;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("addtime", addtime);
	}
	public void setQq(String qq){
		this.qq = qq;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("qq", qq);
	}
	
	public void setSendfbtype(int type){
		this.sendfbtype = type;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("sendfbtype", type);
	}
	
	public void setAcceptchemail(String acceptchemail){
		this.acceptchemail = acceptchemail;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("acceptchemail", acceptchemail);
	}
	
	public void setAcceptenemail(String acceptenemail){
		this.acceptenemail = acceptenemail;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("acceptenemail", acceptenemail);
	}

	public void setCurrentRoleid(String currentRoleid) {
		this.currentRoleid = currentRoleid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("currentRoleid", currentRoleid);
	}

	public void setCurrentAcademyid(String currentAcademyid) {
		this.currentAcademyid = currentAcademyid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("currentAcademyid", currentAcademyid);
	}

	public void setCurrentDepartmentid(String currentDepartmentid) {
		this.currentDepartmentid = currentDepartmentid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("currentDepartmentid", currentDepartmentid);
	}

	public void setCustomDepartmentid(String customDepartmentid) {
		this.customDepartmentid = customDepartmentid;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("customDepartmentid", customDepartmentid);
	}

	public void setCurrentRoleName(String currentRoleName) {
		this.currentRoleName = currentRoleName;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("currentRoleName", currentRoleName);
	}

	public void setCurrentAcademyName(String currentAcademyName) {
		this.currentAcademyName = currentAcademyName;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("currentAcademyName", currentAcademyName);
	}

	public void setCurrentDepartmentName(String currentDepartmentName) {
		this.currentDepartmentName = currentDepartmentName;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("currentDepartmentName", currentDepartmentName);
	}

	public void setCustomDepartmentName(String customDepartmentName) {
		this.customDepartmentName = customDepartmentName;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putString("customDepartmentName", customDepartmentName);
	}

	public int getIsyunread() {
		return isyunread;
	}

	public void setIsyunread(int isyunread) {
		this.isyunread = isyunread;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("isyunread", isyunread);
	}

	public void setIslocaleborrow(int islocaleborrow) {
		this.islocaleborrow = islocaleborrow;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("islocaleborrow", islocaleborrow);
	}

	public void setIsrecommend(int isrecommend) {
		this.isrecommend = isrecommend;
		PrefUtil pref = PrefUtil.getInstance(CONTEXT);
		pref.putInt("isrecommend", isrecommend);
	}
}
