/*
 * Central table of server addresses: the XMPP host, service name and port for the chat connection,
 * plus HTTP endpoint URLs that are mostly built by prefixing HOST to a path. Callers only read
 * these static constants, and nothing here changes at runtime. Several URLs end in a path key and
 * slash or in a query key, so the caller appends an id straight onto the string. The
 * blood-pressure, blood-sugar, weight, timeline and last few doctor URLs are written as full
 * literals instead of HOST plus a path, so changing HOST does not move them.
 */
package com.norsaza.luckmomdoctor.net;

/**
 * Holds only static final constants, so it is used through the class name and never needs an
 * instance.
 */
public class RequireType {
	/**
	 * HOST ends in a slash, so each path after it is written without a leading one, e.g. HOST +
	 * "doctor/login" yields the login endpoint; because these are compile-time constant
	 * expressions, Java inlines the joined strings into the classes that use them, so a change to
	 * HOST takes effect only after those classes are recompiled too.
	 */
	public static final String HOST = "http://pregcare.example/";
	
	/**
	 * A bare host name, with no scheme and no trailing slash unlike HOST, and it is set separately
	 * rather than derived from HOST, so both must be edited together if the server moves.
	 */
	public static final String XMPP_HOST = "pregcare.example";/**域名，用于xmpp连接*/
	/**
	 * The XMPP service (domain) name is a separate setting from the host name to connect to; here
	 * both carry the same value, but either can change alone.
	 */
	public static final String XMPP_SERVICE_NAME = "pregcare.example";/**用于xmpp连接**/
	/**
	 * 5222 is the standard XMPP client-to-server port.
	 */
	public static final int XMPP_PORT = 5222;/**端口号**/
	/**
	 * 获取头像及图片
	 */
	public static final String GET_DOC_HEADER_IMG = HOST + "sjtdfile/getdocheaderimg/doctor_id/";
	/**
	 * Like the doctor image URL above, this ends in a path key and slash, so the caller appends
	 * the id directly: a user id of 42 gives HOST followed by
	 * "sjtdfile/getuserheaderimg/user_id/42".
	 */
	public static final String GET_USER_HEAD_IMG = HOST + "sjtdfile/getuserheaderimg/user_id/";
	/**
	 * Here the id goes in a query string instead of a path segment, so the caller appends the file
	 * id right after "file_id="; the path is written with a capital S, unlike the image URLs above
	 * it.
	 */
	public static final String GET_IMG = HOST  + "Sjtdfile/getFileSteamById?file_id=";
	/**
	 * 获取我的帐号信息
	 */
	public static final String GET_ACCOUNT_INFO = HOST + "account/getMyAccountInfo";
	/**
	 * 申请提现
	 */
	public static final String APPLY_CASH = HOST + "account/applycash";
	/**
	 * 获取提现申请记录
	 */
	public static final String GET_APPLY_HISTORY = HOST + "Account/getapplyhistory";
	/**
	 * 按月获取帐单记录
	 */
	public static final String GET_ACCOUNTLOG_BY_MONTH = HOST + "account/getaccountlogBymonth";
	/**
	 * 获取帐单详情
	 */
	public static final String GET_LOG_DETAIL = HOST + "account/getlogdetail31";
	/**
	 * 获取医生评论列表
	 */
	public static final String GET_DOC_COMMENTS = HOST + "doctor/getdoctorcommentlist";

	/**
	 * 上传文件
	 */
	public static final String UPLOAD_FILE = HOST  + "Sjtdfile/upload";

	/**
	 * 用户注册
	 */
	public static final String DOC_REGISTER = HOST + "doctor/register";
	
	/**
	 * 用户注册获取验证码
	 */
	public static final String DOC_REGISTER_CODE = HOST + "doctor/getRegVerify";
	
	/**
	 * 获取隐私协议
	 */
	public static final String DOCTOR_PRIVACY_AGREEMENT = HOST + "doctor/getPrivacyAgreement";
	/**
	 * 系统发送聊天消息通知
	 */
	public static final String SEND_CHATNOTICE_DOC = HOST + "id/sendChatNoticeToCient";
	/**
	 * 修改医生信息
	 */
	public static final String MODIFY_INFO = HOST + "doctor/modifyinfo";
	/**
	 * 获取我的信息
	 */
	public static final String DOCTOR_GETMYINFO = HOST + "doctor/getmyinfo";
	/**
	 * 获取医生简要信息
	 */
	public static final String GET_DOC_SIMPLE_INFO = HOST + "doctor/getDocSimpeInfo";

	/**
	 * 用户登录
	 */
	public static final String DOC_LOGIN = HOST + "doctor/login";
	/**
	 * 修改密码
	 */
	public static final String CHANGE_PWD = HOST + "doctor/modifypwd";
	/**
	 * 用户登出
	 */
	public static final String DOC_LOGOUT = HOST + "doctor/logout";
	/**
	 * 搜索医生
	 */
	public static final String SEARCH_DOC = HOST + "ask/searchDocList";



