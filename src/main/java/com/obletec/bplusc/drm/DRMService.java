/*
 * Recovers a content key (CEKey) for a certificate ID. It decrypts a ticket from TicketService
 * with an AES key made from a registration code, the app password and the user ID. getCEKey
 * fetches a ticket and may retry with a refreshed registration code; it reports failures to a
 * DrmObserver and, on success, stores the derived key as a .rk file and writes the ticket file.
 * getLocalCEKey uses getLocalTicketData and getLocalRegCode and writes nothing. Both are
 * synchronized on the singleton and both read static USER_ID, which makeDir sets and which selects
 * the per-user key directory.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.httpservice.http.HttpDownloadQueue;
import com.obletec.bplusc.meb.observer.DrmObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;
import com.obletec.sdk.ObleTec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 获取原秘钥的类
 */
public class DRMService {
	private static DRMService drmService;
	public static final int REQUESTTYPE_PRODUCT = 1;
	public static final int REQUESTTYPE_CONTENT = 2;
	public static final int REQUESTTYPE_BOTH = 3;

	/**
	 * getCEKey compares the ticket service's response result with the literal 401, which is this
	 * same value.
	 */
	public static final int REGETREGCODEERROR = 401;

	/**
	 * Passed to HttpDownloadQueue observers when the ticket body equals the DRM_NO_ORDER_RELATION
	 * text. Other observers get the service's own response result instead.
	 */
	public static final int DRM_NO_ORDER_RELATION_ERROR_CODE = 101;
	public static final String DRM_NO_ORDER_RELATION = "Order Relation doesn't exist";
	
	/**
	 * These static initializers run when the class is first used, so the ObleTec app context must
	 * already be available at that point.
	 */
	public static final String FilePath = "/data/data/"
            + ObleTec.getInstance().getAppContext().getPackageName()
            + "/meb/";

    public static final String OldCredictPath = "/data/data/"
            + ObleTec.getInstance().getAppContext().getPackageName()
            + "/meb/credict";
    
	private static final String CredictSubPath = "/data/data/"
		+ ObleTec.getInstance().getAppContext().getPackageName()
		+ "/meb/";	
	
	/**
	 * Reads USER_ID on every call, so each user's key files go to a separate folder. Until makeDir
	 * has run, USER_ID is null and joins the path as the text "null".
	 */
	public static String getCredictSubPath() {
		return PhysicalStorage.getCredictPath() + USER_ID + "/";
	}
	
	/**
	 * 当前登录用户ID编号
	 */
	public static String USER_ID = null;

	private final String TAG = "DRMService";

	/**
	 * The first getInstance call therefore loads USER_ID and creates the directories before any
	 * key is read or written.
	 */
	private DRMService() {
		makeDir();
	}

