/*
 * Plain holder for an interface name, its parameters and a return code; all three are public
 * mutable strings set by the constructor.
 */
package com.obletec.bplusc.util;

public class InterfaceInfo { 
    
    public String  mInterfaceName;
    public String  mInterfaceParams;
    public String  mRetCode;

    
    public InterfaceInfo(String interfaceName, String interfaceParams, String retCode) {
        mInterfaceName = interfaceName;
        mInterfaceParams = interfaceParams;
        mRetCode = retCode;
    }
}
