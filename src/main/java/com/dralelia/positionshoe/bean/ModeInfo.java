/*
 * Groups the settings of one terminal mode: a record id, the mode id and name, several flag
 * values, a state value and a positioning period. It is a plain holder with getter and setter
 * pairs, and nothing here checks ranges or ties the flags to each other.
 */
package com.dralelia.positionshoe.bean;

/**
 * 模式信息
 */
public class ModeInfo {
	/**
	 * Kept apart from mode, so the record's own id and the mode it describes can differ.
	 */
	private int id;
	private int cautoflag;   //自动定位
	private int ckeepgsmonflag;     //保持GSM开启
	private int cusegpsflag; //使用GPS
	private int state;       //终端状态
	private int calowstepflag;  //计步功能
	private int wperiodtime;    //定位周期
	private int mode;			//模式id
	private String modename;	//模式名称
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCautoflag() {
		return cautoflag;
	}
	public void setCautoflag(int cautoflag) {
		this.cautoflag = cautoflag;
	}
	public int getCkeepgsmonflag() {
		return ckeepgsmonflag;
	}
	public void setCkeepgsmonflag(int ckeepgsmonflag) {
		this.ckeepgsmonflag = ckeepgsmonflag;
	}
	public int getCusegpsflag() {
		return cusegpsflag;
	}
	public void setCusegpsflag(int cusegpsflag) {
		this.cusegpsflag = cusegpsflag;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getCalowstepflag() {
		return calowstepflag;
	}
	public void setCalowstepflag(int calowstepflag) {
		this.calowstepflag = calowstepflag;
	}
	public int getWperiodtime() {
		return wperiodtime;
	}
	public void setWperiodtime(int wperiodtime) {
		this.wperiodtime = wperiodtime;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public String getModename() {
		return modename;
	}
	public void setModename(String modename) {
		this.modename = modename;
	}
	
}
