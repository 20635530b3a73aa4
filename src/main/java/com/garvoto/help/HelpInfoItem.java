/*
 * Holds one help entry's title and its HTML body as plain strings, both null until their setters
 * run.
 */
package com.garvoto.help;

/**一条帮助：标题和 HTML 内容*/
public class HelpInfoItem {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
