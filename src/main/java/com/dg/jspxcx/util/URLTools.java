/*
 * Holds the server host, a video base address and the server endpoint paths as public static
 * strings, plus the default download directory on external storage.
 */
package com.dg.jspxcx.util;

import android.os.Environment;

import java.io.File;

public class URLTools {
	 /**
	  * None of these fields is final, so any code can reassign them at runtime, and every later
	  * read sees the new value.
	  */
	 public static String IP = "app-server.example";
	 public static String VIDEOPATH = "http://203.0.113.10:1800/vod/WSXXPT/qxb";
	 public static String LOGIN = "/Account/Login";// 登录接口
	 public static String WSXX = "/Exam/TheorTrain";// 文手学习
	 public static String MN = "/Exam/Exercise";// 模拟训练 
	 public static String SCEEN = "/Exam/ExamScene";// 训练考试场景
	 public static String XS = "/Student/StudyInfo";// 学时
	 public static String UPDATEINFO = "/Student/SaveInfo"; //修改个人信息
	 public static String LLXQ = "/Student/VideoLocus";//理论轨迹
	 public static String MNXQ = "/Student/ExamLocus";//模拟轨迹
	 public static String MYCUOTI = "/Student/MisTake";//我的错题
	 public static String ACTIVATION = "/Account/Register";//激活
	 public static String SUBMITMONN = "/Exam/SubmitExam";//提交模拟
	 public static String STARTVIDEO = "/Exam/AddStudyTime";//开始播放															
	 public static String ENDVIDEO = "/Exam/EditStudyTime";// 结束播放
	 public static String CHANGEPASSWORD = "/Account/ChangePassword"; //修改密码
	 public static String DELMISTAKES = "/Student/DeleteError";
	 public static String DELALLCUOTI = "/Student/DelAllError";
	 public static String VERSION = "/Account/UpdateVersion";//更新版本
	 public static String VALIDATEOUT = "/Student/CheckInfo";//校验信息
	 public static String SUBQUESTION = "/Student/Complaint";//提交题目
	 public static String PLAYCONFIG = "/Exam/PlayConfig";//开始播放，获取播放地址
	 public static String ExamsQty= "/Exam/GetOrderExamsQty";
	 public static String GetOrderExams= "/Exam/GetOrderExams";
	 public static String RAMDOM = "";
	 /**
	  * Evaluated once when the class loads, from the external storage directory at that moment. It
	  * ends with a separator, so a file name can be appended directly.
	  */
	 public static final String DEFAULT_SAVE_PATH=Environment.getExternalStorageDirectory()+File.separator+"vendorapp"+File.separator;

}
