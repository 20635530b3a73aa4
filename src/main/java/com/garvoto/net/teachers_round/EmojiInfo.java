/*
 * Pairs an emoji image resource id with its text, both public fields set by the constructor.
 */
package com.garvoto.net.teachers_round;

/**一个表情：图片资源 id 和表情文本，如 "[微笑]"*/
public class EmojiInfo {

	public int emojiId;
	public String emojiValueOne;

	public EmojiInfo(int emojiId, String emojiValueOne) {
		this.emojiId = emojiId;
		this.emojiValueOne = emojiValueOne;
	}
}
