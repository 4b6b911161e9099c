/*
 * Server endpoint addresses used by the app, each built by appending an action name to one base
 * URL. As fields of an interface they are implicitly public static final and are fixed when the
 * interface is initialized.
 */
package com.dralelia.positionshoe.util;

public interface Constant {
	/**
	 * The base can be overridden with the positionshoe.server system property and falls back to
	 * the built-in default when it is unset. It has to end with a slash, because each endpoint is
	 * joined to it by plain concatenation, as with the base followed by login.
	 */
	String URL = System.getProperty("positionshoe.server", "https://203.0.113.1/myshoe/AppAgent/");
	/**
	 * Registration, login and password change come first; every endpoint below follows the same
	 * base-plus-action pattern.
	 */
	String URL_REG = URL + "reg";
	String URL_LOGIN = URL + "login";
	String URL_UPDATEPWD = URL + "updatePwd";
    //获取验证码
    String URL_GETSMSCODE=URL+"getSmsCode";
    //获取密码
    String URL_GETPWD=URL+"getPwd";
    //更改手机号
    String URL_UPDATEMOBILE=URL+"updateMobile";
    //获取用户信息
    String URL_GETUSER=URL+"getUser";
    //更新用户信息
    String URL_UPDATEUSER=URL+"updateUser";
    //绑定机芯
    String URL_BINDDEVICE=URL+"bindDevice";
    //获取宝贝信息
    String URL_GETBABY=URL+"getBabyInfo";
    //添加绑定用户
    String URL_ADDFAMILY=URL+"addFamily";
    //获取所有家庭成员
    String URL_GETFAMILY=URL+"getFamily";
    //删除家庭成员
    String URL_DELFAMILY=URL+"delFamily";
    //获取所有绑定宝贝设备
    String URL_GETUSERDEVICES=URL+"getUserDevices";
    //更新设备
    String URL_MANAGERDEVICE=URL+"managerDevice";
    //修改宝贝档案
    String URL_UPDATEBABY=URL+"updateBaby";
    //添加宝贝
    String URL_ADDBABY=URL+"addBaby";
    //删除宝贝
    String URL_DELBABY=URL+"delBaby";
    //获取设备对应的小孩的鞋型模式
    String URL_GETBABYSHOEMODE=URL+"getBabyShoeMode";
    //获取小宝鞋联系人列表
    String URL_GETSHOEMOBILE=URL+"getShoeMobile";
    //设置小宝鞋联系人列表
    String URL_SETSHOEMOBILE=URL+"setShoeMobile";
    //设置鞋子模式
    String URL_SETSHOEMODE=URL+"setShoeMode";
    //获取工厂模式
    String URL_GETFACTORY=URL+"getModeFactory";
    //获取设备足迹时间
    String URL_GETLOCUSDATETABLE=URL+"getLocusDateTable";
    //获取设备足迹
    String URL_GETLOCATIONHIS=URL+"getLocationHis";
    //获取当前位置
    String URL_GETLOCATIONINFO=URL+"getLocationInfo";
    //获取运动步数统计情况
    String URL_GETPEDINFO=URL+"getPedInfo";
    //获取运动信息半小时
    String URL_GETSEPTHELFHOURSINFO=URL+"getSeptHelfHoursInfo";
    //获取运动目标步龄
    String URL_GETTARGETSTEP=URL+"getTargetStep";
    //保存运动目标步龄
    String URL_SETTARGETSTEP=URL+"setTargetStep";
	//保存反馈信息
	String URL_FEEDBACK=URL+"feedBack";
	//获取当前电子围栏信息
	String URL_GETSAFEDIYCOLLECT=URL+"getSafeDiyCollect";
	//添加自定义电子围栏
	String URL_ADDSAFEDIYCOLLECT=URL+"addSafeDiyCollect";
	//更新自定义电子围栏
	String URL_UPDATESAFEDIYCOLLECT=URL+"updateSafeDiyCollect";
	//删除自定义电子围栏
	String URL_DELSAFEDIYCOLLECT=URL+"delSafeDiyCollect";
    //定位数据接收
    String URL_LOCATION=URL+"locationReceiver";
    //步子数据接收
    String URL_PEDR=URL+"pedReceiver";
}
