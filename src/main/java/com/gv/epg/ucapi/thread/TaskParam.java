/*
 * Collects request parameters as two parallel lists of names and values in insertion order, and
 * copies them onto a PostMethod as form parameters.
 */
package com.gv.epg.ucapi.thread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 任务请求参数基类
 * 
 */
public class TaskParam implements Serializable {
    
    private static final long serialVersionUID = -7909336277090214805L;

    private List<String> paramNames = new ArrayList<String>();
    
    private List<String> paramValues = new ArrayList<String>();

    public void set(String name, String value) {
        // Null names or values are dropped, which keeps both lists the same length.
        if(name == null || value == null) return ;
        paramNames.add(name);
        paramValues.add(value);
    }
    
    public void set(String name, Integer value){
        String v = (value==null)?null:String.valueOf(value);
        this.set(name, v);
    }

    public void setParam(PostMethod post){
        int size = paramNames.size();
        for(int i=0; i<size; i++){
            String name = paramNames.get(i);
            String value = paramValues.get(i);
            if(name != null && value != null){
                // setParameter replaces an earlier value of the same name, so with duplicate names
                // the last one added is sent.
                post.setParameter(name, value);
            }
        }
    }
    
    public String get(String key) {
        int len = paramNames.size();
        for (int i = 0; i < len; i++) {
            // Returns the first value added under key; key must not be null.
            if (key.equals(paramNames.get(i))) {
                return paramValues.get(i);
            }
        }
        return null;
    }
}
