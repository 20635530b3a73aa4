/*
 * Holds one post of the post list, with all counts and times as strings except praise_status.
 * TeachersRoundItemDetailInfo extends it with replies, so any field added here also appears in the
 * detail form.
 */
package com.garvoto.net.teachers_round;

import java.util.ArrayList;
import java.util.List;

/**家吧列表中的一条帖子*/
public class TeachersRoundItemInfo {

	private String id;
	private String photo;
	private String nickname;
	private String sex;
	private String schoolname;
	private String content;
	private String time;
	/**分页用的时间戳*/
	private String more_time;
	/**回复数*/
	private String count;
	/**点赞数*/
	private String praise;
	/**大于 0 表示自己已点赞*/
	private int praise_status;
	/**
	 * Stored as an ArrayList because the setter demands one, while getImgs hands back the same
	 * object typed as List. Neither method makes a copy.
	 */
	private ArrayList<String> imgs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMore_time() {
		return more_time;
	}

	public void setMore_time(String more_time) {
		this.more_time = more_time;
	}

	/**
	 * Count and praise both come back as text, so any arithmetic on them needs parsing first.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public int getPraise_status() {
		return praise_status;
	}

	public void setPraise_status(int praise_status) {
		this.praise_status = praise_status;
	}

	/**
	 * Returns null, not an empty list, when no images were set.
	 */
	public List<String> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<String> imgs) {
		this.imgs = imgs;
	}
}
