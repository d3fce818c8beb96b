// Stand-in for the China Mobile music SDK: one billing choice of an order policy.
package com.cmsc.cmmusic.common.data;

import java.io.Serializable;

public class BizInfo implements Serializable {
	private final String bizCode;
	private final String bizType;
	private final String resource;
	private final String salePrice;

	public BizInfo(String bizCode, String bizType, String resource, String salePrice) {
		this.bizCode = bizCode;
		this.bizType = bizType;
		this.resource = resource;
		this.salePrice = salePrice;
	}

	public String getBizCode() {
		return bizCode;
	}

	/** 00 free, 20 monthly package, 11 single purchase, 30 member price. */
	public String getBizType() {
		return bizType;
	}

	/** The format code the views map to a quality. */
	public String getResource() {
		return resource;
	}

	/** In fen. */
	public String getSalePrice() {
		return salePrice;
	}
}
