package com.solnerel.kaoshi.gwy;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnerel.data.Question;

/**
 * One question of MainApplication.getQuestions(): its type, text and the options that are not
 * empty, in AppDatabase.fontSize and the night or day colours. In the mock exam a single choice
 * moves on through Page_Exam3.sendDelayedNext; in practice (Page_Topic) an answer, or a
 * multiple choice's confirm, shows the result at once. Submitted pages are read-only and show
 * the right answer and the explanation.
 */
public class QuestionFragment extends Fragment {
	static final String LETTERS = "ABCDE";
	static final int[] OPTION_IDS = { R.id.qa, R.id.qb, R.id.qc, R.id.qd, R.id.qe };
	int position;
	boolean submitted;
	/** Set in practice once the answer is given, so the page shows its result. */
	boolean checked;
	View rootView;

	public static QuestionFragment newInstance(int position, boolean submitted) {
		QuestionFragment fragment = new QuestionFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("submitted", submitted);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		position = getArguments().getInt("position");
		submitted = getArguments().getBoolean("submitted");
		// FragmentPagerAdapter re-attaches a page it has made before rather than asking getItem
		// again, so a page made before the exam's submit learns of it here.
		if (getActivity() instanceof Page_Exam3)
			submitted |= ((Page_Exam3) getActivity()).submitted;
		rootView = inflater.inflate(R.layout.fragment_question, container, false);
		rootView.findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (question().getUserAnswer() != -1)
					check();
			}
		});
		for (int i = 0; i < OPTION_IDS.length; i++) {
			final int choice = i + 1;
			rootView.findViewById(OPTION_IDS[i]).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					choose(choice);
				}
			});
		}
		bind();
		return rootView;
	}

	Question question() {
		return MainApplication.getInstance().getQuestions().get(position);
	}

	static boolean isMultiple(Question q) {
		return q.getAnswer() > 10;
	}

	/** Letter c (1..5) taken or dropped from an answer in ascending digits: 13 and 2 give 123. */
	static int toggle(int answer, int c) {
		String digits = answer == -1 ? "" : String.valueOf(answer);
		StringBuilder result = new StringBuilder();
		for (int d = 1; d <= 5; d++) {
			boolean has = digits.indexOf('0' + d) >= 0;
			if (has != (d == c))
				result.append(d);
		}
		return result.length() == 0 ? -1 : Integer.parseInt(result.toString());
	}

	/** The letters of an answer: 13 gives "AC", -1 gives "". */
	static String letters(int answer) {
		StringBuilder result = new StringBuilder();
		if (answer > 0)
			for (char d : String.valueOf(answer).toCharArray())
				result.append(LETTERS.charAt(d - '1'));
		return result.toString();
	}

	void choose(int choice) {
		if (submitted || checked)
			return;
		Question q = question();
		if (isMultiple(q)) {
			q.setUserAnswer(toggle(q.getUserAnswer(), choice));
			bind();
			return;
		}
		q.setUserAnswer(choice);
		if (getActivity() instanceof Page_Exam3) {
			bind();
			((Page_Exam3) getActivity()).sendDelayedNext();
		} else {
			check();
		}
	}

	void check() {
		checked = true;
		bind();
		((Page_Topic) getActivity()).onAnswered(position);
	}

	void bind() {
		Question q = question();
		boolean night = AppDatabase.nightMode;
		int textColor = getResources().getColor(night ? R.color.text_page_night : R.color.text_page_sunny);
		rootView.setBackgroundColor(getResources().getColor(night ? R.color.bg_page_night : R.color.bg_page_sunny));
		boolean reveal = submitted || checked;
		String chosen = letters(q.getUserAnswer());
		String right = letters(q.getAnswer());

		TextView type = (TextView) rootView.findViewById(R.id.type);
		type.setText(q.getModeName());
		TextView text = (TextView) rootView.findViewById(R.id.question);
		text.setText(Html.fromHtml((position + 1) + ". " + q.getQuestion()));
		text.setTextSize(AppDatabase.fontSize);
		text.setTextColor(textColor);

		String[] options = { q.getOptionA(), q.getOptionB(), q.getOptionC(), q.getOptionD(), q.getOptionE() };
		for (int i = 0; i < OPTION_IDS.length; i++) {
			TextView option = (TextView) rootView.findViewById(OPTION_IDS[i]);
			boolean empty = options[i] == null || options[i].trim().length() == 0;
			option.setVisibility(empty ? View.GONE : View.VISIBLE);
			option.setText(Html.fromHtml(LETTERS.charAt(i) + ". " + (empty ? "" : options[i])));
			option.setTextSize(AppDatabase.fontSize);
			option.setTextColor(textColor);
			option.setEnabled(!reveal);
			String letter = String.valueOf(LETTERS.charAt(i));
			int background = Color.TRANSPARENT;
			if (reveal && right.contains(letter))
				background = getResources().getColor(R.color.right);
			else if (chosen.contains(letter))
				background = getResources().getColor(reveal ? R.color.wrong : R.color.chosen);
			option.setBackgroundColor(background);
		}

		rootView.findViewById(R.id.confirm).setVisibility(
				isMultiple(q) && !reveal && !(getActivity() instanceof Page_Exam3) ? View.VISIBLE : View.GONE);
		TextView result = (TextView) rootView.findViewById(R.id.result);
		TextView explan = (TextView) rootView.findViewById(R.id.explan);
		result.setVisibility(reveal ? View.VISIBLE : View.GONE);
		explan.setVisibility(reveal ? View.VISIBLE : View.GONE);
		if (reveal) {
			boolean correct = q.getAnswer() == q.getUserAnswer();
			result.setText((correct ? "回答正确！" : "回答错误！") + "正确答案：" + right + "　您的答案："
					+ (chosen.length() == 0 ? "未作答" : chosen));
			result.setTextColor(getResources().getColor(correct ? R.color.right : R.color.wrong));
			explan.setText(Html.fromHtml("解析：" + (q.getExplan() == null ? "" : q.getExplan())));
			explan.setTextSize(AppDatabase.fontSize);
			explan.setTextColor(textColor);
		}
	}
}
