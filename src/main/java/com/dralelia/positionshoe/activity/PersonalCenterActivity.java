/*
 * Builds the personal center screen: a baby list driven by BabyInfoCheckListViewHelper plus menu
 * entries that open the add-baby, family, fence and settings screens. The helper is created in
 * non-choice mode and asked to upData in onCreate and again in every onStart, so the first launch
 * loads the list twice. Its scroll listener switches a tip text between a bottom-reached message
 * and a pull-up hint. The tip is visible only when the list is longer than two. The back key is
 * handed to ExitHelper.
 */
package com.dralelia.positionshoe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.positionshoe.util.ExitHelper;
import com.dralelia.positionshoe.view.BabyInfoCheckListViewHelper;
import com.dralelia.shoe.R;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener{
    private String msessionid;
    private String babyid;
    private String headurl;
    private TextView tvMyBaby;
    private TextView tvFamilyManager;
    private TextView tvSetting;
    private ImageView ivBack;
    private TextView tvAdd;
    ListView lstBabyList;
    BabyInfoCheckListViewHelper babyListViewHelper;
    private TextView mTvScrollTip;
    private TextView mTv_fence;
    View mView = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_personal_center);
        PositionShoeApplication application = (PositionShoeApplication) getApplication();
        msessionid = application.getSessionid();
        babyid = application.getBabyid();
        lstBabyList = (ListView) findViewById(R.id.lst_personal_center);
        
        // Passing null as the third argument; setChoice(false) turns off item choosing for this
        // screen.
        babyListViewHelper = new BabyInfoCheckListViewHelper(lstBabyList, PersonalCenterActivity.this, null);
        babyListViewHelper.setChoice(false);
        babyListViewHelper.upData();
        mTvScrollTip = (TextView) findViewById(R.id.tv_scroll_personal_center);
        babyListViewHelper.setOnScrollListener(new BabyInfoCheckListViewHelper.onListViewScrollListener() {
			
			@Override
			public void onScroll(boolean isBottom) {
				if(isBottom){
					// Shown once the list is scrolled to its bottom; the else branch shows the
					// pull-up hint.
					mTvScrollTip.setText("没有更多宝贝");
				}else{
					mTvScrollTip.setText("上拉查看更多");
				}
			}

			@Override
			public void update(int lenght) {
				// The tip appears only for more than two babies, e.g. 3 shows it and 2 hides it.
				if(lenght > 2){
					mTvScrollTip.setVisibility(View.VISIBLE);
				}else{
					mTvScrollTip.setVisibility(View.GONE);
				}
			}
		});
        
        tvMyBaby = (TextView) findViewById(R.id.my_baby);
        tvFamilyManager = (TextView) findViewById(R.id.family_manager);
        mTv_fence= (TextView) findViewById(R.id.fence);
        tvSetting = (TextView) findViewById(R.id.setting_personal_center);
        ivBack = (ImageView) findViewById(R.id.iv_location_personal_center);
        tvAdd = (TextView) findViewById(R.id.add_personal_center);
        
        mTv_fence.setOnClickListener(this);
        tvMyBaby.setOnClickListener(this);
        tvFamilyManager.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        
    }
    @Override
	protected void onStart() {
		super.onStart();
		babyListViewHelper.upData();
	}
    /**
     * Set to true once the activity comes back from the stopped state through onRestart.
     */
    boolean isRestart = false;
    @Override
	protected void onRestart() {
		super.onRestart();
		isRestart = true;
	}
    
    @Override
    public void onClick(View v) {
    	// Clicks are dispatched by view id; an id without a case falls through to default and does
    	// nothing.
    	switch(v.getId()){
    	case R.id.iv_location_personal_center:
    		finish();
    		break;
    	case R.id.add_personal_center:
    		Intent addIntent = new Intent(PersonalCenterActivity.this,BabyAddActivity.class);
    		startActivity(addIntent);
    		break;
    	case R.id.family_manager:
    		Intent intent = new Intent(PersonalCenterActivity.this,FamilyManagerActivity.class);
    		startActivity(intent);
    		break;
    	case R.id.fence:
    		//电子围栏fence
    		Intent fintent = new Intent(PersonalCenterActivity.this,FenceActivity.class);
    		startActivity(fintent);
    		break;
    	case R.id.setting_personal_center:
    		Intent setupIntent = new Intent(PersonalCenterActivity.this,SetupActivity.class);
    		startActivity(setupIntent);
    		break;
    	default: break;
    	}
    }
    @Override
    public boolean onKeyDown( int keyCode,KeyEvent event ) {
    	// Every key press is passed to ExitHelper, and its return value decides whether the event
    	// counts as handled.
    	return ExitHelper.exit( PersonalCenterActivity.this, keyCode );
    }
}
