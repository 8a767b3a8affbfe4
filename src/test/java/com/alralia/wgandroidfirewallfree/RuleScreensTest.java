/*
 * Drives the app's screens through Robolectric against the chain file and root switch of
 * IptablesChain. Menus must start their screens. The four block screens add a drop rule and store
 * the text, and the four unblock screens remove both. The URL unblock screen drops a refused text
 * from storage but runs nothing for it. showrule lists the stored texts, and about opens the
 * policy page. store also seeds the sets for BootReplayTest.
 */
package com.alralia.wgandroidfirewallfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuleScreensTest {

    @Before
    public void emptyChain() throws Exception {
        // The chain file and root switch live outside the test, so each test resets them to an
        // empty chain with root allowed.
        IptablesChain.set();
        IptablesChain.denyRoot(false);
    }

    @Test
    public void optionsMenuStartsEachScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Parallel arrays: menu item i must start screen i.
        int[] items = {R.id.addrule, R.id.deleterule, R.id.showrule, R.id.showAbout};
        Class<?>[] screens = {blockmenu.class, unblockmenu.class, showrule.class, privacypolicy.class};
        for (int i = 0; i < items.length; i++) {
            // Selecting the item runs the activity's options-menu handling, which starts the next
            // activity.
            shadowOf(main).clickMenuItem(items[i]);
            assertStarted(main, screens[i]);
        }
    }

    @Test
    public void blockMenuButtonsStartTheBlockScreens() {
        Activity menu = Robolectric.setupActivity(blockmenu.class);
        clickEach(menu, new int[] {R.id.blockip, R.id.blocktcp, R.id.blockudp, R.id.blockurl},
                addrule.class, blockTcpActivity.class, blockUdpActivity.class, blockUrlActivity.class);
    }

    @Test
    public void unblockMenuButtonsStartTheUnblockScreens() {
        Activity menu = Robolectric.setupActivity(unblockmenu.class);
        clickEach(menu, new int[] {R.id.unblockip, R.id.unblocktcp, R.id.unblockudp, R.id.unblockurl},
                deleterule.class, unblockTcpActivity.class, unblockUdpActivity.class, unblockUrlActivity.class);
    }

    @Test
    public void blockScreensAddTheRuleAndStoreTheText() throws Exception {
        // Rows hold the screen, its preference file and key, and the protocol part of its rule.
        Object[][] screens = {{addrule.class, "allrules", ""}, {blockTcpActivity.class, "tcprules", " -p tcp"},
                {blockUdpActivity.class, "udprules", " -p udp"}, {blockUrlActivity.class, "urlrules", ""}};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.setupActivity((Class<? extends Activity>) screens[i][0]);
            String first = "10.0." + i + ".1", second = "10.0." + i + ".2";

            submit(screen, first);
            // The command runs without waiting for su, so the rule is awaited before the toast is
            // checked.
            IptablesChain.awaitRule(IptablesChain.rule(first, screens[i][2]), true);
            assertEquals("Blocked!", ShadowToast.getTextOfLatestToast());
            submit(screen, second);
            IptablesChain.awaitRule(IptablesChain.rule(second, screens[i][2]), true);
            // With root denied the third text must not block, leaving the "Not blocked!" toast.
            IptablesChain.denyRoot(true);
            submit(screen, "10.0." + i + ".3");
            IptablesChain.denyRoot(false);
            assertEquals("Not blocked!", ShadowToast.getTextOfLatestToast());

            assertTrue(IptablesChain.rules().contains(IptablesChain.rule(first, screens[i][2])));
            // Only the two blocked texts are stored; the failed third one is not.
            assertEquals(set(first, second), stored((String) screens[i][1]));
        }
    }

    @Test
    public void unblockScreensDeleteTheRuleAndTheStoredText() throws Exception {
        Object[][] screens = {{deleterule.class, "allrules", ""}, {unblockTcpActivity.class, "tcprules", " -p tcp"},
                {unblockUdpActivity.class, "udprules", " -p udp"}, {unblockUrlActivity.class, "urlrules", ""}};
        for (int i = 0; i < screens.length; i++) {
            String kept = "10.1." + i + ".1", gone = "10.1." + i + ".2";
            String keptRule = IptablesChain.rule(kept, screens[i][2]);
            // Both rules and both texts are seeded so a delete can be seen to remove only one.
            IptablesChain.set(keptRule, IptablesChain.rule(gone, screens[i][2]));
            store((String) screens[i][1], kept, gone);
            Activity screen = Robolectric.setupActivity((Class<? extends Activity>) screens[i][0]);

            // A text that matches no stored entry leaves the set unchanged.
            submit(screen, "10.1." + i + ".9");
            assertEquals(set(kept, gone), stored((String) screens[i][1]));
            submit(screen, gone);
            // The delete also runs without waiting for su, so its removal is awaited.
            IptablesChain.awaitRule(IptablesChain.rule(gone, screens[i][2]), false);

            assertEquals("Unblocked!", ShadowToast.getTextOfLatestToast());
            // Only the kept rule may remain in the chain.
            assertEquals(Arrays.asList(keptRule), IptablesChain.rules());
            assertEquals(set(kept), stored((String) screens[i][1]));
        }
    }

    @Test
    public void unblockUrlRunsNothingForRefusedTextButDropsTheEntry() throws Exception {
        // Were it passed on, this text would delete the rule of 1.2.3.4.
        String refused = "1.2.3.4 -j DROP;";
        IptablesChain.set(IptablesChain.rule("1.2.3.4", ""), IptablesChain.rule("5.6.7.8", ""));
        store("urlrules", refused, "5.6.7.8");
        Activity screen = Robolectric.setupActivity(unblockUrlActivity.class);

        // The refused text is still removed from the stored set.
        submit(screen, refused);
        assertEquals(set("5.6.7.8"), stored("urlrules"));
        // A later command that is passed on, waited for, so that any earlier one has run too.
        submit(screen, "5.6.7.8");
        IptablesChain.awaitRule(IptablesChain.rule("5.6.7.8", ""), false);

        assertEquals(Arrays.asList(IptablesChain.rule("1.2.3.4", "")), IptablesChain.rules());
    }

    @Test
    public void showruleShowsTheStoredTextsByKind() {
        // One entry per set, since a set's iteration order is not fixed.
        store("allrules", "1.1.1.1");
        store("tcprules", "2.2.2.2");
        store("udprules", "3.3.3.3");
        store("urlrules", "host.example");

        Activity screen = Robolectric.setupActivity(showrule.class);

        ViewGroup content = screen.findViewById(android.R.id.content);
        // The content view's first child is the ScrollView, whose first child is the TextView.
        TextView rules = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Kinds come in a fixed order: each heading line is followed by its texts, indented by two
        // spaces.
        assertEquals("IP:\n  1.1.1.1\nTCP:\n  2.2.2.2\nUDP:\n  3.3.3.3\nURL:\n  host.example\n",
                rules.getText().toString());
    }

    @Test
    public void aboutOpensThePrivacyPolicyPage() {
        Activity about = Robolectric.setupActivity(privacypolicy.class);
        about.findViewById(R.id.buttonUrl).performClick();
        // The started intent is returned so the page can be built from it.
        Intent opened = assertStarted(about, ReadthePrivacy.class);

        // The page is built from the intent privacypolicy sent, as a real start would be.
        Activity policy = Robolectric.buildActivity(ReadthePrivacy.class, opened).setup().get();

        WebView page = policy.findViewById(R.id.webView1);
        // The web view's last loaded address is what gets checked.
        assertEquals("https://privacy.example/privacy-policy.html", shadowOf(page).getLastLoadedUrl());
    }

    private static void clickEach(Activity menu, int[] buttons, Class<?>... screens) {
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertStarted(menu, screens[i]);
        }
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        // Each call takes the next started intent off the queue, so repeated calls see starts in
        // order.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void submit(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.inputtext)).setText(text);
        // Sets the input and clicks the process button, as a user would.
        screen.findViewById(R.id.process).performClick();
    }

    private static Set<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }

    static void store(String kind, String... texts) {
        // commit writes synchronously, so a screen built next reads these values; the key equals
        // the file name.
        RuntimeEnvironment.getApplication().getSharedPreferences(kind, Context.MODE_PRIVATE).edit()
                .putStringSet(kind, set(texts)).commit();
    }

    private static Set<String> stored(String kind) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(kind, Context.MODE_PRIVATE)
                .getStringSet(kind, null);
    }
}
