package com.obletec.bplusc.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.obletec.sdk.SDKProperties;
import com.obletec.sdk.exception.InitErrorException;
import com.obletec.sdk.exception.PermissionErrorException;

import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * SDK util class
 * 
 */
public class ObleTecUtils
{

    /**
     * Check the required permissions, throws if any permission is missing
     * 
     * @param context
     * @throws PermissionErrorException
     */
    @SneakyThrows
    public static void checkAllPermission(Context context)
    {

        // check permission for sms
        if (context.checkCallingOrSelfPermission("android.permission.SEND_SMS") != PackageManager.PERMISSION_GRANTED)
        {
            throw new PermissionErrorException(547,
                    "NO_SEND_SMS_PERMISSION");
        }

        // check permission for network
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
        {
            throw new PermissionErrorException(550,
                    "NO_INTERNET_PERMISSION");
        }

        // check permission for phone
        if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
        {
            throw new PermissionErrorException(548,
                    "NO_READ_PHONE_STATE_PERMISSION");
        }

        // check permission for network state
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
        {
            throw new PermissionErrorException(549,
                    "NO_ACCESS_NETWORK_STATE_PERMISSION");
        }

    }

    /**
     * Check any field in SDKProperties is empty, throws if so
     * 
     * @param properties
     * @throws InitErrorException
     */
    public static void checkAnyPropertyIsEmpty(SDKProperties properties) throws InitErrorException
    {
        // All four fields must be non-empty; each failure uses code 1571 with its own message.
        if (TextUtils.isEmpty(properties.getClientID()))
            throw new InitErrorException(1571, "client id can not be empty");

        if (TextUtils.isEmpty(properties.getClientSecret()))
            throw new InitErrorException(1571, "client secret can not be empty");

        if (TextUtils.isEmpty(properties.getRedirectUri()))
            throw new InitErrorException(1571, "redirect uri can not be empty");

        if (TextUtils.isEmpty(properties.getChannelCode()))
            throw new InitErrorException(1571, "channel code can not be empty");
    }

    /**
     * Check the input is Numeric
     * 
     * @param str
     */
    public static boolean isNumeric(String str)
    {
        // The pattern allows zero digits, so an empty string counts as numeric; a null argument
        // throws.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
