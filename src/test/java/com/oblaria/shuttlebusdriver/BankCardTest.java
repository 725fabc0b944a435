/*
 * Walks the bank card screens of a signed-in driver. The list reached through settings shows the
 * one existing card masked. The add screen refuses a missing holder name and a ten-digit phone,
 * then saves a card of the second bank type. Reopening the list shows that card as a second row.
 */
package com.oblaria.shuttlebusdriver;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.oblaria.shuttlebusdriver.ui.pub.AddBankCardActivity;
import com.oblaria.shuttlebusdriver.ui.pub.BankCardActivity;
import com.oblaria.shuttlebusdriver.ui.pub.SetUpActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The masked card list and adding a card of a picked type, listed when the screen reopens. */
public class BankCardTest extends MoneyAppTest {

    @Test
    public void addedCardIsListedMasked() {
        mineRow(R.id.setUp);
        SetUpActivity setUp = next(main, SetUpActivity.class);
        click(setUp, R.id.bankCard);
        BankCardActivity list = next(setUp, BankCardActivity.class);
        RecyclerView cards = list.findViewById(R.id.BankCardView);
        // The list fills after the screen opens, so the count is polled; rows() then lays the list
        // out, because text() reads child views that exist only after layout.
        waitFor(() -> cards.getAdapter().getItemCount() == 1);
        settle(2);
        assertEquals("**** **** **** 0123", text(rows(cards), 0, R.id.BankCardID));

        click(list, R.id.button);
        AddBankCardActivity add = next(list, AddBankCardActivity.class);
        Spinner types = add.findViewById(R.id.spinner);
        assertEquals(5, types.getCount());
        click(add, R.id.OutBtn);
        assertEquals("请输入持卡人姓名！", toast());
        ((EditText) add.findViewById(R.id.BankName)).setText("王建国");
        ((EditText) add.findViewById(R.id.cardId)).setText("6228481234567895678");
        ((EditText) add.findViewById(R.id.phone)).setText("1387730123");
        click(add, R.id.OutBtn);
        assertEquals("请输入正确的手机号码", toast());
        ((EditText) add.findViewById(R.id.phone)).setText("13877301234");
        types.setSelection(1);
        settle(1);
        assertEquals("中国农业银行", types.getSelectedItem());
        click(add, R.id.OutBtn);
        waitFor(() -> toast().equals("添加银行卡成功"));
        assertTrue(add.isFinishing());

        // Reopening from settings builds a fresh list, so the new card appears only if it was
        // stored. Its number 6228481234567895678 is masked down to its last four digits, 5678.
        click(setUp, R.id.bankCard);
        RecyclerView again = next(setUp, BankCardActivity.class).findViewById(R.id.BankCardView);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
        rows(again);
        assertEquals("中国农业银行", text(again, 1, R.id.BankCardName));
        assertEquals("**** **** **** 5678", text(again, 1, R.id.BankCardID));
    }
}
