/*
 * Tests creating, listing, opening and claiming promotions, mixing screen actions with direct API
 * and PromoStore calls that set up and check server state. Several users take part in one test:
 * Screens.login switches the account the api acts as, and Config.saveLocalUserInfo restores an
 * earlier user without a new login. Shared helpers read the latest toast, the clipboard's first
 * item and the latest popup's content. open checks an intent's target class before building that
 * activity.
 */
package com.obrovex.android.task;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obrovex.android.R;
import com.obrovex.android.Screens;
import com.obrovex.android.base.Config;
import com.obrovex.android.request.RequestApis;
import com.obrovex.android.request.RequestFactory;
import com.obrovex.android.request.bean.QrcodeItemBean;
import com.obrovex.android.request.bean.TaskBean;
import com.obrovex.android.request.bean.UserBean;
import com.obrovex.android.server.PromoStore;
import com.obrovex.android.user.LoginActivity;
import com.obrovex.android.utils.UrlJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Promotions (task QR codes), issue 12: create one from the user's task, list and open one's own, claim one by link.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checking the class first makes a wrong target fail here, not later on a missing view.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private String clipboard() {
        // Reads the first item of the primary clip, which the share buttons fill with the
        // promotion link.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    @Test
    public void createPromotionFromMyTaskDetail() throws Exception {
        String phone = "13800120001";
        Screens.login(phone);
        String taken = PromoStore.take(phone, "101");
        final TaskDetailMineActivity detail = Robolectric.buildActivity(TaskDetailMineActivity.class,
                new Intent(context, TaskDetailMineActivity.class).putExtra("taskid", taken)).setup().get();
        // task/detail is issue 11's: until it is on this branch, the screen gets the task as that answer would carry it
        final Field bean = TaskDetailMineActivity.class.getDeclaredField("taskBean");
        // The test waits until either the screen has set taskBean or the loading toast is gone. If
        // taskBean is still null, it is filled from the taken record in the store, parsed as a
        // TaskBean, so the promotion popup has a task to use.
        bean.setAccessible(true);
        Screens.waitFor(() -> bean.get(detail) != null || !"正在加载任务详情...".equals(toast()));
        if (bean.get(detail) == null) {
            bean.set(detail, new Gson().fromJson(PromoStore.taken(taken), TaskBean.class));
        }

        detail.findViewById(R.id.qrcode_tv).performClick();
        View view = popup();
        // The popup's name field starts with the task's name.
        assertEquals("注册理财账户", ((TextView) view.findViewById(R.id.qrname_et)).getText().toString());
        // A price that is no number is refused as an incorrect one
        ((TextView) view.findViewById(R.id.qrprice_et)).setText(".");
        view.findViewById(R.id.imageView_share_4).performClick();
        assertEquals("您输入的价格不正确", toast());
        // A blank name passes the app's check; the server refuses it
        ((TextView) view.findViewById(R.id.qrname_et)).setText("  ");
        ((TextView) view.findViewById(R.id.qrprice_et)).setText("6");
        // This submit needs a wait because the refusal comes back from the server, while the bad
        // price above was refused at once.
        view.findViewById(R.id.imageView_share_4).performClick();
        Screens.waitFor(() -> "请输入推广名称".equals(toast()));

        ((TextView) view.findViewById(R.id.qrname_et)).setText("理财注册推广");
        view.findViewById(R.id.imageView_share_4).performClick();
        Screens.waitFor(() -> "分享链接复制成功，可以发给朋友们了。".equals(toast()));
        assertTrue(clipboard().startsWith("zujitoutiao://taskpromo/"));
        // After the link is copied, the detail screen starts the promotion list.
        open(QrcodeListActivity.class, shadowOf(detail).getNextStartedActivity());

        RequestApis api = RequestFactory.getInstance().api();
        List<QrcodeItemBean> mine = api.getQrcodeList(taken, "").blockingFirst().getData().getList();
        assertEquals(1, mine.size());
        assertEquals("理财注册推广", mine.get(0).getQrcodeName());
        // The price is returned with a currency sign, as 6 becomes ¥6.
        assertEquals("¥6", mine.get(0).getQrcodePrice());
        assertEquals("zujitoutiao://taskpromo/" + mine.get(0).getId(), clipboard());
        // With one promotion made, the next sequence number is 2.
        assertEquals("2", api.getQrcodeSeq(taken).blockingFirst().getData().getQrcodeSeq());
        // A price over the task's price is refused by the server too
        assertEquals("您输入的价格不能高于任务价格", api.createQrcode(taken, "高价推广", "9").blockingFirst().getRm());
    }

    @Test
    public void createScreenRefusesAPriceThatIsNoNumber() throws Exception {
        String phone = "13800250016";
        Screens.login(phone);
        String taken = PromoStore.take(phone, "101");
        final CreateQrcodeActivity create = Robolectric.buildActivity(CreateQrcodeActivity.class,
                new Intent(context, CreateQrcodeActivity.class).putExtra("taskid", taken)).setup().get();
        // The create screen is usable only once its name field shows the loaded task name.
        Screens.waitFor(() -> "注册理财账户".equals(((TextView) create.findViewById(R.id.qrname_et)).getText().toString()));
        ((TextView) create.findViewById(R.id.qrprice_et)).setText(".");
        create.findViewById(R.id.take_task_layout).performClick();
        assertEquals("您输入的价格不正确", toast());
    }

    @Test
    public void myPromotionsListPagesAndOpensTheOwnersDetail() throws Exception {
        String phone = "13800120002";
        UserBean owner = Screens.login(phone);
        String taken101 = PromoStore.take(phone, "101");
        String taken102 = PromoStore.take(phone, "102");
        RequestApis api = RequestFactory.getInstance().api();
        // Ten promotions on 101 plus one on 102 make 11, which matches the hall's count. The list
        // first shows 10 and loads the eleventh at its end.
        for (int i = 1; i <= 10; i++) {
            api.createQrcode(taken101, "理财推广" + i, "5").blockingFirst();
        }
        String last = api.createQrcode(taken102, "问卷推广", "2.5").blockingFirst().getData().getId();
        // A second user claims the last promotion, then the owner is restored locally, so the
        // screens run as the owner.
        Screens.login("13800120003");
        assertTrue(api.takeTaskPromo(last).blockingFirst().isSuccess());
        Config.saveLocalUserInfo(context, owner);

        final com.obrovex.android.home.TaskActivity hall = Robolectric.buildActivity(com.obrovex.android.home.TaskActivity.class).setup().get();
        Screens.waitFor(() -> "11个".equals(((TextView) hall.findViewById(R.id.my_p_count)).getText().toString()));
        hall.findViewById(R.id.my_qrcode_layout).performClick();
        QrcodeListActivity list = open(QrcodeListActivity.class, shadowOf(hall).getNextStartedActivity());
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 10);
        rows.setSelection(9);
        Screens.waitFor(() -> rows.getAdapter().getCount() == 11);
        assertEquals(1, api.getQrcodeList(taken102, "").blockingFirst().getData().getList().size());

        // Row 0 is the promotion on 102, the last one made and the one that was claimed, as the
        // texts below show.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        final MyQrcodeDetailActivity detail = open(MyQrcodeDetailActivity.class, shadowOf(list).getNextStartedActivity());
        Screens.waitFor(() -> ((ImageView) detail.findViewById(R.id.qrcode_iv)).getDrawable() != null);
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("问卷推广"));
        assertTrue(texts.contains("推广价: ¥2.5"));
        int remain = api.getTaskDetail("102", 0).blockingFirst().getData().getRemain();
        // One claim and no completions, with the remainder read from the task's own detail at this
        // moment.
        assertTrue(texts.contains("认领数/完成数/剩余数: 1/0/" + remain));
        // The claimant's shown name ends in the last four digits of their phone, 0003.
        assertTrue(texts.contains("用户0003"));
        assertTrue(texts.contains("完成数:  0"));

        detail.findViewById(R.id.share_tv2).performClick();
        popup().findViewById(R.id.imageView_share_4).performClick();
        assertEquals("zujitoutiao://taskpromo/" + last, clipboard());
        // share_1 reports success with a toast, while share_4 copies the link.
        popup().findViewById(R.id.imageView_share_1).performClick();
        Screens.waitFor(() -> "推广成功!".equals(toast()));
    }

    @Test
    public void claimPromotionByLink() throws Exception {
        String ownerPhone = "13800120004";
        UserBean owner = Screens.login(ownerPhone);
        String taken = PromoStore.take(ownerPhone, "101");
        RequestApis api = RequestFactory.getInstance().api();
        final String id = api.createQrcode(taken, "理财注册推广", "6").blockingFirst().getData().getId();
        String link = "zujitoutiao://taskpromo/" + id;
        // Clearing all three in-memory login fields opens the link as a logged-out user.
        Config._isLogin = false;
        Config._userToken = null;
        Config._userInfo = null;

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UrlJumpUtil.openUrl(from, link);
        final QrcodeDetailActivity detail = open(QrcodeDetailActivity.class, shadowOf(from).getNextStartedActivity());
        Screens.waitFor(() -> ((ImageView) detail.findViewById(R.id.qrcode_iv)).getDrawable() != null);
        List<String> texts = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("推广任务名称:理财注册推广"));
        assertTrue(texts.contains("推广中"));
        // The step page is loaded with the promotion's id as qrcodeId.
        assertTrue(shadowOf((android.webkit.WebView) detail.findViewById(R.id.step_web_view)).getLastLoadedUrl().contains("qrcodeId=" + id));

        // Save: the picture in the album is the promotion's link
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.save_tv).performClick();
        assertEquals("保存成功", toast());
        // The file is named after the promotion plus _1.png. It is read with ImageIO and decoded
        // with ZXing on the JVM.
        BufferedImage saved = ImageIO.read(new File(Environment.getExternalStorageDirectory(), "jiucaizixun/理财注册推广_1.png"));
        int[] pixels = saved.getRGB(0, 0, saved.getWidth(), saved.getHeight(), null, 0, saved.getWidth());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(saved.getWidth(), saved.getHeight(), pixels)))).getText());

        // Logged out: login first; logged in: claim and go to the task
        detail.findViewById(R.id.share_tv).performClick();
        // While logged out, the claim button starts the login screen instead of claiming.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        Screens.login("13800120005");
        detail.findViewById(R.id.share_tv).performClick();
        Screens.waitFor(() -> "恭喜您，认领成功".equals(toast()));
        Intent mine = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaskDetailMineActivity.class.getName(), mine.getComponent().getClassName());
        // The claimer's new taken task carries the promotion's price, ¥6, rather than the task's
        // own price.
        assertEquals("¥6", new Gson().fromJson(PromoStore.taken(mine.getStringExtra("taskid")), TaskBean.class).getPrice());

        // Rules: no second claim; the owner lands on their own promotion; an ended promotion can't be claimed
        detail.findViewById(R.id.share_tv).performClick();
        // Claiming the same promotion a second time is refused by the server.
        Screens.waitFor(() -> "您已经认领过该任务了".equals(toast()));
        Config.saveLocalUserInfo(context, owner);
        UrlJumpUtil.openUrl(from, link);
        final QrcodeDetailActivity own = open(QrcodeDetailActivity.class, shadowOf(from).getNextStartedActivity());
        // When the owner opens their own promotion, the public detail finishes itself and starts
        // the owner's detail with the same qrcodeId.
        Screens.waitFor(own::isFinishing);
        Intent ownDetail = shadowOf(own).getNextStartedActivity();
        assertNotNull(ownDetail);
        assertEquals(id, open(MyQrcodeDetailActivity.class, ownDetail).getIntent().getStringExtra("qrcodeId"));
        // Ending the owner's taken task makes the promotion unclaimable, even by a new user.
        PromoStore.end(taken);
        Screens.login("13800120006");
        assertEquals("该推广任务已结束", api.takeTaskPromo(id).blockingFirst().getRm());
    }
}
