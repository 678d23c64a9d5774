/*
 * Hosts five tab fragments in one container and switches between them by hiding and showing, not
 * by replacing. Without a stored token it also starts StartPageActivity. The fragments array order
 * (0 home through 4 mine) must match the indices onClick passes to showFragment, and lastPosition
 * records which index is visible. After recreation it looks up the fragments already restored by
 * their class-name tags rather than adding new ones. The back key quits the app only on a double
 * press within two seconds.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.fragment.CourseSelectFragment;
import com.telrevan.hongrujiaoyuedu.fragment.MineFragment;
import com.telrevan.hongrujiaoyuedu.fragment.ShiPinFragment;
import com.telrevan.hongrujiaoyuedu.fragment.ShouYeFragment;
import com.telrevan.hongrujiaoyuedu.fragment.ZiXunFragment;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;

/*
 *
 * 主页面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatRadioButton rbtnShouYe;
    private AppCompatRadioButton rbtnZiXun;
    private AppCompatRadioButton rbtnShiPing;
    private AppCompatRadioButton rbtnMine;
    private ShouYeFragment shouYeFragment;
    private ZiXunFragment ziXunFragment;
    private ShiPinFragment shiPinFragment;
    private MineFragment mineFragment;
    private AppCompatRadioButton rbtnCourse;
    /**
     * Order is home, news, course, video, mine, and onClick's indices 0–4 follow this order.
     */
    private Fragment[] fragments = null;
    /**
     * Starts at 0 to match the home fragment being shown on every creation path.
     */
    private int lastPosition = 0;
    private CourseSelectFragment courseSelectFragment;
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // This only launches the start page; this activity keeps setting itself up and is not
        // finished here.
        if (StringUtils.isEmpty (PreferenceHelper.readString (mContext,"Login","token"))){
            moveToNextPage (StartPageActivity.class);
        }
        setContentView (R.layout.activity_main);
        //解决重叠问题
        if (savedInstanceState != null) {
            Log.e ("qin", "fragment is exist!");
            // The fragment manager restores the earlier fragments itself. Adding new ones here
            // would stack them in the container, so each is found by the tag it was added with.
            shouYeFragment = (ShouYeFragment) getSupportFragmentManager ().findFragmentByTag (ShouYeFragment.class.getName ());
            ziXunFragment = (ZiXunFragment) getSupportFragmentManager ().findFragmentByTag (ZiXunFragment.class.getName ());
            shiPinFragment = (ShiPinFragment) getSupportFragmentManager ().findFragmentByTag (ShiPinFragment.class.getName ());
            mineFragment = (MineFragment) getSupportFragmentManager ().findFragmentByTag (MineFragment.class.getName ());
            courseSelectFragment = (CourseSelectFragment) getSupportFragmentManager ().findFragmentByTag (CourseSelectFragment.class.getName ());
            fragments = new Fragment[] {shouYeFragment, ziXunFragment, courseSelectFragment, shiPinFragment, mineFragment};
            // The home tab is shown again, consistent with lastPosition being 0 on a new instance.
            getSupportFragmentManager ().beginTransaction ().hide (ziXunFragment).hide (shiPinFragment).hide (mineFragment).hide (courseSelectFragment).show (shouYeFragment).commit ();
        } else {
            Log.e ("qin", "fragment isn't exist!");
            shouYeFragment = ShouYeFragment.newInstance ();
            ziXunFragment = ZiXunFragment.newInstance ();
            shiPinFragment = ShiPinFragment.newInstance ();
            mineFragment = MineFragment.newInstance ();
            courseSelectFragment = CourseSelectFragment.newInstance ();
            fragments = new Fragment[]{shouYeFragment, ziXunFragment, courseSelectFragment, shiPinFragment, mineFragment};
            // Class names serve as tags so the restore branch can find these same fragments.
            getSupportFragmentManager ().beginTransaction ()
                    .add (R.id.contentPanel, shouYeFragment, ShouYeFragment.class.getName ())
                    .add (R.id.contentPanel, ziXunFragment, ZiXunFragment.class.getName ())
                    .add (R.id.contentPanel, courseSelectFragment, CourseSelectFragment.class.getName ())
                    .add (R.id.contentPanel, shiPinFragment, ShiPinFragment.class.getName ())
                    .add (R.id.contentPanel, mineFragment, MineFragment.class.getName ())
                    .show (shouYeFragment).hide (ziXunFragment).hide (shiPinFragment).hide (mineFragment).hide (courseSelectFragment).commit ();
        }

        initToolbar ();
    }

    @Override
    public void initToolbar() {
        initViews ();
        setListener ();
    }

    @Override
    public void initViews() {
        super.initViews ();
        rbtnShouYe = $ (R.id.rbtn_shouye);
        rbtnZiXun = $ (R.id.rbtn_zixun);
        rbtnShiPing = $ (R.id.rbtn_shiping);
        rbtnMine = $ (R.id.rbtn_mine);
        rbtnCourse = $ (R.id.rbtn_course);
        rbtnMine.setSystemUiVisibility (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void setListener() {
        rbtnShouYe.setOnClickListener (this);
        rbtnZiXun.setOnClickListener (this);
        rbtnShiPing.setOnClickListener (this);
        rbtnMine.setOnClickListener (this);
        rbtnCourse.setOnClickListener (this);
    }

    @Override
    public void onClick(View v) {
        // Each case's index must match the fragments array order; course is index 2.
        switch (v.getId ()) {
            case R.id.rbtn_shouye:
                setButtonChecked (rbtnShouYe);
                showFragment (0);
                break;
            case R.id.rbtn_zixun:
                setButtonChecked (rbtnZiXun);
                showFragment (1);
                break;
            case R.id.rbtn_course:
                setButtonChecked (rbtnCourse);
                showFragment (2);
                break;
            case R.id.rbtn_shiping:
                setButtonChecked (rbtnShiPing);
                showFragment (3);
                break;
            case R.id.rbtn_mine:
                setButtonChecked (rbtnMine);
                showFragment (4);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the tab is already shown. For example, going from 0 to 3 hides
     * fragments[0], shows fragments[3], and sets lastPosition to 3. Only the indices 0 to 4 are
     * passed in.
     */
    public void showFragment(int location) {
        if (location != lastPosition) {
            getSupportFragmentManager ().beginTransaction ().hide (fragments[lastPosition]).show (fragments[location]).commit ();
            lastPosition = location;
        }
    }

    /**
     * Clears all five buttons and then checks the given one, so exactly one stays checked.
     */
    private void setButtonChecked(AppCompatRadioButton view) {
        rbtnShouYe.setChecked (false);
        rbtnZiXun.setChecked (false);
        rbtnShiPing.setChecked (false);
        rbtnMine.setChecked (false);
        rbtnCourse.setChecked (false);
        view.setChecked (true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        Log.e ("TAG", " KeyCode=========================" + event.getKeyCode ());
        // Back is always consumed here, whatever the activity count. The first press, or one after
        // 2000 ms, shows the toast; a second press within 2000 ms finishes and exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis () - mExitTime > 2000) {
                Toast.makeText (this, getResources ().getString (R.string.sure_exit), Toast.LENGTH_SHORT).show ();
                mExitTime = System.currentTimeMillis ();
            } else {
                this.finish ();
                System.exit (0);
            }
            ret = true;
        } else {
            ret = super.onKeyDown (keyCode, event);
        }
        return ret;
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy ();
    }

}
