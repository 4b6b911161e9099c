/*
 * Serializable holder for one family member, filled through the constructor and read through
 * getters. Only userName can change afterwards, through its setter. Being Serializable lets it
 * pass through Java object streams.
 */
package com.dralelia.positionshoe.bean;

import java.io.Serializable;

/**
 * 家庭成员：getFamily 返回的一行
 */
public class FamilyBean implements Serializable {

	/**
	 * Kept fixed so stored objects of this class stay readable; changing the fields can make old
	 * data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userid;        		//主用户id
	private String familyuserid;  		//成员用户id
	private String name;          		//与宝贝的关系称谓
	private String headImg;       		//成员头像地址
	private String mobile;        		//成员手机号
	private String userName;      		//成员昵称

	/**
	 * userName is not set here and stays null until setUserName is called.
	 */
	public FamilyBean(String id, String userid, String familyuserid, String name, String headImg, String mobile) {
		this.id = id;
		this.userid = userid;
		this.familyuserid = familyuserid;
		this.name = name;
		this.headImg = headImg;
		this.mobile = mobile;
	}

	public String getFamilyuserid() {
		return familyuserid;
	}
	public String getName() {
		return name;
	}
	public String getHeadImg() {
		return headImg;
	}
	public String getMobile() {
		return mobile;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
