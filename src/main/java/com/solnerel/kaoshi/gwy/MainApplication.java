/*
 * Keeps one process-wide instance, reachable through getInstance once onCreate has run. It also
 * holds the question list that the practice pages hand to their fragments by reference rather than
 * through arguments.
 */
package com.solnerel.kaoshi.gwy;

import android.app.Activity;
import android.app.Application;

import com.solnerel.data.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the open activities and the question list that the question pages
 * (QuestionFragment) show.
 */
public class MainApplication extends Application {
	private static MainApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private List<Question> questions = new ArrayList<Question>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public List<Question> getQuestions() {
		return questions;
	}

	/**
	 * Replaces the reference, so the caller's list is the one that fragments then read and change.
	 */
	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
