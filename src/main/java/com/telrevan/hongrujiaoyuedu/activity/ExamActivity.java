/*
 * Runs one question session in one of three modes, chosen by the intent extra "type": "favourite"
 * and "errorsubject" fetch the saved favourite or wrong questions, and any other value fetches a
 * test paper by nav_id, major, subject and test name. The server reply fills questionList in
 * place. initExamList then groups the questions by timu_type into a right-hand drawer of number
 * grids, builds one AnswerRecord per question number, and starts a 90-minute countdown plus an
 * elapsed-seconds timer. Paging, showing answers and favouriting are driven by the bottom bar, the
 * drawer grids and the favourite button, each acting through whichever of examAdapter or
 * favouriteAdapter was created. Submitting marks answers in finishExam, reports the ids of wrong
 * single- or multi-select answers, and opens ExamFinishActivity, whose result code decides how the
 * back key behaves afterwards.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.ExamAdapter;
import com.telrevan.hongrujiaoyuedu.adapter.FavouriteAdapter;
import com.telrevan.hongrujiaoyuedu.adapter.QuestionNumAdapter;
import com.telrevan.hongrujiaoyuedu.bean.AnswerRecord;
import com.telrevan.hongrujiaoyuedu.bean.ExamQuestion;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * After initViews exactly one of examAdapter and favouriteAdapter is non-null, so every if/else on
 * examAdapter below picks the adapter for the current mode.
 */
