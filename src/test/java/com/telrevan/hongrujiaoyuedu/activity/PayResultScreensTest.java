/*
 * Checks where the payment and recharge result screens lead. Payment success goes to the main
 * screen, and payment failure goes to recharge with goods_charge set. Recharge success goes to the
 * account screen and finishes. When goods_charge is true, it shows a different button label and
 * only finishes, starting nothing.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PayResultScreensTest extends AppTest {

    @Test
    public void resultScreensButtonsLeadOn() {
        PaySuccessActivity success = start(PaySuccessActivity.class);
        success.findViewById(R.id.abtn_to_main).performClick();
        assertEquals(MainActivity.class.getName(), next(success).getComponent().getClassName());

        PayFailActivity fail = start(PayFailActivity.class);
        fail.findViewById(R.id.abtn_to_charge).performClick();
        Intent recharge = next(fail);
        assertEquals(AccountRechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("goods_charge", false));

        // goods_charge false selects the path to the account screen.
        ChargeSuccessActivity charged = start(ChargeSuccessActivity.class, new Intent().putExtra("goods_charge", false));
        charged.findViewById(R.id.abtn_to_mine).performClick();
        assertEquals(MyAccountActivity.class.getName(), next(charged).getComponent().getClassName());
        assertTrue(charged.isFinishing());

        // Reusing the recharge intent passes goods_charge true to this screen.
        ChargeSuccessActivity forGoods = start(ChargeSuccessActivity.class, recharge);
        TextView button = forGoods.findViewById(R.id.abtn_to_mine);
        assertEquals("返回充值界面", button.getText().toString());
        button.performClick();
        assertNull(next(forGoods));
        assertTrue(forGoods.isFinishing());
    }
}
