package com.zalvono.androidclient.tdtuku.db;

/**
 * 数据库一些宏定义
 */
public class DBUserUtil {
	/**自增长ID**/
	public static final String AUTO_ID = "auto_id";
	/**描述信息**/
	public static final String USER_DESC = "user_desc_info";
	/**头像**/
	public static final String HEAD_ICON_URL = "head_icon_url";
	/**职位信息**/
	public static final String USER_POSITION = "user_position";
	/**用户文章**/
	public static final String USER_ACITCLE = "user_article";
	/**
	 * 用户ID
	 */
	public static final String USER_ID = "user_id";
	/**
	 * 登录账号电话号码
	 */
	public static final String PHONE_NUMBER = "phone_number";
	/**
	 * 真实用户名 
	 */
	public static final String USER_NAME = "user_name";
	/**
	 * 第三方平台登录类型
	 */
	public static final String PLATFORM = "platform";
	/**
	 * 第三方平台登录用户唯一码
	 */
	public static final String PLATFORM_USER_ID = "platform_user_id";
	/**
	 * 登录密码
	 */
	public static final String LOGIN_PWD = "login_pwd";
	/**
	 * 当前用户的 最后登录数字
	 */
	public static final String LAST_LOGIN_NUM = "last_login_num";
	/**
	 * 头像昵称
	 */
	public static final String NICKNAME = "nickname";
	/**
	 * 用户信息表名
	 */
	public static final String TABLE_NAME = "user_info";
}
