/*
 * Carries one terminal and the child tied to it as plain strings: the device identity (mobile,
 * imei, deviceSn, terminalType, babyid) and the child's profile (name, sex, headImg, birthday,
 * callyou). Callers fill it through one of three constructors or the setters and read it back
 * through the getters, and no field is checked or converted.
 */
package com.dralelia.positionshoe.bean;

/**
 * 儿童信息
 */
public class AllShoeBean {

	private String mobile;
	private String imei;
	private String deviceSn;
	private String terminalType;
	private String babyid;
	
	private String name;
	private String sex;
	private String headImg;
	private String birthday;
	private String callyou;
	
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getDeviceSn() {
		return deviceSn;
	}
	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}
	public String getTerminalType() {
		return terminalType;
	}
	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}
	public String getBabyid() {
		return babyid;
	}
	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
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
	
	/**
	 * Sets only the five identity fields, so name, sex, headImg, birthday and callyou stay null
	 * until their setters are called.
	 */
	public AllShoeBean(String mobile, String imei, String deviceSn,
					String terminalType, String babyid) {
				super();
				this.mobile = mobile;
				this.imei = imei;
				this.deviceSn = deviceSn;
				this.terminalType = terminalType;
				this.babyid = babyid;
			}
	
	/**
	 * Sets all ten fields in declaration order, so the arguments must follow the field list: five
	 * identity values, then the five profile values.
	 */
	public AllShoeBean(String mobile, String imei, String deviceSn,
			String terminalType, String babyid, String name, String sex,
			String headImg, String birthday, String callyou) {
		super();
		this.mobile = mobile;
		this.imei = imei;
		this.deviceSn = deviceSn;
		this.terminalType = terminalType;
		this.babyid = babyid;
		this.name = name;
		this.sex = sex;
		this.headImg = headImg;
		this.birthday = birthday;
		this.callyou = callyou;
	}
	

	/**
	 * Leaves every field null, for code that fills the bean through its setters.
	 */
	public AllShoeBean() {
		super();
	}
	@Override
	public String toString() {
		// Lists all ten fields and prints null for any that were never set.
		return "AllShoeBean [mobile=" + mobile + ", imei=" + imei
				+ ", deviceSn=" + deviceSn + ", terminalType=" + terminalType
				+ ", babyid=" + babyid + ", name=" + name + ", sex=" + sex
				+ ", headImg=" + headImg + ", birthday=" + birthday
				+ ", callyou=" + callyou + "]";
	}
	
	
}
