/*
 * Shared constants: the preferences file name, integer codes 1 to 6 and 9 to 18, and preference
 * key names. Two helpers build files under an app folder on external storage from SDPATH.
 */
package com.telribex.icaresys.data;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class UIDATA {
	public static final String SP_NAME = "icaresys";
	public static final int LOGIN = 1;
	public static final int HOME = 2;
	public static final int ORDER = 3;
	public static final int MINE = 4;
	public static final int CITY = 5;
	public static final int INFOR = 6;
	// 相机
	public static final int PHOTOHRAPH = 9;
	// 缩放
	public static final int PHOTOZOOM = 10;
	// 储存
	public static final int PHOTORESOULT = 11;
	// 支付
	public static final int ALIRESULT = 12;
	// 提交地址
	public static final int NEWADDRESS = 13;
	// 地址信息
	public static final int ADDRESS = 14;
	// 服务开始时间
	public static final int STARTTIME = 15;
	// 服务结束时间
	public static final int ENTTIME = 16;
	// 退出app
	public static final int EXIT = 17;
	// 订单列表
	public static final int ORDERLIST = 18;

	// 头像缓存名
	public static final String AVATAR = "avatar";
	// 昵称缓存名
	public static final String NickName = "nickname";
	// 版本
	public static final String VERSION = "nowversion";
	// 判断是否第一次使用
	public static final String ISFIRST = "version";
	// 储存用户名
	public static final String USERNAME = "username";
	// 储存密码名
	public final static String PASSWORD = "password";
	// 储存用户ID名
	public final static String USERID = "userid";

	public static final String PUSHSET = "pushset";

	/**
	 * Built once when the class loads; the trailing slash lets a name be appended directly.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/telribex.icaresys/";

	/**
	 * 在SD卡上创建目录
	 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// mkdir is attempted only when storage is mounted, and it creates no missing parent
		// folders; the File is returned either way, whether or not the folder exists.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			System.out.println("createSDDir:" + dir.getAbsolutePath());
			System.out.println("createSDDir:" + dir.mkdir());
		}
		return dir;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		// exists() is also true for a folder with this name.
		file.isFile();
		return file.exists();
	}
}
