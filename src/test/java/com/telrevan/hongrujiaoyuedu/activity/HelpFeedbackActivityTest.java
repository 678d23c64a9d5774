/*
 * Checks the help screen's three rows. The feedback row and the common-questions row each start
 * their own screen, and the service row starts a view intent whose tel: URI holds the service
 * number.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HelpFeedbackActivityTest extends AppTest {

    @Test
    public void opensFeedbackAndCommonQuestionsAndOffersTheServiceNumber() {
        loggedIn();
        HelpFeedbackActivity help = start(HelpFeedbackActivity.class);
        help.findViewById(R.id.rl_fankuiwenti).performClick();
        assertEquals(new ComponentName(help, BackProblemActivity.class), next(help).getComponent());
        help.findViewById(R.id.rl_often_problem).performClick();
        assertEquals(new ComponentName(help, CommonQuestionActivity.class), next(help).getComponent());
        help.findViewById(R.id.rl_kehudiahua).performClick();
        Intent phone = next(help);
        // The service row uses ACTION_VIEW rather than a call action, so the dialer opens with the
        // number and nothing is dialled yet.
        assertEquals(Intent.ACTION_VIEW, phone.getAction());
        assertEquals("tel:4001234567", phone.getDataString());
    }
}
