/*
 * Drives the withdrawal screen of a signed-in driver: a second bank card added through a direct
 * server call, picked from the card dialog, an empty and a too-large amount refused, then 20
 * withdrawn, with the lowered balance and the month's records checked through direct server calls.
 * A second test reaches the same screen from settings through the balance screen.
 */
package com.oblaria.shuttlebusdriver;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.httptask.AddBankCardTask;
import com.oblaria.shuttlebusdriver.common.httptask.GetUserInfoTask;
import com.oblaria.shuttlebusdriver.common.httptask.WithdrawRecordsTask;
import com.oblaria.shuttlebusdriver.ui.pub.BalanceActivity;
import com.oblaria.shuttlebusdriver.ui.pub.ChangeWithdrawalActivity;
import com.oblaria.shuttlebusdriver.ui.pub.SetUpActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Withdrawing to a picked card, and the balance screen opening it. */
public class WithdrawTest extends MoneyAppTest {

    @Test
    public void withdrawalToThePickedCardLowersTheBalance() {
        mineRow(R.id.Withdrawal);
        String token = DataCache.getInstance().getToken();
        // The card is added straight on the server, and the call answers true. The card dialog
        // opened later lists it beside the card ending 0123.
        assertEquals("true", send("POST", new AddBankCardTask(token, "王建国", "6217001234565678", 4, "13877301234"))[0]);
        ChangeWithdrawalActivity w = next(main, ChangeWithdrawalActivity.class);
        BigDecimal balance = DataCache.getInstance().getUserInfo().getSurplus();
        assertEquals("当前零钱余额为 " + balance.toPlainString(), text(w, R.id.balance));
        click(w, R.id.Withdrawal);
        // Clicking with no amount entered shows a prompt toast.
        assertEquals("请输入提现金额", toast());

        settle(2);
        click(w, R.id.BankCard);
        // The dialog is found through a view showing the first card, and its list is taken from
        // that view's root.
        RecyclerView cards = rows(inDialog("**** **** **** 0123").getRootView().findViewById(R.id.formcustomspinner_list));
        assertEquals(2, cards.getChildCount());
        assertEquals("**** **** **** 5678", text(cards, 1, R.id.BankCardID));
        cards.getChildAt(1).performClick();
        // Picking a card closes the dialog and shows the bank name with the card's last four
        // digits.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("中国建设银行(5678)", text(w, R.id.BankCard));

        click(w, R.id.all);
        assertEquals(balance.toPlainString(), text(w, R.id.editbalance));
        ((EditText) w.findViewById(R.id.editbalance)).setText(balance.add(BigDecimal.ONE).toPlainString());
        click(w, R.id.Withdrawal);
        waitFor(() -> toast().startsWith("提现金额超过可提现余额"));
        ((EditText) w.findViewById(R.id.editbalance)).setText("20");
        click(w, R.id.Withdrawal);
        waitFor(() -> toast().equals("申请提现成功！"));
        // A successful withdrawal finishes the screen.
        assertTrue(w.isFinishing());

        GetUserInfoTask info = new GetUserInfoTask(token);
        send("GET", info);
        assertEquals(balance.subtract(new BigDecimal(20)), info.getUser().getSurplus());
        // Records are asked for this month in yyyy-MM form, the first seven characters of the ISO
        // date.
        WithdrawRecordsTask records = new WithdrawRecordsTask(token, LocalDate.now().toString().substring(0, 7));
        send("GET", records);
        // Three records are expected this month, one of them the new 20 to the added card.
        assertEquals(3, records.getWithdraws().size());
        assertTrue(records.getWithdraws().stream().anyMatch(r -> r.getBankcard().equals("6217001234565678")
                && r.getWithdarwMoney().intValue() == 20));
    }

    @Test
    public void balanceScreenShowsTheBalanceAndOpensTheWithdrawal() {
        mineRow(R.id.setUp);
        SetUpActivity setUp = next(main, SetUpActivity.class);
        click(setUp, R.id.balance);
        BalanceActivity b = next(setUp, BalanceActivity.class);
        assertEquals("￥ " + DataCache.getInstance().getUserInfo().getSurplus().toPlainString(), text(b, R.id.CurrentBalance));
        click(b, R.id.onOpen);
        next(b, ChangeWithdrawalActivity.class);
    }
}
