/*
 * Shows a list of exam questions in a ViewPager, one page per question, and writes the learner's
 * choices back into the shared AnswerRecord list at the same index. instantiateItem chooses a
 * single-choice, multiple-choice or free-text layout by matching the start of the question type
 * against string resources. It then restores any saved answer and, when answers are revealed,
 * marks wrong picks and the correct options. setShowAnswer sets the reveal flag and the page it
 * applies to. Because getItemPosition returns POSITION_NONE, a later notifyDataSetChanged rebuilds
 * every page with that state, while the option listeners read showAnswer each time they fire.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.ExamActivity;
import com.telrevan.hongrujiaoyuedu.bean.AnswerRecord;
import com.telrevan.hongrujiaoyuedu.bean.ExamQuestion;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.DeviceUtils;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.Util;

import java.util.List;

public class ExamAdapter extends PagerAdapter {
    List<ExamQuestion> questionList;
    Activity mContext;
    View singleQuestion;
    View multipleQuestion;
    View otherQuestion;
    /**
     * Read when a page is built and again inside the listeners on every option change, so its
     * current value decides whether picks are recorded.
     */
    boolean showAnswer = false;
    /**
     * Answers indexed like questionList. The listeners and the focus handler mutate these objects
     * in place, so the caller sees updates without a callback. Choice pages call
     * records.get(position) unguarded, so the list needs an entry for each question position.
     */
    List<AnswerRecord> records;
    /**
     * Page whose answers are revealed, or ExamActivity.SHOWANSWERALL to reveal them on all pages;
     * starts at 0.
     */
    private int currentPage = 0;
    String imageShowStart;

    public ExamAdapter(List<ExamQuestion> questionList, boolean showAnswer, Activity context, List<AnswerRecord> records, String title, String examName) {
        this.questionList = questionList;
        this.showAnswer = showAnswer;
        mContext = context;
        this.records = records;
        imageShowStart = title + examName;
    }


    /**
     * With currentPage ExamActivity.SHOWANSWERALL, answers are revealed on every page. Otherwise
     * they are revealed only on the page equal to currentPage. Built pages change only when the
     * pager rebuilds them.
     */
    public void setShowAnswer(boolean showAnswer, int currentPage) {
        // Listeners on pages already built read this field when they fire, so recording stops at
        // once, even before the pages are rebuilt.
        this.showAnswer = showAnswer;
        this.currentPage = currentPage;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page's key is its own root view, the same object instantiateItem returns.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
        // live pages, which is how a new showAnswer or currentPage reaches them.
        return POSITION_NONE;
    }

    public void sendBrocastChangeFavourite(int position) {
        // Sends action "favourite" only when is_favorites is exactly "1", and "no_favourite" for
        // any other value; the intent carries no extras, so receivers get the state but not the
        // position.
        if (questionList.get(position).getIs_favorites().equals("1")) {
            Intent intent = new Intent("favourite");
            mContext.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("no_favourite");
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Wrong-pick and correct-answer icons sized to 20 dp square. setCompoundDrawables uses
        // these bounds as given, so without setBounds the icons would not draw at this size.
        Drawable myImageCuo = mContext.getResources().getDrawable(R.drawable.btn_1_06cuo);
        myImageCuo.setBounds(0, 0, DeviceUtils.dp2Px(20), DeviceUtils.dp2Px(20));
        Drawable myImageDui = mContext.getResources().getDrawable(R.drawable.exam_question_select);
        myImageDui.setBounds(0, 0, DeviceUtils.dp2Px(20), DeviceUtils.dp2Px(20));
        final ExamQuestion examQuestion = questionList.get(position);

        L.e("\ufffd\ufffd\u013f\ufffd\ufffd\ufffd\ufffd", examQuestion.getTimu_type());
        View returnView;
        // 0 = single choice, 1 = multiple choice, 2 = other
        final int questionKind;
        // Matching is by prefix, so a type that begins with the single-choice text counts as
        // single choice even if more text follows; a type matching neither prefix gets the
        // free-text layout.
        if (examQuestion.getTimu_type().startsWith(mContext.getResources().getString(R.string.single_select))) {
            returnView = View.inflate(mContext, R.layout.view_single_question, null);
            questionKind = 0;
        } else if (examQuestion.getTimu_type().startsWith(mContext.getResources().getString(R.string.multi_select))) {
            returnView = View.inflate(mContext, R.layout.view_multiple_question, null);
            questionKind = 1;
        } else {
            returnView = View.inflate(mContext, R.layout.view_other_question, null);
            questionKind = 2;
        }

        // Option rows are built only when kx_answer is longer than one character; otherwise a
        // choice page keeps its layout's default group and only the title is set.
        if ((questionKind == 1||questionKind == 0) && examQuestion.getKx_answer().length() > 1) {
            // Options, correct answers and saved answers all use "||||" as the separator, and
            // answers are 1-based option numbers: "1||||3" splits to {"1","3"}, meaning the first
            // and third options.
            String[] options = examQuestion.getKx_answer().split("\\|\\|\\|\\|");
            String[] ans = examQuestion.getAnswer().split("\\|\\|\\|\\|");
            // An empty saved answer splits to one empty string, which is why the checks below test
            // savedAnswers[0].length() and not just the array length.
            final String[] savedAnswers = records.get(position).getAnswer().split("\\|\\|\\|\\|");
            // Cast to RadioGroup for both choice kinds, so the multiple-choice layout's R.id.group
            // must also be a RadioGroup.
            final ViewGroup viewGroup = (ViewGroup) returnView.findViewById(R.id.group);
            ((RadioGroup) viewGroup).setOnCheckedChangeListener(null);
            // The old group listener is detached and the layout's own children dropped, so the
            // group ends with exactly one row per option.
            viewGroup.removeAllViews();
            for (int i = 0; i < options.length; i++) {
                CompoundButton view = (CompoundButton) View.inflate(mContext, questionKind == 0 ? R.layout.view_option_radiobtn : R.layout.view_option_checkbox, null);
                view.setText(options[i]);
                // Ids run 1..n, so a RadioGroup checkedId equals the 1-based option number stored
                // in the record: the third option gets id 3 and saves as "3".
                view.setId(i + 1);
                // Saved multiple-choice picks are checked before the row gets its listener, so
                // restoring them writes nothing back to the record. A non-numeric saved part makes
                // parseInt throw.
                if (questionKind == 1 && savedAnswers.length > 0 && savedAnswers[0].length() > 0) {
                    for (int j = 0; j < savedAnswers.length; j++) {
                        if (Integer.parseInt(savedAnswers[j]) - 1 == i) {
                            view.setChecked(true);
                        }
                    }
                }
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = Util.Dp2Px(mContext, 10);
                view.setPadding(Util.Dp2Px(mContext, 3), 0, 0, 0);
                viewGroup.addView(view, layoutParams);
                // Each checkbox has its own listener, but every one rebuilds the whole answer from
                // the full group.
                if (questionKind == 1) {
                    view.setOnCheckedChangeListener(new CheckBoxListener(position, viewGroup));
                }
            }

            if (questionKind == 0) {
                ((RadioGroup) viewGroup).setOnCheckedChangeListener(new RadioCheckListener(position));
                // The check runs after the group listener is attached, so while answers are hidden
                // RadioCheckListener stores the same id again. A saved "2" selects child 1, whose
                // id is 2.
                if (savedAnswers.length > 0 && savedAnswers[0].length() > 0)
                    ((RadioGroup) viewGroup).check(((RadioGroup) viewGroup).getChildAt(Integer.parseInt(savedAnswers[0]) - 1).getId());
            }

            // Two reveal modes: with a specific page number only position == currentPage is
            // marked; with SHOWANSWERALL every page built while showAnswer is true is marked.
            if (currentPage != ExamActivity.SHOWANSWERALL) {
                if (showAnswer && currentPage == position) {
                    String ansStr = examQuestion.getAnswer().replaceAll("\\|\\|\\|\\|", "");
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        if (questionKind != 0) {
                            // A checked box whose number does not occur in the joined answer
                            // string gets the wrong icon. Correct options are marked by being
                            // disabled rather than by an icon.
                            if (((CheckBox) viewGroup.getChildAt(i)).isChecked() && !ansStr.contains((i + 1) + "")) {
                                ((CheckBox) viewGroup.getChildAt(i)).setCompoundDrawables(myImageCuo, null, null, null);
                            }
                            for (int j = 0; j < ans.length; j++) {
                                if (Integer.parseInt(ans[j]) - 1 == i) {
                                    viewGroup.getChildAt(i).setEnabled(false);
                                    break;
                                }
                            }
                        } else {
                            // The wrong icon goes on the checked button first and the correct icon
                            // on the answer's button after it, so a correct pick ends up showing
                            // the correct icon. Every loop pass repeats the same marking with the
                            // same result.
                            if (((RadioButton) viewGroup.getChildAt(i)).isChecked()) {
                                ((RadioButton) viewGroup.getChildAt(i)).setCompoundDrawables(myImageCuo, null, null, null);
                            }
                            viewGroup.getChildAt(Integer.parseInt(ans[0]) - 1).setEnabled(false);
                            ((RadioButton) viewGroup.getChildAt(Integer.parseInt(ans[0]) - 1)).setCompoundDrawables(myImageDui, null, null, null);
                        }
                    }
                }
                // The shade is visible exactly when this page's answers are revealed.
                returnView.findViewById(R.id.shade).setVisibility(showAnswer && currentPage == position ? View.VISIBLE : View.GONE);
            } else {
                // Same marking as the single-page branch, but applied on every page.
                if (showAnswer) {
                    String ansStr = examQuestion.getAnswer().replaceAll("\\|\\|\\|\\|", "");
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        if (questionKind != 0) {
                            if (((CheckBox) viewGroup.getChildAt(i)).isChecked() && !ansStr.contains((i + 1) + "")) {
                                ((CheckBox) viewGroup.getChildAt(i)).setCompoundDrawables(myImageCuo, null, null, null);
                            }
                            for (int j = 0; j < ans.length; j++) {
                                if (Integer.parseInt(ans[j]) - 1 == i) {
                                    viewGroup.getChildAt(i).setEnabled(false);
                                    break;
                                }
                            }
                        } else {
                            if (((RadioButton) viewGroup.getChildAt(i)).isChecked()) {
                                ((RadioButton) viewGroup.getChildAt(i)).setCompoundDrawables(myImageCuo, null, null, null);
                            }
                            viewGroup.getChildAt(Integer.parseInt(ans[0]) - 1).setEnabled(false);
                            ((RadioButton) viewGroup.getChildAt(Integer.parseInt(ans[0]) - 1)).setCompoundDrawables(myImageDui, null, null, null);
                        }
                    }
                }
                returnView.findViewById(R.id.shade).setVisibility(showAnswer ? View.VISIBLE : View.GONE);
            }
        } else if (questionKind == 2) {
            final EditText etAnswer = (EditText) returnView.findViewById(R.id.et_answer);
            // Free-text answers are saved only on a focus change with non-empty text, so clearing
            // the field and leaving it keeps the earlier answer in the record.
            etAnswer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!StringUtils.isEmpty(etAnswer.getText().toString())) {
                        records.get(position).setDoStatus(AnswerRecord.HAVE_TO_DO);
                        records.get(position).setAnswer(etAnswer.getText().toString());
                    }
                }
            });
            final WebView webView = (WebView) returnView.findViewById(R.id.mAnswerShow);
            // The reference answer is a server page keyed by question id, loaded every time the
            // page is built, even while answer_lay is hidden.
            webView.loadUrl(Url.HOST + "/index.php/app/topic/Answer?id=" + examQuestion.getId());
            // Restores a non-empty saved answer into the field. An empty records list skips this
            // step.
            if (records.size() > 0 && !StringUtils.isEmpty(records.get(position).getAnswer())) {
                ((EditText) returnView.findViewById(R.id.et_answer)).setText(records.get(position).getAnswer());
            }
            if (currentPage != ExamActivity.SHOWANSWERALL) {
                // When revealed on this page, the reference answer is shown and the input field is
                // disabled.
                returnView.findViewById(R.id.answer_lay).setVisibility(showAnswer && currentPage==position ? View.VISIBLE : View.GONE);
                returnView.findViewById(R.id.et_answer).setEnabled(!(showAnswer && currentPage==position));
            } else {
                returnView.findViewById(R.id.answer_lay).setVisibility(showAnswer ? View.VISIBLE : View.GONE);
                returnView.findViewById(R.id.et_answer).setEnabled(!showAnswer);
            }
        }


        ((TextView) returnView.findViewById(R.id.question_title)).setText((position + 1) + ". " + examQuestion.getTimu());
        // The page is attached to the pager here, and the same view is returned as its key.
        container.addView(returnView);
        return returnView;
    }


    /**
     * Rebuilds a multiple-choice answer from every checkbox in the group whenever any one changes,
     * joining the 1-based numbers of the checked boxes with "||||" in group order.
     */
    class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        ViewGroup viewGroup;
        int index;

        CheckBoxListener(int index, ViewGroup viewGroup) {
            this.index = index;
            this.viewGroup = viewGroup;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While answers are shown, changes are ignored and the record keeps its value.
            if (!showAnswer) {
                String answer = "";
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (((CheckBox) viewGroup.getChildAt(i)).isChecked()) {
                        if (answer.length() > 0) {
                            answer += "||||";
                        }
                        // With the first and third boxes checked this gives "1||||3". With none
                        // checked it gives "" and NOT_TO_DO status.
                        answer += (i + 1);
                    }
                }
                records.get(index).setDoStatus(answer.length() > 0 ? AnswerRecord.HAVE_TO_DO : AnswerRecord.NOT_TO_DO);
                records.get(index).setAnswer(answer);
            }
        }
    }

    /**
     * Stores a single-choice pick as the checked button's id, which equals the 1-based option
     * number assigned by setId(i + 1).
     */
    class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
        int index;

        RadioCheckListener(int index) {
            this.index = index;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (!showAnswer) {
                records.get(index).setDoStatus(AnswerRecord.HAVE_TO_DO);
                records.get(index).setAnswer(checkedId + "");
            }
        }

    }

}
