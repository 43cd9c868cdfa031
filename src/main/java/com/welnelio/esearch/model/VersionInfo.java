/*
 * Serializable holder for an upgrade check reply; every field, flags included, is kept as a
 * String, so callers must parse them.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 版本升级接口返回结构
 *
 */
public class VersionInfo implements Serializable{

	private static final long serialVersionUID = -5043626425846398459L;
    public Serializable result;//是否有更新：旧版 "enable"/"disable"，新版 Boolean
    public String version;//最新版本号
    public String desc;//版本描述
    public String path;//最新版本URL
    public String isoptional;//是否可选更新 
}
