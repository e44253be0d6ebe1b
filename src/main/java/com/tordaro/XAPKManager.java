/*
 * Locates and checks the game's main expansion file. init reads version, size, MD5 and the
 * downloader public key from attributes of the first Layout element in the config.xml asset, then
 * stores the expected file name and save path in static fields. expansionFilesDelivered uses those
 * fields to confirm that the file exists and passes its path to Cocos2dxHelper.
 * validateXAPKZipFiles compares the file's MD5 in the background; on a mismatch it deletes the
 * file and ends the game through ClashofDesert.KillGame. init must run first, because the other
 * methods read mActivity and mXapk.
 */
package com.tordaro;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.syvitia.android.clashofdesert.ClashofDesert;
import com.syvitia.android.clashofdesert.XAPKDownloaderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XAPKManager {

    public static Activity mActivity;
    private static XAPKFile mXapk;
    /**
     * Expected digest as hex text; CheckMD5 lowercases both sides, so its case does not matter.
     */
    private static String mMD5;
    private static String mExpansionAPKFileName = "";
    private static String mExpansionAPKFilePath = "";
    private static int mApkVersion = 0;
    private static long mApkSize = 0L;

    public static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    public static void init(Activity activity) {
    	try {
	        mActivity = activity;
	        mApkVersion = Integer.valueOf(getConfigXml(mActivity, "XAPKFileVersion"));
	        // The size is parsed as an int, so a config value beyond Integer.MAX_VALUE throws and
	        // stops init at this point.
	        mApkSize = Integer.valueOf(getConfigXml(mActivity, "XAPKFileSize")).intValue();
	        mMD5 = getConfigXml(mActivity, "XAPKMD5");
	        XAPKDownloaderService.BASE64_PUBLIC_KEY = getConfigXml(mActivity, "BaseKey");
	        mXapk = new XAPKFile(true, mApkVersion, mApkSize);
	        mExpansionAPKFileName = Helpers.getExpansionAPKFileName(mActivity, true, mApkVersion);
	        mExpansionAPKFilePath = Helpers.generateSaveFileName(mActivity, mExpansionAPKFileName);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public static String getExpansionAPKFileName() {
        return mExpansionAPKFileName;
    }

    public static String getExpansionAPKFilePath() {
        return mExpansionAPKFilePath;
    }

    /**
     * Reopens and reparses the asset on every call, so init parses it four times. If the Layout
     * element or the named attribute is missing, item or getNamedItem returns null and the chained
     * call throws NullPointerException.
     */
    public static String getConfigXml(Context context, String node) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not expand entity references from the parsed document
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputStream is = context.getAssets().open("config.xml");
        Document dt = db.parse(is);
        is.close();
        Node el = dt.getElementsByTagName("Layout").item(0);
        return el.getAttributes().getNamedItem(node).getNodeValue();
    }

    /**
     * Returns true only when Helpers finds the named file at the expected size and the full path
     * is an existing regular file. Only in that case is the path passed to Cocos2dxHelper as the
     * main OBB. Throws if init never built mXapk.
     */
    public static boolean expansionFilesDelivered() {
    	boolean canDo = false;
    	System.out.println("filename is " + mExpansionAPKFileName);
        if(!Helpers.doesFileExist(mActivity, mExpansionAPKFileName, mXapk.mFileSize, true)) {
        	System.out.println("file is not exist");
        }else {
        	System.out.println("file is exist");
        	System.out.println(mExpansionAPKFilePath);
            File xapkFile = new File(mExpansionAPKFilePath);
            if(xapkFile.isFile() && xapkFile.exists()) {
            	Cocos2dxHelper.setMainObbPath(mExpansionAPKFilePath);
            	canDo = true;
            }
        }
        return canDo;
    }

    public static void validateXAPKZipFiles() {
    	final AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
    		@Override
    		protected void onPreExecute() {

    		}
    		@Override
    		protected Boolean doInBackground(Object... params) {
    			String fileName = Helpers.getExpansionAPKFileName(mActivity, mXapk.mIsMain, mXapk.mFileVersion);
    			if (!Helpers.doesFileExist(mActivity, fileName, mXapk.mFileSize, true)) {
    				System.out.println("does file exist false");
    				return false;
    			} else {
    				// The size check comes first; the full MD5 read that follows is why this runs
    				// in doInBackground rather than on the UI thread.
    				if (!CheckMD5(mExpansionAPKFilePath, mMD5)) {
    					DelValidateXAPK();
    					// The mismatched file is deleted before the game is killed.
    					ClashofDesert.KillGame(); //KillGame,游戏错误退出
    					return false;
    				}
    			}
    			return true;
    		}

    		@Override
    		protected void onProgressUpdate(DownloadProgressInfo... values) {
    			super.onProgressUpdate(values);
    		}

    		@Override
    		protected void onPostExecute(Boolean result) {
    			super.onPostExecute(result);
    		}
    	};
    	//Start Validate
    	validationTask.execute(new Object());
    }

    /**
     * Reads the file through MD5 in 4096-byte blocks until the bytes read reach the file's length
     * or the thread is interrupted. It then compares the hex digest with src, ignoring case. Any
     * exception, including a missing file or a null src, yields false.
     */
    public static boolean CheckMD5(String path, String src) {
        try {
            System.out.println("=============== CheckMD5 src:" + src + " ================");
            MessageDigest sig = MessageDigest.getInstance("MD5");
            File verifyFile = new File(path);
            InputStream signedData = new FileInputStream(verifyFile);
            byte[] buffer = new byte[4096];
            int read = 0;
            long soFar = 0L;
            long fileLen = verifyFile.length();
            while(soFar < fileLen && !Thread.interrupted()) {
                read = signedData.read(buffer);
                soFar += read;
                sig.update(buffer, 0, read);
            }
            signedData.close();
            byte digest[] = sig.digest();
            String token = bytesToHexString(digest);
            token = token.toLowerCase();
            src = src.toLowerCase();
            System.out.println("=============== CheckMD5 check:" + token + " ================");
            return token.equals(src);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes each byte as two hex digits, high nibble first, masking with 0x0F so negative bytes
     * do not sign-extend. Byte -1 gives (-1>>4)&0x0F = 15 and -1&0x0F = 15, so "ff"; byte 10 gives
     * "0a". A 16-byte MD5 digest becomes 32 characters. Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = (src[i] >> 4) & 0x0F;
            String hv = Integer.toHexString(v);
            stringBuilder.append(hv);
            hv = Integer.toHexString(src[i] & 0x0F);
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * File.delete reports failure by returning false rather than throwing, so the catch only
     * covers other errors.
     */
    public static void DelValidateXAPK() {
    	System.out.println("=============== delete apk:" + mExpansionAPKFilePath + " ====================");
    	try {
			File file = new File(mExpansionAPKFilePath);
			file.delete();
			System.out.println("=============== delete ok! ================");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Wi-Fi counts as active only when it is enabled and the current connection has a nonzero IP
     * address; null connection info counts as address 0.
     */
    public static boolean isWiFiActive(Context context) {
        WifiManager mWifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
            System.out.println("**** WIFI is on");
            return true;
        } else {
            System.out.println("**** WIFI is off");
            return false;
        }
    }

}
