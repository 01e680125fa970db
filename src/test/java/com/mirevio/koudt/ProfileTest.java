/*
 * Covers login step two and the profile settings against the shared test server: head picture,
 * nickname, sex, birthday, city, sign and logout. Flows tap through the real activities; next()
 * builds the activity a screen just started from that very intent, and back() hands its result
 * code and intent to the caller, so the caller's result handling runs as on a device. Success is
 * checked three ways: the toast, the values CookieTask keeps, and the user record on the server
 * through field(). The last test feeds empty, blank, unchanged and overlong input to the nickname
 * and sign screens without any server round trip.
 */
package com.mirevio.koudt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.koudt.activity.CityActivity;
import com.mirevio.koudt.activity.MCheckStepTwoActivity;
import com.mirevio.koudt.activity.MarkActivity;
import com.mirevio.koudt.activity.NicknameActivity;
import com.mirevio.koudt.activity.SelectPhotoActivity;
import com.mirevio.koudt.activity.SettingActivity;
import com.mirevio.koudt.task.CookieTask;
import com.mirevio.koudt.view.TopView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login step two and the profile settings, with the nickname and sign checks. */
public class ProfileTest extends AppTest {

    /**
     * Writes a real 60x40 JPEG under external storage for the upload; pickHead names it after the
     * user id, so the server path shows whose head it is.
     */
    private static File jpeg(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static String cookie(String key) {
        return CookieTask.getCookie(key, RuntimeEnvironment.getApplication());
    }

    private static String field(String id, String key) {
        return server.user(id).get(key).getAsString();
    }

    /**
     * The idle() drains the main looper, so the toasts, dialogs and activity starts posted by the
     * click are visible to the next line.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The activity is built from the intent the caller actually started, so the extras the caller
     * set reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands what the started activity returned back to its caller. */
    private static void back(Activity caller, Activity started) {
        // getNextStartedActivityForResult takes the pending request off the queue, and
        // receiveResult uses its intent to find the request code the caller started with.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Picks an album photo (the picker's answer) and waits until the server and the cookies hold the new head. */
    private static void pickHead(Activity a, String id) throws Exception {
        sheet("从相册中选择");
        // peek leaves the request pending; receiveResult needs that same intent to match the
        // request code.
        Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        // 5000 with a photopath is the picker's single-pick answer; the caller then uploads the
        // file.
        shadowOf(a).receiveResult(pick, 5000, new Intent().putExtra("photopath", jpeg("head" + id + ".jpg").getPath()));
        // For user 7 the server head must contain /pics/head7_ and equal the head cookie, which
        // proves both that the upload finished and that the local copy was updated.
        waitFor(() -> field(id, "head").contains("/pics/head" + id + "_") && field(id, "head").equals(cookie("head")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepTwoUploadsHeadAndSetsNickname() throws Exception {
        String id = login("13900000341").getId();
        MCheckStepTwoActivity a = Robolectric.buildActivity(MCheckStepTwoActivity.class, new Intent()
                .putExtra("id", id).putExtra("phone", "13900000341").putExtra("name", "").putExtra("head", "")).setup().get();
        // With an empty name the phone label falls back to the phone-user text with the number
        // appended.
        assertEquals("手机用户13900000341", text(a, R.id.tv_phone));
        click(a, R.id.iv_icon);
        pickHead(a, id);
        ((EditText) a.findViewById(R.id.ed_nickname)).setText("小新t3");
        // Finishing with a nickname saves it on the server and in the cookie, then closes step
        // two.
        click(a, R.id.btn_finish);
        waitFor(() -> "小新t3".equals(cookie("name")));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小新t3", field(id, "name"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsChangeSexBirthdayCitySignNicknameHeadAndLogOut() throws Exception {
        String id = login("13900000351").getId();
        // Settings gets no extras and works on the user that login() left logged in.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(s, R.id.fr_setting);
        // Sex is chosen from the bottom sheet, and both the label and the server record change.
        sheet("女");
        waitFor(() -> "女".equals(text(s, R.id.tv_sex)));
        assertEquals("女", field(id, "sex"));

        click(s, R.id.rl_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the label reads 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-05-06".equals(text(s, R.id.tv_birthday)));
        // Sex is checked again after the date change, to show that saving the birthday keeps the
        // earlier sex value.
        assertEquals("女", field(id, "sex"));

        click(s, R.id.rl_city);
        CityActivity city = next(s, CityActivity.class);
        ListView list = city.findViewById(R.id.lv_city);
        // Row 3's city name is read from a freshly built row view, then the item click at position
        // 3 chooses that city.
        TextView row = list.getAdapter().getView(3, null, list).findViewById(R.id.tv_cityname);
        list.performItemClick(row, 3, 3);
        // 203 is the city screen's result code, and choosing a city finishes that screen.
        assertEquals(203, shadowOf(city).getResultCode());
        assertTrue(city.isFinishing());
        // Settings updates its city label only when this result is handed back.
        back(s, city);
        waitFor(() -> row.getText().toString().equals(text(s, R.id.tv_city)));

        click(s, R.id.rl_mark);
        MarkActivity mark = next(s, MarkActivity.class);
        ((EditText) mark.findViewById(R.id.ed_content)).setText("今天也要开心t3");
        ((TopView) mark.findViewById(R.id.topview)).getTv_righttext().performClick();
        // The sign returns to settings the same way; birthday, area and sign are then checked
        // together on the server.
        back(s, mark);
        waitFor(() -> "今天也要开心t3".equals(text(s, R.id.tv_sign)));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1990-05-06", field(id, "birthday"));
        assertEquals(row.getText().toString(), field(id, "area"));
        assertEquals("今天也要开心t3", field(id, "sign"));

        click(s, R.id.rl_nickname);
        NicknameActivity nick = next(s, NicknameActivity.class);
        ((EditText) nick.findViewById(R.id.ed_name)).setText("阿新t3");
        ((TopView) nick.findViewById(R.id.topview)).getTv_righttext().performClick();
        // The nickname screen saves and closes itself; its result is never handed back here, yet
        // the server and the cookie must already hold the new name.
        waitFor(nick::isFinishing);
        assertEquals("阿新t3", field(id, "name"));
        assertEquals("阿新t3", cookie("name"));

        click(s, R.id.iv_selectphoto);
        pickHead(s, id);

        click(s, R.id.tv_loginout);
        // Confirming logout in the sheet clears the id cookie and finishes settings.
        sheet("退出登录");
        assertNull(cookie("id"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void emptyNicknameAndSignAreRefusedAndSignStopsAt30Characters() throws Exception {
        MCheckStepTwoActivity two = Robolectric.buildActivity(MCheckStepTwoActivity.class,
                new Intent().putExtra("id", "4").putExtra("phone", "13800000004")).setup().get();
        // Step two opened without a name refuses to finish.
        click(two, R.id.btn_finish);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        NicknameActivity nick = Robolectric.buildActivity(NicknameActivity.class,
                new Intent().putExtra("id", "4").putExtra("name", "路人甲")).setup().get();
        TextView save = ((TopView) nick.findViewById(R.id.topview)).getTv_righttext();
        ((EditText) nick.findViewById(R.id.ed_name)).setText("  ");
        save.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.ed_name)).setText("路人甲");
        save.performClick();
        // Saving the current name unchanged is refused with its own toast.
        assertEquals("昵称没有变化", ShadowToast.getTextOfLatestToast());

        MarkActivity mark = Robolectric.buildActivity(MarkActivity.class, new Intent().putExtra("sign", "旧签名")).setup().get();
        EditText sign = mark.findViewById(R.id.ed_content);
        assertEquals("旧签名", sign.getText().toString());
        sign.setText("");
        ((TopView) mark.findViewById(R.id.topview)).getTv_righttext().performClick();
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        // 0 is RESULT_CANCELED: a refused empty sign sets no result.
        assertEquals(0, shadowOf(mark).getResultCode());
        sign.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来的字");
        // The field keeps the first 30 characters and drops the rest; tv_count then shows 0, the
        // characters left out of 30.
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", sign.getText().toString());
        assertEquals("0", text(mark, R.id.tv_count));
    }
}