public class ExamActivity extends BaseActivity {
    /**
     * Passed as the position to setShowAnswer in finishExam to reveal answers on every page; all
     * other calls pass a real page index.
     */
    public static final int SHOWANSWERALL = -1;
    ViewPager mViewPager;
    LinearLayout rightDrawer;
    DrawerLayout mDrawerLayout;
    /**
     * Holds one QuestionNumAdapter per question-type group in the drawer and is rebuilt in
     * initExamList. The adapters share the records list and are refreshed together whenever the
     * drawer moves or answers are marked.
     */
    List<QuestionNumAdapter> numAdapters = new ArrayList<>();
    /**
     * Handed to the pager adapter at construction and afterwards only changed in place (clear,
     * addAll, removeAll, sort), followed by notifyDataSetChanged. Assigning a new list to this
     * field would not change the reference the adapter was given.
     */
    List<ExamQuestion> questionList;
    /**
     * Holds one AnswerRecord per question number, built in initExamList in number order.
     * finishExam reads it with the same index as questionList, so it must be at least as long as
     * questionList and in the same order.
     */
    List<AnswerRecord> records;
    ProgressDialog waitDialog;
    String title, examName;
    private String navId, major;
    private TextView tvTimeCountDown, tvQuestionKind;
    private ImageView fabFavourite;
    /**
     * Value of the intent extra "type": "favourite" and "errorsubject" select the review modes,
     * and anything else gives a timed test.
     */
    private String type = "";
    private CountDownTimer countDownTimer;
    private Timer timer;
    /**
     * Seconds since initExamList, incremented once a second on the java.util.Timer thread until
     * submission cancels that timer. countTime turns it into the text sent to ExamFinishActivity.
     */
    private int totalTime = 0;
    /**
     * Ids of wrongly answered single- or multi-select questions. A fresh list is created on each
     * submit just before finishExam fills it.
     */
    private List<String> idList;
    /**
     * Ids of correctly answered questions, filled by finishExam. Its size is the right_num sent to
     * ExamFinishActivity, and in error-subject mode it is the list sent for removal.
     */
    private List<String> rightIdList;
    /**
     * Result code returned by ExamFinishActivity for request 1. While it is 2, back leaves through
     * onBackPressed without the exit confirmation.
     */
    private int exiteFlag = 0;
    ExamAdapter examAdapter;
    private FavouriteAdapter favouriteAdapter;
    /**
     * Keeps the type label and the favourite icon in step with the selected page, and turns the
     * show-answer toggle (bottom bar child 2) off for each newly selected page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            TextView textView = (TextView) findViewById(R.id.question_kind);
            textView.setText(questionList.get(position).getTimu_type());
            if (examAdapter != null) {
                examAdapter.sendBrocastChangeFavourite(position);
            } else {
                favouriteAdapter.sendBrocastChangeFavourite(position);
            }
            // If the toggle was on, setShowAnswer(false, ...) is called for the page that is now
            // current, which is the newly selected one, so a revealed answer does not carry over.
            if (((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(2).isSelected()) {
                if (examAdapter != null) {
                    examAdapter.setShowAnswer(false, mViewPager.getCurrentItem());
                    examAdapter.notifyDataSetChanged();
                } else {
                    favouriteAdapter.setShowAnswer(false, mViewPager.getCurrentItem());
                    favouriteAdapter.notifyDataSetChanged();
                }
            }
            ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(2).setSelected(false);
        }
    };
    /**
     * Registered in onStart and unregistered in onStop, so icon updates arrive only between those
     * two callbacks.
     */
    private receiveLikeButtonChange receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exam);

        // initToolbar reads the intent extras and then calls initViews, so the whole screen setup,
        // including the first network request, runs from onCreate.
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /*返回按钮*/
        $(R.id.toBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once ExamFinishActivity has returned result code 2, this button goes straight to
                // onBackPressed; otherwise exitCurrentExam applies the exit rule for the current
                // mode.
                if (exiteFlag != 2) {
                    exitCurrentExam();
                } else {
                    onBackPressed();
                }
            }
        });
        //注册广播，收到广播时改变收藏按钮状态
        receiver = new receiveLikeButtonChange();
        // A new receiver is created and registered on every start and removed on every stop, so
        // registration and unregistration stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("favourite");
        intentFilter.addAction("no_favourite");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //注销广播
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止计时
        if (countDownTimer != null) {
            // Both timers are created together in initExamList, so a non-null countDownTimer means
            // timer exists too; before the questions load, neither is set.
            countDownTimer.cancel();
            timer.cancel();
        }
    }

    @Override
    public void initToolbar() {
        // The title extra also serves as the subject parameter of the test request and is passed
        // to both adapters.
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        setTitle(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title click closes the drawer first if it is open, and otherwise leaves the
                // activity.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else
                    mContext.finish();
            }
        });
        /*打开右侧显示所有题目的菜单*/
        $(R.id.tv_right).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the question-number drawer. In both directions every number grid
                        // is redrawn, so the grids show the current contents of records.
                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            for (QuestionNumAdapter questionNumAdapter :
                                    numAdapters) {
                                questionNumAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mDrawerLayout.openDrawer(Gravity.RIGHT);

                            for (QuestionNumAdapter questionNumAdapter :
                                    numAdapters) {
                                questionNumAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
        );
        examName = getIntent().getStringExtra("examName");
        navId = getIntent().getStringExtra("nav_id");
        // major comes from the saved Login preferences rather than the intent, and is sent with
        // the test request.
        major = PreferenceHelper.readString(mContext, "Login", "examination_major");
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvTimeCountDown = $(R.id.tv_time_countdown);
        tvQuestionKind = $(R.id.question_kind);
        fabFavourite = $(R.id.fab_favourite);
        /*收藏*/
        fabFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before questions load. A current question whose is_favorites is
                // "2" is treated as not favourited and gets an add request; any other value gets a
                // delete request.
                if (questionList != null && questionList.size() > 0) {
                    /*判断是否已经收藏*/
                    if (questionList.get(mViewPager.
                            getCurrentItem()).getIs_favorites().equals("2")) {
                        requestAddFavourites(mViewPager.getCurrentItem());
                    } else {
                        requestDelFavourites(mViewPager.getCurrentItem());
                    }
                }
            }
        });
        questionList = new ArrayList<>();
        records = new ArrayList<>();

        rightDrawer = (LinearLayout) findViewById(R.id.right_drawer);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        ((TextView) findViewById(R.id.exam_name)).setText(examName);
        waitDialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
        //初始化收藏题目和错题集
        if (type.equals("favourite")) {
            ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(1).setVisibility(View.GONE);
            $(R.id.rl_countDown).setVisibility(View.GONE);
            // Type "1" requests the favourites. The adapter is created after the request is sent,
            // but the reply is only handled after initViews returns, so the adapter, drawer and
            // listeners exist by then.
            initFavouriteOrErrorSubject("1");
            waitDialog.setMessage(getResources().getString(R.string.initfavourite));
            favouriteAdapter = new FavouriteAdapter(questionList, false, mContext, records, title, examName);
            mViewPager.setAdapter(favouriteAdapter);//设置试题完毕
        } else if (type.equals("errorsubject")) {
            ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(1).setVisibility(View.GONE);
            $(R.id.rl_countDown).setVisibility(View.GONE);
            // Type "2" requests the error subjects. In both review modes the bottom bar's second
            // child (submit) and the countdown area are hidden.
            initFavouriteOrErrorSubject("2");
            waitDialog.setMessage(getResources().getString(R.string.initcuotiji));
            favouriteAdapter = new FavouriteAdapter(questionList, false, mContext, records, title, examName);
            mViewPager.setAdapter(favouriteAdapter);//设置试题完毕
        } else {
            waitDialog.setMessage(getResources().getString(R.string.initshijuan));
            examAdapter = new ExamAdapter(questionList, false, mContext, records, title, examName);
            mViewPager.setAdapter(examAdapter);//设置试题完毕
            // Test mode keeps the submit button and the countdown, and fetches the paper.
            initExam();
        }
        waitDialog.setCanceledOnTouchOutside(false);
        // Outside touches are ignored, so cancelling the dialog (for example with back) leaves the
        // activity instead of showing an empty pager.
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mContext.finish();
            }
        });
        // The HTTP callbacks are delivered to the main thread after initViews has finished, so the
        // dismiss calls in those callbacks come after this show.
        waitDialog.show();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Opening the drawer hides the favourite button. Closing it shows the button again only
        // when questions exist, and every drawer state change refreshes the number grids.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                for (QuestionNumAdapter questionNumAdapter :
                        numAdapters) {
                    questionNumAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                fabFavourite.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (questionList.size() > 0)
                    fabFavourite.setVisibility(View.VISIBLE);
            }
        });
