/*
 * Process-wide toast helper holding the application context. showToast and showCustomToast post a
 * message with what 1 to one of two Handlers, which build and show the Toast when they process it.
 * Both pass arg1 0 and arg2 0, giving short toasts with the default layout. The custom handler
 * cancels any simple toast first and reuses its Toast, updating only text and duration, while the
 * layout kind stored in the view's tag matches. Any other what value cancels that handler's toast.
 * Both Handlers use the Looper of the thread that first calls getInstance.
 */
package com.melmemex.sdk_oversea.pay.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 自定义Toast工具
 */
public final class ToastUtils {
	// ---------------------------------------------------------------
	// 		 区域：私有静态属性
	// ---------------------------------------------------------------
    private static ToastUtils instance/*实例*/;

    // ---------------------------------------------------------------
    // 		 区域：私有实例属性
    // ---------------------------------------------------------------
    private Toast simpleToast/*简单吐丝器*/;
    /**
     * Reused by the custom handler; its view's tag holds the arg2 layout kind it was built with.
     */
    private Toast toast/*吐丝器*/;
    /**
     * The custom toast's text view, updated in place when the toast is reused.
     */
    private TextView messageView;

    // ---------------------------------------------------------------
    // 		 区域：私有Handler
    // ---------------------------------------------------------------
    /**
     * 简单吐丝器(普通吐丝)Handler
     */
    private final Handler simpleToastHandler = new Handler(){
    	@Override
    	public final void handleMessage(Message msg) {
    		if (msg.what == 1/*显示*/) {
    			// A new Toast is made for each message; arg1 1 selects LENGTH_LONG and any other
    			// value LENGTH_SHORT.
    			simpleToast = Toast.makeText(context, msg.obj.toString(), msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                simpleToast.show();
    		} else {
                if (simpleToast != null) {
                	simpleToast.cancel();
                }
            }
    	}
    };

    /**
     * 自定义吐丝器(复用同一Toast更新消息)
     */
    private final Handler customToastHandler = new Handler(){
    	@Override
    	public final void handleMessage(Message msg) {
    		if (msg.what == 1/*显示*/) {
                if (simpleToast != null) {
                	simpleToast.cancel();
                }
                // Rebuilt when there is no toast yet or the requested layout kind differs from the
                // tag. Example: showCustomToast always sends arg2 0, so after the first call the
                // tag is 0. Later calls then take the else branch and only reset text and
                // duration.
                if (toast == null || Integer.parseInt(toast.getView().getTag().toString()) != msg.arg2) {
                    toast = Toast.makeText(context, msg.obj.toString(), msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    LinearLayout linearLayout = (LinearLayout) toast.getView();
                    // arg2为1时用单行的自定义TextView替换默认的消息视图
                    if (msg.arg2 == 1) {
                        linearLayout.removeViewAt(0);
                        messageView = new TextView(context);
                        // Width is 230 dp converted to pixels with rounding; density 2.0 gives
                        // (int)(460 + 0.5) = 460.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (context.getResources().getDisplayMetrics().density * 230 + 0.5f), LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(2, 2, 2, 2);
                        messageView.setLayoutParams(params);
                        messageView.setText(msg.obj.toString());
                        messageView.setSingleLine();
                        linearLayout.addView(messageView);
                    } else {
                        // The toast's own first child becomes the message view, so later text
                        // updates go into the default layout.
                        messageView = (TextView) linearLayout.getChildAt(0);
                    }
                    linearLayout.setTag(msg.arg2);
                } else {
                	messageView.setText(msg.obj.toString());
                    toast.setDuration(msg.arg1 == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                }
                toast.show();
            } else {
                if (toast != null) {
                	toast.cancel();
                }
            }
    	}
    };

    // ---------------------------------------------------------------
	// 		 区域：公有方法
	// ---------------------------------------------------------------
    /**
     * 获取吐丝器实例
     */
    public static synchronized ToastUtils getInstance(Context context) {
    	// synchronized ensures the instance is created once; contexts passed after that are
    	// ignored.
    	if (instance == null) {
            instance = new ToastUtils(context);
        }
        return instance;
    }

    private Context context;
    private ToastUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 吐丝简单消息
     * @param message 消息内容
     */
    public final void showToast(String message) {
        // obtainMessage with what 1, arg1 0 and arg2 0 requests a short simple toast; it is shown
        // when the Handler handles the message.
        Message msg = simpleToastHandler.obtainMessage(1, 0, 0, message);
        simpleToastHandler.sendMessage(msg);
    }

    /**
     * 自定义吐丝消息
     * @param message 消息内容
     */
    public final void showCustomToast(String message) {
        Message msg = customToastHandler.obtainMessage(1, 0, 0, message);
        customToastHandler.sendMessage(msg);
    }
}
