/*
 * Shows a popup by inflating the layout named _name and adding it as its own application window.
 * It keeps one static stack of open popups, keyed by that name and shared by every instance.
 * show() hides all earlier popups, registers the new view, wires outside-touch, back-key and
 * close-button handling, then adds the window. close() and hide() remove this popup and make the
 * last remaining entry visible again, while closeAll() removes every registered window. Each
 * window change goes through postMainThread, and setOnClick and getControl read _view, so they
 * need show() first.
 */
package com.fensatec;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fensatec.util.ResourceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SDKBaseView {


    protected Context mContext;
    /**
     * Layout resource name and this popup's key in _viewList, so two instances with the same name
     * share one slot.
     */
    protected String _name;

    /**
     * 窗口是否可以返回到上一级
     */
    protected boolean _canBack;
    /**
     * 窗口是否可以关闭
     */
    protected boolean _canClose;

    /**
     * Static and first assigned in show(); until some popup has been shown, hide(), close() and
     * closeAll() return without doing anything.
     */
    protected static WindowManager mWindowManager;
    /**
     * Insertion order is the stacking order: the last entry is the topmost popup, and it is the
     * one re-shown when a popup above it closes. Opening a popup whose name is already present
     * replaces the value, and removes the earlier view, but keeps the original insertion position.
     */
    protected static LinkedHashMap<String, View> _viewList;
    protected View _view;
    /**
     * When true, a touch inside the window but outside its first child closes the popup; when
     * false such touches are only swallowed.
     */
    protected boolean _outsideTouchable;
    /**
     * Applied as the window's vertical margin; stays 0 unless a constructor receives an offset
     * string.
     */
    protected float _offset = 0f;
    protected String _view_anim = "view_anim";//动画

   /**
    * Any exception while inflating or setting up is printed and swallowed, so a layout name that
    * does not resolve leaves the popup unshown.
    */
   protected void show() {
        try {

            int layoutId = ResourceUtil.getResourcesIdByName(mContext, "layout", _name);
            _view = LayoutInflater.from(mContext).inflate(layoutId, null);

            // Created lazily on the first show() of any instance.
            if (_viewList == null) {
                _viewList = new LinkedHashMap<String, View>();
            }
            //添加弹窗前 将，上一次弹窗隐藏
            for (View view : _viewList.values()) {
                //隐藏
                view.setVisibility(View.GONE);
            }

            // Coordinates are local to the root, which must be a ViewGroup whose child 0 is the
            // popup body. Example: root visible rect (0,0)-(1080,1920), body hit rect
            // (100,500)-(980,1400); a touch at (50,300) misses the body but hits the root, so it
            // closes when _outsideTouchable is set. The listener returns true in every case, so no
            // touch on this window passes through.
            _view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    Rect outsideRect = new Rect();
                    Rect popRect = new Rect();
                    ViewGroup decorView = (ViewGroup) v;
                    decorView.getLocalVisibleRect(outsideRect);
                    decorView.getChildAt(0).getHitRect(popRect);
                    if (!popRect.contains(x, y)) {
                        if (outsideRect.contains(x, y) && _outsideTouchable) {
                            close();
                        }
                    }
                    return true;
                }
            });
            // put returns the view previously stored under this name, which this popup replaces in
            // the same stack position.
            View shown = _viewList.put(_name, _view);
            // Runs after _view is inflated, since it looks the close button up inside it.
            BtnClose_Event();
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // Both the removal and the later addView go through postMainThread, so from any one
            // thread they reach the main thread in that order: old window out, new one in.
            if (shown != null) {
                postMainThread(() -> mWindowManager.removeViewImmediate(shown));
            }
            // WRAP_CONTENT sizes the window to the layout; verticalMargin is read by the platform
            // as a fraction of the container height, so an offset of 0.1 shifts the window by a
            // tenth of it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            int hideFag = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;//窗口外的触摸事件交给后面的窗口
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.flags = hideFag;
            params.format = PixelFormat.TRANSLUCENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.verticalMargin = _offset;
            params.alpha = 1f;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            // Focus is needed for key events, the back key included, to reach the listener below.
            _view.setFocusableInTouchMode(true);
            _view.requestFocus();
            //屏蔽返回按键
            _view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("-----", "点击了主页返回" + _name);
                    // The login layout hands keys to the view's default handling, so back never
                    // closes it here.
                    if (_name.equals("fragment_login")) {
                        return _view.onKeyDown(keyCode, event);
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        close();
                        Log.d("-----", "点击了主页返回" + keyCode);
                        return true;
                    }
                    return false;
                }
            });

            // When called off the main thread the add is queued, so the window appears only after
            // this method returns.
            postMainThread(() -> mWindowManager.addView(_view, params));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same removal as close() but without moving focus to the revealed popup.
     */
    protected void hide() {
        if (mWindowManager == null) {
            return;
        }
        if (_view == null) {
            return;
        }
        if (_name == null) {
            return;
        }
        postMainThread(() -> {

            try {
                // Makes a second call, or a call after closeAll(), return early instead of
                // removing a window twice.
                if (!_viewList.containsKey(_name)) {
                    return;
                }
                _viewList.remove(_name);
                mWindowManager.removeViewImmediate(_view);
                if (_viewList != null || _viewList.size() > 0) {
                    // The tail is the most recently inserted remaining popup, the one directly
                    // beneath this one.
                    Map.Entry<String, View> entry = getTail(_viewList);
                    if (entry == null) {
                        return;
                    }
                    if (entry.getValue() == null) {
                        return;
                    }
                    entry.getValue().setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }


    /**
     * Pops this popup and gives focus to the one beneath so its back key works again.
     */
    protected void close() {
        if (mWindowManager == null) {
            return;
        }
        if (_view == null) {
            return;
        }
        if (_name == null) {
            return;
        }
        postMainThread(() -> {
            try {
                if (!_viewList.containsKey(_name)) {
                    return;
                }
                _viewList.remove(_name);//移除一个弹窗
                mWindowManager.removeViewImmediate(_view);// 立即移除一个弹窗
                if (_viewList != null || _viewList.size() > 0) {
                    Map.Entry<String, View> entry = getTail(_viewList);
                    if (entry == null) {
                        return;
                    }
                    if (entry.getValue() == null) {
                        return;
                    }
                    entry.getValue().setVisibility(View.VISIBLE);//如果还有一个弹窗 且隐藏的 那么就显示出来
                    entry.getValue().requestFocus();// 获取焦点
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Empties the whole stack; unlike close(), no earlier popup is revealed afterwards.
     */
    protected void closeAll() {
        if (mWindowManager == null) {
            return;
        }
        postMainThread(() -> {
            try {
                for (View value : _viewList.values()) {
                    mWindowManager.removeView(value);
                }
                _viewList.clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    // 关闭按钮的通用实现
    protected void BtnClose_Event() {
        // A layout without a "btnClose" id resource is left alone.
        int id = ResourceUtil.getResourcesIdByName(mContext, "id", "btnClose");
        if (id == 0) {
            return;
        }
        if (!_canClose) {
            if (_view.findViewById(id) != null) {
                _view.findViewById(id).setVisibility(View.GONE);
            }
            return;
        }
        // With _canBack only this popup is popped; otherwise the whole stack closes, and then the
        // listener is told.
        _view.findViewById(id).setOnClickListener(v -> {
            if (_canBack) {
                close();
            } else {
                closeAll();
            }
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
    }

    /**
     * Per instance; called only from the close button click, not from back-key or outside-touch
     * closes.
     */
    private BtnCloseListener closeListener;

    public void setCloseListener(BtnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * 关闭事件监听
     */
    public interface BtnCloseListener {
        /**
         * 关闭事件回调
         */
        void onClose();
    }

    /**
     * Walks every entry to reach the last one; returns null for an empty map.
     */
    private <K, V> Map.Entry<K, V> getTail(LinkedHashMap<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }
        return tail;
    }

    /**
     * Defaults: back and close allowed, outside touches do not close.
     */
    public SDKBaseView(Context mContext, String name) {
        this(mContext, name, true, true, false);
    }

    /**
     * offset goes through Float.parseFloat, so a non-numeric string throws NumberFormatException
     * from the constructor.
     */
    public SDKBaseView(Context mContext, String name, String offset) {
        this(mContext, name, true, true, false, "", offset);
    }

    protected SDKBaseView(Context mContext, String name, boolean canBack, boolean canClose) {
        this(mContext, name, canBack, canClose, false, "", null);
    }

    protected SDKBaseView(Context mContext, String name, boolean canBack, boolean canClose, boolean outsideTouchable) {
        this(mContext, name, canBack, canClose, outsideTouchable, "", null);
    }

    /**
     * view_anim must not be null since equals is called on it; a null offset keeps 0.
     */
    protected SDKBaseView(Context mContext, String name, boolean canBack, boolean canClose, boolean outsideTouchable, String view_anim, String offset) {
        this._name = name;
        this.mContext = mContext;
        this._canBack = canBack;
        this._canClose = canClose;
        this._outsideTouchable = outsideTouchable;
        if (!view_anim.equals("")) {
            this._view_anim = view_anim;
        }
        if (offset != null) {
            this._offset = Float.parseFloat(offset);
        }
    }

    /**
     * Does nothing when the id name does not resolve.
     */
    protected void setOnClick(String id, View.OnClickListener callBack) {
        int confirm = ResourceUtil.getResourcesIdByName(mContext, "id", id);
        if (confirm == 0) return;
        _view.findViewById(confirm).setOnClickListener(callBack);
    }

    /**
     * The cast is unchecked, so a wrong T surfaces as ClassCastException at the caller's
     * assignment; returns null when the name does not resolve.
     */
    @SuppressWarnings("unchecked")
    protected <T> T getControl(String id) {
        int resId = ResourceUtil.getResourcesIdByName(mContext, "id", id);
        if (resId == 0) return null;
        return (T) _view.findViewById(resId);
    }


    /**
     * 主线程回调接口
     */
    public interface MainTheardCallback {
        /**
         * 主线程回调
         */
        void run();
    }

    /**
     * 判断当前是否为主线程,如果是则直接运行,否则运行在主线程里
     *
     * @param callback 回调接口
     */
    public static void postMainThread(MainTheardCallback callback) {
        // On the main thread the callback runs before this returns; elsewhere it is queued and
        // runs later.
        if (SDKBaseView.isMainThread()) {
            callback.run();
        } else {
            // A new Handler per call, but each posts to the one main looper queue, which keeps
            // order.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> callback.run());
        }
    }

    /**
     * 判断当前是否为主线程
     *
     * @return boolean
     */
    public static boolean isMainThread() {
        // A background thread without a looper gets null from myLooper, so the result is false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
