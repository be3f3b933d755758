/*
 * Fetches and caches DRM tickets, each stored as a file named by its certificate ID in the
 * credential directory. getTicketData and getTicketDataNoRetry set mCertID and read the cached
 * file, and when needed they send a ticket request through NetworkService with this object as the
 * HttpObserver. The reply arrives in response(), which stores the ticket bytes in mTicketData or
 * records a status in responseResult, and callers read both fields afterwards. These fields live
 * on the single shared instance, so one lookup's state stays visible to the next.
 */
package com.obletec.bplusc.drm;

import android.os.Looper;

import com.obletec.bplusc.drm.model.Request;
import com.obletec.bplusc.drm.model.Response;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.meb.observer.HttpObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

public class TicketService implements HttpObserver
{

    private final String TAG = "TicketService";

    private static TicketService ticketService;

    /**
     * Certificate ID of the current lookup; it names the ticket file and goes into the request
     * headers and the digest.
     */
    private String mCertID;

    private byte[] mTicketData;

    /**
     * Status of the last request: HTTP 401, a server result code, or one of 1, 2, 90, 91 and 104.
     * It is not cleared before a new request, so a value can carry over from an earlier one.
     */
    private int responseResult;

    private TicketService()
    {
        DRMService.makeDir();
    }

    /**
     * Deletes both the ticket file and the file of the same name with a ".rk" suffix.
     */
    public static void deleteTicket(String uri)
    {
        StringBuffer name = new StringBuffer(String.valueOf(DRMService.getCredictSubPath())).append(uri);
        File file = new File(name.toString());
        File file1 = new File(name.toString() + ".rk");
        try
        {
            if (file.exists())
            {
                file.delete();
            }
            if (file1.exists())
            {
                file1.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Concatenates sign and nonce as decimal text, then the client version, user ID, certificate
     * ID and app password, and encodes the result. For example, sign 2 and nonce -5 start the
     * string with "2-5".
     */
    private byte[] getContentReqDigest(int sign, int nonce)
    {
        StringBuffer buffer = new StringBuffer(String.valueOf(sign)).append(nonce)
                .append(BPlusCApp.getClientVersion())
                .append(ReaderPreferences.getUserID()).append(mCertID).append(BPlusCApp.getPassword());
        return Algorithm.getInstance().encode(buffer.toString().getBytes());
    }

    public static TicketService getInstance()
    {
        if (null == ticketService)
            ticketService = new TicketService();
        return ticketService;
    }

    /**
     * Reads the ticket file for mCertID into an array sized by the file length, falling back to
     * the old credential path and moving that file to the new location. It returns null when
     * neither file exists. A single read call fills the array, and realLen records how many bytes
     * that call returned.
     */
    private byte[] readTicketFile()
    {
        byte[] data = null;
        StringBuffer name = new StringBuffer(String.valueOf(DRMService.getCredictSubPath())).append(mCertID);
        File file = new File(name.toString());
        int realLen = 0;
        try
        {
            FileInputStream fin = null;
            if (file.exists())
            {
                data = new byte[(int) file.length()];
                fin = new FileInputStream(file);
                realLen = fin.read(data);
                fin.close();
            }
            else
            {
                String oldName = new StringBuilder(String.valueOf(PhysicalStorage.getOldCredictPath()))
                        .append("/").append(mCertID).toString();
                file = new File(oldName);
                if (file.exists())
                {
                    data = new byte[(int) file.length()];
                    fin = new FileInputStream(file);
                    realLen = fin.read(data);
                    fin.close();
                    file.renameTo(new File(name.toString()));
                }
                else
                {
                    return data;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        NLog.i(TAG, "getDrmData End data len is: " + data.length + " RealLen is : " + realLen);
        return data;

    }

    /**
     * The header array alternates names and values. v_sign goes both into the requesttype header
     * and into request.sign, which response() checks on status 2.
     */
    private void requestTicket(int v_sign)
    {
        StringBuffer address = new StringBuffer(
                BPlusCApp.getDrmServiceAddress()).append("/drmc/ticket");
        // The header and the digest must carry the same nonce, so it is drawn once here.
        int nonce = getNonce();
        String[] heads = {
                "requesttype", String.valueOf(v_sign),
                "Nonce", String.valueOf(nonce),
                "user-id", ReaderPreferences.getUserID(),
                "CID", mCertID,
                "ReqDigest", new String(getContentReqDigest(v_sign, nonce))
        };
        Request request = new Request(address.toString(), heads, this);
        request.sign = v_sign;
        NetworkService.getInstance().sendRequest(request);
    }

    /**
     * Overwrites the named ticket file with the given bytes, making the credential directory first
     * if it is missing; errors are only printed.
     */
    public static void writeTicketFile(String ticketName, byte[] ticket)
    {
        StringBuffer sb = new StringBuffer(String.valueOf(DRMService.getCredictSubPath())).append(ticketName);
        File file = new File(DRMService.getCredictSubPath());
        if (!file.exists())
        {
            file.mkdirs();
        }
        file = new File(sb.toString());
        try
        {
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(ticket);
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Compares byte by byte: it returns false when the lengths differ or at the first mismatch,
     * and true for equal arrays, two empty ones included. b1 must not be null.
     */
    public boolean bytesCompare(byte[] b1, byte[] b2)
    {
        boolean result = false;
        int len = b1.length;
        if (len == b2.length)
        {
            for (int i = 0; i < len; i++)
            {
                if (b1[i] != b2[i])
                    return result;
            }
            return true;
        }
        return result;
    }

    /**
     * Reads only the cached file, with no network request, and keeps the result in mTicketData.
     */
    public byte[] getLocalTicketData(String certID)
    {
        mCertID = certID;
        mTicketData = readTicketFile();
        return this.mTicketData;
    }

    public int getNonce()
    {
        SecureRandom secureRandom = new SecureRandom();
        // Any int can come back here, negative values included.
        return secureRandom.nextInt();
    }

    public int getResponseResult()
    {
        return this.responseResult;
    }

    /**
     * if no have ticket,will request server for it;
     */
    public byte[] getTicketData(String certID, boolean refresh)
    {
        // With refresh true it sends one request when online, then reads the file only if
        // mTicketData is still empty. With refresh false it reads the file, and if that yields
        // nothing it tries the network up to three times, waiting 4 s after the first failure and
        // 6 s after the second.
        mCertID = certID;
        if (refresh)
        {
            if (NetState.getInstance().isNetWorkConnected())
            {
                requestTicket(2);
            }
            // A non-empty mTicketData, whether just set by response() or left from an earlier
            // lookup, is returned without reading the file.
            if (mTicketData == null || mTicketData.length == 0)
            {
                mTicketData = readTicketFile();
            }
        }
        else
        {
            mTicketData = readTicketFile();
            if (mTicketData == null || mTicketData.length == 0)
            {
                NLog.d(TAG, "Request DRM Data");
                // On the main thread the method returns at once instead of sleeping in the retry
                // loop below.
                if (Thread.currentThread() == Looper.getMainLooper().getThread())
                {
                    return mTicketData;
                }
                int i = 0;
                // Each pass needs the network; when it is off, responseResult becomes 2 and the
                // loop stops. After a failed pass that recorded 401 the method returns null.
                // Otherwise the counter advances, so the first failure sleeps 4000 ms, the second
                // sleeps 6000 ms and the third ends the loop without sleeping.
                while (i < 3)
                {
                    if (!NetState.getInstance().isNetWorkConnected())
                    {
                        NLog.v(TAG, "net isnot connected , stop get ticket");
                        if (this.responseResult != 2)
                        {
                            this.responseResult = 2;
                        }
                        break;
                    }
                    requestTicket(2);
                    // This check sees a ticket only if response() has set mTicketData by the time
                    // requestTicket returns.
                    if (mTicketData == null || mTicketData.length == 0)
                    {
                        if (getResponseResult() == HttpURLConnection.HTTP_UNAUTHORIZED)
                        {
                            return null;
                        }
                    }
                    else
                    {
                        break;
                    }
                    i++;
                    try
                    {
                        if (i == 1)
                        {
                            NLog.v(TAG, "get ticket failed! will do the first retry after 4s!");
                            Thread.sleep(4000);
                        }
                        else if (i == 2)
                        {
                            NLog.v(TAG, "get ticket failed! will do the second retry after 6s!");
                            Thread.sleep(6000);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    if (this.responseResult != 2)
                    {
                        this.responseResult = 2;
                    }
                }
            }
        }
        return mTicketData;
    }

    /**
     * Works like getTicketData but makes a single network attempt, with no main-thread check and
     * no sleeping. With refresh false and no ticket found, it returns null when the last result
     * was 401 and otherwise sets responseResult to 2.
     */
    public byte[] getTicketDataNoRetry(String certID, boolean refresh)
    {
        mCertID = certID;
        if (refresh)
        {
            if (NetState.getInstance().isNetWorkConnected())
            {
                requestTicket(2);
            }
            if (mTicketData == null || mTicketData.length == 0)
            {
                mTicketData = readTicketFile();
            }
        }
        else
        {
            mTicketData = readTicketFile();
            if (mTicketData == null || mTicketData.length == 0)
            {
                NLog.d(TAG, "Request DRM Data");
                if (NetState.getInstance().isNetWorkConnected())
                {
                    requestTicket(2);
                }
                else
                {
                    NLog.v(TAG, "net isnot connected , stop get ticket");
                    if (this.responseResult != 2)
                    {
                        this.responseResult = 2;
                    }
                }
                if (mTicketData == null || mTicketData.length == 0)
                {
                    if (getResponseResult() == HttpURLConnection.HTTP_UNAUTHORIZED)
                    {
                        return null;
                    }
                    if (this.responseResult != 2)
                    {
                        this.responseResult = 2;
                    }
                }
            }
        }
        return mTicketData;
    }

    @Override
    public void response(Response response)
    {
        NLog.d(TAG, "response.status" + response.status);
        // A 401 reply is recorded as responseResult and its body is ignored.
        if (response.httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            this.responseResult = response.httpResponseCode;
        }
        else
        {
            switch (response.status)
            {
                // On status 0 or 1, a missing result code takes the body as the ticket without
                // touching responseResult. A zero code does the same and records 0.
                case 0:
                case 1:
                {
                    if (null == response.resultcode)
                    {
                        mTicketData = response.data;
                    }
                    else
                    {
                        this.responseResult = Integer.parseInt(response.resultcode);
                        if (Integer.parseInt(response.resultcode) == 0)
                        {

                            mTicketData = response.data;
                        }
                        else
                        {
                            // For result code 2, or a body equal to the order-relation message,
                            // mTicketData is set to that message's bytes, so callers get a
                            // non-empty array. Other non-zero codes leave mTicketData unchanged.
                            if (Integer.parseInt(response.resultcode) == 2
                                    || (response.data != null
                                    && bytesCompare(response.data,
                                    "Order Relation doesn't exist".getBytes())))
                            {
                                mTicketData = "Order Relation doesn't exist".getBytes();
                            }
                            NLog.d(TAG, "resultCode != 0: " + response.resultcode);
                        }
                    }
                }
                break;
                // Records 91 for sign 0 or 10 and 90 otherwise; ticket requests here use sign 2,
                // so they record 90.
                case 2:
                {
                    if (response.sign == 10 || response.sign == 0)
                    {
                        this.responseResult = 91;
                    }
                    else
                    {
                        this.responseResult = 90;
                    }
                }
                break;
                case 11:
                {
                    NLog.d(TAG, "HttpObserver.TIMEOUT");
                    // A timeout is recorded as 104, the same code RegCodeService reports for
                    // status 11.
                    this.responseResult = 104;
                }
                break;
                // Any other status records 1.
                default:
                    this.responseResult = 1;
            }
        }
    }
}
