package com.pelrorel.push.model;

public final class PushInfo {
	private String type;
	private String title;
	private String content;
	private String iconLink;
	private String websiteLink;
	private String downloadLink;
	private String advice;
	private int nextPush;

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final String getIconLink() {
		return iconLink;
	}

	public final void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public final String getWebsiteLink() {
		return websiteLink;
	}

	public final void setWebsiteLink(String websiteLink) {
		this.websiteLink = websiteLink;
	}

	public final String getDownloadLink() {
		return downloadLink;
	}

	public final void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public final String getAdvice() {
		return advice;
	}

	public final void setAdvice(String advice) {
		this.advice = advice;
	}

	public final int getNextPush() {
		return nextPush;
	}

	public final void setNextPush(int nextPush) {
		this.nextPush = nextPush;
	}

	@Override
	public final String toString() {
		return "PushInfo [type=" + type + ", title=" + title + ", content="
				+ content + ", iconLink=" + iconLink + ", websiteLink="
				+ websiteLink + ", downloadLink=" + downloadLink + ", advice="
				+ advice + ", nextPush=" + nextPush + "]";
	}
}