	public static DRMService getInstance() {
		if (drmService == null) {
			drmService = new DRMService();
		}
		return drmService;
	}

	
	// 创建目录
	public static void makeDir() {
		// Refreshes USER_ID from preferences each time. Calling makeDir again after the stored
		// user changes switches the folder later calls use.
		USER_ID = ReaderPreferences.getUserID();
		try {
			// mkdir creates only the last path element, so the meb folder is created before the
			// user folder. Failures are printed, not thrown.
			File file = new File(PhysicalStorage.getMebPath());
			if (!file.exists()) {
				file.mkdir();
			}
			
			File credictSubPath = new File(getCredictSubPath());
			if (!credictSubPath.exists()) {
				credictSubPath.mkdir();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private byte[] makeREKey(String regCode) {
		// The input is regCode, then password, then USER_ID. Changing this order or any part
		// changes the 16-byte MD5 key, and tickets encrypted under the old key no longer decrypt.
		StringBuffer buffer = new StringBuffer(regCode);
		buffer.append(BPlusCApp.getPassword());
		buffer.append(USER_ID);
		Algorithm algorithm = Algorithm.getInstance();
		NLog.d(TAG, "stringbuffer built, length: " + buffer.length());
		return algorithm.toMD5(buffer.toString().getBytes());
	}

	/**
	 * 读秘钥文件
	 */
	private byte[] readREKey(String certID) {
		byte[] REKey = null;
		// The file is named certID plus ".rk" in the per-user folder. A null return means no
		// cached key exists, and callers then derive one from a registration code.
		String REKeyPath = certID + ".rk";
		REKeyPath = getCredictSubPath() + REKeyPath;
		File fREKey = new File(REKeyPath);
		try {
			if (fREKey.exists()) {
				REKey = new byte[(int) fREKey.length()];
				FileInputStream fis = new FileInputStream(fREKey);
				fis.read(REKey);
				fis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return REKey;
	}

	/**
	 * 存放原秘钥
	 */
	private void saveREKey(byte[] REKey, String certID) {
		String REKeyPath = certID + ".rk";
		REKeyPath = getCredictSubPath() + REKeyPath;
		File fcd = new File(getCredictSubPath());
		if (!fcd.exists()) {
			// Unlike makeDir, mkdirs also creates any missing parent folders.
			fcd.mkdirs();
		}
		File fREKey = new File(REKeyPath);
		try {
			if (fREKey.exists()) {
				// Any old file is replaced. Write errors are only printed, so the caller cannot
				// tell whether the key was stored.
				fREKey.delete();
			}
			fREKey.createNewFile();
			FileOutputStream fos = new FileOutputStream(fREKey, false);
			fos.write(REKey);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取CEkey
	 */
	public synchronized String getCEKey(String certID, DrmObserver observer,
			boolean deleteRegCodeFile, boolean isFirstEnter) {
		// Fetches the ticket, rejects a failed or no-order reply, tries the cached or freshly
		// derived key, then falls into the retry loop if no key results.
		NLog.d(TAG, "certID: " + certID + " userID: " + USER_ID);
		String CEKey = null;
		byte[] ticket = null;
		byte[] REKey = null;
		TicketService ticketService = TicketService.getInstance();
		// isFirstEnter selects getTicketData; otherwise getTicketDataNoRetry is used.
		if (!isFirstEnter) {// 不是第一次进入
			ticket = ticketService.getTicketDataNoRetry(certID, false);
		} else {
			ticket = ticketService.getTicketData(certID, false);
		}
		if (ticket == null || ticket.length == 0) {// 获取秘钥失败
			// On 401 nothing is reported here. CEKey stays null, the cached-key step below is
			// skipped, and control goes straight to the retry loop.
			if (ticketService.getResponseResult() == 401) {
			} else {
				if (deleteRegCodeFile) {
					TicketService.deleteTicket(certID);
				}
				if (observer != null) {
					observer.handleError(ticketService.getResponseResult());
				}
				NLog.e(TAG, "can't get ticket");
				return null;
			}
		} else {
			// The server's no-order text arrives in place of ticket bytes and is treated as a
			// failure, not decrypted.
			if (ticketService.bytesCompare(ticket,
					DRMService.DRM_NO_ORDER_RELATION.getBytes())) {
				if (deleteRegCodeFile) {
					TicketService.deleteTicket(certID);
				}
				if (observer != null) {
					if (observer instanceof HttpDownloadQueue) {
						observer.handleError(DRMService.DRM_NO_ORDER_RELATION_ERROR_CODE);
					} else {
						observer.handleError(ticketService.getResponseResult());
					}
				}
				NLog.e(TAG, "can't get ticket ---- "
						+ DRMService.DRM_NO_ORDER_RELATION);
				return null;
			}
		}

		if (ticketService.getResponseResult() != 401) {
			// The cached .rk key is tried first. Only when it is absent is a registration code
			// requested, without forcing a refresh.
			REKey = readREKey(certID);
			if (REKey == null) {
				RegCodeService regCodeService = RegCodeService.getInstance();
				String regCode = regCodeService.getRegCode(observer, false);
				if (regCode == null || regCode.trim().length() == 0) {
					if (deleteRegCodeFile) {
						RegCodeService.deleteRegCodeFile();
					}
					NLog.e(TAG, "can't get regcode");
					return null;
				}
				REKey = makeREKey(regCode);
			}
			CEKey = decodeTicket(ticket, REKey);
		}
		// The loop makes at most two attempts, with retry at 0 and then 1. The first attempt asks
		// for a fresh registration code because getRegCodeAgain starts true.
		int retry = 0; // 最多重试2次
		boolean getRegCodeAgain = true; // 是否重新获取注册码
		while (CEKey == null || (CEKey != null && CEKey.equals(""))) {
			if (retry < 2) {
				NLog.v(TAG, "try to decode cekey, retry is " + retry);
				RegCodeService regCodeService = RegCodeService.getInstance();
				String regCode = regCodeService.getRegCode(observer,
						getRegCodeAgain);
				// A null registration code uses up an attempt without fetching a new ticket.
				if (regCode == null) {
					retry++;
					continue;
				}
				if (!isFirstEnter) {// 不是第一次进入
					ticket = ticketService.getTicketDataNoRetry(certID, false);
				} else {
					ticket = ticketService.getTicketData(certID, false);
				}
				// The next attempt asks for a fresh registration code only if this fetch gave no
				// ticket with a 401 result.
				if (ticket == null
						&& ticketService.getResponseResult() == 401) {
					getRegCodeAgain = true;
				} else {
					getRegCodeAgain = false;
				}
				// Decoding happens only when both the registration code and the ticket are
				// non-empty. Otherwise the attempt counts and CEKey is unchanged.
				if (regCode != null && ticket != null
						&& regCode.trim().length() != 0 && ticket.length != 0) {
					REKey = makeREKey(regCode);
					CEKey = decodeTicket(ticket, REKey);
				}
				retry++;
			} else {
				break;
			}
		}
		if (CEKey == null) {
			if (observer != null) {
				// Code 2 tells the observer that all attempts failed to decode a key.
				observer.handleError(2);
			}
			NLog.e(TAG, "decode ticket fail");
			return null;
		}
		// Storing the key lets the next readREKey succeed, so later calls skip registration-code
		// derivation. The ticket used is written to its file as well.
		saveREKey(REKey, certID);
		TicketService.writeTicketFile(certID, ticket);
		return CEKey;
	}

	/**
	 * 从本地获取CEkey，不进行联网获取
	 */
	public synchronized String getLocalCEKey(String certID) {
		NLog.d(TAG, "certID: " + certID + " userID: " + USER_ID);
		String CEKey = null;
		byte[] ticket = null;
		byte[] REKey = null;
		TicketService ticketService = TicketService.getInstance();

		ticket = ticketService.getLocalTicketData(certID);

		// There is no network fetch, retry or observer callback on this path, and nothing is
		// saved.
		if (ticket == null || ticket.length == 0) {// 获取秘钥失败
			NLog.e(TAG, "can't get ticket");
			return null;
		}

		REKey = readREKey(certID);
		if (REKey == null) {
			RegCodeService regCodeService = RegCodeService.getInstance();
			String regCode = regCodeService.getLocalRegCode();
			if (regCode == null || regCode.trim().length() == 0) {
				NLog.e(TAG, "can't get regcode");
				return null;
			}
			REKey = makeREKey(regCode);
		}
		CEKey = decodeTicket(ticket, REKey);
		NLog.e(TAG, "zxc getLocalCEKey found = " + (CEKey != null));
		return CEKey;
	}

	/**
	 * 还原CEKey：前16字节为IV，其余为密文
	 */
	private String decodeTicket(byte[] ticket, byte[] REKey) {
		String CEKey = null;
		if (ticket != null) {
			// The ticket must hold at least 16 bytes: the first 16 are the IV and the rest is
			// ciphertext. For example, a 48-byte ticket splits into a 16-byte IV and 32 bytes of
			// ciphertext.
			byte[] IV = new byte[16];
			System.arraycopy(ticket, 0, IV, 0, IV.length);

			byte[] EncKey = new byte[ticket.length - IV.length];
			System.arraycopy(ticket, IV.length, EncKey, 0, EncKey.length);

			try {
				byte[] decrypt = Algorithm.getInstance().decrypt(IV, REKey,
						EncKey);
				// The decrypted bytes are read with the platform default charset.
				String streamStr = new String(decrypt);
				int first = streamStr.indexOf("<KeyValue>");
				// The search starts at first + 11, one past the end of the 10-character open tag.
				// Example: "<KeyValue>abc</KeyValue>" gives first 0 and last 13, so substring(10,
				// 13) is "abc". If any step fails, null is returned.
				int last = streamStr.indexOf("</KeyValue>", first + 11);
				if (first != -1 && last > first) {
					CEKey = streamStr.substring(first + "<KeyValue>".length(),
							last);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return CEKey;
	}

}
