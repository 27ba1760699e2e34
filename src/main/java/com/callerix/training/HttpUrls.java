/*
 * Holds the server addresses the client calls, as compile-time string constants. Most of them
 * append a path to the HTTP base, so changing that one constant moves them all together. The
 * micro-course, redirect and evaluation addresses are written out in full and do not follow it.
 * Paths of the form "action!name" select a named method on a shared action.
 */
package com.callerix.training;

public class HttpUrls {

	// 全局请求路径
	public static final String HTTP = "http://portal.example/dzj";
	// 登录请求
	public static final String LOGIN_URL = HTTP + "/device/login.action";
	// 登录后重定向请求
	public static final String REDIRECTIONURL = "http://evaluation.example:8080/ees/phone/mobilelogin.action";
	// 个人信息请求
	public static final String PROFILE_URL = HTTP + "/device/class_user!profile.action";
	// 修改密码请求
	public static final String CHANGE_PASSWORD_URL = HTTP + "/device/change_password.action";
	// 版本升级请求
	public static final String VERSION_CHECK_URL = HTTP + "/device/version_check.action";
	/**
	 * Points at a package file under /app rather than at a /device action, so it is fetched as a
	 * plain file download.
	 */
	public static final String UPDATE_URL = HTTP + "/app/Training.apk";
	// 通知请求
	public static final String NOTICE_URL = HTTP + "/device/notice.action";
	// 日程请求
	public static final String COURSE_URL = HTTP + "/device/course.action";
	// 同桌获取周边学员
	public static final String CLASS_USER_URL = HTTP + "/device/class_user.action";
	// 讨论请求
	public static final String DISCUSS_USER_URL = HTTP + "/device/discuss_user.action";
	// 考勤签到
	public static final String SIGN_URL = HTTP + "/device/class_user!sign.action";
	/**
	 * Sign-in against the course action, as opposed to SIGN_URL above, which targets the
	 * class_user action.
	 */
	public static final String COURSE_SIGN_URL = HTTP + "/device/course!sign.action";
	// 酒店入住
	public static final String HOTEL_URL = HTTP + "/device/hotel.action";
	// 学员通讯录
	public static final String STAFF_URL = HTTP + "/device/staff.action";
	// 资料请求
	public static final String RESOURCE_URL = HTTP + "/device/resource.action";
	// 讨论消息请求
	public static final String CHAT_URL = HTTP + "/device/chat.action";
	// 修改头像
	public static final String UPLOAD_AVATAR_URL = HTTP + "/device/upload_avatar.action";
	// 讨论消息提交
	public static final String CHAT_SUBMIT_URL = HTTP + "/device/chat!submit.action";
	// 获取随手拍
	public static final String PHOTO_URL = HTTP + "/device/photo.action";
	/**
	 * The four photo operations share the photo.action base and differ only in the method after
	 * "!".
	 */
	public static final String ZAN_URL = HTTP + "/device/photo!zan.action";
	public static final String PHOTO_ZANCOUNT_URL = HTTP + "/device/photo!zancount.action";
	public static final String PHOTO_DELETE_URL = HTTP + "/device/photo!delete.action";
	public static final String PHOTO_UPLOAD_URL = HTTP + "/device/photo!upload.action";
	//建议箱意见列表
	public static final String SUGGESTION_LIST_URL = HTTP + "/device/suggestion!list.action";
	// 建议箱意见提交
	public static final String SUGGESTION_URL = HTTP + "/device/suggestion.action";
	// 异常处理 崩溃日志
	public static final String CATCH_EXCEPTION = HTTP + "/device/catch_exception.action";
	/**
	 * Counterpart of CATCH_EXCEPTION above; both sit on the main HTTP base.
	 */
	public static final String GET_EXCEPTION = HTTP + "/device/get_exception.action";
	
	//微课程首页请求
	public static final String MICRO_COURSE_URL = "http://portal.example/device/micro_course.action";
	//精品推荐
	public static final String RECOMMEND_URL = "http://portal.example/device/micro_course!recommend.action";
	//获取课程体系
	public static final String GET_CATEGORY_URL = "http://portal.example/device/micro_course!subject.action";
	
	// 通知发送
	public static final String SEND_NOTICE_URL = HTTP + "/device/notice!send.action";
	// 调查问卷列表
	public static final String survey_list_url = HTTP + "/device/survey_result!list.action";
	// 调查问卷结果查看/参与
	public static final String survey_result_url = HTTP + "/device/survey_result!show.action";
	/**
	 * Separate base on another host and port. Only TEACH_EVALUATION builds on it, so editing it
	 * does not move REDIRECTIONURL or PATH.
	 */
	public static final String HTTP_JXPG = "http://evaluation.example:8080/ees";
	//评教显示
	public static final String TEACH_EVALUATION = HTTP_JXPG + "/page/myclassPhone.action";

	/**
	 * Repeats the HTTP_JXPG host in full instead of concatenating it, so it must be changed by
	 * hand if that host moves.
	 */
	public static final String PATH="http://evaluation.example:8080/ees/phone/getDates.action";
	/**
	 * Unlike TEACH_EVALUATION, this evaluation endpoint lives on the main HTTP base.
	 */
	public static final String URL_TEACH_EVALUATION = HTTP + "/device/evaluate.action";

	//发车record
	public static final String URL_SAVE_SHUTTLE = HTTP + "/device/depart!saveOrUpdate.action";
}
