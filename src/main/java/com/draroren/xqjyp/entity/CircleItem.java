/*
 * Serializable holder for one feed post, so a post can be written whole with Java serialization
 * together with its pictures, likes and comments. Comment and Like are non-static inner classes:
 * each instance keeps a hidden reference to its post, so one is created as post.new Comment(), and
 * serializing it also writes out the enclosing post. The class only stores values, and its counts,
 * flags and lists are never reconciled with each other.
 */
package com.draroren.xqjyp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post of a feed (notices, plans, diet, growth book, class album) with its pictures, likes and comments.
 */
public class CircleItem implements Serializable {
	private int id;
	private String picPath;
	/**
	 * comment_nums is stored on its own and is not the size of comment_list; neither setter
	 * updates the other.
	 */
	private int comment_nums;
	private String videoPath;
	/**
	 * A raw long; nothing here fixes its unit or time zone.
	 */
	private long addTime;
	private int diaryId;
	private String caption;
	private int childId;
	private int recordSortid;
	private int typeId;
	private int classId;
	private int userTyperid;
	private int userId;
	private int isBanji;
	/**
	 * cId is a separate int from classId; its accessors are getcId and setcId, with a lower-case
	 * c.
	 */
	private int cId;
	private String classPicPath;
	/**
	 * isDelete is an int, unlike the boolean delete flag in PictureBean.
	 */
	private int isDelete;
	private String avatar;
	private String userName;
	/**
	 * is_likes is an int kept apart from the boolean hasLikes, and nothing here derives either one
	 * from likes_list.
	 */
	private int is_likes;
	/**
	 * Declared as ArrayList rather than List, so setChildpic needs an ArrayList, and callers may
	 * use ArrayList methods on the result.
	 */
	private ArrayList<PictureBean> childpic;
	/**
	 * hasLikes and hasComments are stored flags, not computed from the lists, so they can disagree
	 * with likes_list and comment_list unless both are set together.
	 */
	private boolean hasLikes;
	private List<Like> likes_list;
	private boolean hasComments;
	/**
	 * Null until set, so an empty list and a missing list are different states here.
	 */
	private List<Comment> comment_list;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}


	public int getComment_nums() {
		return comment_nums;
	}

	public void setComment_nums(int comment_nums) {
		this.comment_nums = comment_nums;
	}


	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}


	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}


	public int getDiaryId() {
		return diaryId;
	}

	public void setDiaryId(int diaryId) {
		this.diaryId = diaryId;
	}


	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}


	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}


	public int getRecordSortid() {
		return recordSortid;
	}

	public void setRecordSortid(int recordSortid) {
		this.recordSortid = recordSortid;
	}


	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}


	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}


	public int getUserTyperid() {
		return userTyperid;
	}

	public void setUserTyperid(int userTyperid) {
		this.userTyperid = userTyperid;
	}


	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}


	public int getIsBanji() {
		return isBanji;
	}

	public void setIsBanji(int isBanji) {
		this.isBanji = isBanji;
	}


	public int getcId() {
		return cId;
	}

	public void setcId(int cId) {
		this.cId = cId;
	}


	public String getClassPicPath() {
		return classPicPath;
	}

	public void setClassPicPath(String classPicPath) {
		this.classPicPath = classPicPath;
	}


	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}


	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}


	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}


	public int getIs_likes() {
		return is_likes;
	}

	public void setIs_likes(int is_likes) {
		this.is_likes = is_likes;
	}


	public ArrayList<PictureBean> getChildpic() {
		return childpic;
	}

	public void setChildpic(ArrayList<PictureBean> childpic) {
		this.childpic = childpic;
	}


	public boolean isHasLikes() {
		return hasLikes;
	}

	public void setHasLikes(boolean hasLikes) {
		this.hasLikes = hasLikes;
	}


	public List<Like> getLikes_list() {
		return likes_list;
	}

	public void setLikes_list(List<Like> likes_list) {
		this.likes_list = likes_list;
	}


	public boolean isHasComments() {
		return hasComments;
	}

	public void setHasComments(boolean hasComments) {
		this.hasComments = hasComments;
	}


	public List<Comment> getComment_list() {
		return comment_list;
	}

	public void setComment_list(List<Comment> comment_list) {
		this.comment_list = comment_list;
	}

	/** A comment on the post. */
	public class Comment implements Serializable {
		/**
		 * id and commentid are two separate ints; this type is distinct from the top-level entity
		 * Comment.
		 */
		private int id;
		private int commentid;
		private String content;
		private String username;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}


		public int getCommentid() {
			return commentid;
		}

		public void setCommentid(int commentid) {
			this.commentid = commentid;
		}


		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}


		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}

	/** A like of the post. */
	public class Like implements Serializable {
		/**
		 * likes_type is an int with no range checked here; likesid and userid are separate ids.
		 */
		private int likesid;
		private int likes_type;
		private String username;
		private int userid;

		public int getLikesid() {
			return likesid;
		}

		public void setLikesid(int likesid) {
			this.likesid = likesid;
		}


		public int getLikes_type() {
			return likes_type;
		}

		public void setLikes_type(int likes_type) {
			this.likes_type = likes_type;
		}


		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}


		public int getUserid() {
			return userid;
		}

		public void setUserid(int userid) {
			this.userid = userid;
		}
	}
}
