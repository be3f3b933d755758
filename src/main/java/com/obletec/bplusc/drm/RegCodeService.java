/*
 * Obtains and caches a registration code for the DRM client, kept as a file named "regcode" in the
 * credential directory given by DRMService. getRegCode reads that file and, depending on the
 * refresh flag and the network state, sends an authenticate request through NetworkService with
 * this object as the HttpObserver. The reply comes back in response(), which checks the returned
 * code against its digest in decodeRegCode and writes it to the file. Errors go to the DrmObserver
 * in mebOb as numeric codes, and because one instance is shared through getInstance, mebOb holds
 * whichever observer the latest getRegCode call passed in.
 */
package com.obletec.bplusc.drm;

import com.obletec.bplusc.drm.model.Request;
import com.obletec.bplusc.drm.model.Response;
import com.obletec.bplusc.httpservice.netstate.NetState;
import com.obletec.bplusc.meb.observer.DrmObserver;
import com.obletec.bplusc.meb.observer.HttpObserver;
import com.obletec.bplusc.preferences.ReaderPreferences;
import com.obletec.bplusc.util.BPlusCApp;
import com.obletec.bplusc.util.NLog;
import com.obletec.bplusc.util.PhysicalStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RegCodeService implements HttpObserver
{

    private final String TAG = "RegCodeService";

    private static final int MAX_BUFFER_SIZE = 4096;

    /**
     * Receives error codes; it is replaced on every getRegCode call and nulled by clear(), so each
     * use checks it for null first.
     */
    private DrmObserver mebOb;

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static RegCodeService regCodeService;

    private RegCodeService()
    {
        // DRMService.makeDir runs once, when the shared instance is first built.
        DRMService.makeDir();
    }

    /**
     * Detaches the observer but keeps the instance, so later callbacks report nothing until
     * getRegCode supplies a new observer.
     */
    public static void clear()
    {
        if (null != regCodeService)
        {
            regCodeService.mebOb = null;
        }
    }

    /**
     * Takes the two headers that requestRegCode asked for, the code first and the digest second.
     * The code is accepted only when encoding the code followed by the app password gives the
     * digest string. Otherwise it reports 92, or 90 when fewer than two headers came back, and
     * returns null.
     */
    private String decodeRegCode(Response response)
    {
        if (null == response.backHeads || response.backHeads.length < 2)
        {
            if (null != mebOb)
            {
                mebOb.handleError(90);
            }
            return null;
        }
        String regCode = response.backHeads[0];
        String rspDigest = response.backHeads[1];
        // For example, a code "ABC" with password "P" is accepted when Algorithm's encoding of the
        // bytes of "ABCP", turned into a String, equals the second header.
        StringBuffer sb = new StringBuffer(regCode).append(BPlusCApp.getPassword());
        byte[] temp = Algorithm.getInstance().encode(sb.toString().getBytes());
        if (new String(temp).equals(rspDigest))
        {
            return regCode;
        }
        if (null != mebOb)
        {
            mebOb.handleError(92);
        }
        return null;
    }

    /**
     * Removes only the file in the credential directory, so a file left at the MEB path can still
     * be picked up and moved by readRegCodeFile afterwards.
     */
    public static void deleteRegCodeFile()
    {
        StringBuffer sb = new StringBuffer(String.valueOf(DRMService.getCredictSubPath())).append("regcode");
        File f = new File(sb.toString());
        try
        {
            if (f.exists())
                f.delete();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static RegCodeService getInstance()
    {
        if (null == regCodeService)
        {
            regCodeService = new RegCodeService();
        }
        return regCodeService;
    }

    /**
     * Returns the whole file content as a string, read in chunks of up to 4096 bytes. When the
     * file is missing from the credential directory but exists under the MEB path, it reads that
     * one and moves it to the new location. When neither exists it returns null, and a failure to
     * open returns an empty string instead.
     */
    private String readRegCodeFile()
    {
        NLog.d(TAG, "getRegCode Begin");
        StringBuffer name = new StringBuffer(String.valueOf(DRMService.getCredictSubPath())).append("regcode");
        byte[] b = new byte[MAX_BUFFER_SIZE];
        File file = new File(name.toString());
        StringBuffer s = new StringBuffer();
        try
        {
            FileInputStream fin = null;
            int len = 0;
            if (file.exists())
            {
                fin = new FileInputStream(file);
            }
            else
            {
                String oldName = new StringBuilder(String.valueOf(PhysicalStorage.getMebPath())).append("regcode")
                        .toString();
                file = new File(oldName);
                if (file.exists())
                {
                    fin = new FileInputStream(file);
                    // Moves the file from the MEB path so that later reads find it under the
                    // credential directory.
                    file.renameTo(new File(name.toString()));
                }
                else
                {
                    return null;
                }
            }
            // Ends once read returns -1 at end of stream; only chunks with a positive length are
            // appended.
            while (len >= 0)
            {
                try
                {
                    len = fin.read(b);
                    if (len > 0)
                    {
                        s.append(new String(b, 0, len));
                    }
                }
                catch (Exception e)
                {
                }
            }
            fin.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return s.toString();
    }

    /**
     * Sends the ReqDigest from getRegReqDigest and asks for the RegCode and RspDigest reply
     * headers in that order, which is the order decodeRegCode indexes them. A sign of 0 makes
     * response() report 91 rather than 90 on status 2.
     */
    private void requestRegCode()
    {
        String requestRegCode = new String(getRegReqDigest());
        StringBuffer address = new StringBuffer(BPlusCApp.getDrmServiceAddress())
                .append("/drmc/authenticate");
        String[] heads = { "ReqDigest", requestRegCode, "x-obletec-msisdn", "hyuid_100000000162" };
        Request request = new Request(address.toString(), heads, this);
        request.sign = 0;
        request.needbackHeads = new String[] {"RegCode", "RspDigest"};
        NetworkService.getInstance().sendRequest(request);
    }

    /**
     * Replaces any existing file with the code's bytes, creating the credential directory first if
     * needed. Errors are only printed, so the caller is not told about a failed write.
     */
    private void writeRegCodeFile(String regCode)
    {
        StringBuffer sb = new StringBuffer(String.valueOf(DRMService.getCredictSubPath())).append("regcode");
        File file = new File(sb.toString());
        try
        {
            File file2 = new File(DRMService.getCredictSubPath());
            if (!file2.exists())
            {
                file2.mkdirs();
            }
            if (file.exists())
            {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(regCode.getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getLocalRegCode()
    {
        return readRegCodeFile();
    }

    /**
     * Stores mo as the error observer. With refresh true it sends a request when online, then
     * reads the file and reports 92 if the result is null or shorter than 12 characters. With
     * refresh false it reads first and requests only when the cached code is missing or short,
     * reporting 92 when offline. The value returned is whatever the file holds at the time of the
     * read.
     */
    public String getRegCode(DrmObserver mo, boolean refresh)
    {
        mebOb = mo;
        String regCode = null;
        if (refresh)
        {
            if (NetState.getInstance().isNetWorkConnected())
            {
                requestRegCode();
            }
            regCode = readRegCodeFile();
            // Twelve characters is the shortest code this class accepts; an 11-character file, for
            // example, counts as missing.
            if (null == regCode || regCode.length() < 12)
            {
                if (null != mebOb)
                {
                    mebOb.handleError(92);
                }
            }
        }
        else
        {
            regCode = readRegCodeFile();
            if (null == regCode || regCode.length() < 12)
            {
                if (NetState.getInstance().isNetWorkConnected())
                {
                    requestRegCode();
                    regCode = readRegCodeFile();
                }
                else
                {
                    if (null != mebOb)
                    {
                        mebOb.handleError(92);
                    }
                }
            }
        }
        return regCode;
    }

    /**
     * The encoding of the client version, user ID and app password, concatenated in that order.
     */
    public byte[] getRegReqDigest()
    {
        StringBuffer buffer = new StringBuffer(BPlusCApp.getClientVersion())
                .append(ReaderPreferences.getUserID()).append(
                        BPlusCApp.getPassword());
        return Algorithm.getInstance().encode(buffer.toString().getBytes());
    }

    @Override
    public void response(Response response)
    {
        switch (response.status)
        {
        case 1: {
            // Status 1 with a missing or zero result code counts as success. A non-zero code is
            // passed to the observer as the error number itself, and a non-numeric code makes
            // parseInt throw out of this callback.
            if (null == response.resultcode
                    || Integer.parseInt(response.resultcode) == 0)
            {// 成功
                String regCode = decodeRegCode(response);
                if (null != regCode)
                {
                    writeRegCodeFile(regCode);
                }
            }
            else
            {
                if (null != mebOb)
                {
                    mebOb.handleError(Integer.parseInt(response.resultcode));
                }
                return;
            }
        }
            break;
        // Status 2 maps to 91 when the request's sign is 0 or 10, and this class sends 0; any
        // other sign maps to 90.
        case 2: {
            if (response.sign == 10 || response.sign == 0)
            {
                if (null != mebOb)
                    mebOb.handleError(91);
            }
            else
            {
                if (null != mebOb)
                {
                    mebOb.handleError(90);
                }
            }
        }
            break;
        case 11: {
            // network timed out, notify the observer
            NLog.d(TAG, "HttpObserver.TIMEOUT");
            if (null != mebOb)
            {
                mebOb.handleError(104);
            }
        }
            break;
        
        // Any status not handled above is reported as error 1.
        default:
            if (null != mebOb)
            {
                mebOb.handleError(1);
            }
        }
    }
}
