package com.zenrotec.Property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.zenrotec.Property.Activity.Forgot;
import com.zenrotec.Property.Activity.FreeTrial;
import com.zenrotec.Property.Activity.Home;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Model;

/** Forgot password (reset by SMS code) and the free-trial application, from Login. */
public class AccountTest extends AppTestBase {

    @Test
    public void resetPasswordBySmsCode() {
        Activity login = StartTest.loginScreen();
        click(login, R.id.tv_login_forgot);
        Forgot forgot = (Forgot) next("Forgot");
        type(forgot, R.id.et_reset_phone, "13800000002");
        click(forgot, R.id.btn_reset_code);
        waitFor("the SMS code", () -> backend.smsCode("13800000002") != null);

        // Types a code sure to differ from the issued one: 111111 when the issued code is 000000,
        // and 000000 otherwise.
        type(forgot, R.id.et_reset_code, "000000".equals(backend.smsCode("13800000002")) ? "111111" : "000000");
        click(forgot, R.id.btn_reset_next);
        waitFor("the refusal of a wrong code", () -> "验证码不正确".equals(toast()));
        // A refused code keeps the new-password panel hidden.
        assertEquals(View.GONE, forgot.findViewById(R.id.ll_reset_password).getVisibility());

        type(forgot, R.id.et_reset_code, backend.smsCode("13800000002"));
        click(forgot, R.id.btn_reset_next);
        waitFor("the new-password panel", () -> forgot.findViewById(R.id.ll_reset_password).getVisibility() == View.VISIBLE);
        type(forgot, R.id.et_password_new, "654321");
        type(forgot, R.id.et_password_confirm, "654321");
        click(forgot, R.id.btn_reset_confirm);
        // Forgot finishing marks the reset as accepted; the Login activity from before is still
        // the one typed into next.
        waitFor("the reset", forgot::isFinishing);

        type(login, R.id.et_username, "13800000002");
        type(login, R.id.et_password, "123456");
        click(login, R.id.rb_agree);
        click(login, R.id.btn_login);
        // The refusal of the old password shows that the reset changed the stored password.
        waitFor("the old password's refusal", () -> "用户名或密码不正确".equals(toast()));
        type(login, R.id.et_password, "654321");
        click(login, R.id.btn_login);
        // The new password opens Home.
        assertEquals(Home.class, next("Home").getClass());
    }

    @Test
    public void applyForAFreeTrial() {
        // Granted up front, so taking the licence photo further on does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity login = StartTest.loginScreen();
        click(login, R.id.tv_account_apply);
        FreeTrial trial = (FreeTrial) next("FreeTrial");
        Spinner province = trial.findViewById(R.id.select_province);
        Spinner city = trial.findViewById(R.id.select_city);
        waitFor("provinces and the first one's cities", () -> province.getCount() > 1 && city.getCount() > 0);
        province.setSelection(2);
        waitFor("浙江省's cities", () -> "杭州市".equals(String.valueOf(city.getItemAtPosition(0))));
        // A city row other than the first is picked and the looper idled before the province
        // changes, so the next check can catch a city row left over from the previous province.
        city.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        province.setSelection(3);
        waitFor("广东省's cities", () -> "广州市".equals(String.valueOf(city.getItemAtPosition(0))));
        // The city shown is the first one, the one taken, not the row the previous province's had.
        assertEquals("广州市", String.valueOf(city.getSelectedItem()));

        click(trial, R.id.btn_commit);
        // Validation runs on the UI thread within click, so the toast is read without waiting.
        assertEquals("物业公司名称不能为空", toast());
        type(trial, R.id.et_company_name, "新城物业");
        type(trial, R.id.et_contacts, "陈明");
        type(trial, R.id.et_phone, "13700000009");
        click(trial, R.id.btn_identifying_code);
        waitFor("the SMS code", () -> backend.smsCode("13700000009") != null);
        type(trial, R.id.et_identifying_code, backend.smsCode("13700000009"));
        click(trial, R.id.btn_commit);
        // With a verified phone, the next required field is the licence picture.
        assertEquals("物业执照不能为空", toast());

        click(trial, R.id.ibtn_free_trial_add_picture);
        // The add-picture button opens a popup whose take-photo entry is tapped directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.tv_takePhoto).performClick();
        // Waits until the picture list holds more than one child view.
        waitFor("the licence photo", () -> ((android.view.ViewGroup) trial.findViewById(R.id.ll_free_trial_picture_list)).getChildCount() > 1);

        click(trial, R.id.btn_commit);
        waitFor("the application", () -> "提交成功".equals(toast()));
        List<Model.TrialApplication> stored = backend.trialApplications();
        assertEquals(1, stored.size());
        Model.TrialApplication application = stored.get(0);
        assertEquals("新城物业", application.CompanyName);
        assertEquals("陈明", application.ContactsName);
        assertEquals("13700000009", application.ContactsTel);
        // The city shown is the one applied for.
        assertEquals("440000", application.ProvinceId);
        assertEquals("440100", application.CityId);
        // The application refers to at least one uploaded image.
        assertFalse(application.ImageIds.isEmpty());
    }
}
