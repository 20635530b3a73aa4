/*
 * Inherits all of a post's fields and adds the reply list, which is null until set.
 */
package com.garvoto.net.teachers_round;

import java.util.List;

/**帖子详情：帖子本身和第一页回复*/
public class TeachersRoundItemDetailInfo extends TeachersRoundItemInfo {

	private List<ReplierInfo> visit_list;

	public List<ReplierInfo> getVisit_list() {
		return visit_list;
	}

	public void setVisit_list(List<ReplierInfo> visit_list) {
		this.visit_list = visit_list;
	}
}
