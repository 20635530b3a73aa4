/*
 * Describes one gallery image as an immutable value. Being Serializable lets an array of them
 * travel in an Intent extra; ReleaseTeachRoundActivity reads its picks that way through
 * getSerializableExtra.
 */
package com.garvoto.net.teachers_round;

import java.io.Serializable;

/**图库中的一张图片*/
public class PickImgInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String path;
	private final String name;
	private final int size;

	public PickImgInfo(String id, String path, String name, int size) {
		this.id = id;
		this.path = path;
		this.name = name;
		this.size = size;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}
}
