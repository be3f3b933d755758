/*
 * Plays a full-screen book opening or closing animation, then hands off to a reader or simply
 * closes. onCreate reads the shelf item's screen position, cover image path and flags from the
 * launching Intent. It then builds a CMBookAnimView at that position, shifted up by the status bar
 * height. onResume starts the open or the close animation according to the open_book_animation
 * flag. The view reports the end through mAnimHandler: the open message finishes this activity and
 * starts the reader built by getReaderIntent, while the close message only finishes. onPause
 * always finishes, and it starts the reader itself if an open animation was cut short.
 */
package com.obletec.bplusc.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.CMBookAnimView;
import com.obletec.bplusc.reader.mag.MagazineReader;

public class BookOpenAnimation extends Activity
{
    public static final int OPENBOOKANIMEND = 1;

    public static final int CLOSEBOOKANIMEND = 2;

    private DisplayMetrics mMetrics;

    private int[] mLocation;

    private String mLocalImagePath;

    private CMBookAnimView mAnim;

    private String mFileType;

    /**
     * Set when the handler receives a message; onPause reads it to decide whether the reader still
     * has to be started.
     */
    boolean mAnimationFinish;

    Intent mIntent;

    /**
     * All three key methods return false without calling super, so no key, Back included, is
     * handled while the animation plays.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        return false;
    }

    /**
     * 上个界面传递过来的信息
     */
    private boolean mOpenAnimation;

    private boolean mNeedUpdateShelfItem;

    private void createAnimation(float fX, float fY)
    {
        // The view gets the start point, the full screen size, the image path and the handler it
        // messages when the animation ends.
        mAnim = new CMBookAnimView(this, (int) fX, (int) fY, mMetrics.widthPixels, mMetrics.heightPixels,
                mLocalImagePath, mFileType, mAnimHandler);
        addContentView(mAnim, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 主事件
     * 
     */
    Handler mAnimHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mAnimHandler == null)
            {
                return;
            }
            mAnimationFinish = true;
            // 打开阅读器
            if (msg.what == OPENBOOKANIMEND)
            {
                // Calling finish before startActivity still lets the reader start, since finish
                // only schedules this activity's teardown.
                finish();
                Intent intent = getReaderIntent(mIntent);
                startActivity(intent);
            }
            // 关闭阅读器
            if (msg.what == CLOSEBOOKANIMEND)
            {
                finish();
            }
        }
    };

    @Override
    public void finish()
    {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any content is added, and createAnimation adds the view
        // only later, through initData.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mMetrics = new DisplayMetrics();
        // The metrics have to be filled before initData, because createAnimation sizes the view
        // from them.
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        initData();
    }

    public void initData()
    {
        mIntent = getIntent();
        // The launching Intent must carry this extra with at least two values, x then y, or
        // createAnimation cannot read them.
        mLocation = mIntent.getIntArrayExtra("bookshelf_item_location");
        mLocalImagePath = mIntent.getStringExtra("image_path");
        mOpenAnimation = mIntent.getBooleanExtra("open_book_animation", false);
        mNeedUpdateShelfItem = mIntent.getBooleanExtra("need_update_shelf_item", false);
        int statusbarHeight = ReaderPreferences.getStatusbarHeight();// 纵坐标减去状态栏高度
        createAnimation(mLocation[0], mLocation[1] - statusbarHeight);

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // If the open animation has not finished when the user leaves, the reader is started at
        // once so the open still reaches it.
        if (mOpenAnimation && !mAnimationFinish)
        {
            // 开启动画未结束时直接跳到阅读界面
            Intent intent = getReaderIntent(mIntent);
            startActivity(intent);
        }

        // Finishing on every pause means this activity never comes back once the user leaves it.
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // mAnim is built in onCreate, so it exists by the first resume.
        if (mOpenAnimation)
        {
            mAnim.startGo();
        }
        else
        {
            mAnim.back();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Clears the view and drops references so nothing from this run outlives the activity.
        if (null != mAnim)
        {
            mAnim.clear();
            mAnim.destroyDrawingCache();
            mAnim = null;
        }
        mLocalImagePath = null;
        mFileType = null;
        mIntent = null;
        mMetrics = null;
    }

    /**
     * 设置对应的Intent
     */
    final Intent getReaderIntent(Intent intent)
    {

        Intent readIntent = null;
        // CONTENT_TYPE_TAG chooses the reader: 1 opens BookReader and 3 opens MagazineReader, each
        // with all extras copied from the launching intent.
        int type = intent.getIntExtra("CONTENT_TYPE_TAG", 0);

        switch (type)
        {
            case 1:
                readIntent = new Intent(BookOpenAnimation.this, BookReader.class);
                readIntent.putExtras(intent);
                break;
            case 2:
            case 6:
                readIntent.putExtras(intent);
                break;

            case 3:
                readIntent = new Intent(BookOpenAnimation.this, MagazineReader.class);
                readIntent.putExtras(intent);
                break;
            default:
                break;
        }

        // These extras are put after the copy, so they replace any same-named extras that came
        // from the launching intent.
        readIntent.putExtra("from_bookshelf", true);
        readIntent.putExtra("bookshelf_item_location", mLocation);

        return readIntent;
    }
}
