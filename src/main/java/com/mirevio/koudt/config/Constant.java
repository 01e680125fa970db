/*
 * Process-wide mutable settings shared through static fields. MyApplication sets SCREENWIDTH and
 * IS_WIFI at startup, and HomeFragment uses logPath as the directory whose .gif files it deletes.
 */
package com.mirevio.koudt.config;

import android.os.Environment;

import java.util.ArrayList;

public class Constant {
    /** 图片、gif、闪屏的缓存目录 **/
    public static final String logPath = Environment.getExternalStorageDirectory() + "/koudt";
    /** 进入详情页时点击的位置 **/
    public static int startPostion = 0;
    /** 选中的图片路径 **/
    public static ArrayList<String> selectPath = new ArrayList<String>();
    /** 当前是否wifi网络 **/
    public static boolean IS_WIFI = false;
    /** 屏幕宽度 **/
    public static int SCREENWIDTH;
    /** 下拉刷新头部是否换色 **/
    public static boolean changeFreshColor = false;
}
