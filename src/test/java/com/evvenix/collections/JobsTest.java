/*
 * Drives the app's screens end to end under Robolectric against an in-process CollectionsServer on
 * a loopback port. Each test starts a fresh server, points the app at it through the
 * collections.domain system property, and stops it afterwards. Helpers either write a login
 * straight into the UserDetails preferences or log in through the form, then build whichever
 * activity the current screen started, from the very intent it fired. Replies come in on Volley's
 * network threads and are handled through the main looper, so waitFor polls a condition while
 * idling that looper, and clickAndWait uses it to block until the progress dialog closes. Tests
 * then read views, toasts, dialogs, started intents and the server's session set.
 */
package com.evvenix.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import server.CollectionsServer;

/** The jobs of the app, run as a user runs them: from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Shop lists in the JSON form the app keeps under shopDetails; one shop and two shops give
     * different spinner contents, as mainScreenListsShopsAndDates checks.
     */
    private static final String ONE_SHOP = "[{\"shop_name\":\"Ravi Stores\"}]";
    private static final String TWO_SHOPS = "[{\"shop_name\":\"Meena Mart\"},{\"shop_name\":\"Meena Fresh\"}]";
    /**
     * Error text the app puts on both the tag and the mobile field when neither identifies a
     * customer.
     */
    private static final String NO_TAG_OR_MOBILE = "Enter valid !Tag or Mobile";

    private final Context context = RuntimeEnvironment.getApplication();
    private CollectionsServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, which port() reads back, so tests never
        // depend on a fixed port being free.
        server = new CollectionsServer(0);
        // Base URL for the app's requests in this test, built from the port the server actually
        // bound.
        System.setProperty("collections.domain", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        // Cleared so that no later test is sent to a port that is no longer served.
        System.clearProperty("collections.domain");
        server.stop();
    }

    // ---- helpers

    private SharedPreferences prefs() {
        // The preferences file the app keeps its login in. Robolectric gives each test an empty
        // one, so a test that never calls storeLogin or logIn starts logged out.
        return context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
    }

    /**
     * Writes a login directly, without the server, using the keys the server's login reply
     * carries. uid 101 is a user the server knows, so a logout made from this state finds that
     * user. commit is synchronous, so the activity built next already sees the login.
     */
    private void storeLogin(String shopDetails) {
        prefs().edit().putString("uid", "101").putString("xtag", "ravi").putString("shopDetails", shopDetails)
                .putString("mail", "ravi@example.com").putString("mobile", "9876543210")
                .putString("door_no", "12").putString("appartment_name", "Green Apartments")
                .putString("address1", "MG Road").putString("city", "Bengaluru").putString("pin", "560038")
                .putString("reg_date", "2024-03-15").commit();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // After ten seconds the assertion fails instead of the loop spinning forever.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs callbacks queued on the main thread, which is where Volley delivers responses;
            // without this the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            // A short sleep lets the network threads make progress between checks.
            Thread.sleep(10);
        }
    }

    private static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        // A one-slot array because a lambda cannot assign a local. getNextStartedActivity removes
        // the intent it returns, so the intent must be kept from the call that first sees it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static LoginActivity launch() {
        // setup takes the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** With a stored login the launcher goes on to the main screen. */
    private static MainActivity launchMain() throws InterruptedException {
        // Needs a stored login first: otherwise the launcher starts nothing and nextStarted times
        // out.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(launch())).setup().get();
    }

    private static MainActivity logIn(String tag, String password) throws InterruptedException {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.tag)).setText(tag);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click sends the login request, and the main screen is then built from the intent the
        // login screen fires after handling the reply.
        login.findViewById(R.id.login).performClick();
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
    }

    /**
     * Reads every entry by position, prompt rows included, so assertions see exactly what the user
     * could pick.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void selectShop(MainActivity main, int position) {
        // Position 0 of this spinner is its Select shop prompt, and position 1 is the first real
        // shop.
        main.user_shop1.setSelection(position);
        // Idling runs selection callbacks that were posted to the main looper, so the activity
        // sees the new shop before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickAndWait(MainActivity main, int id) throws InterruptedException {
        main.findViewById(id).performClick();
        // A finished request is recognised by the activity's progress dialog no longer showing.
        // The extra idle then runs any UI updates queued after it closed.
        waitFor(() -> !main.mProgressBar.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long volleyThreads() {
        // Counts the live Volley NetworkDispatcher threads in the JVM. Each started request queue
        // runs its own dispatchers, so a rise between two counts means another queue was started.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static String date(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        // Today shifted by the given number of days, in the day-month-year form the date fields
        // show. For example, -7 gives the day a week back, which is the default start of the
        // search range.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
    }

    // ---- 1 start, 2 offline warning

    @Test
    public void startShowsLoginFormWithoutStoredLogin() {
        LoginActivity login = launch();
        assertTrue(login.findViewById(R.id.login).isShown());
        // Nothing is started: with empty preferences the login screen stays up.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void startGoesToMainWithStoredLogin() {
        storeLogin(ONE_SHOP);
        LoginActivity login = launch();
        // The launcher fires the main screen and finishes itself, which takes it off the back
        // stack.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void offlineWarnsOnLoginAndMainScreens() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how this test makes the device look offline to the app.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals("There is no Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Please Connect to the internet", ShadowToast.getTextOfLatestToast());

        // Kept so the check below can prove that the main screen raises its own warning, rather
        // than the login's dialog still being the latest one.
        android.app.AlertDialog loginWarning = ShadowAlertDialog.getLatestAlertDialog();
        storeLogin(ONE_SHOP);
        // Built directly rather than from the launcher's intent, so this warning can only come
        // from the main screen's own start-up.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != loginWarning);
        assertEquals("There is no Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    // ---- 3 log in

    @Test
    public void logInStoresTheUserAndOpensMain() throws Exception {
        // Goes through the form to the server, whose seeded user with this tag has uid 101 and a
        // single shop.
        MainActivity main = logIn("ravi", "ravi123");
        assertEquals("101", prefs().getString("uid", ""));
        assertEquals("ravi", prefs().getString("xtag", ""));
        assertEquals("ravi", text(main, R.id.top_user_id));
        // The shop list comes from shopDetails in the login reply, with a prompt entry put first.
        assertEquals(List.of("Select shop", "Ravi Stores"), items(main.user_shop1));
    }

    @Test
    public void logInSendsPasswordWithPathCharactersAndThisMachinesAddress() throws Exception {
        LoginActivity login = launch();
        // ip_address must be the address of one of this machine's network interfaces;
        // getByInetAddress returns null for any other address.
        assertNotNull(NetworkInterface.getByInetAddress(InetAddress.getByName(login.ip_address)));
        type(login, R.id.tag, "kavi");
        // The server reads tag and password from the raw URL path and decodes them. A '#' that was
        // not percent-encoded would end the path there, the password would not match, and the
        // login would fail.
        type(login, R.id.password, "kavi#2026");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void logInWithWrongPasswordToastsServerMessage() throws Exception {
        LoginActivity login = launch();
        type(login, R.id.tag, "ravi");
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();
        // The toast shows the reply's ui_msg, and on failure nothing is stored and no screen is
        // started.
        waitFor(() -> "Invalid tag or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("uid", ""));

        // With the server gone the request itself fails, and the app shows its generic error toast
        // instead of a server message.
        server.stop();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "Somethings went worng!!! ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logInWithEmptyFieldSetsRequiredErrorAndSendsNothing() {
        LoginActivity login = launch();
        String required = login.getString(R.string.error_field_required);
        type(login, R.id.password, "ravi123");
        // The tag is left empty, so the click only sets the required error on it.
        login.findViewById(R.id.login).performClick();
        assertEquals(required, ((EditText) login.findViewById(R.id.tag)).getError().toString());

        type(login, R.id.tag, "ravi");
        type(login, R.id.password, "");
        login.findViewById(R.id.login).performClick();
        assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError().toString());
        // A second attempt clears the tag's error once the tag is filled.
        assertNull(((EditText) login.findViewById(R.id.tag)).getError());
        // No dialog ever appeared, so no progress dialog was shown for a request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- 4 main screen set-up

    @Test
    public void mainScreenListsShopsAndDates() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        assertEquals("ravi", text(main, R.id.top_user_id));
        assertEquals(List.of("Select shop", "Ravi Stores"), items(main.user_shop1));
        // With a single shop, the second spinner lists only that shop and has no prompt.
        assertEquals(List.of("Ravi Stores"), items(main.user_shop2));
        // The collection date defaults to today, and the search range runs from a week back to
        // today.
        assertEquals(date(0), text(main, R.id.date));
        assertEquals(date(-7), text(main, R.id.start_date));
        assertEquals(date(0), text(main, R.id.end_date));

        storeLogin(TWO_SHOPS);
        main = launchMain();
        assertEquals(List.of("Select shop", "Meena Mart", "Meena Fresh"), items(main.user_shop1));
        // With several shops an All entry leads the search spinner; the server's search treats All
        // as every shop of the user.
        assertEquals(List.of("All", "Meena Mart", "Meena Fresh"), items(main.user_shop2));
    }

    // ---- 5 check balance, 6 save amount, and their validation

    @Test
    public void checkBalanceByTagFillsMobileAndShowsNegativeInRed() throws Exception {
        MainActivity main = logIn("ravi", "ravi123");
        type(main, R.id.cus_tag, "arun");
        // The server sums the ledger only for this customer at the selected shop.
        selectShop(main, 1);
        clickAndWait(main, R.id.check_balance);
        // The only line for this customer at this shop is the opening due of -120, shown with two
        // decimals.
        assertEquals("Balance: -120.00", text(main, R.id.response_msg));
        // A negative balance is shown in red.
        assertEquals(Color.RED, main.response_msgs.getCurrentTextColor());
        // The mobile comes back in the reply and is filled in, because only the tag was typed.
        assertEquals("9000000001", text(main, R.id.mobile_no));

        // Counted after the first request, so the second check must not leave more dispatcher
        // threads running than the first did.
        long dispatchers = volleyThreads();
        type(main, R.id.cus_tag, "nobody");
        clickAndWait(main, R.id.check_balance);
        // An unknown tag gets the server's msg text instead of a balance.
        assertEquals("No customer with that tag or mobile", text(main, R.id.response_msg));
        assertEquals(dispatchers, volleyThreads());
    }

    @Test
    public void saveAmountThenBalanceShowsNewTotalInGreen() throws Exception {
        MainActivity main = logIn("ravi", "ravi123");
        // Only the mobile is given; when the tag is empty the server looks the customer up by
        // mobile.
        type(main, R.id.mobile_no, "9000000001");
        selectShop(main, 1);
        type(main, R.id.amount, "200");
        type(main, R.id.description, "cash");
        // Adds a ledger line of 200 for the selected shop, dated from the date field, which is
        // today by default.
        clickAndWait(main, R.id.save);
        assertEquals("Saved 200.00 for arun", text(main, R.id.response_msg));
        // The tag from the reply is written back into the tag field.
        assertEquals("arun", text(main, R.id.cus_tag));

        clickAndWait(main, R.id.check_balance);
        // The balance sums every line for the shop whatever its date: -120 + 200 = 80.00. That is
        // not negative, so it shows in green.
        assertEquals("Balance: 80.00", text(main, R.id.response_msg));
        assertEquals(main.getResources().getColor(R.color.green), main.response_msgs.getCurrentTextColor());
    }

    @Test
    public void checkBalanceAndSaveRejectBadInputAndSendNothing() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        String selectShop = main.getString(R.string.select_shop_validate);
        for (int button : new int[] {R.id.check_balance, R.id.save}) {
            type(main, R.id.cus_tag, "");
            // A five-digit mobile with no tag identifies no customer, so both fields get the same
            // error.
            type(main, R.id.mobile_no, "98765");
            selectShop(main, 1);
            main.findViewById(button).performClick();
            assertEquals(NO_TAG_OR_MOBILE, main.et_mobile_no.getError().toString());
            assertEquals(NO_TAG_OR_MOBILE, main.autoCompleteTextView.getError().toString());

            type(main, R.id.cus_tag, "arun");
            // Position 0 is the prompt, so the shop check fails even though the tag is valid. The
            // error sits on the spinner's selected view.
            selectShop(main, 0);
            main.findViewById(button).performClick();
            assertEquals(selectShop, ((TextView) main.user_shop1.getSelectedView()).getError().toString());
            // The earlier mobile error is cleared once the tag passes.
            assertNull(main.et_mobile_no.getError());
        }
        selectShop(main, 1);
        // Customer and shop are valid here, so the empty amount is what stops the save.
        type(main, R.id.amount, "");
        main.save.performClick();
        assertEquals(main.getString(R.string.error_field_required), main.et_amount.getError().toString());
        // No dialog appeared during any of these clicks, so no request went out.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- 7 clear, 8 pick dates

    @Test
    public void clearEmptiesTheFormAndResetRestoresTheRange() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        type(main, R.id.cus_tag, "arun");
        type(main, R.id.mobile_no, "9000000001");
        type(main, R.id.amount, "50");
        type(main, R.id.description, "cash");
        // The response line is also a TextView, so it can be preset like the inputs.
        type(main, R.id.response_msg, "Balance: 10.00");
        // clear empties the entry fields and the response, and puts the collection date back to
        // today.
        main.clear.performClick();
        for (int id : new int[] {R.id.cus_tag, R.id.mobile_no, R.id.amount, R.id.description, R.id.response_msg}) {
            assertEquals("", text(main, id));
        }
        assertEquals(date(0), text(main, R.id.date));

        type(main, R.id.start_date, "01-01-2020");
        type(main, R.id.end_date, "02-01-2020");
        // clear2 resets only the search range, back to a week ago through today.
        main.clear2.performClick();
        assertEquals(date(-7), text(main, R.id.start_date));
        assertEquals(date(0), text(main, R.id.end_date));
    }

    @Test
    public void eachDateFieldOpensAPickerThatWritesBack() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        int day = 10;
        for (int id : new int[] {R.id.date, R.id.start_date, R.id.end_date}) {
            main.findViewById(id).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 0 is January. Days 10, 11 and 12 give each field its own two-digit day, so no
            // field can pass by showing another field's date.
            picker.updateDate(2026, 0, day);
            // Confirming runs the app's date listener; the idle lets any updates it posted take
            // effect before the read.
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(day + "-01-2026", text(main, id));
            day++;
        }
        // Both clears must undo picked dates as well as typed ones.
        main.clear.performClick();
        main.clear2.performClick();
        assertEquals(date(0), text(main, R.id.date));
        assertEquals(date(0), text(main, R.id.end_date));
    }

    // ---- 9 search history

    @Test
    public void searchListsFormattedRowsAndEmptiesWhenNothingFound() throws Exception {
        // This user has two shops and the search spinner starts on All, so the ledger lines of
        // both shops are in scope.
        MainActivity main = logIn("meena", "meena123");
        // The start date is pushed back so that the range, which ends today, covers the seeded
        // lines for these shops.
        type(main, R.id.start_date, "01-01-2026");
        clickAndWait(main, R.id.search);
        RecyclerView list = main.findViewById(R.id.mainlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Each row is collected as date|remarks|collector|amount so that the whole list can be
            // compared at once.
            rows.add(text(row, R.id.collected_dt) + "|" + text(row, R.id.remarks) + "|"
                    + text(row, R.id.collected_by) + "|" + text(row, R.id.collected_amt));
        }
        // The server sends ISO dates and amounts such as -300.0. The rows show day-month-year
        // dates, two decimals, and an empty collector where the opening due has none.
        assertEquals(List.of("01-02-2026|Opening due||-300.00", "10-02-2026|Cash|Meena Das|100.00",
                "12-02-2026|Cash|Meena Das|50.00"), rows);

        // A range with no ledger lines gets success false and an empty data list from the server.
        type(main, R.id.start_date, "01-01-2020");
        type(main, R.id.end_date, "02-01-2020");
        clickAndWait(main, R.id.search);
        assertEquals("No Record Found", ShadowToast.getTextOfLatestToast());
        // The list is emptied rather than left showing the previous results.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        // Same as the activity overload, but looks inside one list row's view.
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    // ---- 10 bottom bar, 11 profile

    @Test
    public void bottomBarOpensHomeAndProfile() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        main.findViewById(R.id.home_icon).performClick();
        // Home starts the main screen again even from the main screen; profile opens the profile
        // screen.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.profile_icon).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileShowsStoredDetailsAndDialsAndMails() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        main.findViewById(R.id.profile_icon).performClick();
        // Built from the intent the main screen fired, as a user's tap would start it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("ravi", text(profile, R.id.user_name_xtag));
        assertEquals("2024-03-15", text(profile, R.id.user_registration_date));
        // The address joins door number, apartment name, address line, city and pin from the
        // stored login, in that order.
        assertEquals("12, Green Apartments,MG Road,Bengaluru,560038", text(profile, R.id.user_address));

        profile.findViewById(R.id.user_phone_number).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the stored mobile filled in; nothing is called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876543210", dial.getDataString());
        profile.findViewById(R.id.user_mail_Id).performClick();
        Intent mail = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // Only the part before '?' is compared, so extra mail fields in a query, such as a
        // subject, do not affect the check.
        assertEquals("ravi@example.com", mail.getData().getSchemeSpecificPart().split("\\?")[0]);
    }

    @Test
    public void profileWithoutLoginGoesToLogin() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // With no stored login, the profile screen sends the user to log in and finishes.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    // ---- 12 log out

    @Test
    public void logOutClearsLoginTellsServerAndOpensLogin() throws Exception {
        MainActivity main = logIn("ravi", "ravi123");
        // The server records a session for each uid at login.
        assertTrue(server.sessions.contains("101"));
        main.findViewById(R.id.logout_icon).performClick();
        // The login is wiped from preferences at once, before any reply is awaited.
        assertEquals("", prefs().getString("uid", ""));
        assertEquals("", prefs().getString("xtag", ""));

        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // By the time the login screen is started, the server's logout endpoint has dropped the
        // session.
        assertFalse(server.sessions.contains("101"));
        assertEquals("ravi, Has been logged Out", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutWithoutServerOrNetworkStillOpensLogin() throws Exception {
        storeLogin(ONE_SHOP);
        MainActivity main = launchMain();
        // With the server stopped the logout request fails, yet the login screen must still open.
        server.stop();
        main.findViewById(R.id.logout_icon).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // The last dialog shown must be closed, not left showing after the screen moves on.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        storeLogin(ONE_SHOP);
        main = launchMain();
        // Second run: offline this time instead of the server being down.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.logout_icon).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