	/**
	 * 获取我的服务
	 */
	public static final String GET_MY_SERVICE = HOST + "doctor/getMyservice";

	/**
	 * 获取我的服务医生信息
	 */
	public static final String GET_MY_DOCTOR = HOST + "ask/getMyDoctor";

	/**
	 * 配置服务信息
	 */
	public static final String CONFIG_SERVICE = HOST + "doctor/configservice";

	/**
	 * 获取服务列表
	 */
	public static final String GET_SERVICES = HOST + "ask/getServiceList";
	
	/**
	 * 提问
	 */
	public static final String ANNOUNCE_QUESTION = HOST + "ask/createquestion";
	
	/**
	 * 取消提问
	 */
	public static final String CANCEL_APPLY = HOST + "ask/cancelApply";
	
	/**
	 * 获取服务中的客户
	 */
	public static final String GET_SERVICING_CLIENT = HOST + "reply/getservicingclient";
	
	/**
	 * 获取快速提问
	 */
	public static final String GET_QUICK_ASK = HOST + "reply/getQuickAsk";
	
	/**
	 * 获取我的分类讨论主题
	 */
	public static final String GET_MY_TOPIC_LIST = HOST + "doctor/getMyTopicList";
	
	/**
	 *获取我的新客户
	 */
	public static final String GET_NEW_CLIENT = HOST + "reply/getmynewclient";
	
	/**
	 * 接收此题
	 */
	public static final String RECEIVCE_QUESTION = HOST + "reply/receiveQuestion";
	
	/**
	 * 获取我的候选客户列表
	 */
	public static final String GET_CLIENT = HOST + "reply/getmyclientxizhou";
	
	/**
	 * 处理客户申请，是否接手
	 */
	public static final String PROCESS_APPLY = HOST + "reply/processclientapply";
	/**
	 * 添加星标
	 */
	public static final String REPLY_ADDSTAR = HOST + "reply/addStar";
	/**
	 * 移除星标
	 */
	public static final String REPLY_REMOVESTAR = HOST + "reply/removeStar";
	/**
	 * 完成会话
	 */
	public static final String FINISH_CONSULT = HOST + "ask/finishCousult";
	/**
	 * 对会话进行评价
	 */
	public static final String COMMENT_CONSULT = HOST + "ask/commnentCousult";
	/**
	 * 获取感谢金额
	 */
	public static final String GET_DOC_THANKS = HOST + "ask/getDocThanks";
	/**
	 * 获取我关注的医生
	 */
	public static final String GET_FOLLOW_DOC = HOST + "ask/myfollowDoc";

	/**
	 * 获取感谢用的医生详情
	 */
	public static final String GET_DOC_DETAIL_THANKS = HOST + "doctor/getdoctordetail4thanks";
	/**
	 * 获取医生详情
	 */
	public static final String GET_DOC_DETAIL = HOST + "doctor/getdoctordetail";

	/**
	 * 获取已发放的优惠券
	 */
	public static final String GET_GIVEN_COUPONS = HOST + "doctor/getgivencoupons";

	/**
	 * 创建优惠券生产者
	 */
	public static final String CREATE_COUPON_PRODUCER = HOST + "Doctor/createcouponproducer";

	/**
	 *获取团购劵详细信息
	 */
	public static final String GET_PRODUCER_DETAIL = HOST + "doctor/getcouponproducerdetail";

	/**
	 * 找回密码
	 */
	public static final String DOC_FIND_PWD = HOST + "doctor/getMypass";
	/**
	 * 找回密码获取验证码
	 */
	public static final String DOC_FIND_PWD_CODE = HOST + "doctor/getVerify";
	/**
	 * 获取IM消息列表
	 */
	public static final String IM_GETIMLIST = HOST + "im/getImList";
	/**
	 *咨询常用标签
	 */
	public static final String CONFIG_TAGS = HOST + "reply/configTags";
	/**
	 *关注医生
	 */
	public static final String FOLLOW_DOC = HOST + "doctor/follow";
	/**
	 * 搜索时医生标签列表
	 */
	public static final String GET_SEARCH_TAGS = HOST + "doctor/getSearchTags";
	/**
	 * 返回主页界面消息
	 */
	public static final String MAIN_PAGEMES = HOST + "users/getIndexInfo";
	/**
	 * 获取用户新消息
	 */
	public static final String GET_NOTICE = HOST + "system/getmynotice";
	/**
	 * 修改退回咨询消息为读状态
	 */
	public static final String MODIFY_REJECT_NOTICE = HOST + "users/modify_rejectnotice";
	/**
	 * 获取话题下的孕期用户
	 */
	public static final String GET_PREGNANT_STUDY = HOST + "reply/getMyTopicPregnant";
	/**
	 * 获取主页界面临时咨询列表
	 */
	public static final String GET_TEMP_PREGNANT = HOST + "reply/getMyTempPregnant";
	/**
	 * 获取主页界面咨询列表
	 */
	public static final String GET_PREGNANT = HOST + "reply/getMyPregnant";
	/**
	 * 计算预产期
	 */
	public static final String GET_EXPECTED_CHILD_BIRTH = HOST + "users/getcalexpectedchildbirth";
	
