/*
 * Holds shared constants: codes for network and service outcomes, plus the address of the
 * new-client list endpoint.
 */
package com.norsaza.luckmomdoctor.utils;

/**
 * 红婴儿的常量类
 */
public class ConstantsRedBaby {

	// 请求网络返回的状态码
	public final static int NET_SUCCESS = 1 ;		// 联网成功
	public final static int NET_FAILED = 0 ;		// 联网失败
	public final static int SUCCESS = 200 ;			// 服务正常访问成功
	public final static int FAILED = -1 ;			// 服务异常
	
	// 服务器URL
	public final static String SERVER_URL = "http://192.168.15.252:8080/RedBabyServer/reply/getmynewclient" ;
}
