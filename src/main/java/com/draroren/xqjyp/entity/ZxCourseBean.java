/*
 * Gson target for the courses to choose from: a "data" array of Course entries. Every Course field
 * is a String, including the start and end times, the status, the hasReg flag and maxLimit, so
 * comparing or parsing them to numbers is up to the caller. Course is Serializable so a single
 * entry can be put into an Intent or Bundle.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Courses to choose (Gson).
 */
public class ZxCourseBean {
	private List<Course> data;

	public List<Course> getData() {
		return data;
	}

	public void setData(List<Course> data) {
		this.data = data;
	}

	/** One course. */
	public static class Course implements Serializable {
		private String url;
		private String status;
		private String hasReg;
		private String courseid;
		private String courseClassId;
		private String className;
		private String starttime;
		private String endtime;
		/**
		 * A string, so using it as a count means parsing it and handling null or non-numeric text.
		 */
		private String maxLimit;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}


		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}


		/**
		 * This getter lacks the "get" prefix. Gson fills fields directly by reflection, so the
		 * name does not affect parsing.
		 */
		public String hasReg() {
			return hasReg;
		}

		public void setHasReg(String hasReg) {
			this.hasReg = hasReg;
		}


		public String getCourseid() {
			return courseid;
		}

		public void setCourseid(String courseid) {
			this.courseid = courseid;
		}


		public String getCourseClassId() {
			return courseClassId;
		}

		public void setCourseClassId(String courseClassId) {
			this.courseClassId = courseClassId;
		}


		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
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


		public String getMaxLimit() {
			return maxLimit;
		}

		public void setMaxLimit(String maxLimit) {
			this.maxLimit = maxLimit;
		}
	}
}
