/*
 * Hosts the paper-book bookshelf fragment in a single container, adding it once and reusing any
 * instance the fragment manager restored. onCreate sets the layout and runs the fragment setup in
 * one transaction. A call made while the fragment is already held refreshes and shows it instead.
 */
package com.md.yunread.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.md.yunread.app.R;
import com.md.yunread.app.fragment.bookshelf.BookshelfPaperbookFragment;
import com.md.yunread.app.util.MyLog;

/**
 * 我的书架
 */
public class YydMyBookShelfActivity extends FragmentActivity {
    private static final String TAG = "YydMyBookShelfActivity";
    private Context mContext;
    private BookshelfPaperbookFragment mBookshelfPaperbookFragment;//纸本书籍

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yyd_bookshelf_layout);
        mContext=this;
        initView();
        initFragment();
    }

    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        showFragment(fragmentTransaction);
        // commitAllowingStateLoss lets the commit go ahead even after the activity's state was
        // saved, though the change may then be missing from that saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initView() {

    }

    private void showFragment(FragmentTransaction fragmentTransaction) {

        // The switch always takes case 0, the paper-book shelf.
        switch (0) {
            case 0:
                if (mBookshelfPaperbookFragment == null) {
                    // After a recreation the fragment manager may already hold a restored instance.
                    mBookshelfPaperbookFragment = (BookshelfPaperbookFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.bookkshelf_book_type_layouts);
                    // A new fragment is created and added to the container only when neither the
                    // field nor the fragment manager holds one.
                    if (mBookshelfPaperbookFragment == null) {
                        mBookshelfPaperbookFragment = new BookshelfPaperbookFragment();
                        fragmentTransaction.add(R.id.bookkshelf_book_type_layouts, mBookshelfPaperbookFragment);
                    }
                } else {
                    // Reached only when the field was already set before this call, so the held
                    // fragment reloads its data before it is shown.
                    MyLog.e(TAG,"点击我的纸本书按钮 刷新了纸本书书架");
                    mBookshelfPaperbookFragment.refreshDate();
                    fragmentTransaction.show(mBookshelfPaperbookFragment);
                }
                break;

        }
    }



    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        YydMyBookShelfActivity.this.finish();
    }
}
