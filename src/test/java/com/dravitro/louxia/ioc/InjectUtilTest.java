/*
 * Checks that InjectUtil.inject fills the annotated fields of a ContentView target. Views are
 * looked up by id under getContentView(), a click value wires the named private method as the
 * view's listener, and @Inject fields receive App.getBus(). A target whose id is absent from its
 * inflated layout must make inject throw ViewException.
 */
package com.dravitro.louxia.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravitro.louxia.App;
import com.dravitro.louxia.R;
import com.dravitro.louxia.eventbus.EventBus;
import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dravitro.louxia.ServerTestRunner;

@RunWith(ServerTestRunner.class)
public class InjectUtilTest {

    /** A target as the screens write them: views by id, a click method by name, the shared bus. */
    static class LoginForm implements ContentView {
        /**
         * Inflated once at construction, so getContentView returns the same tree the test later
         * searches with findViewById; inflating on each call would make the assertSame compare
         * different views.
         */
        final View root = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_login, null);
        @InjectView(id = R.id.user_phone) EditText phone;
        /**
         * The click value names the private method below; renaming either one breaks the wiring.
         */
        @InjectView(id = R.id.user_login, click = "executeClickListener") ImageView login;
        @Inject EventBus bus;
        View clicked;

        @Override
        public View getContentView() {
            return root;
        }

        private void executeClickListener(View v) {
            clicked = v;
        }
    }

    @Test
    public void bindsViewsClickMethodAndSharedBus() {
        LoginForm form = new LoginForm();
        InjectUtil.inject(form);

        assertSame(form.root.findViewById(R.id.user_phone), form.phone);
        form.login.performClick();
        assertSame(form.login, form.clicked);
        assertSame(App.getBus(), form.bus);
    }

    static class MissingView implements ContentView {
        /**
         * The test expects dialog_title to be missing from activity_login, so this lookup fails.
         */
        @InjectView(id = R.id.dialog_title) View title;

        @Override
        public View getContentView() {
            return LayoutInflater.from(App.getContext()).inflate(R.layout.activity_login, null);
        }
    }

    @Test(expected = ViewException.class)
    public void missingViewFailsLoudly() {
        InjectUtil.inject(new MissingView());
    }
}
