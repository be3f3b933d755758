/*
 * Same shape as ContentParam: a name and value pair set in the constructor and read through
 * getters, with no setters.
 */
package com.obletec.bplusc.httpservice.block;

public class Parameter {
    protected String mStr_name = null;
    protected String mStr_value = null;
    
    public Parameter(String str_name, String str_value){
        mStr_name = str_name;
        mStr_value = str_value;
    }
    public String getName(){
        return mStr_name;
    }
    public String getValue(){
        return mStr_value;
    }
}
