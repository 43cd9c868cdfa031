/*
 * Holds one job posting as thirteen string fields, so pay, head count and release time stay
 * exactly as received and need parsing before any numeric use. RecruitAdapter shows job, release
 * time, pay and company name in the list, and the remaining fields hold the rest of the posting.
 * It is Serializable with a fixed serialVersionUID, so a posting can be handed whole to another
 * screen.
 */
package com.welnelio.esearch.model;

import java.io.Serializable;

/**
 * 招聘信息
 */
public class RecruitModel implements Serializable {
	private static final long serialVersionUID = -1708263314052748637L;

	private String id;// 编号
	private String job;// 职位
	private String jobDescription;// 职位描述
	private String releaseTime;// 发布时间
	private String pay;// 薪资
	private String companyName;// 公司名称
	private String add;// 公司地址
	private String workPlace;// 工作地点
	/**
	 * Kept as text, so a count such as "5" has to be parsed before any arithmetic.
	 */
	private String recruitNum;// 招聘人数
	private String education;// 学历
	private String generalities;// 概况
	private String phone;// 电话
	private String pic;// 图片

	public void setId(String id) {
		this.id = id;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getJobDescription() {
		return jobDescription;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getRecruitNum() {
		return recruitNum;
	}

	public void setRecruitNum(String recruitNum) {
		this.recruitNum = recruitNum;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public void setGeneralities(String generalities) {
		this.generalities = generalities;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
