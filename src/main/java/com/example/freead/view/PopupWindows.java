package com.example.freead.view;

import android.widget.PopupWindow;

/**
 * 主界面弹出窗口
 */
public class PopupWindows extends PopupWindow {
}
