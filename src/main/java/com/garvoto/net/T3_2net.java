/*
 * Holds the lesson records of one order, each record a nested holder of strings. getLists gives an
 * empty array in place of a missing list.
 */
package com.garvoto.net;

/**一个订单的上课记录*/
public class T3_2net {

	private Record[] lists;

	public Record[] getLists() {
		// Returns a fresh empty array on each call while the list is unset, which lets
		// Class_adapter take its length and index it directly.
		return lists == null ? new Record[0] : lists;
	}

	public void setLists(Record[] lists) {
		this.lists = lists;
	}

	/**一次课：第几次、起止时间、课时、内容，status 为 "1" 时家长已确认*/
	public static class Record {
		/**
		 * Class_adapter shows this as the lesson count in the 第…次课 heading.
		 */
		private String num;
		private String starttime;
		private String endtime;
		private String hours;
		private String content;
		private String status;

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getStarttime() {
			return starttime;
		}

		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}

		public String getEndtime() {
			return endtime;
		}

		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}

		public String getHours() {
			return hours;
		}

		public void setHours(String hours) {
			this.hours = hours;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
