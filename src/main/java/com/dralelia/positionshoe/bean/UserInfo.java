/*
 * Mutable holder for a user's profile fields and a head image file to upload. sex, province,
 * registDate and respMsg have setters only; the other fields also have getters. headFile is a
 * local file and is separate from headImg, which holds the head image address.
 */
package com.dralelia.positionshoe.bean;

import java.io.File;

/**
 * 用户信息：getUser 返回的字段，以及注册/修改资料时要上传的头像文件
 */
public class UserInfo {

	private String id;            		//用户id
	private int sex;              		//性别
	private String headImg;       		//头像地址
	private String username;      		//昵称
	private String province;      		//省份
	private String mobile;        		//手机号（登录名）
	private String registDate;    		//注册时间
	private String respMsg;
	private File headFile;        		//待上传的头像文件

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public void setRegistDate(String registDate) {
		this.registDate = registDate;
	}
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
	public File getHeadFile() {
		return headFile;
	}
	public void setHeadFile(File headFile) {
		this.headFile = headFile;
	}
}
