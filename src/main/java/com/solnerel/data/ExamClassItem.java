package com.solnerel.data;

/**
 * A row of a plain list: a past paper (zhenticlass) or an area, by name, id and question count.
 */
public class ExamClassItem {
	private String name;
	private int id;
	private int num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