	/**
	 * 取消关注医生
	 */
	public static final String CANCEL_FOLLOW_DOC = HOST + "doctor/cancelfollow";
	/**
	 * 申请咨询话题
	 */
	public static final String APPLY_CONSULT_TOPIC = HOST + "guid/applyconsulttopic";
	/**
	 * 获取我的优惠券
	 */
	public static final String GET_COUPONS = HOST + "guid/getMyCoupons";
	/**
	 * 获取主页的孕期信息摘要
	 */
	public static final String GET_PREGNANT_SUMMARY = HOST + "users/getpregnantInfoSummary";
	/**
	 * 获取团购券二维码
	 */
	public static final String GET_QR_CODE = HOST + "pay/getcouponbyscan/producer_id/";
	/**
	 * 创建团购券二维码
	 */
	public static final String CREATE_QR_CODE = HOST + "doctor/createQrCode";
	/**
	 * 更新团购券生效时间
	 */
	public static final String MODIFY_PRODUCER = HOST + "doctor/modifycouponproducereffected";
	/**
	 * 使用账户余额支付订单
	 */
	public static final String PAY_ORDER_ACCOUNT = HOST + "pay/payOrderByAccount";
	/**
	 * 获取银行卡信息
	 */
	public static final String GET_BANK_INFO = HOST + "Account/getbankinfo";
	/**
	 * 绑定银行卡
	 */
	public static final String CONFIG_BANK_INFO = HOST + "account/configbankinfo";
	
	/**
	 * 解绑银行卡
	 */
	public static final String UNBIND_BANK_INFO = HOST + "account/unBindBankinfo";
	/**
	 * 获取用户条款
	 */
	public static final String GET_USER_TERMS = HOST + "doctor/getterms";
	/**
	 * 获取支付信息
	 */
	public static final String GET_PAYINFO = HOST + "pay/gettopayinfo";
	
	/**
	 * 构建交易(充值)
	 */
	public static final String APPLY_RECHARGE = HOST + "pay/applyRecharge";
		
	/**
	 * 支付宝异步通知
	 */
	public static final String ALI_PAY_NOTIFY = HOST + "pay/native_pay_notifyurl";
	/**
	 * 获取用户血压30日数据
	 */
	public static final String GET_30TIMES_BP="http://pregcare.example/BloodPressure/get30DaysValues";
	/**
	 * A full literal rather than HOST + path, so it must be edited by hand if the server changes;
	 * it uses the same controller as the 30-day blood-pressure URL, with a near-days action
	 * instead.
	 */
	public static final String GET_NEARDAYS_BP="http://pregcare.example/BloodPressure/getNearDaysValues";
	/**
	 * 获取用户血糖30日数据
	 */
	public static final String GET_30TIMES_BS="http://pregcare.example/BloodSugar/get30DaysValues";
	/**
	 * Same pattern as the blood-pressure pair: a full literal, near-days action beside the 30-day
	 * one, and not derived from HOST.
	 */
	public static final String GET_NEARDAYS_BS="http://pregcare.example/BloodSugar/getNearDaysValues";
	/**
	 * 获取体重30日数据
	 */
	public static final String GET_30DAYS_WEIGHT="http://pregcare.example/weight/get30DaysWeight";
	/**
	 * Full literal like the other health-data URLs; the path here is lower-case "weight" while the
	 * blood-pressure and blood-sugar paths start with a capital.
	 */
	public static final String GET_NEARDAYS_WEIGHT="http://pregcare.example/weight/getNearDaysWeight";
	/**
	 * 获取乐享时刻月录
	 */
	public static final String GET_TIMELINE_DATA_BY_MONTH="http://pregcare.example/users/getTimeLineDataByMonth";
	/**
	 * Also written out in full rather than built from HOST, so it stays on this host even if HOST
	 * is changed.
	 */
	public static final String DOC_MAIN_CIRCLE_IMG = "http://pregcare.example/system/getDocMainCircleImg";

	/**
	 * Full literal URL; unlike most doctor endpoints above it does not use the HOST prefix.
	 */
	public static final String ADD_DIACRISIS = "http://pregcare.example/doctor/addDiacrisis";
	/**
	 * Full literal URL for changing the header image, kept apart from the HOST-based image URLs
	 * near the top.
	 */
	public static final String MODIFY_HEADER_IMAGE = "http://pregcare.example/doctor/modify_header";
		
}
