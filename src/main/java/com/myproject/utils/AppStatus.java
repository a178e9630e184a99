/*
 * Process-wide statics shared by all screens: the user, and the ids that go into request URLs such
 * as studentid and schooltermid.
 */
package com.myproject.utils;

import com.myproject.bean.Bean_User;

/**
 * 全局状态
 */
public class AppStatus {
	public static Bean_User user;// 为 null 表示未登录
	public static boolean isLogin;
	public static int stuid;
	public static int schooltermid;
	public static int gradeid;
	public static int classroomid;
}
