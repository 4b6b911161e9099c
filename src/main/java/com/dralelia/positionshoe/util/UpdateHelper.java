/*
 * Runs update checks through the Umeng update agent in three ways: the library's default check, a
 * check whose result goes to a caller-supplied listener, and a manual check that shows the update
 * dialog or a short toast for each result. Every setting goes to the static UmengUpdateAgent, so a
 * listener or popup setting made through one helper applies to every later check. Each method
 * therefore applies its settings before calling update.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateHelper {
	Context mContext;
	UmengUpdateListener onCheckListener;
	UmengUpdateListener onUserCheckListener;

	public UpdateHelper(Context context) {
		mContext = context;
	}

	/**
	 * Umeng 标准升级
	 */
	public void Update() {
		// Unlike the other methods, this path neither turns off the automatic popup nor installs a
		// listener of its own.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.update(mContext);
	}

	/**
	 * 检查是否有新版本，结果交给已设置的回调处理
	 */
	public void isUpdate() {
		// Does nothing until setIsUpdate has stored a listener; after that it repeats the check
		// with that same listener.
		if (onCheckListener != null) {
			/**
			 * @desc:关闭友盟自动弹窗
			 */
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(onCheckListener);
			UmengUpdateAgent.update(mContext);
		}
	}

	/**
	 * 回调
	 * 
	 * @param onListener
	 */
	public void setIsUpdate(UmengUpdateListener onListener) {
		this.onCheckListener = onListener;
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(onCheckListener);
		UmengUpdateAgent.update(mContext);
	}

	/**
	 * 手动更新
	 */
	public void checkUpdate() {
		/** umeng 检查升级 **/
		setCheckUpdate();
	}

	/**
	 * umeng 检查升级
	 */
	public void setCheckUpdate() {
		UmengUpdateAgent.setUpdateAutoPopup(false);// 关闭友盟自动弹窗
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			// 用友盟在线更新 升级
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Status 0 shows the library's update dialog, and 1, 2 and 3 each show the toast
				// written beside them; any other status is ignored without feedback.
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				case 1:
					Toast.makeText(mContext, "没有更新", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3:

					Toast.makeText(mContext, "请求超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}

		});
		UmengUpdateAgent.update(mContext);
	}
}
