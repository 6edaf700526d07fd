/*
 * Shows one overlay dialog above other apps in a TYPE_SYSTEM_ALERT window and records the user's
 * choice as a status string that callers poll with getDlgStatus. showPopupWindow stores the texts,
 * builds the view through setUpView and adds it to the WindowManager. The OK button, the Cancel
 * button and the Back key all remove it through hidePopupWindow. All state is static, so the
 * process has at most one dialog at a time.
 */
package com.cydelix.classroom.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.cydelix.classroom.MainActivity;
import com.cydelix.classroom.R;
import com.cydelix.classroom.log.LogUtil;

public class WindowUtils {

    private static View mView = null;
    private static Context mContext = null;
    private static WindowManager mWindowManager = null;

    private static final String LOG_TAG = "WindowUtils";

    /**
     * strDlgStatus holds one of the three values below: "noClick" while the dialog is open, and
     * "clickOK" or "clickCancel" after the user acts or when the dialog could not be shown.
     */
    private static  String strDlgTitle, strDlgContent, strDlgStatus;

    private static String strDlgCancelClickStatus = "clickCancel";
    private static String strDlgOKClickStatus = "clickOK";
    private static String strDlgNoClickStatus = "noClick";

    /**
     * Blocks adding a second view; set before the view is added and cleared only by
     * hidePopupWindow.
     */
    private static Boolean isShown = false;

    public static boolean isShowDlg(){
        return isShown;
    }
    public static void setDlgStatus(String strStatus) {
        strDlgStatus = strStatus;
    }

    public static String getDlgStatus() {
        return strDlgStatus;
    }

    public static void setMsgTitle(String strMsgTitle) {
        strDlgTitle = strMsgTitle;
    }

    public static void setMsgContent(String strMsgContent) {
        strDlgContent = strMsgContent;
    }

    /**
     * A null context or an already open dialog reports "clickCancel" at once, and the open dialog
     * keeps its view and text. Null or empty texts are replaced with placeholder strings.
     */
    public static void showPopupWindow(Context context , String strMsgTitle , String strMsgContent) {


        if (context == null) {
            LogUtil.i(LOG_TAG, "context is null.");
            setDlgStatus(strDlgCancelClickStatus);
            return;
        }

        if (isShown) {
            LogUtil.i(LOG_TAG, "return cause already shown");
            setDlgStatus(strDlgCancelClickStatus);
        } else {

            setDlgStatus(strDlgNoClickStatus);
            isShown = true;
            LogUtil.i(LOG_TAG,"showPopupWindow");

            if( strMsgTitle == null || strMsgTitle.length() <= 0) {
                strMsgTitle = "MsgTitle";
            }

            if( strMsgContent == null || strMsgContent.length() <= 0) {
                strMsgContent = "MsgContent";
            }

            setMsgTitle(strMsgTitle);
            setMsgContent(strMsgContent);

            // The application context is kept, not the caller's, and is later used to start
            // MainActivity.
            mContext = context.getApplicationContext();
            mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

            mView = setUpView( context);
            if( mView == null) {
                setDlgStatus( strDlgCancelClickStatus);
            }
            else {
                LayoutParams params = new LayoutParams();
                params.type = LayoutParams.TYPE_SYSTEM_ALERT;
                // The window does not take key focus, and touches outside it reach the windows
                // behind.
                params.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
                params.width = LayoutParams.WRAP_CONTENT;
                params.height = LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.RGBA_8888;
                params.gravity = Gravity.CENTER;

                mWindowManager.addView(mView, params);
                LogUtil.i(LOG_TAG, "add view");
            }

        }
    }

    public static void hidePopupWindow() {
        LogUtil.i(LOG_TAG, "hide " + isShown + ", " + mView);

        // Both checks matter because removeView on a view that is not attached throws; clearing
        // isShown afterwards allows a new dialog.
        if( isShown && null != mView) {
            LogUtil.i(LOG_TAG,"hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    private static View setUpView(final Context context) {
        LogUtil.i(LOG_TAG, "setUp view");

        // Reset here too, so every view this method builds starts in "noClick".
        setDlgStatus(strDlgNoClickStatus);

        // Inflated with the caller's context, while the click handlers start activities with the
        // stored application context.
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);

        TextView msgTitleTextView = view.findViewById(R.id.title);
        msgTitleTextView.setText(strDlgTitle);

        TextView msgContentTextView = view.findViewById(R.id.message);
        msgContentTextView.setText(strDlgContent);

        Button positiveBtn = view.findViewById(R.id.positiveBtn);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtil.i(LOG_TAG, "ok on click");
                hidePopupWindow();

                Intent msgIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context, not an activity; CLEAR_TOP brings an existing MainActivity forward by
                // closing the activities above it.
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(msgIntent);

                // Set after hiding and starting the activity, so a poller sees "clickOK" only once
                // the dialog is gone.
                setDlgStatus(strDlgOKClickStatus);
            }
        });
        Button negativeBtn = view.findViewById(R.id.negativeBtn);
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogUtil.i(LOG_TAG, "cancel on click");
                hidePopupWindow();
                setDlgStatus(strDlgCancelClickStatus);
            }
        });

        // Returns false, so touches are never consumed here and reach the buttons' normal
        // handling.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect frame = new Rect();


                return false;
            }
        });

        // Back hides the dialog without setting a status, so it stays "noClick"; other keys are
        // left unhandled.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean bHandled = true;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        hidePopupWindow();
                        break;
                    default:
                        bHandled = false;
                }
                return bHandled;
            }
        });

        return view;
    }
}
