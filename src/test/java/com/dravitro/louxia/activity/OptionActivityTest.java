/*
 * Checks the feedback screen against the stub server. Cancelling finishes the screen and leaves
 * the server's feedback count unchanged. Submitting a text finishes it with a toast, after which
 * the server holds that exact text.
 */
package com.dravitro.louxia.activity;

import static com.dravitro.louxia.activity.Screens.*;
import static org.junit.Assert.*;

import com.dravitro.louxia.*;
import org.junit.*;
import org.junit.runner.*;
import stubserver.*;

@RunWith(ServerTestRunner.class)
public class OptionActivityTest {
    @Rule
    public final Screens screens = new Screens();

    @Test
    public void sendFeedbackTheServerKeepsItCancelSendsNothing() throws Exception {
        Login.as("13800138000", "123456");
        int before = StubServer.feedback().size();
        OptionActivity option = open(OptionActivity.class, null);
        type(option, R.id.user_option_content, "不发了");
        click(option, R.id.option_cancel);
        assertTrue(option.isFinishing());
        assertEquals(before, StubServer.feedback().size());

        OptionActivity again = open(OptionActivity.class, null);
        // The count suffix makes the text unique per run, and the ampersand and hash check that it
        // reaches the server unchanged.
        String text = "配送很快 & 希望多些水果 #" + before;
        type(again, R.id.user_option_content, text);
        click(again, R.id.option_submit);
        Wait.until(again::isFinishing);
        assertEquals("提交成功", toast());
        assertTrue(StubServer.feedback().contains(text));
    }
}
