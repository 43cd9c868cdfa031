/*
 * Wraps one result record as an ordered list of ValueItem pairs; getValue fetches a field by exact
 * key, and getBeyondString renders every field not named in an exclusion list.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultItem implements Serializable {

    private static final long serialVersionUID = -6542551925341314459L;
    private ArrayList<ValueItem> singleResult=null;
    
    public ResultItem() {
        singleResult=new ArrayList<ValueItem>();
    }

    public void addItem(ValueItem valueItem) {
        singleResult.add(valueItem);
    }

    public int getSize() {
        return singleResult.size();
    }

    public String getBeyondString(String[] keyString) {
        String result="";
        for (ValueItem valueItem : singleResult) {
            boolean excluded=false;
            for (String key : keyString) {
                if (valueItem.key.equals(key)) {
                    excluded=true;
                }
            }
            if (!excluded) {
                // Each kept field becomes key, a full-width colon, value and a newline; items A=1
                // and B=2 with {"A"} excluded yield "B：2\n".
                result=result+valueItem.key+"："+valueItem.value+"\n";
            }
        }
        return result;
    }

    public String getValue(String key) {
        for (ValueItem valueItem : singleResult) {
            if (valueItem.key.equals(key)) {
                return valueItem.value;
            }
        }
        // The first matching key wins; a missing key returns "" rather than null.
        return "";
    }

    public ArrayList<ValueItem> getArrayResult() {
        return singleResult;
    }

}
