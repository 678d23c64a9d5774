/*
 * Shows favourite questions in a ViewPager, one page per question, and saves each pick into the
 * AnswerRecord at the same index as the question. instantiateItem picks a single-choice,
 * multiple-choice or free-text layout by the prefix of the question type, rebuilds option rows
 * from "||||"-separated strings, restores saved answers and, when answers are revealed, marks
 * wrong picks and correct options. setShowAnswer chooses reveal mode and page. getItemPosition
 * returning POSITION_NONE makes notifyDataSetChanged rebuild all pages so the change shows.
 * sendBrocastChangeFavourite reports the favourite state of one question, sending "no_favourite"
 * if reading it throws.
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

public class FavouriteAdapter extends PagerAdapter {
    List<ExamQuestion> questionList;
    Activity mContext;
    View singleQuestion;
    View multipleQuestion;
    View otherQuestion;
    /**
     * Checked at build time and again by the listeners whenever an option changes, so its live
     * value controls recording.
     */
    boolean showAnswer = false;
    /**
     * Per-question answers in the same order as questionList, updated in place by the listeners
     * and the focus handler. Choice pages read records.get(position) without a size check, so each
     * position needs an entry.
     */
    List<AnswerRecord> records;
    /**
     * Page whose answers are revealed, or ExamActivity.SHOWANSWERALL for all pages; starts at 0.
     */
    private int currentPage = 0;
    String imageShowStart;

    public FavouriteAdapter(List<ExamQuestion> questionList, boolean showAnswer, Activity context, List<AnswerRecord> records, String title, String examName) {
        this.questionList = questionList;
        this.showAnswer = showAnswer;
        mContext = context;
        this.records = records;
        imageShowStart = title + examName;
    }


    /**
     * currentPage ExamActivity.SHOWANSWERALL reveals answers on every page. Any other value reveals
     * them only on that page. This applies once the pages are rebuilt.
     */
    public void setShowAnswer(boolean showAnswer, int currentPage) {
        // Built pages keep their marks until rebuilt, but their listeners read this field on each
        // change, so recording stops immediately.
        this.showAnswer = showAnswer;
        this.currentPage = currentPage;
    }

    @Override
    public int getCount() {
        return questionList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are keyed by their root view, the object instantiateItem returns.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports as gone, so notifyDataSetChanged destroys and rebuilds all live pages
        // with the current reveal state.
        return POSITION_NONE;
    }


    public void sendBrocastChangeFavourite(int position) {
        // Any exception while reading the flag, such as an out-of-range position or a null
        // is_favorites, falls through to sending "no_favourite".
        try {
            // Only the exact value "1" counts as a favourite; the intents carry no extras.
            if (questionList.get(position).getIs_favorites().equals("1")) {
                Intent intent = new Intent("favourite");
                mContext.sendBroadcast(intent);
            } else {
                Intent intent = new Intent("no_favourite");
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent("no_favourite");
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Icons for a wrong pick and the correct answer, 20 dp square. setCompoundDrawables draws
        // with the bounds set here, which is why setBounds comes first.
        Drawable myImageCuo = mContext.getResources().getDrawable(R.drawable.btn_1_06cuo);
        myImageCuo.setBounds(0, 0, DeviceUtils.dp2Px(20), DeviceUtils.dp2Px(20));
        Drawable myImageDui = mContext.getResources().getDrawable(R.drawable.exam_question_select);
        myImageDui.setBounds(0, 0, DeviceUtils.dp2Px(20), DeviceUtils.dp2Px(20));
        final ExamQuestion examQuestion = questionList.get(position);

        L.e("\ufffd\ufffd\u013f\ufffd\ufffd\ufffd\ufffd", examQuestion.getTimu_type());
        View returnView;
        // 0 = single choice, 1 = multiple choice, 2 = other
        final int questionKind;
        // Type is matched by prefix against string resources; anything matching neither the
        // single- nor the multiple-choice text is treated as free text.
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

        // Choice rows are built only if kx_answer has more than one character; otherwise only the
        // title of the inflated layout is filled.
        if ((questionKind == 1||questionKind == 0) && examQuestion.getKx_answer().length() > 1) {
            // All three strings split on "||||". Answers are 1-based option numbers, so a correct
            // answer "2||||4" means the second and fourth options.
            String[] options = examQuestion.getKx_answer().split("\\|\\|\\|\\|");
            String[] ans = examQuestion.getAnswer().split("\\|\\|\\|\\|");
            // An empty saved answer yields one empty element, so later checks test
            // savedAnswers[0].length().
            final String[] savedAnswers = records.get(position).getAnswer().split("\\|\\|\\|\\|");
            // Cast to RadioGroup for both choice kinds, so the multiple-choice layout must also
            // use a RadioGroup with this id.
            final ViewGroup viewGroup = (ViewGroup) returnView.findViewById(R.id.group);
            ((RadioGroup) viewGroup).setOnCheckedChangeListener(null);
            // Any children from the layout are removed, so the group holds exactly the option rows
            // added below.
            viewGroup.removeAllViews();
            for (int i = 0; i < options.length; i++) {
                CompoundButton view = (CompoundButton) View.inflate(mContext, questionKind == 0 ? R.layout.view_option_radiobtn : R.layout.view_option_checkbox, null);
                view.setText(options[i]);
                // A 1-based id makes RadioGroup's checkedId the option number itself, for example
                // id 2 for the second option.
                view.setId(i + 1);
                // Saved checkbox picks are restored before the listener is attached, so restoring
                // does not rewrite the record. Non-numeric saved parts make parseInt throw.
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
                if (questionKind == 1) {
                    // Every checkbox shares the group, and its listener recomputes the full answer
                    // from all rows.
                    view.setOnCheckedChangeListener(new CheckBoxListener(position, viewGroup));
                }
            }

            if (questionKind == 0) {
                ((RadioGroup) viewGroup).setOnCheckedChangeListener(new RadioCheckListener(position));
                // Selecting after the listener is set makes RadioCheckListener store the same id
                // again while answers are hidden; a saved "3" selects child 2, whose id is 3.
                if (savedAnswers.length > 0 && savedAnswers[0].length() > 0)
                    ((RadioGroup) viewGroup).check(((RadioGroup) viewGroup).getChildAt(Integer.parseInt(savedAnswers[0]) - 1).getId());
            }

            // With a page number, marks appear only on that page; with SHOWANSWERALL, on every
            // page built while showAnswer is true.
            if (currentPage != ExamActivity.SHOWANSWERALL) {
                if (showAnswer && currentPage == position) {
                    String ansStr = examQuestion.getAnswer().replaceAll("\\|\\|\\|\\|", "");
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        if (questionKind != 0) {
                            // A checked box whose number is absent from the answer string with
                            // separators removed gets the wrong icon; correct boxes are disabled
                            // rather than given an icon.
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
                            // The checked button gets the wrong icon before the correct button
                            // gets the right one, so a correct pick ends with the right icon. Each
                            // loop pass repeats the same correct-answer marking.
                            if (((RadioButton) viewGroup.getChildAt(i)).isChecked()) {
                                ((RadioButton) viewGroup.getChildAt(i)).setCompoundDrawables(myImageCuo, null, null, null);
                            }
                            viewGroup.getChildAt(Integer.parseInt(ans[0]) - 1).setEnabled(false);
                            ((RadioButton) viewGroup.getChildAt(Integer.parseInt(ans[0]) - 1)).setCompoundDrawables(myImageDui, null, null, null);
                        }
                    }
                }
                // The shade shows exactly when this page is revealed.
                returnView.findViewById(R.id.shade).setVisibility(showAnswer && currentPage == position ? View.VISIBLE : View.GONE);
            } else {
                // Same marking as above, applied to every page in SHOWANSWERALL mode.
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
            // The typed answer is stored only on focus change with non-empty text, so an emptied
            // field leaves the old record answer unchanged.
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
            // Loads the server's answer page for this question id every time the page is built,
            // whether or not answer_lay is visible.
            webView.loadUrl(Url.HOST + "/index.php/app/topic/Answer?id=" + examQuestion.getId());
            // Fills the field from a saved non-empty answer; an empty records list skips this
            // step.
            if (records.size() > 0 && !StringUtils.isEmpty(records.get(position).getAnswer())) {
                ((EditText) returnView.findViewById(R.id.et_answer)).setText(records.get(position).getAnswer());
            }
            if (currentPage != ExamActivity.SHOWANSWERALL) {
                // Revealing this page shows answer_lay and disables the input field; otherwise
                // answer_lay is hidden and the field stays editable.
                returnView.findViewById(R.id.answer_lay).setVisibility(showAnswer && currentPage==position ? View.VISIBLE : View.GONE);
                returnView.findViewById(R.id.et_answer).setEnabled(!(showAnswer && currentPage==position));
            } else {
                returnView.findViewById(R.id.answer_lay).setVisibility(showAnswer ? View.VISIBLE : View.GONE);
                returnView.findViewById(R.id.et_answer).setEnabled(!showAnswer);
            }
        }


        ((TextView) returnView.findViewById(R.id.question_title)).setText((position + 1) + ". " + examQuestion.getTimu());
        // Adds the page to the pager and returns the same view as its key.
        container.addView(returnView);
        return returnView;
    }


    /**
     * On any checkbox change, rebuilds the answer from all rows in group order as 1-based numbers
     * joined by "||||".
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
            // Picks made while answers are shown are not recorded.
            if (!showAnswer) {
                String answer = "";
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    if (((CheckBox) viewGroup.getChildAt(i)).isChecked()) {
                        if (answer.length() > 0) {
                            answer += "||||";
                        }
                        // For the second and third boxes checked the answer is "2||||3". If none
                        // is checked it is "" and the status becomes NOT_TO_DO.
                        answer += (i + 1);
                    }
                }
                records.get(index).setDoStatus(answer.length() > 0 ? AnswerRecord.HAVE_TO_DO : AnswerRecord.NOT_TO_DO);
                records.get(index).setAnswer(answer);
            }
        }
    }

    /**
     * Saves a single-choice pick as the checked id, which is the 1-based option number because of
     * setId(i + 1).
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
