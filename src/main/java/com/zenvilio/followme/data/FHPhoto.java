/*
 * A plain serializable bean holding one photo record as eight string fields (id, tranflag, tranid,
 * remark, sendflag, taketime, fileName, fangxiang), each with a getter and setter and no
 * validation or conversion.
 */
package com.zenvilio.followme.data;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written out as a whole, so any field added here must
 * itself be serializable.
 */
public class FHPhoto implements Serializable {
	private String id;

	private String tranflag;

	private String tranid;

	private String remark;

	private String sendflag;

	/**
	 * The time is kept as text exactly as the caller supplies it; no format is enforced here.
	 */
	private String taketime;

	private String fileName;

	private String fangxiang;

	public String getFangxiang() {
		return fangxiang;
	}

	public void setFangxiang(String fangxiang) {
		this.fangxiang = fangxiang;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTranflag() {
		return tranflag;
	}

	public void setTranflag(String tranflag) {
		this.tranflag = tranflag;
	}

	public String getTranid() {
		return tranid;
	}

	public void setTranid(String tranid) {
		this.tranid = tranid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSendflag() {
		return sendflag;
	}

	public void setSendflag(String sendflag) {
		this.sendflag = sendflag;
	}

	public String getTaketime() {
		return taketime;
	}

	public void setTaketime(String taketime) {
		this.taketime = taketime;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