/*底部菜单按钮的点击事件*/
        for (int i = 0; i < ((LinearLayout) findViewById(R.id.bottom_bar)).getChildCount(); i++) {
            ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(i).
                    setOnClickListener(new BottomBarClickListener(i));
        }
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }


    /**
     * Loads favourites (type "1") or error subjects (type "2") for the stored token. On failure
     * the activity closes. On success, null entries are dropped; an empty list ends in a
     * non-cancelable notice that finishes the activity, and a non-empty one goes to initExamList.
     */
    private void initFavouriteOrErrorSubject(String type) {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,
                "Login", "token"));
        params.put("type", type);

        Post(Url.FAVOUTITES, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                waitDialog.dismiss();
                finish();
                showShortToast(getResources().getString(R.string.quest_fail));
                showShortSnackBar("");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                waitDialog.dismiss();
                JSONObject object = JSON.parseObject(responseString);
                // A true status means data holds the question array. A status string of "1000"
                // clears the Login preferences, closes every activity tracked by ActivityUtil and
                // opens the login page. Any other status only shows the server message.
                if (object.getBoolean("status")) {
                    questionList.clear();
                    questionList.addAll(JSON.parseArray(object.getString("data"), ExamQuestion.class));
                    // Removes every null element produced by the parse, so later code can call
                    // getTimu_type on each entry.
                    questionList.removeAll(Collections.singleton(null));

                    if (questionList.size() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExamActivity.this)
                                .setMessage("还没有该类型题目")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        finish();
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        initExamList();
                    }
                } else if (object.getString("status").equals("1000")) {
                    PreferenceHelper.clean(mContext, "Login");
                    ActivityUtil.getAppManager().finishAllActivity();
                    moveToNextPage(LoginPageActivity.class);
                    showShortSnackBar(object.getString("message"));
                    finish();
                } else
                    showShortSnackBar(object.getString("message"));
            }
        });
    }

    /**
     * Deletes the favourite of the question at currentPage. On success the icon and the question's
     * is_favorites ("2") are updated locally, so the next tap sends an add. currentPage is
     * captured at tap time, so the update lands on that question even if the user has paged on.
     */
    private void requestDelFavourites(final int currentPage) {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,
                "Login", "token"));
        params.put("id", questionList.get(currentPage).getId());

        Post(Url.DELFAVOUTITES, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                showShortSnackBar(getResources().getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getBoolean("status")) {
                    fabFavourite.setImageResource(R.mipmap.btn_1_05shouchang);
                    showShortSnackBar(getResources().getString(R.string.cancel_favourite));
                    questionList.get(currentPage).setIs_favorites("2");
                } else if (object.getString("status").equals("1000")) {
                    PreferenceHelper.clean(mContext, "Login");
                    moveToNextPage(LoginPageActivity.class);
                    showShortSnackBar(object.getString("message"));
                    finish();
                } else
                    showShortSnackBar(object.getString("message"));
            }
        });
    }

    /**
     * Adds the question at currentPage to the favourites. On success the icon changes and
     * is_favorites becomes "1", so the next tap on that question sends a delete instead.
     */
    private void requestAddFavourites(final int currentPage) {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,
                "Login", "token"));
        params.put("id", questionList.get(currentPage).getId());
        Post(Url.FAVOURITESADD,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          String responseString,
                                          Throwable throwable) {
                        L.e(responseString);
                        showShortSnackBar(getResources().getString(R.string.quest_fail));
                    }

                    @Override
                    public void onSuccess(int statusCode,
                                          Header[] headers,
                                          String responseString) {
                        L.e(responseString);
                        JSONObject object = JSON.parseObject(responseString);
                        if (object.getBoolean("status")) {
                            fabFavourite.setImageResource(R.mipmap.btn_yishouchang);
                            showShortSnackBar(
                                    getResources().getString(R.string.favourite_success));
                            questionList.get(currentPage).setIs_favorites("1");
                        } else if (object.getString("status").equals("1000")) {
                            showShortSnackBar(object.getString("message"));
                            PreferenceHelper.clean(mContext, "Login");
                            moveToNextPage(LoginPageActivity.class);
                            finish();
                        } else
                            showShortSnackBar(object.getString("message"));
                    }
                });
    }

    /**
     * Fetches the test paper using the token, nav_id, major, title as subject and examName as test
     * name. On success the wait dialog stays up until initExamList dismisses it. Every other
     * outcome dismisses it and closes the activity, and status "1000" also clears Login
     * preferences and closes CoursesTypeActivity before opening the login page.
     */
    private void initExam() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,
                "Login", "token"));

        params.put("nav_id", navId);
        params.put("major", major);
        params.put("subject", title);
        params.put("test_name", examName);

        Post(Url.TESTQUESTIONS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                waitDialog.dismiss();
                showShortSnackBar(getResources().getString(R.string.quest_fail));
                finish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                Log.e("", responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getBoolean("status")) {
                    questionList.clear();
                    questionList.addAll(JSON.parseArray(object.getString("data"), ExamQuestion.class));
                    initExamList();
                } else if (object.getString("status").equals("1000")) {
                    waitDialog.dismiss();
                    PreferenceHelper.clean(mContext, "Login");
                    moveToNextPage(LoginPageActivity.class);
                    showShortSnackBar(object.getString("message"));
                    ActivityUtil.getAppManager().finishActivity(CoursesTypeActivity.class);
                    finish();
                } else {
                    waitDialog.dismiss();
                    showShortToast(object.getString("message"));
                    finish();
                }
            }
        });
    }

    /**
     * Builds the drawer and the per-question state from questionList. It finds each type's first
     * question number (numIntialIndex) in order of first appearance. For group i it then creates
     * AnswerRecords numbered from that start up to the next group's start (or size + 1 for the
     * last group) and adds a QuestionNumAdapter over that slice. Example: types A, A, B, C, C, C
     * give starts 1, 3, 4, records 1 to 6, and adapters (start 0, count 2), (2, 1), (3, 3).
     */
    private void initExamList() {
        Set<String> set = new HashSet<>();
        List<String> kind = new ArrayList<>();
        List<Integer> numIntialIndex = new ArrayList<>();
        // Review lists are regrouped so that questions of one type are contiguous; a test paper
        // keeps the server order.
        if (type.equals("favourite") || type.equals("errorsubject"))
            sort(questionList);
        // i and index start at 1 and advance together, so i is always the 1-based position of the
        // question being read.
        for (int i = 1, index = 1; index <= questionList.size(); index++) {
            ExamQuestion examQuestion = questionList.get(index - 1);
            // set.add returns true only for a type not seen before, so kind and numIntialIndex get
            // one entry per type, in order of first appearance.
            if (set.add(examQuestion.getTimu_type())) {
                kind.add(examQuestion.getTimu_type());
                // In review mode the group's first question gets its position as its number, and
                // only that question is renumbered. A test paper uses the first question's own num
                // from the server, which must parse as an int; the record ranges below then follow
                // those server numbers.
                if (type.equals("favourite") || type.equals("errorsubject")) {
                    numIntialIndex.add(i);
                    examQuestion.setNum("" + i);
                } else
                    numIntialIndex.add(Integer.parseInt(examQuestion.getNum()));
            }
            i++;
        }
        // Clearing first means a repeated call rebuilds the drawer, records and grids instead of
        // appending to them.
        rightDrawer.removeAllViews();
        records.clear();
        numAdapters.clear();
        if (examAdapter != null) {
            examAdapter.setShowAnswer(false, 0);
        } else {
            favouriteAdapter.setShowAnswer(false, 0);
        }
        // For each type group: inflate a titled section, extend records with the group's numbers,
        // attach a grid adapter and a click listener, and append the section to the drawer. The
        // type label is set to the first question's type on every pass.
        for (int i = 0; i < kind.size(); i++) {
            tvQuestionKind.setVisibility(View.VISIBLE);
            fabFavourite.setVisibility(View.VISIBLE);
            View openedSubject = View.inflate(mContext, R.layout.item_of_question_kind, null);
            ((TextView) openedSubject.findViewById(R.id.kindName)).setText(kind.get(i));
            GridView gridView = (GridView) openedSubject.findViewById(R.id.kind_content_list);
            if (type.equals("favourite") || type.equals("errorsubject")) {
                // Record numbers j run from this group's start up to, but not including, the next
                // group's start. For the last group the bound is size + 1, so the last question
                // number is included. Both branches compute the same range.
                for (int j = numIntialIndex.get(i);
                     j < ((i + 1 == numIntialIndex.size()) ? questionList.size() + 1 : numIntialIndex.get(i + 1)); j++) {
                    records.add(new AnswerRecord(j));
                }
            } else {
                for (int j = numIntialIndex.get(i);
                     j < ((i + 1 == numIntialIndex.size()) ? questionList.size() + 1 : numIntialIndex.get(i + 1)); j++) {
                    records.add(new AnswerRecord(j));
                }
            }
            // The grid adapter is given records, the 0-based offset start - 1 and the group size.
            // finishExam reads these back through getStartIndex and getCount to find the grid that
            // holds a question index.
            gridView.setAdapter(
                    new QuestionNumAdapter(records, mContext,
                            numIntialIndex.get(i) - 1,
                            ((i + 1 == numIntialIndex.size()) ? questionList.size() + 1 : numIntialIndex.get(i + 1)) - numIntialIndex.get(i)));
            ((QuestionNumAdapter) gridView.getAdapter()).setIsTesting(true);
            numAdapters.add((QuestionNumAdapter) gridView.getAdapter());
            // A tap on cell position p in this grid moves the pager to page start - 1 + p.
            gridView.setOnItemClickListener(new QuestionNumItemClick(numIntialIndex.get(i) - 1));
            rightDrawer.addView(openedSubject);
            ((TextView) findViewById(R.id.question_kind)).setText(questionList.get(0).getTimu_type());

        }

        // Notifies the pager now that questionList is filled, and asks the adapter for the
        // favourite state of the current page.
        if (examAdapter != null) {
            examAdapter.notifyDataSetChanged();
            examAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
        } else {
            favouriteAdapter.notifyDataSetChanged();
            favouriteAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
        }
        // On success the wait dialog shown in initViews is dismissed only here. The countdown
        // below runs for 5,400,000 ms (90 minutes), updates the label every 1,000 ms and shows the
        // inittime string when done; it submits nothing when it ends.
        waitDialog.dismiss();
        //初始化计时框
        countDownTimer = new CountDownTimer(5400000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTimeCountDown.setText(formatCountDownTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                tvTimeCountDown.setText(getResources().getString(R.string.inittime));
            }
        };
        countDownTimer.start();
        /*计算总用时（秒）*/
        timer = new Timer();
        // Counts elapsed seconds from zero, independently of the countdown, starting at once and
        // repeating every 1,000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                totalTime += 1;
            }
        }, 0, 1000);
    }

    /**
     * Regroups the list by timu_type in place. It collects the distinct types in a HashSet and,
     * for each type in the set's iteration order, appends the matching questions in their original
     * relative order. The group order therefore follows the HashSet rather than the server order,
     * and each question still appears exactly once.
     */
    private void sort(List<ExamQuestion> examQuestionList) {
        List<ExamQuestion> tempList = new ArrayList<>();
        Set<String> set = new HashSet<>();
        List<String> kind = new ArrayList<>();
        for (ExamQuestion examQuestion : examQuestionList) {
            if (set.add(examQuestion.getTimu_type())) {
                kind.add(examQuestion.getTimu_type());
            }
        }
        for (int i = 0; i < set.size(); i++) {
            for (ExamQuestion e : examQuestionList)
                if (e.getTimu_type().equals(set.toArray()[i])) {
                    tempList.add(e);
                }
        }
        // clear and addAll keep the same list object, so questionList stays the list that was
        // given to the adapter.
        examQuestionList.clear();
        examQuestionList.addAll(tempList);
    }

    /**
     * Formats the remaining time as minutes and seconds, padding values below 10 with a leading
     * zero and adding the 分 and 秒 units. For example, 125,000 ms gives 2 minutes 5 seconds, shown
     * as 02分05秒, and the full 5,400,000 ms gives 90分00秒.
     */
    private String formatCountDownTime(long millisUntilFinished) {
        String str = "" + ((millisUntilFinished / 1000 / 60 < 10) ? "0" + millisUntilFinished / 1000 / 60 : millisUntilFinished / 1000 / 60) + "分";
        str += "" + ((millisUntilFinished / 1000 % 60 < 10) ? "0" + millisUntilFinished / 1000 % 60 : millisUntilFinished / 1000 % 60) + "秒";
        return str;
    }

    /**
     * Sends the wrong-answer ids as a single string from List.toString (for example [12, 15]),
     * then opens ExamFinishActivity with the answered count (records minus notDo), the unanswered
     * count, the right count and the formatted time. This also happens on network failure; only
     * status "1000" logs out and closes every activity instead.
     */
    private void requestAddErrorSubjects(final List idList, final int notDo, int haveDo) {
        showWaitDialog(getResources().getString(R.string.submitting));
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,
                "Login", "token"));
        params.put("id", idList.toString());
        Post(Url.ERRORSUBJECTADD, params, new
                TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dismissWaitDialog();
                        L.e(responseString);
                        Intent intent = new Intent(mContext, ExamFinishActivity.class);
                        // Example: 20 records with 5 still NOT_TO_DO give yizuo_num 15 and
                        // weizuo_num 5.
                        intent.putExtra("yizuo_num", records.size() - notDo);
                        intent.putExtra("weizuo_num", notDo);
                        intent.putExtra("right_num", rightIdList.size());
                        intent.putExtra("time", countTime(totalTime));
                        // Request code 1 sends the result code to exiteFlag in onActivityResult.
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        L.e(responseString);
                        dismissWaitDialog();
                        JSONObject object = JSON.parseObject(responseString);
                        if (object.getString("status").equals("1000")) {
                            waitDialog.dismiss();
                            PreferenceHelper.clean(mContext, "Login");
                            moveToNextPage(LoginPageActivity.class);
                            showShortSnackBar(object.getString("message"));
                            ActivityUtil.getAppManager().finishAllActivity();
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, ExamFinishActivity.class);
                            intent.putExtra("yizuo_num", records.size() - notDo);
                            intent.putExtra("weizuo_num", notDo);
                            intent.putExtra("right_num", rightIdList.size());
                            intent.putExtra("time", countTime(totalTime));
                            startActivityForResult(intent, 1);

                        }
                    }
                });

    }

    /**
     * Posts the ids answered correctly in error-subject mode, formatted by List.toString, and
     * closes the activity whatever the outcome. Status "1000" also clears Login preferences, opens
     * the login page and closes CoursesTypeActivity.
     */
    private void requestDelErrorSubjects(final List idList) {
        showWaitDialog(getResources().getString(R.string.submitting));
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,
                "Login", "token"));
        params.put("id", idList.toString());
        Post(Url.DELERRORSUBJECT, params, new
                TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dismissWaitDialog();
                        L.e(responseString);
                        finish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        L.e(responseString);
                        dismissWaitDialog();
                        JSONObject object = JSON.parseObject(responseString);
                        if (!object.getBoolean("status")) {
                            if (object.getString("status").equals("1000")) {
                                waitDialog.dismiss();
                                PreferenceHelper.clean(mContext, "Login");
                                moveToNextPage(LoginPageActivity.class);
                                showShortSnackBar(object.getString("message"));
                                ActivityUtil.getAppManager().finishActivity(CoursesTypeActivity.class);
                            }
                        }
                        finish();
                    }
                });

    }

    /**
     * Converts seconds to whole minutes only above 60 and drops the remainder: 125 gives "2min",
     * 60 gives "60s" and 0 gives "0s".
     */
    private String countTime(int totalTime) {
        if (totalTime > 60) {
            return (totalTime / 60) + "min";
        } else {
            return totalTime + "s";
        }
    }

    /**
     * Marks every question after a submit or an error-subject exit. It hides the submit and
     * show-answer buttons and adds the ids of matching non-empty answers to rightIdList. It flags
     * differing non-empty answers as DO_ERROR and adds the single- or multi-select ones to idList,
     * then redraws the grids and shows all answers.
     */
    private void finishExam() {
        ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(1).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(2).setVisibility(View.GONE);
        for (int i = 0; i < questionList.size(); i++) {
            ExamQuestion question = questionList.get(i);
            AnswerRecord record = records.get(i);
            // An answer counts as right only when it is non-empty and equal to the question's
            // answer under String.equals, so every character and its case must match.
            if (rightIdList != null && record != null && record.getAnswer().length() > 0 && question.getAnswer().equals(record.getAnswer())) {
                Log.d("question", question.getAnswer());
                Log.d("record", record.getAnswer());
                rightIdList.add(question.getId());
            }
            if (record != null && record.getAnswer().length() > 0 && !question.getAnswer().equals(record.getAnswer())) {
                records.get(i).setDoStatus(AnswerRecord.DO_ERROR);
                try {
                    // The id is reported as wrong only when the type starts with the single_select
                    // or multi_select string; other types get only the DO_ERROR mark. An exception
                    // here is printed and the loop continues.
                    if (question.getTimu_type().startsWith(mContext.getResources().getString(R.string.single_select))
                            || question.getTimu_type().startsWith(mContext.getResources().getString(R.string.multi_select)))
                        idList.add(question.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Unanswered questions also reach this branch, where the equals test fails.
                    // For a correct answer, every grid whose range from start to start + count
                    // contains i has testing turned off; the flag is set on the grid adapter, not
                    // on a single cell.
                    if (question.getAnswer().equals(record.getAnswer()))
                        for (QuestionNumAdapter numAdapter : numAdapters)
                            if (i >= numAdapter.getStartIndex() && i < numAdapter.getStartIndex() + numAdapter.getCount())
                                numAdapter.setIsTesting(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (QuestionNumAdapter questionNumAdapter : numAdapters) {
            questionNumAdapter.notifyDataSetChanged();
        }
        if (examAdapter != null) {
            // SHOWANSWERALL asks the adapter to reveal answers on every page.
            examAdapter.setShowAnswer(true, SHOWANSWERALL);
            examAdapter.notifyDataSetChanged();
        } else {
            favouriteAdapter.setShowAnswer(true, SHOWANSWERALL);
            favouriteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the favourite button icon: the "favourite" action shows the favourited image, and
     * the only other registered action, "no_favourite", shows the plain one.
     */
    class receiveLikeButtonChange extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("favourite")) {
                fabFavourite.setImageResource(R.mipmap.btn_yishouchang);
            } else {
                fabFavourite.setImageResource(R.mipmap.btn_1_05shouchang);
            }
        }
    }

    /*导航栏点击监听的内部类*/
    class BottomBarClickListener implements View.OnClickListener {
        /**
         * Position of the bottom bar child this listener was made for, as handled in onClick: 0
         * previous, 1 submit, 2 show/hide answer, 3 next.
         */
        int index = 0;

        BottomBarClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0: {
                    // On the first page the message is shown but setCurrentItem(-1) is still
                    // called. ViewPager clamps it to 0, so the page does not change.
                    if (mViewPager.getCurrentItem() == 0)
                        showShortSnackBar("没有上一题了");
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                    if (examAdapter != null) {
                        examAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
                    } else {
                        favouriteAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
                    }
                }
                break;
                // Hides the answer on the current page and turns the toggle off before asking for
                // confirmation.
                case 1: {
                    ((LinearLayout) findViewById(R.id.bottom_bar)).getChildAt(2).setSelected(false);
                    if (examAdapter != null) {
                        examAdapter.setShowAnswer(false, mViewPager.getCurrentItem());
                        examAdapter.notifyDataSetChanged();
                    } else {
                        favouriteAdapter.setShowAnswer(false, mViewPager.getCurrentItem());
                        favouriteAdapter.notifyDataSetChanged();
                    }
                    new AlertDialog.Builder(mContext)
                            .setMessage(getResources().
                                    getString(R.string.is_submit))
                            .setPositiveButton(getResources().getString(R.string.sure),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Nothing is submitted for an empty list. Otherwise
                                            // both timers stop, which freezes totalTime, and fresh
                                            // id lists are created for finishExam to fill. The
                                            // status counts are taken after finishExam, so any
                                            // record it set to DO_ERROR is counted as such.
                                            if (questionList.size() > 0) {
                                                countDownTimer.cancel();
                                                timer.cancel();
                                                idList = new ArrayList<>();
                                                rightIdList = new ArrayList<>();
                                                finishExam();
                                                int notDo = 0, haveDo = 0, doError = 0;
                                                for (AnswerRecord record : records) {
                                                    if (record.getDoStatus() == AnswerRecord.NOT_TO_DO)
                                                        notDo++;
                                                    if (record.getDoStatus() == AnswerRecord.HAVE_TO_DO)
                                                        haveDo++;
                                                    if (record.getDoStatus() == AnswerRecord.DO_ERROR)
                                                        doError++;
                                                }
                                                requestAddErrorSubjects(idList, notDo, haveDo);
                                            }
                                        }
                                    }).setNegativeButton(
                            getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create().show();
                }
                break;
                case 2: {
                    // Toggles show-answer for the current page only. The view's selected state
                    // records whether it is on; onPageSelected and the submit button also reset
                    // it.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        if (examAdapter != null) {
                            examAdapter.setShowAnswer(false, mViewPager.getCurrentItem());
                            examAdapter.notifyDataSetChanged();
                        } else {
                            favouriteAdapter.setShowAnswer(false, mViewPager.getCurrentItem());
                            favouriteAdapter.notifyDataSetChanged();
                        }
                    } else {
                        v.setSelected(true);
                        if (examAdapter != null) {
                            examAdapter.setShowAnswer(true, mViewPager.getCurrentItem());
                            examAdapter.notifyDataSetChanged();
                        } else {
                            favouriteAdapter.setShowAnswer(true, mViewPager.getCurrentItem());
                            favouriteAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                case 3: {
                    // On the last page, setCurrentItem(size) is clamped by ViewPager to the last
                    // index, so only the message appears.
                    if (mViewPager.getCurrentItem() == questionList.size() - 1)
                        showShortSnackBar("没有下一题了");
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    if (examAdapter != null) {
                        examAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
                    } else {
                        favouriteAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
                    }
                }
                break;
            }
        }
    }

    /**
     * Stores the 0-based index of one grid's first question, so that a cell position maps to a
     * pager page.
     */
    class QuestionNumItemClick implements AdapterView.OnItemClickListener {
        int startNum = 0;

        QuestionNumItemClick(int i) {
            startNum = i;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moves to the page, refreshes the favourite icon for it through the adapter, then
            // closes the drawer.
            mViewPager.setCurrentItem(startNum + position);
            if (examAdapter != null) {
                examAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
            } else {
                favouriteAdapter.sendBrocastChangeFavourite(mViewPager.getCurrentItem());
            }
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean rtn = true;
        // Releasing back with the drawer open only closes the drawer. onKeyDown below has already
        // handled the press of the same key before this release arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            rtn = false;
        } else {
            rtn = super.onKeyUp(keyCode, event);
        }
        return rtn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press is consumed here, whatever the drawer state. Before ExamFinishActivity
        // returns 2 it goes to exitCurrentExam, and afterwards to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exiteFlag != 2) {
                exitCurrentExam();

            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Test mode asks for confirmation before finishing, and favourite mode leaves at once.
     * Error-subject mode marks the answers with finishExam and sends the correctly answered ids
     * for removal; requestDelErrorSubjects closes the activity when that request ends.
     */
    private void exitCurrentExam() {
        if (!type.equals("favourite") && !type.equals("errorsubject")) {
            new AlertDialog.Builder(this)
                    .setTitle("退出考试").setMessage("确定退出当前考试吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            if (!type.equals("errorsubject"))
                onBackPressed();
            else {
                // rightIdList must exist before finishExam runs, because finishExam adds to it
                // only when it is non-null.
                rightIdList = new ArrayList<>();
                finishExam();
                requestDelErrorSubjects(rightIdList);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1, from the submit flow, is handled, and its result code becomes exiteFlag.
        if (requestCode == 1) {
            exiteFlag = resultCode;
        }
    }
}
