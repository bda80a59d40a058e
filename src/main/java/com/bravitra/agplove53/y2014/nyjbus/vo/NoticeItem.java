/*
 * Read-only value for one notice row. The constructor takes all seven fields in declaration order,
 * and only getters read them back, so an item never changes after it is built. toString prints
 * every field.
 */
package com.bravitra.agplove53.y2014.nyjbus.vo;

/**
 * One row of the user DB notice table (UserDbHelper.selectNoticeList).
 */
public class NoticeItem {

	private int id;
	private String title;
	private String content;
	private String url;
	private String readYn;			// 읽음 여부 Y/N
	private String regSelectDate;
	private String regSelectTime;

	/**
	 * After id, every argument is a positional String, so swapping two of them, such as the date
	 * and the time, still compiles and silently mixes up the fields.
	 */
	public NoticeItem(int id, String title, String content, String url, String readYn, String regSelectDate, String regSelectTime) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.url = url;
		this.readYn = readYn;
		this.regSelectDate = regSelectDate;
		this.regSelectTime = regSelectTime;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getReadYn() {
		return readYn;
	}

	public String getRegSelectDate() {
		return regSelectDate;
	}

	public String getRegSelectTime() {
		return regSelectTime;
	}

	@Override
	public String toString() {
		return "NoticeItem [id=" + id + ", title=" + title + ", content=" + content
				+ ", url=" + url + ", readYn=" + readYn + ", regSelectDate="
				+ regSelectDate + ", regSelectTime=" + regSelectTime + "]";
	}
}
