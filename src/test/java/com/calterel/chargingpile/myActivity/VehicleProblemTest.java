/*
 * Covers the vehicle list and editor and the problem report flow for one user, PHONE, against the
 * test backend. Cars, reports and uploads are seeded straight into the server's maps, then read
 * back through list rows built from the adapters and through backend fields after a save. Photos
 * reach the screens in two ways: through the photo picker, which is given a PNG written to
 * external picture storage, or through a registered camera activity. Uploads are checked by their
 * URL under server.base + "upload/". Gestures are raw MotionEvents, each followed by a short idle
 * so the list can react.
 */
package com.calterel.chargingpile.myActivity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calterel.backend.BackendServer;
import com.calterel.chargingpile.AppTest;
import com.calterel.chargingpile.MainActivity;
import com.calterel.chargingpile.R;
import com.calterel.chargingpile.my.CarInfoActivity;
import com.lidong.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VehicleProblemTest extends AppTest {
    /**
     * The same number logs in and owns the seeded cars and reports.
     */
    private static final String PHONE = "13800000002";

    @Test
    public void vehicleListRefreshesAndASwipeDeletesARow() {
        logIn(PHONE, "5.00", false);
        // A 6x4 PNG stored as upload car.png; the photo wait below relies on its width of 6.
        server.uploads.put("car.png", png());
        car("2", "1", "比亚迪", "e5").image_url = server.base + "upload/car.png";
        car("0", "0", "雅迪", "DE2");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        click(main, R.id.carinfo_layout);
        CarInfoActivity cars = next(CarInfoActivity.class);
        ListView list = cars.findViewById(R.id.carinfo_lv);
        waitUntil(() -> list.getCount() == 2);
        // Rows read type, battery, brand, model, capacity and voltage: car_type 2 shows as 电动汽车
        // and 0 as 电动自行车, while power_type 1 shows as 锂电 and 0 as 铅酸.
        assertEquals("电动汽车 锂电 比亚迪 e5 60A·h 72V", row(list, 0));
        assertEquals("电动自行车 铅酸 雅迪 DE2 60A·h 72V", row(list, 1));
        ImageView photo = list.getChildAt(0).findViewById(R.id.head_img);
        // The row image loads asynchronously from the upload URL, and a width of 6 confirms it is
        // the seeded picture.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 6);
        // With these cars on file, the charge screen opens with the electric-car option checked.
        assertTrue(((RadioButton) launch(PayChargingActivity.class).findViewById(R.id.electriccarbtn)).isChecked());
        car("1", "1", "雷丁", "D50");
        // A pull picks up the car just added on the backend.
        pullDown(cars.findViewById(R.id.carinfo_srl));
        waitUntil(() -> list.getCount() == 3);
        View first = list.getChildAt(0);
        int y = first.getTop() + first.getHeight() / 2;
        // A leftward drag, from 20 px inside the right edge to 20 px from the left in steps of 40
        // px, opens the row's hidden action.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y);
        for (int x = list.getWidth() - 40; x > 20; x -= 40) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        // The row content has scrolled, which exposes the action.
        assertTrue(first.getScrollX() > 0);
        // A tap 10 px from the right edge hits the delete action that is now showing.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        waitForToast("删除成功");
        // The first row is gone, so the former second row now comes first.
        assertEquals("电动自行车 铅酸 雅迪 DE2 60A·h 72V", row(list, 0));
        assertEquals(2, server.cars.size());
    }

    @Test // answers with no body leave the list as it is; a refresh with no cars left empties it
    public void carListTakesEmptyAnswersAndARefreshWithNoCarsLeft() throws Exception {
        logIn(PHONE, "5.00", false);
        car("2", "1", "比亚迪", "e5");
        CarInfoActivity cars = launch(CarInfoActivity.class);
        ListView list = cars.findViewById(R.id.carinfo_lv);
        waitUntil(() -> list.getCount() == 1);
        // After the backend is cleared, a pull must empty the list rather than keep the stale row.
        server.cars.clear();
        pullDown(cars.findViewById(R.id.carinfo_srl));
        waitUntil(() -> list.getCount() == 0);
        car("2", "1", "比亚迪", "e5");
        pullDown(cars.findViewById(R.id.carinfo_srl));
        waitUntil(() -> list.getCount() == 1);
        // From here every request gets a 204 with no body, and both the refresh and the swipe
        // delete leave the single row in place.
        serverAnswers(204, null);
        pullDown(cars.findViewById(R.id.carinfo_srl));
        settle();
        View first = list.getChildAt(0);
        int y = first.getTop() + first.getHeight() / 2;
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 20, y);
        for (int x = list.getWidth() - 40; x > 20; x -= 40) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, 20, y);
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
        settle();
        assertEquals(1, list.getCount());
    }

    @Test
    public void addAVehicleWithAPhotoFromThePicker() throws Exception {
        logIn(PHONE, "5.00", false);
        // Puts a picture where the picker will find it.
        picture();
        CarInfoActivity cars = launch(CarInfoActivity.class);
        click(cars, R.id.righttext_button);
        UpCarInfoActivity up = next(UpCarInfoActivity.class);
        click(up, R.id.low_electric_car_btn);
        click(up, R.id.lidian_btn);
        type(up, R.id.batterycapacity_et, "20");
        type(up, R.id.batteryvoltage_et, "48");
        type(up, R.id.brand_et, "雅迪 冠能");
        type(up, R.id.model_et, "G5+");
        pickPhoto(up);
        // Saving uploads the photo and closes the editor, and the list behind it refreshes to show
        // the new car.
        click(up, R.id.righttext_button);
        waitForToast("保存成功");
        assertTrue(up.isFinishing());
        ListView list = cars.findViewById(R.id.carinfo_lv);
        waitUntil(() -> list.getCount() == 1);
        // The brand keeps its inner space, and capacity 20 and voltage 48 get their units.
        assertEquals("低速电动汽车 锂电 雅迪 冠能 G5+ 20A·h 48V", row(list, 0));
        assertTrue(server.cars.values().iterator().next().image_url.startsWith(server.base + "upload/"));
    }

    @Test // upload stored and served; an edit without a new photo keeps the old one
    public void photoUploadIsServedAndAnEditWithoutOneKeepsIt() throws Exception {
        logIn(PHONE, "5.00", false);
        picture();
        BackendServer.Car car = car("2", "1", "比亚迪", "e5");
        car.image_url = server.base + "upload/old.png";
        CarInfoActivity cars = launch(CarInfoActivity.class);
        ListView list = cars.findViewById(R.id.carinfo_lv);
        waitUntil(() -> list.getCount() == 1);
        // Tapping a row opens the editor filled in from that car.
        list.performItemClick(list.getChildAt(0), 0, 0);
        UpCarInfoActivity up = next(UpCarInfoActivity.class);
        assertEquals("比亚迪 e5", text(up, R.id.brand_et) + " " + text(up, R.id.model_et));
        type(up, R.id.brand_et, "比亚迪 秦");
        click(up, R.id.righttext_button);
        waitUntil(() -> list.getCount() == 1 && row(list, 0).contains("比亚迪 秦"));
        // Saving without picking a photo keeps the existing image URL.
        assertEquals(server.base + "upload/old.png", car.image_url);
        list.performItemClick(list.getChildAt(0), 0, 0);
        UpCarInfoActivity again = next(UpCarInfoActivity.class);
        pickPhoto(again);
        click(again, R.id.righttext_button);
        // A new photo leads to a new upload URL.
        waitUntil(() -> !car.image_url.endsWith("old.png"));
        byte[] served;
        // Fetches the served file over HTTP and compares it with the bytes stored under the name
        // after the last slash.
        try (InputStream in = new URL(car.image_url).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(server.uploads.get(car.image_url.substring(car.image_url.lastIndexOf('/') + 1)), served);
        // The served bytes still decode to the 6-pixel-wide test image.
        assertEquals(6, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
    }

    @Test
    public void reportAProblemFromTheHomeTitle() throws Exception {
        logIn(PHONE, "5.00", false);
        picture();
        // The left image in the home title opens the report screen.
        click(launch(MainActivity.class), R.id.left_image);
        ProblemFeedbackActivity feedback = next(ProblemFeedbackActivity.class);
        GridView types = feedback.findViewById(R.id.lv);
        // Both the adapter and the grid children must reach four before a child can be clicked.
        waitUntil(() -> types.getCount() == 4 && types.getChildCount() == 4);
        // Type index 2 is 计费异常, as the saved pro_name shows.
        types.performItemClick(types.getChildAt(2), 2, 2);
        type(feedback, R.id.master_terminal_et, "370101001");
        type(feedback, R.id.port_et, "2");
        ((EditText) feedback.findViewById(R.id.editlayout_edit)).getText().append("扣费两次 请核实");
        // The counter shows how much of 120 is left: the appended text is 8 characters, so it
        // shows 112.
        assertEquals("(112/120)", text(feedback, R.id.text_num_tv));
        pickPhoto(feedback);
        click(feedback, R.id.sendproblem_btn);
        waitForToast("提交成功");
        BackendServer.Report r = server.reports.values().iterator().next();
        // The report carries the type name, pile, port and text as they were entered.
        assertEquals("计费异常 370101001 2 扣费两次 请核实", r.pro_name + " " + r.rtu_id + " " + r.port_id + " " + r.content);
        assertTrue(r.image_url.startsWith(server.base + "upload/"));
    }

    @Test // pile, port and text are needed, checked in that order
    public void feedbackNeedsPilePortAndText() {
        logIn(PHONE, "5.00", false);
        click(launch(ProbelmBackListActivity.class), R.id.right_button);
        ProblemFeedbackActivity feedback = next(ProblemFeedbackActivity.class);
        waitUntil(() -> ((GridView) feedback.findViewById(R.id.lv)).getCount() == 4);
        click(feedback, R.id.sendproblem_btn);
        // With every field empty, the pile id is asked for first, then the port, then the text.
        waitForToast("请输入桩标识");
        type(feedback, R.id.master_terminal_et, "370101001");
        click(feedback, R.id.sendproblem_btn);
        waitForToast("请输入端口号");
        type(feedback, R.id.port_et, "1");
        click(feedback, R.id.sendproblem_btn);
        waitForToast("请输入问题");
        // None of the refused sends reached the backend.
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void myReportsShowTheirStateAndTheReplyOnceThereIsOne() {
        logIn(PHONE, "5.00", false);
        BackendServer.Report r = new BackendServer.Report();
        r.id = "1";
        r.cons_no = PHONE;
        r.pro_name = "无法充电";
        r.rtu_id = "370101001";
        r.port_id = "1";
        r.content = "插上没反应";
        // Flag 0 shows as 正在处理中; later, flag 1 shows as 已回复 together with the reply and its date.
        r.flag = "0";
        server.reports.put(r.id, r);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.tab_my);
        click(main, R.id.problem_layout);
        ProbelmBackListActivity reports = next(ProbelmBackListActivity.class);
        ListView list = reports.findViewById(R.id.problem_lv);
        // Also waiting for the footer to disappear lets the load finish before the row is read.
        waitUntil(() -> list.getCount() == 1 && list.getFooterViewsCount() == 0);
        assertEquals("正在处理中 无法充电 插上没反应", cell(list, R.id.flag_tv, R.id.title_tv, R.id.problem_detail_tv));
        r.flag = "1";
        r.deal_suggest = "已远程重启，请再试";
        r.deal_date = "2024-06-02 10:00:00";
        pullDown(reports.findViewById(R.id.swipeRefresh));
        waitUntil(() -> cell(list, R.id.flag_tv).equals("已回复"));
        assertEquals("反馈结果：已远程重启，请再试 2024-06-02 10:00:00", cell(list, R.id.deal_detail_tv, R.id.data_date_tv));
        // The detail screen joins pile and port on one line and shows the reply.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ProblemDetailActivity detail = next(ProblemDetailActivity.class);
        assertEquals("桩标识：370101001  端口号：1", text(detail, R.id.rtuport_tv));
        assertEquals("已远程重启，请再试", text(detail, R.id.deal_content));
    }

    private static BackendServer.Car car(String type, String battery, String brand, String model) {
        BackendServer.Car c = new BackendServer.Car();
        // Ids start at 100 and follow the map size at the time of each call, so cars seeded one
        // after another get 100, 101 and 102; every seeded car is 60A·h and 72V.
        c.id = String.valueOf(server.cars.size() + 100);
        c.cons_id = PHONE;
        c.car_type = type;
        c.power_type = battery;
        c.brand = brand;
        c.car_num = model;
        c.power_cap = "60";
        c.power_vol = "72";
        c.image_url = "";
        server.cars.put(c.id, c);
        return c;
    }

    // A small PNG where the photo picker looks, on mounted external storage.
    private static void picture() throws Exception {
        // External storage must be mounted before the public pictures directory can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "photo.png"))) {
            out.write(png());
        }
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 6x4 ARGB bitmap compressed as PNG, which is lossless, so the quality value of 100 has
        // no effect.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    // Action sheet "从手机相册中选择", then the first picture in the picker.
    private void pickPhoto(Activity activity) {
        click(activity, R.id.addimg_btn);
        withText(activity.findViewById(android.R.id.content), "从手机相册中选择").performClick();
        // The picker was started for a result, and its intent is reused both to launch the picker
        // and to route the result back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PhotoPickerActivity picker = launch(PhotoPickerActivity.class, started.intent);
        // The first child of the picker's content is taken as the photo list, and its item 0 is
        // clicked.
        ListView photos = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        photos.performItemClick(null, 0, 0);
        // Delivers the picker's result code and intent to the screen as if it had just returned
        // from the picker.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static View withText(View view, String text) {
        // A depth-first search that returns the first TextView with exactly this text, or null if
        // none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void touch(View view, int action, int x, int y) {
        // The down time and the event time are the same instant; idleFor(20) after each event lets
        // the list handle it and run any work it posts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idleFor(20);
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so any position can be read whatever is laid
        // out.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.cartype_tv, R.id.batterytype_tv, R.id.brand_tv, R.id.model_tv, R.id.batterycapacity_tv, R.id.batteryvoltage_tv}) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static String cell(ListView list, int... ids) {
        // Always reads the first row, joining the texts of the given views with single spaces.
        View row = list.getAdapter().getView(0, null, list);
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(s.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return s.toString();
    }

    // The problem-type grid of the feedback screen, with pile, port and text filled in.
    private GridView filledFeedback(ProblemFeedbackActivity feedback) {
        type(feedback, R.id.master_terminal_et, "370101001");
        type(feedback, R.id.port_et, "1");
        type(feedback, R.id.editlayout_edit, "无法充电");
        // Returns the type grid so the caller can wait for its children and pick a type.
        return feedback.findViewById(R.id.lv);
    }

    @Test // a type must be checked, also when the types failed to load; a failed pull stops spinning
    public void feedbackNeedsACheckedTypeAndAFailedPullStopsSpinning() throws Exception {
        logIn(PHONE, "5.00", false);
        ProbelmBackListActivity reports = launch(ProbelmBackListActivity.class);
        click(reports, R.id.right_button);
        ProblemFeedbackActivity feedback = next(ProblemFeedbackActivity.class);
        GridView types = filledFeedback(feedback);
        waitUntil(() -> types.getChildCount() == 4);
        // A second click on the same type unchecks it, so the send is refused for lack of a type.
        types.performItemClick(types.getChildAt(2), 2, 2);
        types.performItemClick(types.getChildAt(2), 2, 2);
        click(feedback, R.id.sendproblem_btn);
        waitForToast("请选择问题类型");
        settle();
        // A 500 with an empty body; the pull must still stop its spinner.
        serverAnswers(500, "");
        SwipeRefreshLayout pull = reports.findViewById(R.id.swipeRefresh);
        pullDown(pull);
        settle();
        assertFalse(pull.isRefreshing());
        click(reports, R.id.right_button);
        ProblemFeedbackActivity failed = next(ProblemFeedbackActivity.class);
        settle();
        // Here the types failed to load, so no type can be checked and the send is refused again.
        filledFeedback(failed);
        click(failed, R.id.sendproblem_btn);
        waitForToast("请选择问题类型");
        assertTrue(server.reports.isEmpty());
    }

    @Test // the camera's photo outlives the screens' recreation; an empty reply to a save
    public void cameraPhotoOutlivesRecreationAndAnEmptyReplyToASave() throws Exception {
        logIn(PHONE, "5.00", false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName camera = new ComponentName("camera", "camera.Camera");
        // Registers an activity for ACTION_IMAGE_CAPTURE so that the camera intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        ActivityController<UpCarInfoActivity> c = Robolectric.buildActivity(UpCarInfoActivity.class).setup();
        // "拍照": the camera app is told where to save, the screen is recreated meanwhile, then the camera answers
        Uri photo = c.get().dispatchTakePictureIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(photo.getPath()).toPath(), png());
        // Recreation replaces the instance, yet the result with request code 17 and no data must
        // still find the photo path, so that the save uploads the photo.
        c.recreate();
        c.get().onActivityResult(17, Activity.RESULT_OK, null);
        click(c.get(), R.id.righttext_button);
        waitForToast("保存成功");
        assertTrue(server.cars.values().iterator().next().image_url.startsWith(server.base + "upload/"));
        ActivityController<ProblemFeedbackActivity> f = Robolectric.buildActivity(ProblemFeedbackActivity.class).setup();
        // The report screen goes through the same capture and recreation, and the test only
        // requires that this does not throw.
        f.get().dispatchTakePictureIntent();
        f.recreate();
        f.get().onActivityResult(17, Activity.RESULT_OK, null);
        // A 204 with no body in reply to the car save leaves the editor open.
        serverAnswers(204, null);
        UpCarInfoActivity up = launch(UpCarInfoActivity.class);
        click(up, R.id.righttext_button);
        settle();
        assertFalse(up.isFinishing());
    }
}
