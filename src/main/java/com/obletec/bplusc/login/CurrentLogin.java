/*
 * Holds a static shared instance whose account string callers read; nothing here assigns either.
 */
package com.obletec.bplusc.login;

public class CurrentLogin {
    public static CurrentLogin instance;
    public String account;

    public static CurrentLogin getInstance() {
        return instance;
    }

    public String getAccount() {
        return account;
    }
}
