/*
 * Feeds a grid with one cell per entry of a question list it shares with its caller. A redraw
 * therefore picks up answers set on those Question objects since the last one.
 */
package com.solnerel.kaoshi.gwy;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnerel.data.Question;

import java.util.List;

/**
 * The answer sheet: one cell per question with its number; answered questions are filled.
 */
public class ExamGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<Question> questions;

	public ExamGridAdapter(Context context, List<Question> questions) {
		this.context = context;
		this.questions = questions;
	}

	public int getCount() {
		return questions.size();
	}

	public Object getItem(int position) {
		return questions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused as is, and only its text and colours are reset below; a new
		// one gets centring and padding once.
		TextView cell = (TextView) view;
		if (cell == null) {
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(0, 12, 0, 12);
		}
		cell.setText(String.valueOf(position + 1));
		// -1 is the unanswered mark that readQuestions sets, so any stored choice, single or
		// multiple, fills the cell.
		boolean answered = questions.get(position).getUserAnswer() != -1;
		cell.setBackgroundColor(answered ? Color.parseColor("#00a1e0") : Color.parseColor("#eeeeee"));
		cell.setTextColor(answered ? Color.WHITE : Color.parseColor("#222222"));
		return cell;
	}
}
