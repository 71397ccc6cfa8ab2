/*
 * Holds one user's profile, filled from a server JSON object by parseJson and exposed through
 * ICallUserInfo, where the account is the wy_accid value rather than userid. The static
 * getUserInfoBenaJson handles a login response: on status 0 it creates a bean, parses
 * content.user_info into it and, when asked, writes selected fields to CacheFileUtils and
 * PrefsHelper under the key constants declared here. The static Context getters read those cached
 * values back, but only while LoginFlagChecker reports a login, so they depend on an earlier
 * cached login.
 */
package com.oblalio.mmv.comm.bean;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.avchatkit.interf.ICallUserInfo;
import com.oblalio.device.PrefsHelper;
import com.oblalio.mmv.aini.LoginFlagChecker;
import com.oblalio.mmv.comm.util.CacheFileUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfoBean implements ICallUserInfo,Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Cache keys; several are written by saveLoginInfo and read back by the static getters below.
	 * USER_TYPE is joined with the user id, so user "123" gives the key "user_type123".
	 */
	public static final String LOGIN_USER_ID = "login_user_id";//登录用户ID
	public static final String LOGIN_USER_NICKNAME = "LOGIN_USER_NICKNAME";//登录用户昵称
	public static final String LOGIN_TOKEN_ID = "login_token_id";
	public static final String LOGIN_USER_ACCOUNT_KEY = "LOGIN_USER_ACCOUNT_KEY";
	public static final String USER_INFO_HEAD_URL = "user_info_head_url";//登录用户头像的Url
	/**
	 * Call account id and token cached at login; read back through getWyAccidKey and
	 * getWyTokenKey.
	 */
	public static final String WY_ACCID_KEY = "WY_ACCID_KEY";//我的网易ACCID标识
	public static final String WY_TOKEN_KEY = "WY_TOKEN_KEY";//我的网易TOKEN标识
	public static final String USER_MOBILE = "user_mobile";//我的手机号码
	public static final String USER_PROHIBIT_STATUS = "user_prohibit_status";//我被禁言的状态
	public final static String USER_TYPE = "user_type";
	public final static String USER_PASSWORD = "user_password";
	public final static String USER_PASSWORD_LENGTH = "user_password_length";//密码长度
	public final static String CAMGIRL_USER_OPENCLOSESTATUS_KEY = "CAMGIRL_USER_OPENCLOSESTATUS_KEY";//CAMGIRL 我的开启关闭服务状态

	// 用户idx标识
	public static final String USER_INFO_IDX_KEY = "USER_INFO_IDX_KEY";

	/**在线状态*/
	public static final int ONLINE_NOLINE = 0;//离线
	/**
	 * Values of onlineStatus, which parseJson reads from the user_status key.
	 */
	public static final int ONLINE_LINE = 1;//在线
	public static final int ONLINE_BUSY = 2;//忙碌中
	public static final int ONLINE_NO_DISTURB = 3;//勿扰

	/**用户型：普通用户*/
	public final static int USER_TYPE_NORMAL = 0;
	/**用户型：主播 */
	public final static int USER_TYPE_CAMGIRL = 2;
	/**官方用户*/
	public final static int USER_TYPE_HOLA_TECHNOLOGY = 8;
	/**官方主播*/
	public final static int USER_TYPE_HOLA_GAMGIRL = 7;
	/**官方用户：采访 */
	public final static int USER_TYPE_HOLA_INTERVIEW = 6;
	/**用户id*/
	private String userId;//用户id
	/**用户头像路劲*/
	private String headSmallUrl;//用户头像url
	/**用户昵称*/
	private String nickname;//用户昵称
	/**个 性 签 名*/
	private String signature;//个性签名
	/**用户性别  0男 1 女*/
	private String gender;

	/**
	 * Not read by parseJson; it only changes through setAccountData.
	 */
	private String accountData;

	public String getAccountData() {
		return accountData;
	}

	@Override
	public String getAccount() {
		// The ICallUserInfo account is the wy_accid value, not userId.
		return wyAccid;
	}

	@Override
	public String getName() {
		return nickname;
	}

	@Override
	public String getAvatar() {
		return headSmallUrl;
	}

	public void setAccountData(String accountData) {
		this.accountData = accountData;
	}

	/**用户关于我的介绍信息*/
	private String introduction;//用户关于我的介绍信息
	/**星星数量*/
	private float starNum;
	/**被关注数量，粉丝数量*/
	private int attentionSum;
	/** 用户类型 */
	private int userType;
	/**是否关注了其他人*/
	private boolean isAttention;
	/**是否是第一次查看*/
	private boolean isFirstCollection;
	/** 是否认证 */
	private boolean isAuthent;
	private String autentContent;
	private int fansNumber;
	/* 财富 */
	private int wealth;
	/* 魅力 */
	private int charamValue;
	/* 消费 */
	private int consumeValue;
	/* 总消费 */
	private int consume;
	/** 在线状态 */
	private int onlineStatus;
	/** 最后一次登录时间 */
	private long lastLoginTime;
	/** 价格 */
	private int price;
	/** 开启关闭服务状态 */
	private int openCloseStatus;
	/** 周土豪 */
	private int weekTreasureWealth;
	/** 勿扰模式开关 */
	private int nodisturbStatus;
	/**用户的网易ID*/
	private String wyAccid;
	/**是否是官方用户*/
	private int officialStatus;
	/**渠道ID*/
	private String channelId;
	
	/**
	 * Leaves every field at its Java default; getUserInfoBenaJson and UserInfoDao.readUserInfo
	 * fill it afterwards.
	 */
	public UserInfoBean() {}

	public UserInfoBean(JSONObject jsonObject) {
		// parseJson is overridable, so a subclass that calls this constructor would run its
		// override before its own constructor body.
		parseJson(jsonObject);
	}

	@Override
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}

	public float getStarNum() {
		return starNum;
	}
	public void setStarNum(float starNum) {
		this.starNum = starNum;
	}
	public String getHeadSmallUrl() {
		return headSmallUrl;
	}
	public void setHeadSmallUrl(String headSmallUrl) {
		this.headSmallUrl = headSmallUrl;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public int getAttentionSum() {
		return attentionSum;
	}
	public void setAttentionSum(int attentionSum) {
		this.attentionSum = attentionSum;
	}

	@Override
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public boolean isAttention() {
		return isAttention;
	}
	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}
	public boolean isFirstCollection() {
		return isFirstCollection;
	}
	public void setFirstCollection(boolean isFirstCollection) {
		this.isFirstCollection = isFirstCollection;
	}
	public boolean isAuthent() {
		return isAuthent;
	}
	public void setAuthent(boolean isAuthent) {
		this.isAuthent = isAuthent;
	}
	public String getAutentContent() {
		return autentContent;
	}
	public void setAutentContent(String autentContent) {
		this.autentContent = autentContent;
	}
	public int getFansNumber() {
		return fansNumber;
	}
	public void setFansNumber(int fansNumber) {
		this.fansNumber = fansNumber;
	}
	public int getWealth() {
		return wealth;
	}
	public void setWealth(int wealth) {
		this.wealth = wealth;
	}
	public int getWeekTreasureWealth() {
		return weekTreasureWealth;
	}
	public void setWeekTreasureWealth(int weekTreasureWealth) {
		this.weekTreasureWealth = weekTreasureWealth;
	}

	public int getCharamValue() {
		return charamValue;
	}
	public void setCharamValue(int charamValue) {
		this.charamValue = charamValue;
	}
	public int getConsumeValue() {
		return consumeValue;
	}
	public void setConsumeValue(int consumeValue) {
		this.consumeValue = consumeValue;
	}
	public int getConsume() {
		return consume;
	}
	public void setConsume(int consume) {
		this.consume = consume;
	}
	public int getOnlineStatus() {
		return onlineStatus;
	}
	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public int getNodisturbStatus() {
		return nodisturbStatus;
	}
	public void setNodisturbStatus(int nodisturbStatus) {
		this.nodisturbStatus = nodisturbStatus;
	}
	@Override
	public int getPrice() {
		// Raw prices below 100 are returned unchanged and larger ones are divided by 100 with
		// truncation: 50 gives 50, 250 gives 2, 199 gives 1. getRealPrice returns the stored
		// value.
		return price < 100 ? price : (price/100);
	}

	public void setPrice(int price) {
		this.price = price;
	}
	/**获取实际价格*/
	public int getRealPrice(){
		return price;
	}
	public int getOpenCloseStatus() {
		return openCloseStatus;
	}
	public void setOpenCloseStatus(int openCloseStatus) {
		this.openCloseStatus = openCloseStatus;
	}
	public String getWyAccid() {
		return wyAccid;
	}
	public void setWyAccid(String wyAccid) {
		this.wyAccid = wyAccid;
	}
	public int getOfficialStatus() {
		return officialStatus;
	}
	public void setOfficialStatus(int officialStatus) {
		this.officialStatus = officialStatus;
	}
	public String getChannelId() {
		return channelId;
	}
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	/**
	 * Fills this bean from content.user_info of a login response and, when isCacheValue is true,
	 * persists the login. Nothing happens if content or user_info is missing. Any exception is
	 * printed and swallowed, so the bean may be only partly filled.
	 */
	private void saveLoginInfo(Context context, JSONObject json, String psd, boolean isCacheValue) {
		try {
			JSONObject content = json.optJSONObject("content");
			if(null != content) {
				JSONObject userinfo = content.optJSONObject("user_info");
				if(null != userinfo){
					parseJson(userinfo);
					if (isCacheValue) {
						//保存用户ID
						CacheFileUtils.putCachedValue(context, LOGIN_USER_ID, userId);
						CacheFileUtils.putCachedValue(context, LOGIN_USER_NICKNAME, nickname);
						CacheFileUtils.putCachedValue(context, USER_INFO_HEAD_URL, headSmallUrl);
						// token_id, wy_token and idx are read straight from the JSON because
						// parseJson keeps no field for them.
						CacheFileUtils.putCachedValue(context, LOGIN_TOKEN_ID, userinfo.optString("token_id"));
						CacheFileUtils.putCachedValue(context, WY_ACCID_KEY, wyAccid);
						CacheFileUtils.putCachedValue(context, WY_TOKEN_KEY, userinfo.optString("wy_token"));
						// Keyed with the user id so getUserInfoType can find it through getUserId;
						// the int is stored as text, e.g. 2 becomes "2".
						CacheFileUtils.putCachedValue(context, USER_TYPE + userId, "" + userType);
						// Saved through PrefsHelper.saveInit rather than CacheFileUtils.
						PrefsHelper.saveInit(context, "login_flag", "0");
						CacheFileUtils.putCachedValue(context, USER_INFO_IDX_KEY, userinfo.optString("idx"));
						CacheFileUtils.putCachedValue(context, CAMGIRL_USER_OPENCLOSESTATUS_KEY, "" + openCloseStatus);
						// Stores "" when no-disturb is off (0) and "not_ok" for any other value.
						PrefsHelper.saveComm(context, "DISTURBCHECKBOX_STATUE_KEY", nodisturbStatus == 0 ? "" : "not_ok");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	protected void parseJson(JSONObject userJson) {
		// A null object is ignored. Missing keys give "" for strings and 0 for numbers, so a bean
		// parsed from an empty object has userId "", userType 0 and gender "", which is neither
		// isBoy nor isGirl.
		if (null != userJson) {

			userId = userJson.optString("userid");
			headSmallUrl = userJson.optString("avatar");
			nickname = userJson.optString("nickname");
			signature = userJson.optString("signature");
			gender=userJson.optString("gender");
			introduction = userJson.optString("introduction");
			userType = userJson.optInt("user_type");
			// Read with optLong, so a fractional star count loses its fraction before becoming a
			// float: 4.5 becomes 4.0.
			starNum=userJson.optLong("star_number");
			// True only when official_cert_status is exactly 1.
			isAuthent = userJson.optInt("official_cert_status",0) == 1;
			autentContent= userJson.optString("official_cert_info");
			wealth = userJson.optInt("total_treasure");
			weekTreasureWealth = userJson.optInt("week_treasure");
			charamValue = userJson.optInt("charm_value");
			consumeValue = userJson.optInt("consume_value");
			consume = userJson.optInt("total_consume");
			onlineStatus = userJson.optInt("user_status");
			lastLoginTime = userJson.optLong("last_login_time",0);
			fansNumber = userJson.optInt("fans_sum");
			// m_fee is kept raw; getPrice scales it on read and getRealPrice returns it unchanged.
			price = userJson.optInt("m_fee",0);
			int  attention= userJson.optInt("attention_status");
			openCloseStatus = userJson.optInt("open_close_status");
			attentionSum = userJson.optInt("attention_sum");
			wyAccid = userJson.optString("wy_accid");
			officialStatus = userJson.optInt("official_status");
			nodisturbStatus = userJson.optInt("nodisturb_status");
			channelId = userJson.optString("channel_id");
			// isAttention is only ever set to true here; any other attention_status keeps whatever
			// value the bean already had.
			if (1 == attention) {
				isAttention = true;
			}
		}
	}

	public static UserInfoBean getUserInfoBenaJson(Context context, String response, String checkPassword, boolean isCacheValue) {
		try {
			// A response without a status key counts as status 0 and is treated as success.
			JSONObject jsonObject = new JSONObject(response);
			int alive = jsonObject.optInt("status", 0);
			if (alive == 0) {
				UserInfoBean bean = new UserInfoBean();
				// The bean is returned for status 0 even when content.user_info is absent, in
				// which case every field stays at its default.
				bean.saveLoginInfo(context, jsonObject, checkPassword, isCacheValue);
				return bean;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for a nonzero status, or when parsing the response throws, since that exception
		// is caught above.
		return null;
    }

	/**
	 * Each of these cached-value getters returns "" for a null context. They only read the cache
	 * when LoginFlagChecker.isLoggedIn returns true.
	 */
	public static  String getUserId(Context context) {
		String userid = "";
		if(null != context){
			if(LoginFlagChecker.isLoggedIn(context)){
			    // Reads through the application context; the value is whatever saveLoginInfo last
			    // cached.
			    userid = CacheFileUtils.getCachedValue(context.getApplicationContext(), LOGIN_USER_ID);
			}
		}
		return userid;
	}

	public static String getLoginNickName(Context context) {
		String name = "";
		if (null != context) {
			if (LoginFlagChecker.isLoggedIn(context)) {
				name = CacheFileUtils.getCachedValue(context.getApplicationContext(), LOGIN_USER_NICKNAME);
			}
		}
		return name;
	}

	public static int getUserInfoType(Context context) {
		int type = 0;
		if (null != context) {
			if (LoginFlagChecker.isLoggedIn(context)) {
				// The key matches the one written at login. Cached text that is not an integer
				// makes parseInt throw NumberFormatException, which is not caught here. Not being
				// logged in, or an empty value, gives 0, the same as USER_TYPE_NORMAL.
				String typestr = CacheFileUtils.getCachedValue(context, USER_TYPE + getUserId(context));
				if (!TextUtils.isEmpty(typestr))
					type = Integer.parseInt(typestr);
			}
		}
		return type;
	}

    public static String getTokenId(Context context){
		String token_id = "";
		if(null != context){
			if(LoginFlagChecker.isLoggedIn(context)){
				// Unlike the neighbouring getters, this one passes the given context itself rather
				// than the application context.
				token_id = CacheFileUtils.getCachedValue(context, LOGIN_TOKEN_ID);
			}
		}
    	return token_id;
    }

	public static String getUserHeadUrl(Context context) {
		String headurl = "";
		if (null != context) {
			if (LoginFlagChecker.isLoggedIn(context)) {
				headurl = CacheFileUtils.getCachedValue(context.getApplicationContext(), USER_INFO_HEAD_URL);
			}
		}
		return headurl;
	}

	public static String getWyAccidKey(Context context) {
		String wyaccid = "";
		if (null != context) {
			if (LoginFlagChecker.isLoggedIn(context)) {
				wyaccid = CacheFileUtils.getCachedValue(context.getApplicationContext(), WY_ACCID_KEY);
			}
		}
		return wyaccid;
	}

	public static String getWyTokenKey(Context context) {
		String wytoken = "";
		if (null != context) {
			if (LoginFlagChecker.isLoggedIn(context)) {
				wytoken = CacheFileUtils.getCachedValue(context.getApplicationContext(), WY_TOKEN_KEY);
			}
		}
		return wytoken;
	}

	/**获取主播用户我的Camgirl当前状态*/
	public static int getCamgirlUserInfoStatus(Context context){
		// -1 marks no value: null context, not logged in, or nothing cached. A cached login stores
		// a number, 0 when open_close_status was missing.
		int cuios = -1;
		if(null != context){
			if(LoginFlagChecker.isLoggedIn(context)){
				String info = CacheFileUtils.getCachedValue(context.getApplicationContext(), CAMGIRL_USER_OPENCLOSESTATUS_KEY);
				if(!TextUtils.isEmpty(info)){
					cuios = Integer.parseInt(info);
				}
			}
		}
		return cuios;
	}

	public static CharSequence getLevelLabel(int level) {
		return formatLevel(level);
	}

	private static CharSequence formatLevel(int level) {
		// Plain decimal text of the level, e.g. 12 gives "12".
		return String.valueOf(level);
	}

	public boolean isBoy() {
		// "0" is a boy and "1" a girl; any other value, including "" from a missing key, makes
		// both isBoy and isGirl false.
		return "0".equals(gender);
	}

	public boolean isGirl() {
		return "1".equals(gender);
	}

	@Override
	public String toString() {
		// Only gender, nickname and the avatar url are included.
		return "UserInfoBean [gender=" + gender + ", nickname=" + nickname + ", headSmallUrl=" + headSmallUrl + "]";
	}

	public static String getOnlineStatus(int status) {
		String statu = "";
		switch (status) {
			default:
				break;
		}

		return statu;
	}

	/**是否是主播*/
	public static boolean isCamgirl(int type){
		// True for types 2 and 7.
		return USER_TYPE_CAMGIRL == type || USER_TYPE_HOLA_GAMGIRL == type;
	}

	/**是否是官方用户*/
	public static boolean isOfficial(int type) {
		// Net result: true exactly for types 6, 7 and 8, so type 7 counts as both camgirl and
		// official.
		if (type != USER_TYPE_CAMGIRL && type != USER_TYPE_NORMAL && (type == USER_TYPE_HOLA_GAMGIRL
						|| type == USER_TYPE_HOLA_INTERVIEW|| type == USER_TYPE_HOLA_TECHNOLOGY)) {
			return true;
		}
		return false;
	}
}
