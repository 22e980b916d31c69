/*
 * Saves one set of login details to a private app file and reads them back as a map. saveUserInfo
 * takes four values from the map by the key constants and writes them one per line, replacing the
 * whole file. getUserInfo accepts either that four-line layout or a single colon-separated line,
 * and returns a map under the same keys, or null. Both methods keep the latest context in the
 * static mContext, and the file calls go through it.
 */
package cn.callaren.jmt.services;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * UserInfoServices
 * 对用户密码进行保存的服务类
 *   方法 : 保存用户信息、获取用户信息
 * 数据格式 : “登录名、密码、姓名、是否记住密码”每项一行存储到userInfo文件（旧文件以“：”分隔存为一行，仍可读取）
 */

public class UserInfoServices {

	/**
	 * TAG
	 */
	private static final String TAG = "UserInfoServices";

	/**
	 * FILE_NAME
	 */
	public static final String FILE_NAME = "userInfo";
	/**
	 * LOGIN_ID
	 */
	public static final String LOGIN_ID = "loginid";
	/**
	 * PASSWORD
	 */
	public static final String PASSWORD = "password";
	/**
	 * USER_NAME
	 */
	public static final String USER_NAME = "xm";
	/**
	 * IS_REMBER
	 */
	public static final String IS_REMBER = "isRember";

	/**
	 * mContext
	 */
	private static Context mContext = null;

	/**
	 * 保存用户信息到文件
	 * @param context 安卓上下文
	 * @param textMap 用户信息MAP
	 * @return boolean
	 */
	public static boolean saveUserInfo(Context context, Map<String, ? extends Object> textMap) {
		Log.d(TAG, "UserInfoServices:saveUserInfo()");

		boolean flag = false;

		// Missing or null entries stay empty strings, so the file always gets four lines; a map
		// holding only loginid "a" writes "a\n\n\n\n".
		String loginId = "";
		String password = "";
		String userName = "";
		String isRember = "";

		// A null map returns false before the context is checked, so nothing is written.
		if (textMap == null){
			return flag;
		}else {
			if (textMap.get(LOGIN_ID) != null)
				loginId = textMap.get(LOGIN_ID).toString();
			if (textMap.get(PASSWORD) != null)
				password = textMap.get(PASSWORD).toString();
			if (textMap.get(USER_NAME) != null)
				userName = textMap.get(USER_NAME).toString();
			if (textMap.get(IS_REMBER) != null)
				isRember = textMap.get(IS_REMBER).toString();

			flag = true;
		}

		// The context is checked only after the map has been read; a null context returns false
		// with no file touched.
		if (context == null)
			return false;
		else {
			mContext = context;
		}

    	FileOutputStream fos = null;
    	OutputStreamWriter osw = null;
    	BufferedWriter bw = null;

    	try{
    		// MODE_PRIVATE truncates any earlier file, so only the most recent save is kept.
    		fos = mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
    		osw = new OutputStreamWriter(fos);
    		bw = new BufferedWriter(osw);
    		// Each value is saved through toString, so a Boolean true is stored as "true" and
    		// comes back from getUserInfo as a String.
    		bw.write(loginId + "\n" + password + "\n" + userName + "\n" + isRember + "\n");
    	}catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		}finally{
			// Closing the BufferedWriter first flushes its buffer to the file; if any close
			// throws, the method returns false.
			try {
				if(bw != null) bw.close();
				if(osw != null) osw.close();
				if(fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
    	return flag;
    }

	/**
	 * 从文件获取用户信息并返回信息MAP对象
	 * @param context 安卓上下文
	 * @return Map<String, Object>
	 */
	public static Map<String,Object> getUserInfo(Context context) {
		Log.d(TAG, "UserInfoServices:getUserInfo()");
		if (context == null)
			return null;
		else {
			mContext = context;
		}

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		Map<String,Object> textMap = null;
		try{

			fis = mContext.openFileInput(FILE_NAME);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);

			// The first two lines together decide which layout the file uses.
			String line = br.readLine();
			String next = br.readLine();
			// A second line means the four-line layout, while a single line with ':' means the
			// one-line layout; an empty file or a lone line without ':' returns null.
			if(line != null && (next != null || line.indexOf(":") >= 0)){
				// In the line layout a missing third or fourth line comes back null from readLine.
				// The -1 limit keeps trailing empty parts, so "a:b::" gives four fields and passes
				// the check below.
				String[] fields = next != null ? new String[] { line, next, br.readLine(), br.readLine() } : line.split(":", -1);

				// A colon line with fewer than four parts, such as "a:b", returns null; parts
				// beyond the fourth are ignored.
				if(4 > fields.length)
					return textMap;

				textMap = new HashMap<String, Object>(2);
				textMap.put(LOGIN_ID, fields[0]);
				textMap.put(PASSWORD, fields[1]);
				textMap.put(USER_NAME, fields[2]);
				textMap.put(IS_REMBER, fields[3]);

			}
		}catch (FileNotFoundException e) {
			// A file that was never saved only prints the trace, and the result stays null.
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(br != null) br.close();
				if(isr != null) isr.close();
				if(fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				return textMap;
			}
		}
		return textMap;
	}

}
