/*
 * Holds one page of interface results plus paging counts kept as Strings, and derives total pages,
 * next and previous availability and an "n/total" label from them. Counts are parsed again on
 * every call, so non-numeric values throw NumberFormatException.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Page<T> implements Serializable {

    private static final long serialVersionUID = 353243794569327798L;
    private String resultMessage;// 接口返回的异常信息，如有意外或异常情况
    private String resultCount;// 接口返回的总的记录数
    /**
     * Starts as an empty list, so addItemResult works without setResult; getResult hands out this
     * same list.
     */
    private ArrayList<T> result = new ArrayList<T>();// 接口返回的信息
    private String pageSize;// 每页多少条
    private String pageNum;// 当前页码

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getResultCount() {
        return resultCount;
    }

    public void setResultCount(String resultCount) {
        this.resultCount = resultCount;
    }

    public ArrayList<T> getResult() {
        return result;
    }

    /**
     * 添加一条数据
     * 
     * @param item
     */
    public void addItemResult(T item) {
        result.add(item);
    }

    // 根据下标获取单条数据
    public T getItemResult(int index) {
        return result.get(index);
    }

    public void setResult(ArrayList<T> result) {
        this.result = result;
    }

    public String getPageNum() {
        return pageNum;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    // 计算总页数
    public String getTotalPageCount() {
        String totalPageCount;
        if (resultCount != null && pageSize != null) {
            int intresultCount = Integer.parseInt(resultCount);
            int intpageSize = Integer.parseInt(pageSize);
            // Ceiling division: 17 results at 8 per page give 16/8+1 = 3, 16 results give 15/8+1 =
            // 2, and 0 results give -1/8+1 = 1 because int division truncates toward zero.
            totalPageCount = String.valueOf((intresultCount - 1) / intpageSize + 1);
        } else {
            // Without both counts the total is reported as "0".
            totalPageCount = String.valueOf(0);
        }
        return totalPageCount;
    }

    /* 是否有下一页 */
    public boolean hasNextPage() {
        // A null or empty page number means no next page; otherwise page 2 of 3 returns true and
        // page 3 of 3 returns false.
        if (pageNum != null && !"".equals(pageNum)) {
            int intPageNum = Integer.parseInt(pageNum);
            int intTotalPageCount = Integer.parseInt(getTotalPageCount());
            if (intPageNum < intTotalPageCount) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /* 新版接口：结果列表、当前页码、是否有下一页 */
    public ArrayList<T> getResultList() {
        return result;
    }

    public int getPageIndex() {
        return Integer.parseInt(pageNum);
    }

    public boolean hasNext() {
        return hasNextPage();
    }

    /* 是否有前一页 */
    public boolean hasPreviousPage() {
        if (getPageNum() != null && !"".equals(getPageNum())) {
            int intPageNum = Integer.parseInt(getPageNum());
            // Only pages numbered 2 and up have a previous page.
            if (intPageNum > 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /* 获取页码的显示字符串 */
    public String getPageString() {
        StringBuilder sb = new StringBuilder();
        // A missing page number shows as 0, e.g. "0/0" before any counts are set, or "2/3" partway
        // through a list.
        sb.append(toZero(pageNum)).append("/").append(getTotalPageCount());
        return sb.toString();
    }

    private String toZero(String param) {

        return param == null ? "0" : param;
    }

}
