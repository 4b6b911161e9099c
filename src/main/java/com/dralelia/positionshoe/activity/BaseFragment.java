package com.dralelia.positionshoe.activity;

import android.support.v4.app.Fragment;

/**
 * 侧滑菜单等Fragment的基类
 */
public class BaseFragment extends Fragment {
}
