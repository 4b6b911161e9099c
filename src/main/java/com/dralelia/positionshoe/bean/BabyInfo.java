/*
 * Holds one child's profile together with the state of the device bound to it, such as battery
 * text, imei and step goal. Values are stored exactly as given. sex, user, isbind, targetStep and
 * isMybaby are ints and ischecked is a boolean. The head picture can be held both as a local File
 * and as a headurl string, and the two are set independently of each other.
 */
package com.dralelia.positionshoe.bean;

import java.io.File;

public class BabyInfo {

	private String id;            		//儿童id
	private String name;          		//儿童姓名
	private int sex;             		//儿童性别
	private File headImg;          		//儿童头像
	private String birthday;      		//儿童生日
	private String callyou;       		//家长对儿童称谓
	private int user;               	//终端用户id
	private String headurl;             //儿童头像地址
	private int isbind;                 //判断是否绑定设备
	private String electricQuantity;    //电量
	private String imei;                //imei号
	private int targetStep;            //目标步数
	/**
	 * Free-form text kept with the record; nothing here fills or reads it apart from its accessor
	 * pair and toString.
	 */
	private String respMsg;
	private int isMybaby;              //判断是否是我的宝贝
	private boolean ischecked;         //是否选中
	
	/**
	 * Leaves every String and File field null and every number 0 or false, so callers set values
	 * afterwards.
	 */
	public BabyInfo() {
		
	}
	
	/**
	 * Fills the profile fields only. The url argument goes to headurl, not headImg, and user,
	 * imei, electricQuantity, targetStep, respMsg, isMybaby and ischecked keep their defaults.
	 */
	public BabyInfo(String id,String name,int sex,String birthday,String callyou,String url,int isbind) {
		this.id = id;
		this.name = name;
		this.sex = sex;
		this.birthday = birthday;
		this.callyou = callyou;
		this.headurl = url;
		this.isbind = isbind;
	}
	
	
	public int getIsMybaby() {
		return isMybaby;
	}

	public void setIsMybaby(int isMybaby) {
		this.isMybaby = isMybaby;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public File getHeadImg() {
		return headImg;
	}
	public void setHeadImg(File headImg) {
		this.headImg = headImg;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCallyou() {
		return callyou;
	}
	public void setCallyou(String callyou) {
		this.callyou = callyou;
	}
	public int getUser() {
		return user;
	}
	public void setUser(int user) {
		this.user = user;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	

	public int getIsbind() {
		return isbind;
	}

	public void setIsbind(int isbind) {
		this.isbind = isbind;
	}

	public String getElectricQuantity() {
		return electricQuantity;
	}

	public void setElectricQuantity(String electricQuantity) {
		this.electricQuantity = electricQuantity;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}

	public int getTargetStep() {
		return targetStep;
	}

	public void setTargetStep(int targetStep) {
		this.targetStep = targetStep;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	@Override
	public String toString() {
		// Prints every field except isMybaby, and headImg appears as the File's path.
		return "BabyInfo [id=" + id + ", name=" + name + ", sex=" + sex
				+ ", headImg=" + headImg + ", birthday=" + birthday
				+ ", callyou=" + callyou + ", user=" + user + ", headurl="
				+ headurl + ", isbind=" + isbind + ", electricQuantity="
				+ electricQuantity + ", imei=" + imei + ", targetStep="
				+ targetStep + ", respMsg=" + respMsg + ", ischecked="
				+ ischecked + "]";
	}

	
}
