/*
 * Turns a long press on a grid item into a drag. A snapshot of the pressed child floats in a
 * WindowManager view, follows the finger and is reported on release through OnDragListener. Drag
 * state is shared through static fields of DisplayUtils. isMove marks an active drag, isDelDark
 * marks a drop in the delete area, and isChangingPage with curentPage and countPages controls page
 * stepping. Screen size and density are read from there too. moveNum counts screens moved,
 * positive for right, and offsets coordinates. Order: setDrag(true) is needed; each ACTION_DOWN
 * installs a long-click listener holding that event; the long click starts the drag; onTouchEvent
 * moves, drops or cancels it.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalroro.android.common.utils.DisplayUtils;

public class DragGridView extends GridView {
    /**
     * The child being dragged; it is hidden while its floating copy is shown.
     */
    ViewGroup fromView;
    private int dragPosition;
    private int dropPosition;
    /**
     * Counts consecutive move events with the finger outside the current screen's band; more than
     * 10 steps moveNum by one page.
     */
    int stopCount = 0;
    /**
     * Screens the finger has crossed since the drag began, negative for left; it is reset to 0 on
     * every drop or cancel.
     */
    int moveNum;
    /**
     * Makes the first-move offset get computed only once per drag.
     */
    boolean isCountXY = false;
    private int mLastX;
    private int mLastY;
    /**
     * Distance between the press point and the first move event. Subtracting it keeps the floating
     * image in place on that first move; later moves shift it by the distance travelled since
     * then.
     */
    private int xtox;
    private int ytoy;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private ImageView dragImageView;
    private OnDragListener draglistener;
    /**
     * Gate set by setDrag; while false, touches go straight to GridView.
     */
    private boolean isDrag = false;
    //  动画效果制造  
    Animation DelDone;
    Animation AtoB;
    Animation BtoA;

    public void setLongFlag(boolean temp) {
        flag = temp;
    }

    boolean flag = false;

    public DragGridView(Context context) {

        super(context);

    }

    public DragGridView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public void setDrag(boolean isDrag) {
        this.isDrag = isDrag;
    }

    /**
     * Installs a fresh long-click listener on each ACTION_DOWN, holding that down event, so the
     * drag begins at the press point rather than where the long-click callback fires. Returns
     * GridView's interception result unchanged.
     */
    public boolean setOnItemLongClickListener(final MotionEvent ev) {
        this.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                DisplayUtils.isMove = true;
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                mLastX = x;
                mLastY = y;
                // Both positions start at the pressed item; the drop keeps this value if the
                // release is not over an item.
                dropPosition = dragPosition = arg2;

                if (dragPosition != AdapterView.INVALID_POSITION) {
                    // The child index is the adapter position minus the first visible position.
                    fromView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

                    // Clearing, then enabling, the cache gives a fresh snapshot drawn with the
                    // drag background color.
                    fromView.destroyDrawingCache();
                    fromView.setDrawingCacheEnabled(true);
                    // 设置拖动的时候背景
                    fromView.setDrawingCacheBackgroundColor(0xff6db7ed);
                    Bitmap bm = Bitmap.createBitmap(fromView.getDrawingCache());
                    // Trims 8 px from left, right and top, e.g. a 200 × 150 cache gives a 184 ×
                    // 142 image taken from (8, 8).
                    Bitmap bitmap = Bitmap.createBitmap(bm, 8, 8, bm.getWidth() - 16, bm.getHeight() - 8);

                    startDrag(bitmap, x, y);
                }
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN with dragging enabled sets up a drag; all other events use normal
        // interception.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isDrag == true) {
            return setOnItemLongClickListener(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
    /** 执行拖动 */
    private void startDrag(Bitmap bm, int x, int y) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // The grid item is hidden while its copy moves.
        fromView.setVisibility(View.GONE);

        // Removes any leftover floating image first, so at most one is attached to the window.
        stopDrag();
        this.isCountXY = false;

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Uses the same offsets as onDrag. On the first move with moveNum 0 that formula gives
        // exactly this position, so the image does not jump.
        windowParams.x = fromView.getLeft() + 28 ;
        windowParams.y = fromView.getTop() + (int) (40 * DisplayUtils.screenDensity) + 8;
        windowParams.alpha = 0.8f;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bm);
        // Adding it to WindowManager lets the image float above the grid and outside its bounds.
        windowManager.addView(dragImageView, windowParams);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Acts only while a floating image exists and a valid item is held; every event is still
        // passed to GridView afterwards.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!this.isCountXY) {
                        xtox = x - mLastX;
                        ytoy = y - mLastY;
                        this.isCountXY = true;
                    }
                    onDrag(x, y);
                    break;

                // The floating image is removed before onDrop handles the release.
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    onDrop(x, y);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    cancelDrag();
                    break;

                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }// end onTouchEvent

    /** 拖动执行，在Move方法中执行 */
    private void onDrag(int x, int y) {
        if (dragImageView != null) {
            windowParams.alpha = 0.8f;

            // The window follows the finger relative to the first move. E.g. mLastX 100, first
            // move 110 (xtox 10), now 150: x = left + 28 + 40 − moveNum × screenWidth.
            windowParams.x = x - mLastX - xtox + fromView.getLeft() + 28 - moveNum * DisplayUtils.screenWidth;
            windowParams.y = y - mLastY - ytoy + fromView.getTop() + (int) (40 * DisplayUtils.screenDensity) + 8;
            windowManager.updateViewLayout(dragImageView, windowParams);

        }

        // 不在底部删除区域时才判断翻页
        if (x <= (DisplayUtils.screenWidth / 2 - 100) || x >= (DisplayUtils.screenWidth / 2 + 100) || y <= (DisplayUtils.screenHeight - 200)) {
            boolean isDelDark = DisplayUtils.isDelDark;

            // 计数稳定时间和滑动方向,跳屏
            if (this.moveNum > 0) {
                // Page stepping is checked only outside the bottom-centre zone: 100 px either side
                // of centre and below screenHeight − 200. Within the band between moveNum ×
                // screenWidth and (moveNum + 1) × screenWidth − 20 × density, or while a page
                // change is running, stopCount resets to 0.
                if (x < (moveNum + 1) * DisplayUtils.screenWidth - DisplayUtils.screenDensity * 20
                        && x > this.moveNum * DisplayUtils.screenWidth
                        || DisplayUtils.isChangingPage) {
                    this.stopCount = 0;
                } else {
                    this.stopCount++;
                }

                // After more than 10 steps out of band, a finger at the right edge moves forward
                // if a later page exists; one at or left of the band start moves back if
                // curentPage > 0. Either step sets isChangingPage, which holds stopCount at 0
                // while it stays true.
                if (this.stopCount > 10) {
                    this.stopCount = 0;
                    if (x >= (moveNum + 1) * DisplayUtils.screenWidth - DisplayUtils.screenDensity * 20
                            && DisplayUtils.curentPage < DisplayUtils.countPages - 1) {
                        DisplayUtils.isChangingPage = true;
                        this.moveNum++;
                    }

                    else if (x <= this.moveNum * DisplayUtils.screenWidth
                            && DisplayUtils.curentPage > 0) {
                        DisplayUtils.isChangingPage = true;
                        this.moveNum--;
                    }
                }
            } else {
                // Same band and stepping tests as the branch above, applied when moveNum is 0 or
                // negative.
                if (x < (moveNum + 1) * DisplayUtils.screenWidth - DisplayUtils.screenDensity * 20
                        && x > this.moveNum * DisplayUtils.screenWidth
                        || DisplayUtils.isChangingPage) {
                    this.stopCount = 0;
                } else {
                    this.stopCount++;
                }

                if (this.stopCount > 10) {
                    this.stopCount = 0;
                    if (x >= (moveNum + 1) * DisplayUtils.screenWidth - DisplayUtils.screenDensity * 20
                            && DisplayUtils.curentPage < DisplayUtils.countPages - 1) {
                        DisplayUtils.isChangingPage = true;
                        this.moveNum++;
                    } else if (x <= this.moveNum * DisplayUtils.screenWidth
                            && DisplayUtils.curentPage > 0) {
                        DisplayUtils.isChangingPage = true;
                        this.moveNum--;
                    }
                }
            }
        }

    }

    /** 把item从一个位置移动到另一个位置执行，在up方法中执行 */
    private void onDrop(int x, int y) {
        //  清除设置的拖动的背景颜色  
        fromView.setDrawingCacheBackgroundColor(0x00000000);
        //  得到在X,Y坐标下点击的item的position值  
        int tempPosition = pointToPosition(x - moveNum * DisplayUtils.screenWidth, y);

        // Clears the shared drag flag before deciding between deletion, page change and swap.
        DisplayUtils.isMove = false;
        // A drop in the delete area only records dragPosition in DisplayUtils.removeItem, shows
        // the item again and starts DelDone; no listener method is called.
        if (DisplayUtils.isDelDark) {
            DisplayUtils.removeItem = dragPosition;
            fromView.setVisibility(View.VISIBLE);
            fromView.startAnimation(DelDone);
            moveNum = 0;
        } else {
            // The lookup used x shifted back by moveNum screens, e.g. x 1000 with moveNum 1 and
            // width 720 is looked up at 280. A miss keeps the previous dropPosition.
            if (tempPosition != AdapterView.INVALID_POSITION) {
                dropPosition = tempPosition;
            }

            // A drop after crossing screens calls change with the signed screen count instead of
            // exchange.
            if (moveNum != 0) {// 移动到邻屏触发
                if (draglistener != null) {
                    //  拖动接口的change回调方法接口  
                    draglistener.change(dragPosition, dropPosition, moveNum);
                }
                moveNum = 0;
            } else {// 移动到本屏交换
                moveNum = 0;
                ViewGroup tempView = (ViewGroup) getChildAt(dropPosition - getFirstVisiblePosition());

                // On the same screen, exchange receives the adapter and both positions; this class
                // does not reorder the adapter itself.
                if (draglistener != null) {
                    //  拖动接口的exchange回调方法接口  
                    draglistener.exchange(super.getAdapter(), dragPosition, dropPosition);
                }
            }
        }
    }

    /** 去除拖动item */
    private void stopDrag() {
        // The null check lets stopDrag run more than once without removing a view twice.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /** Ends an unfinished drag and shows the original item again. */
    private void cancelDrag() {
        // Does nothing when no drag is in progress.
        if (dragImageView == null) {
            return;
        }
        stopDrag();
        if (fromView != null) {
            fromView.setDrawingCacheBackgroundColor(0x00000000);
            fromView.setVisibility(View.VISIBLE);
        }
        DisplayUtils.isMove = false;
        moveNum = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the floating window view and resets drag state before the grid leaves the
        // window.
        cancelDrag();
        super.onDetachedFromWindow();
    }
    /**
     * Moves from the view's own position by fromToX and fromToY times its own size over 550 ms;
     * fill-after keeps it at the end point.
     */
    public Animation getMyAnimation(float fromToX, float fromToY) {
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromToX,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromToY);
        go.setFillAfter(true);
        go.setDuration(550);
        return go;
    }
    /**
     * Holds the view fixed at the given offset, measured in its own size, while it fades from 0.1
     * to 1 and shrinks from 1.2× to 1×, all over 550 ms.
     */
    public Animation getDownAnimation(float fromToX, float fromToY) {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation go = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromToX,
                Animation.RELATIVE_TO_SELF, fromToX,
                Animation.RELATIVE_TO_SELF, fromToY,
                Animation.RELATIVE_TO_SELF, fromToY);
        go.setFillAfter(true);
        go.setDuration(550);
        AlphaAnimation alpha = new AlphaAnimation(0.1f, 1.0f);
        alpha.setFillAfter(true);
        alpha.setDuration(550);
        ScaleAnimation scale = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f);
        scale.setFillAfter(true);
        scale.setDuration(550);
        set.addAnimation(go);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        return set;
    }

    /**
     * These equal View.VISIBLE and View.GONE and hide those names inside this class.
     */
    static final int VISIBLE = 0x00000000;
    static final int GONE = 0x00000008;

    /**
     * One full turn around the view's centre while fading from opaque to transparent, both over
     * 550 ms.
     */
    public Animation getDelAnimation(int fromToX, int fromToY) {
        AnimationSet set = new AnimationSet(true);
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(550);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
        alpha.setFillAfter(true);
        alpha.setDuration(550);
        set.addAnimation(alpha);
        set.addAnimation(rotate);
        return set;
    }

    /** 设置拖动监听 */
    public void setDraglistener(OnDragListener draglistener) {
        this.draglistener = draglistener;
    }

    /** 实现翻页和数据交换功能 */
    public interface OnDragListener {
        /** 移动到邻屏触发 */
        public void change(int from, int to, int delta);
        /** 移动到本屏交换 */
        public void exchange(Adapter adapter , int from, int to);

        public void page(int curent, int countPage);
    }
}
