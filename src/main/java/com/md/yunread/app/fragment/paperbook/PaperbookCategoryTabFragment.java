/*
 * Hosts three tabbed views in one frame by switching among child fragments: the new-book grid and
 * two category fragments. A click on a tab TextView sets nowIndex to 0, 1 or 2 and calls
 * showSelectFragment. That method restyles the tabs, hides every child fragment that exists, then
 * adds the chosen one on first use or shows it again later, all in one transaction. Child
 * fragments are created lazily and kept, so a tab that is selected again keeps its loaded data.
 */
package com.md.yunread.app.fragment.paperbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.BaseFragment;
import com.md.yunread.app.util.Tools;

@SuppressLint("NewApi")
public class PaperbookCategoryTabFragment extends BaseFragment implements  View.OnClickListener{
	private static final String TAG = "PaperbookCategoryTabFragment";

	private Activity mActivity;
	
	/**
	 * Child fragment manager, so the tab fragments live inside this fragment; it is set in
	 * onViewCreated before the first transaction.
	 */
	private FragmentManager mFragmentManager;

	private PaperbookCategoryNewTagFragment3 mpaCategoryNewTagFragment;

	private PaperbookCategoryXKFLFFragment mPaperbookCategoryXKFLFFragment;
	private PaperbookCategoryZTFLFFragment mPaperbookCategoryZTFLFFragment;
	
	private TextView hotTagTextView;
	private TextView xkflfTextView;
	private TextView ztflfTextView;
	
	private TextView mMsgTv;


	
	
	/**
	 * Selected tab: 0 is new books, 1 and 2 are the two category lists. setTabIndex relies on it
	 * staying within 0 to 2.
	 */
	private int nowIndex = 0;	

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;	
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_paperbook_tab_category, container,
				false);
		return view;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mFragmentManager = getChildFragmentManager();

		// Views and listeners are set up before initFragment, since setTabIndex styles the tab
		// TextViews found here.
		initViews(view);
		initEvents();
		initFragment();
	}
	
	
 	private void initViews(View view) {
 		hotTagTextView = (TextView)view.findViewById(R.id.hottagTV);
 		xkflfTextView = (TextView)view.findViewById(R.id.xkflfTV);
 		ztflfTextView = (TextView)view.findViewById(R.id.ztflgTV);
 	}
 	
 	private void initEvents() {
 		hotTagTextView.setOnClickListener(this);
 		xkflfTextView.setOnClickListener(this);
 		ztflfTextView.setOnClickListener(this);
 	}
	private void initFragment() {
		nowIndex = 0;
		showSelectFragment();
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
	}
	
	private void initDisplay() {

		
	}
	

	@Override
	public String getFragmentName() {
		
		return TAG;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.hottagTV:
			nowIndex = 0;
			showSelectFragment();
			break;
		case R.id.xkflfTV:
			nowIndex = 1;
			showSelectFragment();
			break;
		case R.id.ztflgTV:
			nowIndex = 2;
			showSelectFragment();
			break;	
			
		}	
	}
		
    private void showSelectFragment() {
		setTabIndex();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Hiding every existing child first leaves only the chosen one visible once the
		// transaction commits.
		hideFragments(transaction);
		
		showFragment(nowIndex, transaction);
		
		// Commits even after the host's state is saved; in that case the tab change can be lost on
		// restore instead of throwing.
		transaction.commitAllowingStateLoss();
    }
    
	private void showFragment(int index,FragmentTransaction transaction){
		switch (index) {
		//创建新书图书新书列表   
		case 0:
			// Added only on first selection; later selections show the same instance, so its
			// loaded data stays.
			if (mpaCategoryNewTagFragment == null) {
				mpaCategoryNewTagFragment = new PaperbookCategoryNewTagFragment3();		
				transaction.add(R.id.paperbook_category_tab_framelayout,
						mpaCategoryNewTagFragment);
			} else {
				transaction.show(mpaCategoryNewTagFragment);
			}
			break;
		case 1:
			if (mPaperbookCategoryXKFLFFragment == null) {
				mPaperbookCategoryXKFLFFragment = new PaperbookCategoryXKFLFFragment();
				transaction.add(R.id.paperbook_category_tab_framelayout,
						mPaperbookCategoryXKFLFFragment);
			} else {
				transaction.show(mPaperbookCategoryXKFLFFragment);
			}
			break;
		case 2:
			if (mPaperbookCategoryZTFLFFragment == null) {
				mPaperbookCategoryZTFLFFragment = new PaperbookCategoryZTFLFFragment();
				transaction.add(R.id.paperbook_category_tab_framelayout,
						mPaperbookCategoryZTFLFFragment);
			} else {
				transaction.show(mPaperbookCategoryZTFLFFragment);
			}
			break;
		
		// Reports an index outside 0 to 2 in a toast.
		default:
			Tools.showToast(mActivity, "显示菜单对应视图错误index='" + index+"'");
			break;
		}
		
	}
	
	private void hideFragments(FragmentTransaction transaction) {
		
		if (mpaCategoryNewTagFragment != null) {
			transaction.hide(mpaCategoryNewTagFragment);
		}
		if (mPaperbookCategoryXKFLFFragment != null) {
			transaction.hide(mPaperbookCategoryXKFLFFragment);
		}
		if (mPaperbookCategoryZTFLFFragment != null) {
			transaction.hide(mPaperbookCategoryZTFLFFragment);
		}
		

	}
	
	/**
	 * Resets all three tabs to unselected, then gives the selected one its own background drawable
	 * and white text.
	 */
	private void setTabIndex() {
		TextView selectTextView = null;
		hideAllTag();
		if(nowIndex == 0){      
			selectTextView = hotTagTextView;
			selectTextView.setBackgroundResource(R.drawable.paperbook_category_tab2);
		}else if(nowIndex == 1){			
			selectTextView = xkflfTextView;			
			selectTextView.setBackgroundResource(R.drawable.paperbook_category_tab3);
		}else if(nowIndex == 2){
			selectTextView = ztflfTextView;
			selectTextView.setBackgroundResource(R.drawable.paperbook_category_tab4);
		}
	
		// Only indices 0 to 2 set selectTextView; any other value leaves it null, and this line
		// throws NullPointerException.
		selectTextView.setTextColor(Color.WHITE);
	
	}
	
	private void hideAllTag() {
		setNoSelect(hotTagTextView);
		setNoSelect(xkflfTextView);	
		setNoSelect(ztflfTextView);
	}
	
	private void setNoSelect(TextView textView){
		// Resource 0 clears the background; the unselected style is no background and black text.
		textView.setBackgroundResource(0);
		textView.setTextColor(Color.BLACK);
	}
	
}
