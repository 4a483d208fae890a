/*
 * Carries one exam row as mutable fields. Page_Topic.readQuestions fills it with userAnswer -1,
 * and QuestionFragment writes the user's choice back into the same object. The answer sheet and
 * the wrong-answer record then read it from there.
 */
package com.solnerel.data;

/**
 * A question of the exam table. answer and userAnswer hold 1..5 for A..E; a multiple choice
 * holds its letters as ascending digits (13 = A and C), and userAnswer is -1 until answered.
 */
public class Question {
	/**
	 * The row id that Page_Topic records in the wrong table when userAnswer differs from answer.
	 */
	private int id;
	private int quesId;
	private int mode;
	private String modeName;
	private String topQuestion;
	private String question;
	/**
	 * A value above 10 has two or more digits and marks a multiple choice. So 13 needs both A and
	 * C, and it counts as right only when userAnswer is exactly 13.
	 */
	private int answer;
	private int chapter;
	private String explan;
	private String optionA;
	private String optionB;
	private String optionC;
	private String optionD;
	private String optionE;
	private float score;
	private int userAnswer;
	/**
	 * Either -1, meaning no shared material, or the quesid of the exam row whose topquestion
	 * Page_Topic shows above this question.
	 */
	private int linkId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setQuesId(int quesId) {
		this.quesId = quesId;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	public void setTopQuestion(String topQuestion) {
		this.topQuestion = topQuestion;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public int getAnswer() {
		return answer;
	}

	public void setAnswer(int answer) {
		this.answer = answer;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public String getExplan() {
		return explan;
	}

	public void setExplan(String explan) {
		this.explan = explan;
	}

	public String getOptionA() {
		return optionA;
	}

	public void setOptionA(String optionA) {
		this.optionA = optionA;
	}

	public String getOptionB() {
		return optionB;
	}

	public void setOptionB(String optionB) {
		this.optionB = optionB;
	}

	public String getOptionC() {
		return optionC;
	}

	public void setOptionC(String optionC) {
		this.optionC = optionC;
	}

	public String getOptionD() {
		return optionD;
	}

	public void setOptionD(String optionD) {
		this.optionD = optionD;
	}

	public String getOptionE() {
		return optionE;
	}

	public void setOptionE(String optionE) {
		this.optionE = optionE;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(int userAnswer) {
		this.userAnswer = userAnswer;
	}

	public int getLinkId() {
		return linkId;
	}

	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}
}
