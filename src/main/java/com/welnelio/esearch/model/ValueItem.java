/*
 * One key/value pair from an interface reply; ResultItem keeps a list of these and looks values up
 * by exact key match.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 接口返回单条数据
 * 
 * 
 */
public class ValueItem implements Serializable {

    private static final long serialVersionUID = 3262778051733269106L;
    // 字段名称
    public String key;
    // 字段内容
    public String value;

    /**
     * Leaves key and value null until they are assigned.
     */
    public ValueItem() {
    }

    /**
     * @param key
     *            字段名称
     * @param value
     *            字段内容
     */
    public ValueItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

}
