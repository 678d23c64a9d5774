/*
 * Lists the teachers for one course, requested from the teacher-list endpoint with the saved login
 * token and the course's id as subject_id. The CourseBean travels as a Parcelable in the fragment
 * arguments and is read back in onCreate, where context is also replaced by mContext.
 * onActivityCreated goes through initToolbar, which creates the list, into initViews, which builds
 * the adapter and starts the single request. setData then refills the list in place.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.TeacherAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.TeacherBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 老师
 */
@SuppressLint("ValidFragment")
public class TeacherFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private List<TeacherBean> teacherBeanList;
    private TeacherAdapter adapter;
    private Context context;
    /**
     * Course whose id is sent as subject_id; restored from the arguments in onCreate.
     */
    private CourseBean courseBean;

    public TeacherFragment() {
    }

    /**
     * Stores the course in the arguments Bundle as well, so the value survives the fragment being
     * rebuilt through the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public TeacherFragment(Context context, CourseBean courseBean) {
        this.context = context;
        this.courseBean = courseBean;
        Bundle args = new Bundle();
        args.putParcelable("course", courseBean);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token lookup uses mContext from here on, not the Context given to the constructor.
        context = mContext;
        // Precondition: the arguments must hold a "course" Parcelable, as the two-argument
        // constructor arranges; teacherList later calls getId() on it.
        courseBean = getArguments().getParcelable("course");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false lets the layout use the parent's layout params
        // while the fragment manager adds the view itself.
        View root = inflater.inflate(R.layout.fragment_teacher, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        // The list must exist before initViews hands it to the adapter constructor.
        teacherBeanList = new ArrayList<>();
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        mRecyclerView = $(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new TeacherAdapter(getContext(), teacherBeanList);
        mRecyclerView.setAdapter(adapter);


        // Runs once per onActivityCreated; nothing here reloads on resume or on a gesture.
        teacherList();
    }

    private void teacherList() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(context, "Login", "token"));
        params.put("subject_id", courseBean.getId());
        Post(Url.TEACHER_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                // If data is empty or "[]", setData is not called, so the previous rows stay. A
                // false status shows the server's message in an error toast.
                if (object.getBoolean("status")) {
                    if (!StringUtils.isEmpty(object.getString("data")) && !(object.getString("data")
                            .equals("[]"))) {
                        List<TeacherBean> teachers = JSONObject.parseArray(object.getString("data"), TeacherBean.class);
                        setData(teachers);
                    }
                } else {
                    Toasty.error(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clears and refills the same list object given to the adapter's constructor, without creating
     * a new one, and then notifies the adapter to redraw.
     */
    private void setData(List<TeacherBean> teachers) {
        teacherBeanList.clear();
        teacherBeanList.addAll(teachers);
        adapter.notifyDataSetChanged();
    }
}
