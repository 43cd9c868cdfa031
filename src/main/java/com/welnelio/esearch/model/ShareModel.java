/*
 * Mutable holder whose public fields carry the sharing details; it has no behavior.
 */
package com.welnelio.esearch.model;

/**
 * 用于中转 分享时 分享人和接收方的信息
 *
 */
public class ShareModel {
	public String senderPhonenum; 	//分享人号码
	public String userPhonenum; 	//被分享人号码
	public String classid; 			//热线id
	public String userName; 		//用户名
}
