/*
 * Holds one node of a chapter tree as plain mutable state: its title, class id, question count and
 * display flags, plus a list of child nodes that forms the tree below it. The flags are stored as
 * given and are not derived from the children list.
 */
package com.solnerel.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of the tree (a class row) with its child chapters and its state in the list.
 */
public class ChapterItem {
	private String title;
	private int classId;
	private int num;
	private boolean hasChildren;
	private boolean expanded;
	private boolean last;
	/**
	 * Starts as an empty list, so a new node can take children through getChildren().add without a
	 * setter call; setChildren replaces the list reference itself.
	 */
	private List<ChapterItem> children = new ArrayList<ChapterItem>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public List<ChapterItem> getChildren() {
		return children;
	}

	public void setChildren(List<ChapterItem> children) {
		this.children = children;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}
}
